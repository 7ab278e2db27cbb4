package de.dalremex.swt.swtpra2011.common;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Die Schnittstelle zum Viewer
 */
public interface IViewer extends Remote
{
	//Methoden, die der Viewer implementieren muss und die dazu dienen, 
	//ihn über aktuelle Spielzustände zu informieren.
	
	/**
	 * Wird aufgerufen, wenn der Server meint, dass der Viewer einen neuen Spielzug durchführen solle.
	 * @param step der Spielzug
	 */
	void stepPerformed(IStep step) throws RemoteException;
	
	/**
	 * Spiel wurde gestartet. Board muss neu gezeichnet werden
	 * @param width
	 * @param height
	 * @param rows
	 */
	void gameStarted(int width, int height, int rows) throws RemoteException;
	
	/**
	 * Wird geladen
	 * @param steps
	 * @throws RemoteException
	 */
	void gameLoaded(IStep[] steps, int width, int height, int rows) throws RemoteException;
	
	/**
	 * Eins der beteiligten Spiele wurde als Sieger, Verlierer oder im Unentschieden beendet
	 * @param state
	 */
	void gameStateChanged(GameState state) throws RemoteException;
	
	/**
	 * Aufgerufen nach der Zugausführung beider Spieler
	 * @param round
	 */
	void nextRound(int round) throws RemoteException;	
	
	/**
	 * Wenn Ungueltiger Zug angezeigt werden soll
	 */
	void illegalStep(IStep step) throws RemoteException;	
}
