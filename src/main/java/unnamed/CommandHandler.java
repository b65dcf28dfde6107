/*
 * Interface for handlers that run input lines, report output and cancel.
 */
package unnamed;

public interface CommandHandler {
	
	public void cancel();
	
	public String getOutput();
	
	public String execute(final String cmd);

}
