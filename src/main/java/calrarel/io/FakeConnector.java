/*
 * Passes each open call unchanged to the host's Connector.open with the same url, mode and
 * timeouts flag, so applications get the platform's own connections and exceptions.
 */
package calrarel.io;

import java.io.IOException;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;

/**
 * Opens connections for the applications through the host's Connector.
 */
public class FakeConnector
	{
	public static Connection open(String url, int mode) throws IOException
		{
		return Connector.open(url, mode);
		}
	public static Connection open(String url, int mode, boolean timeouts) throws IOException
		{
		return Connector.open(url, mode, timeouts);
		}
	}
