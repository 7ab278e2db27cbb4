package de.dalremex.swt.swtpra2011.server.model;

import de.dalremex.swt.swtpra2011.common.Color;
import de.dalremex.swt.swtpra2011.common.GameState;
import de.dalremex.swt.swtpra2011.common.IGambler;

import java.rmi.RemoteException;

import org.apache.log4j.Logger;

/**
 * A connected gambler with his account and his bet on the running game.
 */
public class Gambler
{
	private static final Logger log = Logger.getLogger(Gambler.class);

	private final IGambler gambler;
	private long account;
	private long betAmount;
	private Color betColor;
	/**
	 * -1 means no bet has been taken in any round.
	 */
	private int betRound = -1;

	public Gambler(IGambler gambler, long account)
	{
		this.gambler = gambler;
		this.account = account;
	}

	public IGambler getIGambler()
	{
		return gambler;
	}

	public long getAccount()
	{
		return account;
	}

	public void setBetAmount(long betAmount)
	{
		this.betAmount = betAmount;
	}

	/**
	 * @return the colour bet on, null when there is no bet
	 */
	public Color getBetColor()
	{
		return betColor;
	}

	public void setBetColor(Color betColor)
	{
		this.betColor = betColor;
	}

	public void setBetRound(int betRound)
	{
		this.betRound = betRound;
	}

	/**
	 * Settles the bet at the end of a game: a bet on the winner wins its amount, a bet on the
	 * loser loses it, a draw or an abort leaves the account. The gambler is told his account.
	 */
	public void updateaccount(Game game)
	{
		GameState state = game.getGameState();
		// Without a bet, or after a draw or abort, the account stays, but the gambler is still
		// told it.
		if (betColor != null && (state == GameState.WHITE_WON || state == GameState.BLACK_WON))
		{
			// With account 1000, a bet of 100 on WHITE gives 1100 when WHITE wins, and a bet of
			// 200 on BLACK gives 800.
			if ((state == GameState.WHITE_WON) == (betColor == Color.WHITE))
				account += betAmount;
			else
				account -= betAmount;
		}
		try
		{
			// An unreachable gambler only gets logged; the account is already settled.
			gambler.tellResult(account);
		} catch (RemoteException e)
		{
			log.error("Gambler not reachable", e);
		}
	}
}
