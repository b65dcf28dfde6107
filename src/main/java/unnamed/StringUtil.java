package unnamed;

/**
 * Misc. String tools
 *
 */
public class StringUtil
{
    
    static
    {
        calrarel.CalraRel.classLoaded("n");
    }
    
    /**
     * Splits a string into a String array based on the given tokens
     * 
     * @param str the string to split
     * @param token the separator character
     * @return the parts between the separators
     */
    public static String[] split(String str, char token)
    {
        // Every separator closes a part, so adjacent separators give an empty string and the
        // result always has one more element than there are separators: split("a,,b", ',') gives
        // {"a", "", "b"}, and "" gives {""}.
        java.util.Vector v = new java.util.Vector();
        StringBuffer buff = new StringBuffer();
        for(int x = 0; x < str.length(); x++)
        {
            if(str.charAt(x) == token)
            {
                v.addElement(buff.toString());
                buff.setLength(0);
            }
            else
            {
                buff.append(str.charAt(x));
            }
        }
        
        // The text after the last separator is always added, even when empty, so a trailing
        // separator yields a trailing "".
        v.addElement(buff.toString());
        v.trimToSize();
        
        String[] ret = new String[v.size()];
        for(int x = 0; x < ret.length; x++)
            ret[x] = (String)v.elementAt(x);
        
        return ret;
    }
    
    
    /**
     * Translates a color from string to int
     * 
     * @param col a decimal number or a color name
     * @param whiteAsDefault whether unknown names give white instead of black
     * @return the RGB value
     */
    public static int parseColor(String col, boolean whiteAsDefault)
    {
        // Only strings made entirely of digits take the numeric path, so "-1" falls through to the
        // names. An empty string also counts as numeric and makes Integer.parseInt throw
        // NumberFormatException, as do digit strings beyond int range.
        char c[] = col.toCharArray();
        boolean isNum = true;
        for(int x = 0; x < c.length; x++)
        {
            if(!Character.isDigit(c[x]))
            {
                isNum = false;
                break;
            }
        }
        
        // Decimal RGB, e.g. "16711680" gives 0xff0000.
        if(isNum)
            return Integer.parseInt(col);
        else
        {
            // Names match case-insensitively, so "RED" is red.
            if(col.equalsIgnoreCase("red"))
                return 0xff0000;
            else if(col.equalsIgnoreCase("green"))
                return 0x00ff00;
            else if(col.equalsIgnoreCase("blue"))
                return 0x0000ff;
            else if(col.equalsIgnoreCase("orange"))
                return 0xff7f00;
            else if(col.equalsIgnoreCase("yellow"))
                return 0xffff00;
            else if(col.equalsIgnoreCase("pink"))
                return 0xff1cae;
            else if(col.equalsIgnoreCase("grey"))
                return 0x545454;
            else if(col.equalsIgnoreCase("brown"))
                return 0x5c3317;
            else if(col.equalsIgnoreCase("black"))
                return 0x000000;
            else if(col.equalsIgnoreCase("white"))
                return 0xffffff;
            else if(col.equalsIgnoreCase("purple"))
                return 0xa020f0;
            else if(col.equalsIgnoreCase("cream"))
                return 0xfffff0;
            else
            {
                return whiteAsDefault ? 0xffffff : 0x000000;
            }
        }
    }
    
    public static void staticClinitSuperClone()
    {
        calrarel.CalraRel.classLoaded("n");
    }
    
    public static void staticSuperCleaningRoutine()
    {}
}
