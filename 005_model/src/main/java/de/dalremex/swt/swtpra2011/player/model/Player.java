package de.dalremex.swt.swtpra2011.player.model;

import de.dalremex.swt.swtpra2011.common.Color;
import de.dalremex.swt.swtpra2011.common.IPlayer;
import de.dalremex.swt.swtpra2011.common.IStep;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.rmi.RemoteException;

import org.apache.log4j.Logger;

/**
 * The model for a player user client.
 * 
 * If a player is invited to a game, the model saves the time given to make
 * him a step in this game, and the color of the player. It also starts a
 * countdown thread, that sets timeout, after the time has run out.
 * 
 */
public class Player implements IPlayer, Runnable {

	/**
	 * Shared logger for every player model instance.
	 */
	public static final Logger	log						= Logger.getLogger(Player.class);

	public static final String	PROPERTY_SECONDSLEFT	= "seconds left changed";
	public static final String	PROPERTY_PLAYER			= "player changed";

	private Color				color;
	private String				name;
	private int					seconds, secondsLeft;

	/**
	 * The protocol is a process-wide singleton, so all players append to the same message and step
	 * lists.
	 */
	private Protocol			protocol				= Protocol.getInstance();
	private Board				board;
	private final PropertyChangeSupport listeners;
	private Thread				countDownThread;
	private boolean				viewer;
	private volatile boolean	enabled;

	/**
	 * Constructor for the model. It gets the board and whether this client is
	 * a viewer. The server has to set a color and a name, before a game
	 * starts.
	 * 
	 * @param board
	 *            for this Player
	 * @param viewer
	 *            whether this client only views the game
	 */
	public Player(final Board board, final boolean viewer) {
		this.board = board;
		this.listeners = new PropertyChangeSupport(this);
		this.viewer = viewer;
		this.enabled = true;
	}

	/*
	 * 
	 * @see de.dalremex.swt.swtpra2011.common.IPlayer#makeStep()
	 */
	@Override
	public IStep makeStep() throws RemoteException {
		log.info("the active player has been forced to make a step");
		protocol.append("Warte auf einen Zug...");
		// The board is expected to end the turn, which makes isTurn() false and lets the wait loop
		// below finish.
		board.beginStep(this);
		countDownThread = new Thread(this);
		countDownThread.start();
		synchronized (this) {
			// The condition is re-checked after every wake-up, so a stray notify or an interrupt
			// does not end the step early.
			while (board.isTurn()) {
				try {
					wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		// A running countdown is interrupted whatever value it shows (0 before its first second);
		// that stops it before it can call finalizeStep and resets the value to 0.
		if (countDownThread.isAlive()) {
			countDownThread.interrupt();
		}
		setSecondsLeft(0);
		return board.getLastStep();
	}

	/*
	 * 
	 * @see de.dalremex.swt.swtpra2011.common.IPlayer#setPlayer(de.dalremex.swt.swtpra2011
	 * .common.Color, int)
	 */
	@Override
	public void setPlayer(final Color color, final int seconds) throws RemoteException {
		log.info("The server invited the registered player to a game");
		protocol.append("Farbe: " + color.toString()); //$NON-NLS-1$
		protocol.append("Max. Antwortzeit: " + (seconds == -1 ? "unendlich" : seconds + " sec")); //$NON-NLS-1$
		this.viewer = false;
		this.color = color;
		this.seconds = seconds;
		// Stop a countdown left over from an earlier game so it cannot time out a step in the new
		// one.
		if (countDownThread != null) {
			countDownThread.interrupt();
		}
		this.countDownThread = null;
		setSecondsLeft(seconds);
		this.enabled = true;
		// The old and new values have different types, so they never compare equal and the event
		// always fires.
		listeners.firePropertyChange(PROPERTY_PLAYER, seconds, color);
	}

	/*
	 * 
	 * @see de.dalremex.swt.swtpra2011.common.IPlayer#getName()
	 */
	@Override
	public String getName() throws RemoteException {
		return name;
	}

	public void setName(final String name) {
		this.name = name;
	}

	public Color getColor() {
		return color;
	}

	public void addPropertyChangeListener(final PropertyChangeListener listener) {
		listeners.addPropertyChangeListener(listener);
	}

	public void removePropertyChangeListener(final PropertyChangeListener listener) {
		listeners.removePropertyChangeListener(listener);
	}

	public int getSecondsLeft() {
		return secondsLeft;
	}

	private void setSecondsLeft(final int secondsLeft) {
		final int oldSecondsLeft = this.secondsLeft;
		this.secondsLeft = secondsLeft;
		// No event fires when the value is unchanged, because equal old and new values are
		// suppressed.
		listeners.firePropertyChange(PROPERTY_SECONDSLEFT, oldSecondsLeft, secondsLeft);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public void run() {
		try {
			// Only positive limits count down; -1 means unlimited time, so no timeout is ever
			// sent.
			if (seconds > 0) {
				// With seconds = 3 it shows 3, 2, 1 and sleeps about 3 seconds before timing out,
				// when the server stops waiting.
				for (int i = seconds; i > 0; i--) {
					setSecondsLeft(i);
					Thread.sleep(1000);
					// the countdown pauses while the player is disabled
					while (!this.enabled) {
						synchronized (this) {
							wait();
						}
					}
				}

				// Reached only when time has run out without an interrupt; null marks the step as
				// a timeout. A step made just before has already ended the turn.
				synchronized (board) {
					if (board.isTurn())
						board.finalizeStep(null, true);
				}
			}
		} catch (InterruptedException ex) {
			setSecondsLeft(0);
		}
	}

	public boolean isViewer() {
		return viewer;
	}

	public int getMaxResponse() {
		return this.seconds;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public synchronized void setEnabled(final boolean enabled) {
		this.enabled = enabled;
		// Wakes a countdown that is paused while the player is disabled.
		this.notifyAll();
	}
}
