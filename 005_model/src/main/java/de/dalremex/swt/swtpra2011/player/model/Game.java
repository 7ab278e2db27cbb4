package de.dalremex.swt.swtpra2011.player.model;

import de.dalremex.swt.swtpra2011.common.Color;
import de.dalremex.swt.swtpra2011.common.GameState;
import de.dalremex.swt.swtpra2011.common.IPlayer;
import de.dalremex.swt.swtpra2011.common.IPosition;
import de.dalremex.swt.swtpra2011.common.IServer;
import de.dalremex.swt.swtpra2011.common.IStep;
import de.dalremex.swt.swtpra2011.common.IViewer;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;

import org.apache.log4j.Logger;

public class Game implements IViewer {
	public static final Logger log = Logger.getLogger(Game.class);

	/**
	 * Property change constant for when a round has been incremented.
	 */
	public static final String PROPERTY_ROUND = "round changed";

	/**
	 * Property change constant for when the gamestate has changed.
	 */
	public static final String PROPERTY_GAMESTATE = "gamestate changed";

	/**
	 * Property change constant for when a game has just started.
	 */
	public static final String PROPERTY_GAMESTARTED = "game started";
	
	/**
	 * Property change constant for when a game has just been loaded.
	 */
	public static final String PROPERTY_GAMELOADED = "game loaded";

	/**
	 * Property change constant for when the game has performed a step.
	 */
	public static final String PROPERTY_STEP_PERFORMED = "step has been performed";

	/**
	 * The active player
	 */
	private Player activePlayer;

	/**
	 * The current game state
	 */
	private GameState gamestate;

	/**
	 * The board to play on
	 */
	private Board board;

	/**
	 * The last selected server url
	 */
	private String serverUrl = "";

	/**
	 * The last selected port
	 */
	private int port;

	/**
	 * The handler of protocolling actions
	 */
	private Protocol protocol;

	/**
	 * The listeners that listen to property changes
	 */
	private PropertyChangeSupport listeners;

	/**
	 * The current round
	 */
	private int round;

	/**
	 * The source position of the current step
	 */
	private IPosition source;

	/**
	 * The stub that communicates with the server
	 */
	private IServer serverStub;

	/**
	 * Whether this game is registered to a server
	 */
	private boolean registered;
	
	/**
	 * The amount of rounds which haven't yet delivered a captured piece
	 */
	private int roundWithoutCaptureAmount = -1;
	
	/**
	 * The amount of white pieces that have been captured
	 */
	private int capturedWhiteAmount;
	
	/**
	 * The amount of black pieces that have been captured
	 */
	private int capturedBlackAmount;
	
	/**
	 * The viewer as exported for remote calls, so it is exported only once
	 */
	private IViewer exportedViewer = null;
	
	/**
	 * The player as exported for remote calls, so it is exported only once
	 */
	private IPlayer exportedPlayer = null;

	/**
	 * Constructs a new game with default properties
	 */
	public Game() {
		this.board = new Board();
		this.activePlayer = new Player(this.board, false);
		this.protocol = Protocol.getInstance();
		this.listeners = new PropertyChangeSupport(this);
		this.registered = false;
		this.gamestate = null;
	}

	/**
	 * Constructs a new game with default properties and the given listener
	 * 
	 * @param listener
	 *            the listener to initially associate with this object
	 */
	public Game(PropertyChangeListener listener) {
		this();
		addPropertyChangeListener(listener);
	}

	/**
	 * Initializes this game with basic variables
	 */
	private void initialize(int width, int height, int rows) {
		this.round = 0;
		this.roundWithoutCaptureAmount = -1;
		this.capturedBlackAmount = 0;
		this.capturedWhiteAmount = 0;
		this.gamestate = null;
		this.protocol.clear();
		
		this.board.setWidth(width);
		this.board.setHeight(height);
		this.board.fillBoard(rows);
		this.board.setEnabled(true);
	}

