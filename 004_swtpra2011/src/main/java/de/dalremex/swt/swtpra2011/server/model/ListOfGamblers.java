package de.dalremex.swt.swtpra2011.server.model;

import de.dalremex.swt.swtpra2011.common.IGambler;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.log4j.Logger;

/**
 * The gamblers connected to a server.
 */
public class ListOfGamblers
{
	private static final Logger log = Logger.getLogger(ListOfGamblers.class);

	/**
	 * Iteration runs on a snapshot, so removing inside the loop and concurrent RMI calls cannot
	 * throw ConcurrentModificationException.
	 */
	private final List<Gambler> gamblers = new CopyOnWriteArrayList<Gambler>();

	public void addGambler(Gambler gambler)
	{
		gamblers.add(gambler);
	}

	public void removeGambler(IGambler iGambler)
	{
		// Every entry with an equal IGambler is removed, not just the first.
		for (Gambler gambler : gamblers)
			if (gambler.getIGambler().equals(iGambler))
				gamblers.remove(gambler);
	}

	public List<Gambler> getGamblerArrayList()
	{
		return new ArrayList<Gambler>(gamblers);
	}

	/**
	 * Asks every gambler without a bet whether he wants to bet. A bet is taken when its amount is
	 * more than 0 and at most the gambler's account.
	 */
	public void checkAllBet(int round)
	{
		for (Gambler gambler : gamblers)
		{
			// Only a refused bet leaves the colour null, so that gambler is asked again on the
			// next call.
			if (gambler.getBetColor() != null)
				continue;
			try
			{
				IGambler remote = gambler.getIGambler();
				if (remote.wantsToBet())
				{
					long amount = remote.getBetAmount();
					// With account 1000, a bet of 5000 is refused and the account stays 1000.
					if (amount > 0 && amount <= gambler.getAccount())
					{
						gambler.setBetAmount(amount);
						gambler.setBetColor(remote.getAssumedWinner());
						gambler.setBetRound(round);
					}
				}
			} catch (RemoteException e)
			{
				log.error("Gambler not reachable", e);
			}
		}
	}
}
