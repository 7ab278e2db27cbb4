package de.dalremex.swt.swtpra2011.player.model;

import de.dalremex.swt.swtpra2011.common.Color;
import de.dalremex.swt.swtpra2011.common.IStep;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * List of logged messages and all the IStep object for a replay
 * 
 */
public class Protocol {

	/**
	 * Pairs a replayed step with the color of the player who made it.
	 */
	public class StepPair {

		private IStep step;
		private Color color;

		public StepPair(final IStep step, final Color color) {
			this.step = step;
			this.color = color;
		}

		public IStep getStep() {
			return step;
		}

		public Color getColor() {
			return color;
		}
	}

	public static final Logger	logger				= Logger.getLogger(Protocol.class);
	public static final String	PROPERTY_STEP		= "step added";
	public static final String	PROPERTY_MESSAGE	= "message added";
	public static final String	PROPERTY_EMPTY		= "log cleared";
	public static final String	PROPERTY_LOG		= "log has changed";
	private List<Object>		log					= new ArrayList<Object>();
	private List<StepPair>		stepLog				= new ArrayList<StepPair>();
	private PropertyChangeSupport listeners;
	private static Protocol		instance;

	private Protocol() {
		this.listeners = new PropertyChangeSupport(this);
	}

	public static Protocol getInstance() {
		// The instance is created lazily on the first call and reused after that.
		if (instance == null) {
			instance = new Protocol();
		}
		return instance;
	}

	/**
	 * The method for inserting new messages of events in a game to the list,
	 * that it can be logged on the screen
	 * 
	 * @param message
	 *            is a human readable message
	 */
	public synchronized void append(final String message) {
		log.add(message);
		logger.info(message);
		// Old value null ensures the event always fires; listeners receive the live list, not a
		// copy.
		listeners.firePropertyChange(PROPERTY_MESSAGE, null, log);
	}

	/**
	 * The method for inserting new Istep object in game to the replay list
	 * 
	 * @param step
	 *            is an IStep object
	 */
	public synchronized void append(final IStep step, final Color color) {
		stepLog.add(new StepPair(step, color));
		// The old value is the color and the new value is the list, so the pair never compares
		// equal and the event fires.
		listeners.firePropertyChange(PROPERTY_STEP, color, stepLog);
	}

	public void addPropertyChangeListener(final PropertyChangeListener listener) {
		listeners.addPropertyChangeListener(listener);
		// This goes to every registered listener, not just the new one. When both lists are empty
		// they compare equal, so no event fires.
		listeners.firePropertyChange(PROPERTY_LOG, log, stepLog);
	}

	public void removePropertyChangeListener(final PropertyChangeListener listener) {
		listeners.removePropertyChangeListener(listener);
	}

	/**
	 * This method clears the list of steps; the messages are kept.
	 */
	public synchronized void clear() {
		// Only replay steps are removed; text messages stay in the log.
		this.stepLog.clear();
		listeners.firePropertyChange(PROPERTY_EMPTY, null, log);
	}

}
