package de.dalremex.swt.swtpra2011.common;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Interface zu einem RMI-Spieler.
 * Der Spieler wird sich nach Verbindungsaufbau mit {@link IServer#addPlayer(IPlayer)} bei einem Server anmelden.
 * Wenn der Server diese Interface ansprechen will, teilt er seine Farbe und die maximale Zeit bis {@link IStep} ausgeführt werden muss mit (Timebox).
 * Der Server ruft im Abteständen (siehe Timebox) {@link #makeStep()} auf.
 */
public interface IPlayer extends Remote
{
	/**
	 * Fordert den Spieler auf, einen neuen Spielzug durchzuführen.
	 * Wenn der Spieler nach Ablauf der Timebox keinen neuen Spielzug liefern konnte, wird ein null-Schritt gesetzt.
	 * Falls der Spieler keinen neuen Zug hat wird auch null zurückgeliefert
	 * @return Der nächste Spielzug / null wenn keiner mehr zur Verfügung steht
	 */
	IStep makeStep() throws RemoteException;
	
	/**
	 * Teilt dem Spieler mit, welche Farbe er zugeteilt hat
	 * @param color
	 * @param timebox
	 * @throws RemoteException
	 */
	void setPlayer(Color color, int timebox)  throws RemoteException;
	
	/**
	 * @return Name of this player
	 */
	String getName() throws RemoteException;
}
