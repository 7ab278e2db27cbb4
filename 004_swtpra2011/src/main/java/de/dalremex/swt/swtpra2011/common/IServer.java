package de.dalremex.swt.swtpra2011.common;

import java.rmi.Remote;
import java.rmi.RemoteException;

//Hauptinterface zum Server
public interface IServer extends Remote 
{
	/**
	 * Verbindet einen Spieler mit dem Server
	 * @param newPlayer
	 * @throws RemoteException
	 */
	void addPlayer(IPlayer newPlayer) throws RemoteException;

	/**
	 * Entfernt einen Spieler mit dem Server
	 * @param player
	 * @throws RemoteException
	 */
	void removePlayer(IPlayer player) throws RemoteException;
	
	/**
	 * Verbindet einen Viewer mit dem Server
	 * @param newViewer
	 * @throws RemoteException
	 */
	void addViewer(IViewer newViewer) throws RemoteException;

	/**
	 * Entfernt einen Viewer mit dem Server
	 * @param viewer
	 * @throws RemoteException
	 */
	void removeViewer(IViewer viewer) throws RemoteException;
	
	/**
	 * Verbindet einen Gambler mit dem Server
	 * @param newGambler
	 * @throws RemoteException
	 */
	void addGambler(IGambler newGambler) throws RemoteException;
	
	/**
	 * Entfernt einen Gambler mit dem Server
	 * @param gambler
	 * @throws RemoteException
	 */
	void removeGambler(IGambler gambler) throws RemoteException;
}
