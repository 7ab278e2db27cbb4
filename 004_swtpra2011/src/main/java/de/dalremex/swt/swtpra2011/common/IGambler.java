package de.dalremex.swt.swtpra2011.common;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Remote callback a server uses to collect bets and report a gambler's balance.
 */
public interface IGambler extends Remote
{
	/**
	 * called on server to get the bet amount of the gambler
	 * if he wants to bet! 
	 */
	long getBetAmount() throws RemoteException;
	/**
	 * called on server to get the color the gambler bets on
	 * if he wants to bet! 
	 */
	Color getAssumedWinner() throws RemoteException;
	
	/**
	 * to inform the gambler about his amount
	 */
	void tellResult(long amount) throws RemoteException;
	
	/** 
	 * Asks gambler if he wants to bet on this round.
	 * @returns true, if you want to bet
	 */
	boolean wantsToBet() throws RemoteException;

	/**
	 * The gamblers name
	 */
	String getName() throws RemoteException; 
}
