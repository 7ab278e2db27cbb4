package de.dalremex.swt.swtpra2011.player.model;

import de.dalremex.swt.swtpra2011.common.Color;
import de.dalremex.swt.swtpra2011.common.IPosition;
import de.dalremex.swt.swtpra2011.common.Position;
import de.dalremex.swt.swtpra2011.stepchecker.IPiece;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import org.apache.log4j.Logger;

/**
 * A piece that can be set on a board and be moved in steps
 */
public class Piece implements IPiece {
	public static final Logger log = Logger.getLogger(Piece.class);

	/**
	 * Property change constant for the position of the piece
	 */
	public static final String PROPERTY_POSITION = "position changed";

	/**
	 * Property change constant for the crown-state of the piece
	 */
	public static final String PROPERTY_CROWNED = "crowned changed";

	/**
	 * Property change constant for the enable.state of the piece
	 */
	public static final String PROPERTY_ENABLED = "enable status changed";

	/**
	 * The position of the piece
	 */
	private IPosition position;

	/**
	 * This pieces color
	 */
	private final Color color;

	/**
	 * Whether this piece is crowned already or not
	 */
	private boolean crowned;

	/**
	 * The listeners that listen to this piece
	 */
	private final PropertyChangeSupport listeners;

	/**
	 * Whether this piece is currently enabled or not
	 */
	private boolean enabled;

	/**
	 * Constructs a new piece with the given color at the given position.
	 * 
	 * @param color
	 *            the color of this piece
	 * @param position
	 *            the initial position to set this piece
	 */
	public Piece(Color color, IPosition position) {
		this.color = color;
		this.position = position;
		this.listeners = new PropertyChangeSupport(this);
		// Pieces start disabled; Board.beginStep enables them for the active colour.
		this.enabled = false;
	}

	/**
	 * Registers a new listener to this object
	 * 
	 * @param listener
	 *            the new listener
	 */
	public void addPropertyChangeListener(PropertyChangeListener listener) {
		this.listeners.addPropertyChangeListener(listener);
	}

	/**
	 * Removes a listener from this piece
	 * 
	 * @param listener
	 *            the listener to remove
	 */
	public void removePropertyChangeListener(PropertyChangeListener listener) {
		this.listeners.removePropertyChangeListener(listener);
	}

	/**
	 * Sets a new position for this piece
	 * 
	 * @param position
	 *            the new position to set
	 */
	public void setPosition(IPosition position) {
		log.debug(String.format("Position has been set to (%d,%d)", position
				.getX(), position.getY()));

		// A copy of the old position is made so the event's old value stays the same if the stored
		// position object is changed later.
		IPosition oldPosition = new Position(this.position.getX(),
				this.position.getY());
		this.position = position;

		// PropertyChangeSupport does not fire when the old and new values are equal, so a move to
		// an equal position may not be reported, depending on how Position defines equality.
		this.listeners.firePropertyChange(PROPERTY_POSITION, oldPosition,
				position);
	}

	/**
	 * @return the position of this piece
	 */
	@Override
	public IPosition getPosition() {
		return this.position;
	}

	/**
	 * Sets if this piece is crowned
	 * 
	 * @param crowned
	 *            <code>true</code> if this piece should be set to crowned,
	 *            opposite <code>false</code>
	 */
	public void setIsCrowned(boolean crowned) {
		if (crowned)
			log.debug(this + "has been crowned");

		this.crowned = crowned;
		// The old value is the negation of the new one, so the event fires even when the crown
		// state does not change.
		this.listeners.firePropertyChange(PROPERTY_CROWNED, !crowned, crowned);
	}

	/**
	 * 
	 * @return <code>true</code> if the piece is a king, opposite
	 *         <code>false</code>
	 */
	@Override
	public boolean isCrowned() {
		return this.crowned;
	}

	/**
	 * @return the color of this piece
	 */
	@Override
	public Color getColor() {
		return this.color;
	}

	/**
	 * 
	 * @return <code>true</code> if this piece is enabled, opposite
	 *         <code>false</code>
	 */
	public boolean isEnabled() {
		return this.enabled;
	}

	/**
	 * Sets the enabled state of this piece
	 * 
	 * @param enabled
	 *            whether this piece should be enabled or not
	 */
	public void setEnabled(boolean enabled) {
		log.debug("Enabled state changed of " + this);
		this.enabled = enabled;
		// The old value is always the opposite of the new one, so listeners are notified on every
		// call.
		this.listeners.firePropertyChange(PROPERTY_ENABLED, !enabled, enabled);
	}
}
