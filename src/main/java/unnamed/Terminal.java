package unnamed;

/**
 * Narrower output contract than ShellView: clearing and appending text only.
 */
public interface Terminal {
    public void clearText(); // Clear the terminal screen
    public void appendText(String append); // Add lines of text to the screen
}
