/*
 * Starts draughts servers, each an RMI registry and server object on its own port, and drives one
 * of them from the console. main picks the first bindable port from 1099, creates a ClientControl
 * there and then reads commands line by line. Each start or load builds a fresh GameControl, which
 * registers itself with the server, so the newest game receives player disconnects. The port
 * counter and port map are static and shared by all calls, and a game runs on its own thread while
 * the console keeps reading.
 */
package de.dalremex.swt.swtpra2011.server;

import de.dalremex.swt.swtpra2011.common.GameState;
import de.dalremex.swt.swtpra2011.server.control.ClientControl;
import de.dalremex.swt.swtpra2011.server.control.GameControl;
import de.dalremex.swt.swtpra2011.server.model.Player;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.rmi.RemoteException;
import java.util.Hashtable;
import java.util.List;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * The ServerFactory creates ClientControls, each on its own port
 */
public class ServerFactory 
{
	/**
	 * Ports are handed out from 1099 up to but not including 1200, so at most 101 servers can be
	 * created in one run.
	 */
	private static final int PORTS_ALLOWED_FROM = 1099;
	private static final int PORTS_ALLOWED_TO = 1200;
	/**
	 * Shared static counter, also advanced by main past ports found in use.
	 */
	private static int nextPort = PORTS_ALLOWED_FROM;
	/**
	 * Live servers by port; entries are added on creation and removed by closeServer.
	 */
	private static Hashtable<Integer, ClientControl> portMap = new Hashtable<Integer, ClientControl>();
	
	private ServerFactory() { }
	
	public static ClientControl createServer()
	{
		// With nextPort at 1199 one more server is made; at 1200 the call throws
		// IllegalStateException.
		if(nextPort < PORTS_ALLOWED_TO)
		{
			// A port that fails is skipped too, so the next call tries the next one.
			ClientControl cl = new ClientControl(nextPort++);
			portMap.put(cl.getPort(), cl);
			return cl;
		}
		
		throw new IllegalStateException("No port available");
	}
	
	public static void closeServer(ClientControl cl)
	{
		// Unexports the server and its registry and forgets it; the port is not handed back to the
		// factory.
		cl.closeServer();
		portMap.remove(cl.getPort());
	}
	
	/**
	 * Initialise and return a new Server
	 * @param listener
	 * @return
	 */
	public static ClientControl createServer(PropertyChangeListener listener)
	{
		ClientControl cControl = createServer();
		// The listener observes this server's player list and so hears of its changes.
		cControl.getPlayers().addPropertyChangeListener(listener);
		return cControl;
	}

