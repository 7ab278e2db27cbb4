package de.dalremex.swt.swtpra2011.player.model;

import de.dalremex.swt.swtpra2011.common.Color;
import de.dalremex.swt.swtpra2011.common.IPosition;
import de.dalremex.swt.swtpra2011.common.IStep;
import de.dalremex.swt.swtpra2011.common.Position;
import de.dalremex.swt.swtpra2011.stepchecker.IBoard;
import de.dalremex.swt.swtpra2011.stepchecker.IPiece;
import de.dalremex.swt.swtpra2011.stepchecker.IStepChecker;
import de.dalremex.swt.swtpra2011.stepchecker.StepChecker;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Objects of this represent the board as it was set up to play in it.
 */
public class Board implements IBoard {
	public static final Logger log = Logger.getLogger(Board.class);

	/**
	 * Default width of a board
	 */
	public static final int DEFAULT_WIDTH = 6;

	/**
	 * Default height of a board
	 */
	public static final int DEFAULT_HEIGHT = 7;

	/**
	 * Default rows
	 */
	public static final int DEFAULT_ROWS = 2;

	/**
	 * The color that have the pieces lined up at the bottom
	 */
	public static final Color LOWERBASELINECOLOR = Color.BLACK;

	/**
	 * The color that have the pieces lined up at the top
	 */
	public static final Color UPPERBASELINECOLOR = Color.WHITE;

	/**
	 * Property change constant for steps to be allowed
	 */
	public static final String PROPERTY_ALLOWSTEP = "allow step";

	/**
	 * Property change constant for a step be made
	 */
	public static final String PROPERTY_STEPDONE = "step made";

	/**
	 * Property change constant for when the piece list has been changed
	 */
	public static final String PROPERTY_PIECELIST = "piece list has changed";

	/**
	 * Property change constant for when this board has been enabled or disabled
	 */
	public static final String PROPERTY_ENABLED = "enable status has changed";

	/**
	 * Property change constant when the width has been changed
	 */
	public static final String PROPERTY_WIDTH = "width changed";

	/**
	 * Property change constant when the height has been changed
	 */
	public static final String PROPERTY_HEIGHT = "height changed";

	/**
	 * List of all pieces on this board
	 */
	private final List<IPiece> pieceList = new ArrayList<IPiece>();

	/**
	 * The listeners that are informed about changes
	 */
	private final PropertyChangeSupport listeners = new PropertyChangeSupport(
			this);

	/**
	 * Whether there is any player active on this board right now
	 */
	private boolean turn;

	/**
	 * The last step that the local player has made.
	 */
	private IStep lastPlayerStep;

	/**
	 * The currently active player
	 */
	private Player activePlayer;

	/**
	 * The logic component to check steps
	 */
	private IStepChecker stepChecker = new StepChecker();

	/**
	 * The last piece that has been moved properly. This is needed for chained
	 * turns
	 */
	private Piece lastDraggedPiece;
	
	/**
	 * The protocol of the game
	 */
	private Protocol protocol = Protocol.getInstance();
	
	/**
	 * Enabled state of this board
	 */
	private boolean enabled = true;
	
	/**
	 * This boards width
	 */
	private int width;
	
	/**
	 * This boards height
	 */
	private int height;
	
	/**
	 * The amount of steps that have been colleced in total
	 */
	private int stepAmount;
	
	/**
	 * The step amount expected right after the local player's last step. Used
	 * to detect chained turns.
	 */
	private int playersStepAmount;
	
	/**
	 * The rows of pieces that hold by the players at the beginning of the game
	 */
	private int rows;
	
	/**
	 * Returns the rows of pieces that hold by the players at the beginning of the game
	 */
	public int getRows() {
		return rows;
	}

	/**
	 * Constructs a new board
	 * 
	 * @param width
	 *            the width of the board
	 * @param height
	 *            the height of the board
	 * @param rows
	 *            the rows of pieces per player
	 */
	public Board(int width, int height, int rows) {
		this.width = width;
		this.height = height;
		this.rows = rows;
	}

	/**
	 * Constructs a new disabled board with a default size of 6x7 and no player.
	 */
	public Board() {
		// The default board is disabled until initialize enables it for a game.
		this(DEFAULT_WIDTH, DEFAULT_HEIGHT, DEFAULT_ROWS);
		enabled = false;
	}

	/**
	 * Linear scan over all pieces; if two pieces share a position, the last one in the list wins.
	 * Throws rather than returning null, so every caller either catches IllegalAccessError or
	 * assumes the piece exists.
	 */
	public IPiece getPiece(IPosition pos) throws IllegalAccessError {
		IPiece piece = null;

		for (IPiece p : this.pieceList)
			if (pos.getX() == p.getPosition().getX()
					&& pos.getY() == p.getPosition().getY())
				piece = p;

		if (piece == null)
			throw new IllegalAccessError("Piece with source position("
					+ pos.getX() + "," + pos.getY() + ") does not exist");

		return piece;
	}

