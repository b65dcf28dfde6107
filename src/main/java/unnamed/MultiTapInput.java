package unnamed;

import calrarel.CalraRel;

/**
 * Multi-tap keypad entry for an InputCanvas. Presses of the same key within 1000 ms cycle through
 * that key's characters in keyMap instead of adding new ones.
 */
class MultiTapInput {
    static {
        CalraRel.classLoaded("k");
    }

    final private InputCanvas owner;

    /**
       * Text currently being entered
       */
    StringBuffer text;

    /**
     * Time of the last tap
     */
    long lastTapTime;
    /**
     * Last key pressed
     */
    int lastKey;
    /**
     * Number of recent taps for selecting char from keyMap
     */
    int tapCount;
    /**
     * Input mode - 0 lower case, 1 upper case, 2 digits, 3 raw characters
     */
    int mode;

    public int getMode() {
        return mode;
    }

    /**
           * Map of what to return for each tap ..
           * First dimension is the key and the second is the tap number
           */
    final char[][] keyMap = {
        {
        ' ', '0'}, {
        '.', 
        '/', 
        '*', ':', 
        '_', '-', 
        '1'}, {
        'a', 
        'b', 
        'c', '2'}, {
        'd', 
        'e', 
        'f', '3'}, {
        'g', 
        'h', 
        'i', '4'}, {
        'j', 
        'k', 
        'l', '5'}, {
        'm', 
        'n', 
        'o', '6'}, {
        'p', 
        'q', 
        'r', 
        's', '7'}, {
        't', 
        'u', 
        'v', '8'}, {
        'w', 
        'x', 
        'y', 
        'z', '9'}
    };

    MultiTapInput(
            final InputCanvas owner) {
        this.owner = owner;
        text = new StringBuffer();
        lastTapTime = 0;
        lastKey = 0;
        tapCount = 0;
        mode = 0;
    }

    /**
           * Process input from the keypad ..
           */
    public void keyPressed(int key) {
        // result unused; fails early when there is no current line
        ((OutputEntry) owner.lines.lastElement()).getPath().length();
        // -1 on empty text. Comparing the caret against it decides between appending and
        // inserting.
        int lastChar = text.length() - 1;
        int caret = 0;

        // keypad digits arrive as '0'..'9' except in raw mode
        int charCodeOffset = InputCanvas.KEY_NUM0;

        if (mode == 3) {
            if (((char) key) == '\n' || ((char) key) == '\r')
                key = owner.submitCode;
            else{
                charCodeOffset = 0;
            }
        }

        // submitCode submits the line and clearCode deletes. Both reset tap state, so the next key
        // starts a fresh character.
        if (key == owner.submitCode) {
            /* Submit the current line */
            InputCanvas.setCaretPos(owner, 0);
            text.setLength(0);
            lastTapTime = 0;
            tapCount = 0;
            owner.submit();

            return;
        } else if (key == owner.clearCode) {
            /* Delete the char at the caret */
            if (text.length() > 0) {
                caret = InputCanvas.getCaretPos(owner);
                if (caret < lastChar) {
                    text.deleteCharAt(InputCanvas.getCaretPos(
                            owner));
                } else {
                    text.setLength(text.length() -
                            1);

                    if (InputCanvas.getCaretPos(owner) >
                            0)
                        InputCanvas.decrementCaretPos(
                                owner, 1);
                }
            }

            lastTapTime = 0;
            tapCount = 0;

            owner.setCurrentLine(text.toString());
            return;
        }

        long timestamp = System.currentTimeMillis();
        key -= charCodeOffset;

        if (lastTapTime == 0) {
            lastTapTime = timestamp;
            InputCanvas.incrementCaretPos(owner);

            if (InputCanvas.getCaretPos(owner) > lastChar)
                owner.setCurrentLine(text.append(
                        (mode == 3) ?
                        ((char) key) : charFor(key)).toString());
            else {
                text.insert(InputCanvas.getCaretPos(owner),
                        (mode == 3) ?
                        ((char) key) : charFor(key));
                owner.setCurrentLine(text.toString());
            }
        } else if (key == lastKey && mode != 3 &&
                ((timestamp - lastTapTime) < 1000)) {
            lastTapTime = timestamp;
            ++tapCount;

            // A repeated tap replaces the character just entered. Only on empty text does it
            // append.
            if (lastChar < 0) {
                InputCanvas.incrementCaretPos(owner);
                text.append((mode == 3) ?
                        ((char) key) : charFor(key));
            } else {
                caret = InputCanvas.getCaretPos(owner);
                if (caret < lastChar)
                    text.setCharAt(InputCanvas.getCaretPos(
                            owner),
                            (mode == 3) ?
                            ((char) key) : charFor(key));
                else
                    text.setCharAt(lastChar,
                            (mode == 3) ?
                            ((char) key) : charFor(key));
            }

            owner.setCurrentLine(text.toString());
        } else {
            tapCount = 0;
            lastTapTime = timestamp;
            InputCanvas.incrementCaretPos(owner);

            if (InputCanvas.getCaretPos(owner) >
                    lastChar)
                owner.setCurrentLine(text.append((
                        mode == 3) ?
                        ((char) key) : charFor(key)).toString());
            else {
                text.insert(InputCanvas.getCaretPos(owner),
                        (mode == 3) ?
                        ((char) key) : charFor(key));
                owner.setCurrentLine(text.toString());
            }
        }

        lastKey = key;

        InputCanvas.triggerRepaint(owner);
    }

    /**
           * Map character based on the mode
           */
    private char charFor(int key) {
        // tapCount wraps past the last entry, e.g. key 2 tapped five times gives a, b, c, 2, a.
        if (tapCount >= keyMap[key].length)
            tapCount = 0;

        char actual = keyMap[key][tapCount];

        if (mode == 1)
            return Character.toUpperCase(actual);
        else if (mode == 0)
            return actual;
        else
            return keyMap[key][keyMap[key].length - 1];
    }

    /**
     * Resets tap state and moves the caret to the end of the new text.
     */
    public void setText(String t) {
        text = new StringBuffer(t);
        lastTapTime = 0;
        tapCount = 0;
        InputCanvas.setCaretPos(owner, text.length());
    }

    public void setMode(int t) {
        mode = t;
    }

    public void cycleMode() {
        // Cycles 0, 1, 2, 0. Raw mode 3 is not part of the cycle and is set only through setMode;
        // cycling from it goes to 0.
        mode = (mode>=2) ? 0 : mode + 1;
    }

    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("k");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
