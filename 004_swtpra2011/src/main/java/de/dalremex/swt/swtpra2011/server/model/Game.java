package de.dalremex.swt.swtpra2011.server.model;

import de.dalremex.swt.swtpra2011.common.GameState;
import de.dalremex.swt.swtpra2011.common.IStep;
import de.dalremex.swt.swtpra2011.common.Position;
import de.dalremex.swt.swtpra2011.stepchecker.IPiece;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * The state of one game on the server: board, players, rounds and state.
 */
public class Game
{
	/**
	 * The name of the property fired when the game state changes
	 */
	public static final String PROPERTY_GAMESTATE = "game state changed";

	private Board board;
	private GameState gameState;
	private Player white;
	private Player black;
	private int round;
	private int roundWithoutBeat;
	private IPiece lastDraggedPiece;
	private final PropertyChangeSupport listeners = new PropertyChangeSupport(this);

	public Game(int width, int height, int rows)
	{
		// A new game starts an empty protocol that keeps the board size for saving.
		Protocol.reset();
		getProtocol().setGameParameters(width, height, rows);
		// Board takes the height before the width.
		board = new Board(height, width, rows);
	}

	public Board getBoard()
	{
		return board;
	}

	/**
	 * Returns the current protocol, which loadGame replaces
	 */
	public Protocol getProtocol()
	{
		return Protocol.getInstance();
	}

	public GameState getGameState()
	{
		return gameState;
	}

	public void setGameState(GameState gameState)
	{
		GameState old = this.gameState;
		this.gameState = gameState;
		// PropertyChangeSupport sends nothing when old and new state are equal and non-null, so
		// setting the same state twice notifies nobody.
		listeners.firePropertyChange(PROPERTY_GAMESTATE, old, gameState);
	}

	public Player getWhite()
	{
		return white;
	}

	public void setWhitePlayer(Player white)
	{
		this.white = white;
	}

	public Player getBlack()
	{
		return black;
	}

	public void setBlackPlayer(Player black)
	{
		this.black = black;
	}

	public int getRound()
	{
		return round;
	}

	public void setRound(int round)
	{
		this.round = round;
	}

	public int getRoundWithoutBeat()
	{
		return roundWithoutBeat;
	}

	public void setRoundWithoutBeat(int roundWithoutBeat)
	{
		this.roundWithoutBeat = roundWithoutBeat;
	}

	public IPiece getLastDraggedPiece()
	{
		return lastDraggedPiece;
	}

	public void setLastDraggedPiece(IPiece lastDraggedPiece)
	{
		this.lastDraggedPiece = lastDraggedPiece;
	}

	/**
	 * Applies a checked and filled step to the board, appends it to the protocol and returns the
	 * moved piece, which is also the last dragged piece for a following capture.
	 */
	public IPiece performStep(IStep step)
	{
		IPiece piece = applyStep(step);
		// The step enters the protocol only after it was applied, so a step that throws on the
		// board is not saved.
		getProtocol().append(step);
		setLastDraggedPiece(piece);
		return piece;
	}

	private IPiece applyStep(IStep step)
	{
		// The captured piece leaves the board before the moving piece is looked up by its source.
		if (step.getCapturePosition() != null)
			board.removePiece(board.getPieceAt(step.getCapturePosition()));
		Piece piece = (Piece) board.getPieceAt(step.getSource());
		// A new Position is made so the piece does not share the position object of the step kept
		// in the protocol.
		piece.setPosition(new Position(step.getTarget().getX(), step.getTarget().getY()));
		// A non-null update position crowns the piece; nothing here ever takes a crown away.
		if (step.getUpdatePosition() != null)
			piece.setCrowned(true);
		return piece;
	}

	public void saveGame(String filename)
	{
		getProtocol().saveLogToFile(filename, getRound());
	}

	/**
	 * Loads a saved protocol; its board becomes the board of this game and its steps are
	 * replayed onto it.
	 */
	public void loadGame(String filename)
	{
		board = getProtocol().loadLogFile(filename);
		// Replaying with applyStep and not performStep keeps the loaded steps from being appended
		// to the protocol a second time.
		for (IStep step : getProtocol().getIStepArray())
			applyStep(step);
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