	/**
	 * Prints the server name and version, starts a server on the first free port and reads the
	 * commands of the server's user from standard input
	 * @param args
	 */
	public static void main(String[] args) throws IOException
	{
		System.out.println("Draughts Server V1");
		BasicConfigurator.configure();
		Logger.getRootLogger().setLevel(Level.WARN);

		// Probes ports by binding a socket and skips those in use, so the registry starts on the
		// first free one. If none below 1200 is free, createServer throws and main ends with that
		// exception.
		while (nextPort < PORTS_ALLOWED_TO && !isFree(nextPort))
			nextPort++;
		ClientControl server = createServer(new PropertyChangeListener()
		{
			@Override
			public void propertyChange(PropertyChangeEvent evt)
			{
				// The player is taken from the event's new value, or from its old value when the
				// new one is null, and printed with the property name.
				Player player = (Player) (evt.getNewValue() != null ? evt.getNewValue() : evt.getOldValue());
				System.out.println(evt.getPropertyName() + ": " + name(player));
			}
		});
		System.out.println("Port: " + server.getPort());
		System.out.println(USAGE);

		GameControl gameControl = null;
		boolean loaded = false;
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		// Reads until end of input or until a line that is quit after trimming.
		while ((line = in.readLine()) != null && !line.trim().equals("quit"))
		{
			// A blank line gives one empty word, which matches no command and prints the usage.
			String[] words = line.trim().split("\\s+");
			try
			{
				if (words[0].equals("players"))
				{
					List<Player> players = server.getPlayers().getPlayerArrayList();
					for (int i = 0; i < players.size(); i++)
						System.out.println((i + 1) + " " + name(players.get(i)));
				} else if ((words[0].equals("start") || words[0].equals("load")) && gameControl != null
						&& (gameControl.actualGameState() == GameState.RESUMED || gameControl.actualGameState() == GameState.PAUSED))
					System.out.println("A game is " + gameControl.actualGameState() + ", stop it first");
				else if (words[0].equals("start"))
				{
					List<Player> players = server.getPlayers().getPlayerArrayList();
					// Player numbers are 1-based as printed by players. For example, start 2 1 30
					// makes the second listed player white and the first black, each with 30
					// seconds per step. A missing or bad number throws a RuntimeException, which
					// is caught below.
					Player white = players.get(Integer.parseInt(words[1]) - 1);
					Player black = players.get(Integer.parseInt(words[2]) - 1);
					int stepTime = Integer.parseInt(words[3]);
					// A loaded game goes on, otherwise a new game starts on the default board.
					if (!loaded)
						gameControl = newGame(server);
					loaded = false;
					gameControl.startGame(white, black, stepTime, stepTime);
				} else if (words[0].equals("pause"))
					gameControl.pauseGame();
				else if (words[0].equals("resume"))
					gameControl.resumeGame();
				else if (words[0].equals("stop"))
					gameControl.stopGame();
				else if (words[0].equals("save"))
				{
					// With no game yet, gameControl is null and the resulting NullPointerException
					// is reported as Not done; the same holds for pause, resume and stop.
					gameControl.saveGame(words[1]);
					System.out.println("Saved " + words[1]);
				} else if (words[0].equals("load") && !new File(words[1]).isFile())
					System.out.println("No file " + words[1]);
				else if (words[0].equals("load"))
				{
					// A fresh game is created before loading so that the state listener is
					// attached. The loaded flag then makes the next start reuse this game instead
					// of a new board.
					gameControl = newGame(server);
					gameControl.loadGame(words[1]);
					loaded = true;
					System.out.println("Loaded " + words[1] + ", start continues it");
				} else
					System.out.println(USAGE);
			} catch (RuntimeException e)
			{
				// Every RuntimeException of a command, including parse and index errors, is
				// printed with the usage and the loop goes on.
				System.out.println("Not done: " + e + "\n" + USAGE);
			}
		}
		// Unexports the server before exit; System.exit also ends a running game thread.
		closeServer(server);
		System.exit(0);
	}

	private static final String USAGE = "Commands: players | start WHITE BLACK SECONDS | pause | resume | stop | save FILE | load FILE | quit"
			+ " (WHITE and BLACK are numbers from players; white moves first)";

	private static GameControl newGame(ClientControl server)
	{
		// The constructor uses the default board and registers the new game with the server,
		// replacing the previous one.
		GameControl gameControl = new GameControl(server);
		gameControl.addPropertyChangeListener(new PropertyChangeListener()
		{
			@Override
			public void propertyChange(PropertyChangeEvent evt)
			{
				// The game reports its state changes as property events; only the new value is
				// printed.
				System.out.println("Game state: " + evt.getNewValue());
			}
		});
		return gameControl;
	}

	private static String name(Player player)
	{
		try
		{
			// A failed remote call yields a placeholder, so one unreachable player does not stop
			// the listing.
			return player.getIPlayer().getName();
		} catch (RemoteException e)
		{
			return "(not reachable)";
		}
	}

	private static boolean isFree(int port)
	{
		try
		{
			// Binding succeeds only when no other socket holds the port. The socket is closed at
			// once so the registry can take the port.
			new ServerSocket(port).close();
			return true;
		} catch (IOException e)
		{
			return false;
		}
	}
}
