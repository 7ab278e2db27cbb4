package de.dalremex.swt.swtpra2011.server.model;

import de.dalremex.swt.swtpra2011.common.IPlayer;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The players connected to a server; RMI calls add and remove them from several threads.
 */
public class ListOfPlayers
{
	/**
	 * The name of the property fired when a player connects
	 */
	public static final String PROPERTY_PLAYER_ADDED = "player added";

	/**
	 * The name of the property fired when a player leaves
	 */
	public static final String PROPERTY_PLAYER_REMOVED = "player removed";

	/**
	 * Iteration works on a snapshot, so adding and removing from RMI threads does not disturb a
	 * running loop.
	 */
	private final List<Player> players = new CopyOnWriteArrayList<Player>();
	private final PropertyChangeSupport listeners = new PropertyChangeSupport(this);

	public void addPlayer(Player player)
	{
		players.add(player);
		// The old value is null, so the event is always sent.
		listeners.firePropertyChange(PROPERTY_PLAYER_ADDED, null, player);
	}

	/**
	 * Removes the player of the given IPlayer
	 * @return the removed player, null if the IPlayer is not connected
	 */
	public Player removePlayer(IPlayer iPlayer)
	{
		for (Player player : players)
		{
			// remove returns true for one caller only, so two threads removing the same player
			// fire the event once; the other one gets null.
			if (player.getIPlayer().equals(iPlayer) && players.remove(player))
			{
				listeners.firePropertyChange(PROPERTY_PLAYER_REMOVED, player, null);
				return player;
			}
		}
		return null;
	}

	public List<Player> getPlayerArrayList()
	{
		return new ArrayList<Player>(players);
	}

	public void addPropertyChangeListener(PropertyChangeListener listener)
	{
		listeners.addPropertyChangeListener(listener);
	}

	public void removePropertyChangeListener(PropertyChangeListener listener)
	{
		listeners.removePropertyChangeListener(listener);
	}
}