	/**
	 * Changes the position of a piece from a source position to a target
	 * position. If the piece doesn't exist (which sometimes happens in
	 * multiplayer games) it will be created.
	 * 
	 * @param from
	 *            the source position
	 * @param to
	 *            the target position
	 */
	public void placePiece(IPosition from, IPosition to) {
		Piece piece;
		try {
			piece = (Piece) getPiece(from);
			
			// Counting only real moves lets isChainedTurn compare against playersStepAmount; a
			// created piece does not count as a step.
			this.stepAmount++;
		} catch (IllegalAccessError ex) {
			log.debug(ex);
			log
					.warn("Placing failed. Creating new piece, cause theres one in the server data that is not on client side.");
			// A missing source piece is created in the colour opposite to the active player, so
			// activePlayer must be non-null here or this throws. The step counter is not advanced
			// on this path.
			piece = new Piece(this.activePlayer.getColor() == Color.BLACK ? Color.WHITE
					: Color.BLACK, from);
			this.pieceList.add(piece);
		}

		log
				.debug(String
						.format("Piece was placed from (%d,%d) to (%d,%d)",
								from.getX(), from.getY(), to.getX(), to.getY()));

		piece.setPosition(to);
	}

	/**
	 * Removes the piece at the specified position. Will only have an effect if
	 * there really is a piece on the board at that position.
	 * 
	 * @param piecePosition
	 *            the position at which the piece sits
	 */
	public void removePieceAt(IPosition piecePosition) {
		try {
			this.pieceList.remove(getPiece(piecePosition));
		} catch (IllegalAccessError ex) {
			log
					.warn(String
							.format(
									"Removing failed because there is no piece at position (%d, %d)",
									piecePosition.getX(), piecePosition.getY()));
			log.debug(ex);
		}

		// Fired even when nothing was removed; the old value is null, so listeners are always
		// notified.
		this.listeners.firePropertyChange(PROPERTY_PIECELIST, null,
				this.pieceList);
	}

	/**
	 * Crowns the piece at the specified position. Will only work if there really
	 * is a piece on the board at that position.
	 * 
	 * @param piecePosition
	 *            the position at which the piece sits
	 */
	public void crownPieceAt(IPosition piecePosition) {
		try {
			Piece piece = (Piece) getPiece(piecePosition);
			piece.setIsCrowned(true);
		} catch (IllegalAccessError ex) {
			log
					.error(String
							.format(
									"Crowning failed because there is no piece at position (%d, %d)",
									piecePosition.getX(), piecePosition.getY()));
			log.debug(ex);
		}
	}

	/**
	 * Activates the given player and starts this boards step procedure.
	 * 
	 * @param activePlayer
	 *            the player that should be set to active
	 */
	public void beginStep(Player activePlayer) {
		// Only one step may be open at a time; finalizeStep must close it before the next
		// beginStep.
		if (this.turn)
			throw new IllegalStateException("Step is already in process");
		
		log.debug("Player has turn: Begin step...");

		this.turn = true;
		this.activePlayer = activePlayer;
		
		// activate pieces
		for (IPiece p : this.pieceList) {
			Piece piece = (Piece) p;
			// Only the active colour's pieces are enabled; the others keep whatever state they
			// had.
			if (piece.getColor() == activePlayer.getColor())
				piece.setEnabled(true);
		}

		this.listeners.firePropertyChange(PROPERTY_ALLOWSTEP, null, null);
	}

	/**
	 * Finalizes a step that the current player has intended to make. The step
	 * is checked by the step checker, taking a chained turn into account.
	 * 
	 * @param stepMade
	 *            the step that has been tried to be made
	 * @param cancel
	 *            if the player tried to cancel the step
	 * @throws IllegalStateException
	 *             if the player has no turn yet
	 */
	public synchronized void finalizeStep(IStep stepMade, boolean cancel) {
		if (!this.turn)
			throw new IllegalStateException("The player has no turn yet.");

		boolean stepIsValid;
		// A chained turn restricts the check to the piece that moved last, so a multi-capture
		// continues with the same piece.
		if (isChainedTurn())
			stepIsValid = this.stepChecker.checkStep(this, stepMade,
					this.lastDraggedPiece);
		else
			stepIsValid = this.stepChecker.checkStep(this, stepMade, null);

		// A cancel ends the turn even when the step is invalid. An invalid, uncancelled step
		// leaves the turn open so the player can retry.
		if (cancel || stepIsValid) {
			log.debug("...finalize step. Active player has no turn anymore");

			this.turn = false;
			this.lastPlayerStep = stepMade;
			// A cancel with a null step (timeout, new game) keeps the last dragged piece.
			if (stepMade != null)
				this.lastDraggedPiece = (Piece) getPiece(stepMade.getSource());
			// Wakes any thread waiting on the player object for the step result; the lock is
			// required by notifyAll.
			synchronized (this.activePlayer) {
				this.activePlayer.notifyAll();
			}
			
			// deactivate pieces
			for (IPiece p : this.pieceList) {
				Piece piece = (Piece) p;
				if (piece.getColor() == activePlayer.getColor())
					piece.setEnabled(false);
			}

			this.activePlayer = null;
			// One more than the current count: if the next placePiece is the only step before the
			// player's next turn, stepAmount equals this value and the turn counts as chained.
			// Example: stepAmount 4 gives 5; one incoming move raises stepAmount to 5, so the turn
			// is chained.
			this.playersStepAmount = this.stepAmount+1;
		}

		else
			this.protocol.append("Ung\u221a\u00baltiger Zug! Bitte wiederholen...");
	}
	