	/**
	 * Tries to log in to a server at the given server url and port
	 * 
	 * @param serverUrl
	 *            the url of the server to connect with
	 * @param port
	 *            the port of the server
	 * @param id
	 *            the id for the lookup
	 * @param connectAsPlayer
	 *            <code>true</code> if connecting as player, opposite
	 *            <code>false</code>
	 */
	public void login(String serverUrl, int port, String id,
			boolean connectAsPlayer) {
		this.protocol.append("Verbinde mit " + serverUrl + "...");

		try {
			// create stub
			Registry registry = LocateRegistry.getRegistry(serverUrl, port);
			IServer stub = (IServer) registry.lookup(id);

			// always register as viewer
			if (exportedViewer == null)
				exportedViewer = (IViewer) UnicastRemoteObject
						.exportObject(this, port+1);
			stub.addViewer(exportedViewer);

			if (connectAsPlayer) {
				if (exportedPlayer == null)
					exportedPlayer = (IPlayer) UnicastRemoteObject
							.exportObject(this.activePlayer, port+1);
				stub.addPlayer(exportedPlayer);
			}

			this.protocol
					.append("Verbindung zum Server wurde erfolgreich aufgestellt.");

			this.serverUrl = serverUrl;
			this.port = port;
			this.serverStub = stub;
			this.registered = true;
		} catch (Exception ex) {
			log.debug(ex);
			ex.printStackTrace();
			this.protocol
					.append("Verbindungsversuch ist fehlgeschlagen. Siehe Debug-Log f\u00fcr mehr Informationen");

			// On failure the state resets to an unregistered one, with the port set back to 1099,
			// the default RMI registry port.
			this.serverUrl = "";
			this.port = 1099;
			this.serverStub = null;
			this.registered = false;
		}
	}

	/**
	 * Releases all interests on the server
	 */
	public void logout() {
		// Calling logout before a successful login throws instead of contacting a null stub.
		if (!this.registered)
			throw new IllegalStateException("This game is not registered yet");

		this.protocol.append("Schlie\u00dfe Verbindung zu " + this.serverUrl);

		try {
			// Hands the server the same exported objects that login registered.
			if (this.exportedPlayer != null)
				this.serverStub.removePlayer(this.exportedPlayer);
			
			this.serverStub.removeViewer(this.exportedViewer);
			
			this.registered = false;
			this.protocol.append("Verbindung geschlossen");
		} catch (RemoteException ex) {
			this.protocol
					.append("ERROR: Logout fehlgeschlagen. Siehe Debug-Log f\u00fcr mehr Informationen");
			log.debug(ex);
		}
	}

	@Override
	public void stepPerformed(IStep step) throws RemoteException {
		log.debug("Step has been performed...");

		if (step.getSource() != null) {
			log
					.debug("...with source"
							+ toString(step.getSource()));
			// The source is kept across calls, so a step with only a target uses the source from
			// an earlier step.
			this.source = step.getSource();
		}

		if (step.getTarget() != null) {
			log.debug("...with target" + toString(step.getTarget()));

			if (this.source == null)
				this.protocol.append("I guess there's a huge problem at servers side...");

			else {
				// Looks up the colour before moving; if no piece is at the source, getPiece throws
				// here before placePiece could create one.
				this.protocol.append(step, this.board.getPiece(this.source)
						.getColor());
				this.board.placePiece(this.source, step.getTarget());
			}
		}

		if (step.getCapturePosition() != null) {
			log
					.debug("...with capturePosition"
							+ toString(step.getCapturePosition()));
			
			// The piece is read before removal so its colour can be counted; a missing piece
			// throws here.
			if (this.board.getPiece(step.getCapturePosition()).getColor() == Color.WHITE)
				this.capturedWhiteAmount++;
			else
				this.capturedBlackAmount++;
			
			this.board.removePieceAt(step.getCapturePosition());

			this.protocol.append("Stein im Feld "
					+ toString(step.getCapturePosition()) + " wurde geschlagen");
			
			// Reset to -1 because nextRound increments before the next round, so it reads 0 after
			// that round.
			this.roundWithoutCaptureAmount = -1;
		}

		if (step.getUpdatePosition() != null) {
			log
					.debug("...with updatePosition"
							+ toString(step.getUpdatePosition()));
			
			this.board.crownPieceAt(step.getUpdatePosition());

			this.protocol.append("Stein im Feld "
					+ toString(step.getUpdatePosition())
					+ " wurde zur Dame!");
		}

		this.listeners.firePropertyChange(PROPERTY_STEP_PERFORMED, null, step);
	}

	@Override
	public void gameStarted(int sizeX, int sizeY, int rows)
			throws RemoteException {
		// Cancels an open local step so beginStep can run again in the new game.
		if (this.board.isTurn())
			this.board.finalizeStep(null, true);
		
		initialize(sizeX, sizeY, rows);

		this.protocol.append("Das Spiel wurde gestartet");

		this.listeners.firePropertyChange(PROPERTY_GAMESTARTED, null,
				this.board);
	}

