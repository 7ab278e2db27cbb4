/*
 * Server object that clients reach over RMI. Constructing it creates a registry on the given port,
 * exports the object on that same port and binds its stub under the IServer interface name.
 * Connecting players, viewers and gamblers are wrapped and kept in three lists that GameControl
 * reads. The current GameControl, which its own constructor sets, is told when a player leaves,
 * and closeServer unexports the registry and the object again.
 */
package de.dalremex.swt.swtpra2011.server.control;

import de.dalremex.swt.swtpra2011.common.IGambler;
import de.dalremex.swt.swtpra2011.common.IPlayer;
import de.dalremex.swt.swtpra2011.common.IServer;
import de.dalremex.swt.swtpra2011.common.IViewer;
import de.dalremex.swt.swtpra2011.server.model.Gambler;
import de.dalremex.swt.swtpra2011.server.model.ListOfGamblers;
import de.dalremex.swt.swtpra2011.server.model.ListOfPlayers;
import de.dalremex.swt.swtpra2011.server.model.ListOfViewers;
import de.dalremex.swt.swtpra2011.server.model.Player;
import de.dalremex.swt.swtpra2011.server.model.Viewer;

import java.io.Serializable;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;

import org.apache.log4j.Logger;

public class ClientControl implements IServer, Serializable 
{
	private static Logger log = Logger.getLogger(ClientControl.class);
	
	private static final long serialVersionUID = 706367847547501414L;

	private ListOfGamblers gamblerList;
	private ListOfPlayers playerList;
	private ListOfViewers viewerList;
	/**
	 * Null until a GameControl is built for this server; from then on, removePlayer forwards
	 * leaving players to it.
	 */
	private GameControl gameControl = null;

	private Registry registry;
	private int port;
	private Remote serverStub;
	
	/**
	 * Constructor, creates all necessary Stuff
	 */
	public ClientControl(int port)
	{
		gamblerList = new ListOfGamblers();
		playerList = new ListOfPlayers();
		viewerList = new ListOfViewers();
		
		this.port = port;
		createServer(port);
	}
	
	@Override
	public void addPlayer(IPlayer newPlayer) throws RemoteException 
	{
		// The player is stored before its name is fetched for the log, so a failing getName still
		// leaves it registered.
		playerList.addPlayer(new Player(newPlayer));
		log.info(newPlayer.getName()+" ist connect");
	}
	
	@Override
	public void removePlayer(IPlayer player) throws RemoteException 
	{
		// Only a player found in the list is passed on, so an unknown player cannot end a running
		// game.
		Player removedPlayer = playerList.removePlayer(player);
		if (gameControl != null && removedPlayer != null)
		{
			gameControl.disconnectPlayer(removedPlayer);
		}
		log.info(player.getName()+" ist disconnect");
	}
	
	@Override
	public void addViewer(IViewer iViewer) throws RemoteException
	{
		viewerList.addViewer(new Viewer(iViewer));
		log.info(iViewer.toString()+" ist connect");
	}
	
	@Override
	public void removeViewer(IViewer viewer) throws RemoteException
	{
		viewerList.removeViewer(viewer);
		log.info(viewer.toString()+" ist disconnect");
	}
	
	@Override
	public void addGambler(IGambler gambler) throws RemoteException
	{
		// Each new gambler starts with an account of 1000.
		gamblerList.addGambler(new Gambler(gambler, 1000L));
		log.info(gambler.getName()+" ist connect");
	}
	
	@Override
	public void removeGambler(IGambler gambler) throws RemoteException 
	{
		gamblerList.removeGambler(gambler);
		log.info(gambler.getName()+" ist disconnect");
	}
	
	public int getPort()
	{
		return port;
	}
	
	public ListOfGamblers getGamblers()
	{
		return gamblerList;
	}
	
	public ListOfViewers getViewers()
	{
		return viewerList;
	}
	
	public ListOfPlayers getPlayers()
	{
		return playerList;
	}
	
	/**
	 * A RemoteException, for example a port in use, ends the constructor with an
	 * IllegalStateException, so no unreachable server is returned.
	 */
	private void createServer(int port)  
	{
		try {
			registry = LocateRegistry.createRegistry(port);
			serverStub = UnicastRemoteObject.exportObject(this, port);
			// rebind replaces any earlier binding under the same name in this registry.
			registry.rebind(IServer.class.getName(), serverStub);
		} catch (RemoteException re) {
			throw new IllegalStateException("Can't start server on port " + port, re);
		}

		log.info("Started RMI Registry on Port: "+port);
	}
	
	public void closeServer()  
	{
		try {
			// Unexporting with force drops calls in progress. A failure is only printed, so
			// closeServer never throws.
			UnicastRemoteObject.unexportObject(registry, true);
			UnicastRemoteObject.unexportObject(this, true);
		} catch (RemoteException e) {
			e.printStackTrace();
		}		
	}

	public void setGameControl(GameControl control)
	{
		this.gameControl = control;
	}
}
