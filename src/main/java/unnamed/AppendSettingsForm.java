/*
 * Lets the user type a string and tick any of five separator characters, then hands the combined
 * string to a Terminal and shows the screen it was opened from. Enter appends each ticked
 * separator in a fixed order: colon, newline, comma, exclamation mark, ampersand. Back clears the
 * listener's text instead. Both commands are handled here only when CalraRel.previewCommandAction
 * returns false.
 */
package unnamed;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import calrarel.CalraRel;

public class AppendSettingsForm extends Form implements CommandListener{
    static{
        CalraRel.classLoaded("v");
    }

    TextField textField;
    ChoiceGroup separatorChoices;
    Command backCommand=new Command("Back", Command.BACK, 1);
    Command enterCommand=new Command("Enter", Command.ITEM, 1);
    Displayable returnTo;
    Terminal listener;

    public AppendSettingsForm(String initialVal, String title, Terminal _listener, Displayable screen){
        super(title);
        listener=_listener;
        returnTo=screen;

        // The field holds at most 150 characters, is prefilled with initialVal, and uses
        // constraint 0, which is TextField.ANY.
        textField=new TextField("", initialVal, 150, 0);
        // MULTIPLE lets several separators be ticked at once. The indices 0 to 4 of the entries
        // below are the ones commandAction checks.
        separatorChoices=new ChoiceGroup("", ChoiceGroup.MULTIPLE);
        separatorChoices.setLabel("Append");
        separatorChoices.setPreferredSize(172, 99);
        separatorChoices.append("Colon", null);
        separatorChoices.append("Carriage Return", null);
        separatorChoices.append("Comma", null);
        separatorChoices.append("Exclamation", null);
        separatorChoices.append("Ampersand", null);

        textField.setPreferredSize(172, 29);

        setCommandListener(this);
        addCommand(enterCommand);
        addCommand(backCommand);

        append(textField);
        append(separatorChoices);
    }

    @Override
    public void commandAction(Command command, Displayable s){
        if(!CalraRel.previewCommandAction(this, command, s)){
            if(command==enterCommand){
                String appendString=textField.getString();
                // Separators are appended in index order, not in the order they were ticked. For
                // example, "abc" with Comma and Colon ticked becomes "abc:,".
                if(separatorChoices.isSelected(0)){
                    appendString=appendString+":";
                }
                if(separatorChoices.isSelected(1)){
                    appendString=appendString+"\n";
                }
                if(separatorChoices.isSelected(2)){
                    appendString=appendString+",";
                }
                if(separatorChoices.isSelected(3)){
                    appendString=appendString+"!";
                }
                if(separatorChoices.isSelected(4)){
                    appendString=appendString+"&";
                }
                listener.appendText(appendString);
                DROS.instance.showScreen(returnTo);
            }else if(command==backCommand){
                // Back appends nothing and calls clearText on the listener before returning.
                listener.clearText();
                DROS.instance.showScreen(returnTo);
            }
        }
    }

    public static void staticClinitSuperClone(){
        CalraRel.classLoaded("v");
    }

    public static void staticSuperCleaningRoutine(){}
}