	@Override
	public void gameLoaded(IStep[] stepSequence, int sizeX, int sizeY, int rows)
			throws RemoteException {
		if (this.board.isTurn())
			this.board.finalizeStep(null, true);
		
		initialize(sizeX, sizeY, rows);

		this.protocol.append("Lade gespeichertes Spiel...");

		// Replays saved steps through the normal path, so counters and captures are rebuilt the
		// same way.
		for (IStep step : stepSequence)
			stepPerformed(step);

		this.protocol.append("Laden erfolgreich beendet");

		this.listeners.firePropertyChange(PROPERTY_GAMELOADED, null,
				this.board);
	}

	@Override
	public void gameStateChanged(GameState gameState) throws RemoteException {
		log.info("Gamestate changed to " + gameState.toString());
		// Every state other than PAUSED and RESUMED disables both the board and the player.
		switch (gameState) {
		case PAUSED:
			this.board.setEnabled(false);
			this.activePlayer.setEnabled(false);
			this.protocol.append("Das Spiel ist pausiert");
			break;

		case RESUMED:
			this.board.setEnabled(true);
			this.activePlayer.setEnabled(true);
			this.protocol.append("Das Spiel wurde wieder aufgenommen");
			break;

		default:
			this.board.setEnabled(false);
			this.activePlayer.setEnabled(false);
			break;
		}

		GameState oldState = this.gamestate;
		this.gamestate = gameState;
		this.listeners.firePropertyChange(PROPERTY_GAMESTATE,
				oldState, gameState);
	}

	@Override
	public void nextRound(int round) throws RemoteException {
		int old = this.round;
		this.round = round;
		// Starts from -1, so the first round yields 0.
		this.roundWithoutCaptureAmount++;

		this.protocol.append(String.format("Runde %d...", round));

		this.listeners.firePropertyChange(PROPERTY_ROUND, old, round);
	}

	@Override
	public void illegalStep(IStep illegalStep) throws RemoteException {
		String message = String.format(
				"Warnung: Der Server hat einen Zug nicht akzeptiert! (Zug = %s)",
				illegalStep == null ? "null" : toString(illegalStep.getSource())
						+ "->" + toString(illegalStep.getTarget()));
		
		this.protocol.append(message);
	}

	/**
	 * @return the active player
	 */
	public Player getActivePlayer() {
		return this.activePlayer;
	}

	/**
	 * @return the active board
	 */
	public Board getBoard() {
		return this.board;
	}

	/**
	 * Adds a given listener to this object
	 * 
	 * @param listener
	 *            the listener to add
	 */
	public void addPropertyChangeListener(PropertyChangeListener listener) {
		this.listeners.addPropertyChangeListener(listener);
	}

	/**
	 * Removes a listener from this object
	 * 
	 * @param listener
	 *            the listener to remove
	 */
	public void removePropertyChangeListener(PropertyChangeListener listener) {
		this.listeners.removePropertyChangeListener(listener);
	}

	/**
	 * Returns a string representation of an IPosition object by mapping to
	 * alphanumeric ids.
	 */
	private String toString(IPosition position) {
		if (position == null)
			return "null";

		// Column letter and row number counted from 1. Example: (2,0) gives "C1".
		return (char) ('A' + position.getX()) + ""
				+ (position.getY() + 1);
	}

	/**
	 * 
	 * @return <code>true</code> if this game is registered, opposite
	 *         <code>false</code>
	 */
	public boolean isRegistered() {
		return this.registered;
	}

	/**
	 * @return the current round
	 */
	public int getRound() {
		return this.round;
	}

	public String getServerUrl() {
		return this.serverUrl;
	}

	public int getPort() {
		return this.port;
	}

	public GameState getGamestate() {
		return this.gamestate;
	}
	
	/**
	 * Returns the amount of rounds without any captured piece
	 */
	public int getRoundWithoutCaptureAmount() {
		return roundWithoutCaptureAmount;
	}
	
	/**
	 * Returns the amount of white pieces that have been captured
	 */
	public int getCapturedWhiteAmount() {
		return capturedWhiteAmount;
	}
	
	/**
	 * Returns the amount of black pieces that have been captured
	 */
	public int getCapturedBlackAmount() {
		return capturedBlackAmount;
	}
}