	/**
	 * Returns if this player has chained turns to perform
	 */
	public boolean isChainedTurn() {
		// Requires a previously dragged piece, so the first turn after fillBoard, which resets it
		// to null, is never chained.
		if (this.stepAmount == this.playersStepAmount && this.lastDraggedPiece != null)
			return true;
		
		return false;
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
	 * Removes a listener from this board
	 * 
	 * @param listener
	 *            the listener to remove
	 */
	public void removePropertyChangeListener(PropertyChangeListener listener) {
		this.listeners.removePropertyChangeListener(listener);
	}

	/**
	 * @return <code>true</code> if a player is active on this board
	 */
	public boolean isTurn() {
		return this.turn;
	}

	/**
	 * The last player occured step
	 */
	public IStep getLastStep() {
		return this.lastPlayerStep;
	}

	/**
	 * @return the width of this board
	 */
	@Override
	public int getWidth() {
		return this.width;
	}

	/**
	 * @return the height of the board
	 */
	@Override
	public int getHeight() {
		return this.height;
	}

	/**
	 * @return the list of all pieces currently associated with this board
	 */
	@Override
	public List<IPiece> getPieces() {
		// Returns the live list, not a copy; changes by callers affect the board directly.
		return this.pieceList;
	}

	/**
	 * 
	 * @return <code>true</code> if this board is enabled, opposite
	 *         <code>false</code>
	 */
	public boolean isEnabled() {
		return this.enabled;
	}

	/**
	 * Sets the enabled state of this board
	 * 
	 * @param enabled
	 *            whether this board should be enabled or not
	 */
	public void setEnabled(boolean enabled) {
		if (enabled)
			log.debug("Enable board");
		else
			log.debug("Disable board");

		// enable or disable all affected pieces
		for (IPiece p : this.pieceList) {
			Piece piece = (Piece) p;

			// Disabling turns off every piece; enabling turns on only the active player's pieces
			// and only during a turn, so the other colour stays off.
			if (!enabled) {
				piece.setEnabled(enabled);
				continue;
			}

			if (this.turn && piece.getColor() == this.activePlayer.getColor())
				piece.setEnabled(enabled);
		}

		this.enabled = enabled;
		// The old value is the negation of the new one, so the event fires even when the state
		// does not change.
		this.listeners.firePropertyChange(PROPERTY_ENABLED, !enabled, enabled);
	}

	/**
	 * The piece that has been most recently dragged
	 */
	public Piece getLastDraggedPiece() {
		return this.lastDraggedPiece;
	}

	/**
	 * Sets a new width for this board.
	 * 
	 * @param width
	 *            the new width
	 */
	public void setWidth(int width) {
		int oldWidth = this.width;
		this.width = width;

		this.listeners.firePropertyChange(PROPERTY_WIDTH, oldWidth, width);
	}

	/**
	 * Sets a new height for this board.
	 * 
	 * @param height
	 *            the new height
	 */
	public void setHeight(int height) {
		int oldHeight = this.height;
		this.height = height;

		this.listeners.firePropertyChange(PROPERTY_HEIGHT, oldHeight, height);
	}

	/**
	 * Fills the board with pieces
	 */
	public void fillBoard(int rows) {
		// clear the board
		this.pieceList.clear();
		// Resetting the counters and the last dragged piece keeps a new game from being treated as
		// a chained turn.
		this.stepAmount = 0;
		this.playersStepAmount = 0;
		this.lastDraggedPiece = null;
		
		this.rows = rows;

		for (int x = 0; x < getWidth(); x++) {
			for (int y = 0; y < rows; y++) {
				// A square gets a piece only when x + y is even. Example: (0,0) and (1,1) get
				// pieces, (1,0) does not.
				if ((x % 2 + y % 2) % 2 == 0)
					this.pieceList.add(new Piece(LOWERBASELINECOLOR,
							new Position(x, y)));

				// The same parity test on the mirrored row counted from the top. With height 7 and
				// y 0 the row is 6, so (0,6) gets a piece and (1,6) does not.
				if (((x % 2 + (((getHeight() - 1) - y) % 2)) % 2) == 0)
					this.pieceList.add(new Piece(UPPERBASELINECOLOR,
							new Position(x, ((getHeight() - 1) - y))));
			}
		}

		this.listeners.firePropertyChange(PROPERTY_PIECELIST, null,
				this.pieceList);
	}
	
	/**
	 * Calculates a mirrored position
	 * @param position
	 * @return the <code>position</code> mirrored
	 */
	public static IPosition getMirrored(IPosition position, Board board) {
		// Point reflection through the centre. Example: on 6x7, (0,0) becomes (5,6).
		return new Position((board.getWidth() - (position.getX())-1), (board.getHeight())
				- (position.getY())-1);
	}
}
