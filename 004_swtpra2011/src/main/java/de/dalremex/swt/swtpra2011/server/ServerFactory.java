package de.dalremex.swt.swtpra2011.server;

import de.dalremex.swt.swtpra2011.server.control.ClientControl;

import java.beans.PropertyChangeListener;
import java.util.Hashtable;

/**
 * The ServerFactory creates ClientControls, each on its own port
 */
public class ServerFactory 
{
	/**
	 * Each server takes the next port in this range, so at most 101 servers can be created.
	 */
	private static final int PORTS_ALLOWED_FROM = 1099;
	private static final int PORTS_ALLOWED_TO = 1200;
	private static int nextPort = PORTS_ALLOWED_FROM;
	private static Hashtable<Integer, ClientControl> portMap = new Hashtable<Integer, ClientControl>();
	
	private ServerFactory() { }
	
	public static ClientControl createServer()
	{
		// Ports are never reused, even after closeServer, so the range runs out after 101
		// creations.
		if(nextPort < PORTS_ALLOWED_TO)
		{
			ClientControl cl = new ClientControl(nextPort);
			portMap.put(nextPort, cl);
			nextPort++;
			return cl;
		}
		
		throw new IllegalStateException("No port available");
	}
	
	public static void closeServer(ClientControl cl)
	{
		// Only unexports the registry; the port is not handed back to the factory.
		cl.closeServer();
	}
	
	/**
	 * Initialise and return a new Server
	 * @param listener
	 * @return
	 */
	public static ClientControl createServer(PropertyChangeListener listener)
	{
		ClientControl cControl = createServer();
		// The listener hears changes to the player list of this server only.
		cControl.getPlayers().addPropertyChangeListener(listener);
		return cControl;
	}

	/**
	 * Prints the server name and version
	 * @param args
	 */
	public static void main(String[] args) 
	{
		System.out.println("Draughts Server V1");
	}
}
