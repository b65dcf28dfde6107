/*
 * Receives the shell's output: command results, prompts, screen clears and colour changes.
 */
package unnamed;

public interface ShellView {
    public void printLine(String line);

    public void setBgColorValue(int c);

    public void setFgColorValue(int c);

    public void clearScreen();

    public void showPrompt(String out);

    public void refreshScreen();
}
