/*
 * Integration tests that start one ClientControl server and log Game clients into it over RMI,
 * then drive games through GameControl or call a client's remote IPlayer directly. login records
 * every client, so endGameAndLogOut can stop the game, end any open turn with a null step and log
 * each registered client out before the next test reuses the same names. Effects that arrive on
 * other threads are checked by polling with await.
 */
package de.dalremex.swt.swtpra2011.player.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import de.dalremex.swt.swtpra2011.common.Color;
import de.dalremex.swt.swtpra2011.common.GameState;
import de.dalremex.swt.swtpra2011.common.IPlayer;
import de.dalremex.swt.swtpra2011.common.IServer;
import de.dalremex.swt.swtpra2011.common.IStep;
import de.dalremex.swt.swtpra2011.common.Position;
import de.dalremex.swt.swtpra2011.common.Step;
import de.dalremex.swt.swtpra2011.server.ServerFactory;
import de.dalremex.swt.swtpra2011.server.control.ClientControl;
import de.dalremex.swt.swtpra2011.server.control.GameControl;
import de.dalremex.swt.swtpra2011.stepchecker.IPiece;

import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The client's jobs through the real Game, Board and Player against a server on localhost. All
 * clients live in this virtual machine, so they share the callback port (server port + 1).
 */
public class DraughtsClientTest {
	/**
	 * Shared by every test; created once in startServer and closed in closeServer.
	 */
	private static ClientControl server;
	private final List<Game> clients = new ArrayList<Game>();
	private GameControl control;

	@BeforeClass
	public static void startServer() {
		System.setProperty("java.rmi.server.hostname", "127.0.0.1");
		// The server and the clients' callbacks need two free ports in a row.
		int port = 1099;
		// Tries 1099, 1100 and so on until both the port and the next one bind; if only 1100 is
		// taken, 1099 and 1100 fail and 1101 is chosen when 1101 and 1102 are free.
		while (!free(port) || !free(port + 1))
			port++;
		server = new ClientControl(port);
	}

	private static boolean free(int port) {
		try {
			// Binding succeeds only when nothing listens on the port; the socket is closed at once
			// so the server can take it.
			new ServerSocket(port).close();
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	@AfterClass
	public static void closeServer() {
		ServerFactory.closeServer(server);
	}

	@After
	public void endGameAndLogOut() {
		if (control != null)
			control.stopGame();
		for (Game game : clients) {
			// An open turn is ended with no step before logging out.
			if (game.getBoard().isTurn())
				game.getBoard().finalizeStep(null, true);
			if (game.isRegistered())
				game.logout();
		}
	}

	/**
	 * A null name is used for viewers; the client is recorded for cleanup only after the
	 * registration assertion passes.
	 */
	private Game login(String name, boolean asPlayer) {
		Game game = new Game();
		game.getActivePlayer().setName(name);
		game.login("localhost", server.getPort(), IServer.class.getName(), asPlayer);
		assertTrue(game.isRegistered());
		clients.add(game);
		return game;
	}

	/**
	 * Finds the server-side record by the name its remote IPlayer reports; an AssertionError fails
	 * the test if that name never connected.
	 */
	private de.dalremex.swt.swtpra2011.server.model.Player connected(String name)
			throws Exception {
		for (de.dalremex.swt.swtpra2011.server.model.Player p : server.getPlayers()
				.getPlayerArrayList())
			if (name.equals(p.getIPlayer().getName()))
				return p;
		throw new AssertionError(name + " is not connected");
	}

	private void startGame(int whiteSeconds) throws Exception {
		control = new GameControl(server);
		control.startGame(connected("white"), connected("black"), whiteSeconds, 0);
	}

	private static void await(String what, BooleanSupplier condition) throws Exception {
		// The condition is checked before the deadline, so a condition that already holds returns
		// at once; otherwise it is polled every 20 ms for up to 15 seconds.
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			assertTrue("waited in vain for " + what, System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	private static Color colorAt(Game game, int x, int y) {
		// Iterates over a copy of the piece list and returns null when no piece stands on (x, y).
		for (IPiece p : new ArrayList<IPiece>(game.getBoard().getPieces()))
			if (p.getPosition().getX() == x && p.getPosition().getY() == y)
				return p.getColor();
		return null;
	}

	private static void move(Game game, int sx, int sy, int tx, int ty) throws Exception {
		await("the turn", () -> game.getBoard().isTurn());
		game.getBoard().finalizeStep(new Step(new Position(sx, sy), new Position(tx, ty)), false);
		// A step finalized with false must close the turn.
		assertFalse(game.getBoard().isTurn());
	}

	@Test
	public void playerAndViewerLogInAndOut() throws Exception {
		Game player = login("white", true);
		Game viewer = login(null, false);
		// The viewer does not count, so only white is on the player list.
		assertEquals(1, server.getPlayers().getPlayerArrayList().size());

		viewer.logout();
		player.logout();
		assertFalse(viewer.isRegistered());
		assertFalse(player.isRegistered());
		assertTrue(server.getPlayers().getPlayerArrayList().isEmpty());
		// After logout the viewer gets no round update, so its round stays 0.
		server.getViewers().sendNextRound(7);
		assertEquals(0, viewer.getRound());
	}

	@Test
	public void typedMovesReachTheServerAndTheViewer() throws Exception {
		Game white = login("white", true);
		Game black = login("black", true);
		Game viewer = login(null, false);
		startGame(0);

		await("white's turn", () -> white.getBoard().isTurn());
		DraughtsContents console = new DraughtsContents(white);
		// Per the assertion, (1,1) holds a black man, so the turn stays open; the straight move is
		// rejected next, and only the diagonal 1 5 to 2 4 is sent.
		console.command("1 1 0 2");
		assertTrue("a black man is not white's to move", white.getBoard().isTurn());
		console.command("1 5 1 4");
		assertTrue("the model rejects a straight move", white.getBoard().isTurn());
		console.command("1 5 2 4");
		await("the move on the viewer's board", () -> colorAt(viewer, 2, 4) == Color.WHITE);
		// Detached so the console no longer handles protocol events in the later moves.
		Protocol.getInstance().removePropertyChangeListener(console);

		move(black, 1, 1, 2, 2);
		move(white, 2, 4, 3, 3);
		// Black jumps from (2,2) over the white man on (3,3) to (4,4), so the viewer counts one
		// captured white and reaches round 2.
		move(black, 2, 2, 4, 4);
		await("the capture and round 2 on the viewer", () -> viewer.getCapturedWhiteAmount() == 1
				&& viewer.getRound() == 2);
		assertNull(colorAt(viewer, 3, 3));
		assertEquals(Color.BLACK, colorAt(viewer, 4, 4));
		assertEquals(Color.BLACK, colorAt(white, 4, 4));

		control.stopGame();
		await("the end on the viewer", () -> viewer.getGamestate() == GameState.ABORTED);
	}

	@Test
	public void countdownEndsTheTurnWithoutAMove() throws Exception {
		Game white = login("white", true);
		IPlayer remote = connected("white").getIPlayer();
		// One-second countdown; makeStep runs on its own thread because it waits until the turn
		// ends, and a null step within ten seconds shows the countdown ended it.
		remote.setPlayer(Color.WHITE, 1);
		FutureTask<IStep> step = new FutureTask<IStep>(remote::makeStep);
		new Thread(step).start();

		assertNull(step.get(10, TimeUnit.SECONDS));
		assertFalse(white.getBoard().isTurn());
	}

	@Test
	public void stepMadeBeforeTheCountdownShowsStopsIt() throws Exception {
		Game white = login("white", true);
		IPlayer remote = connected("white").getIPlayer();
		remote.setPlayer(Color.WHITE, 4);
		// Two turns ended at once; the second one's countdown has not shown a value yet (0 is
		// left from the first).
		PropertyChangeListener atOnce = e -> {
			if (Board.PROPERTY_ALLOWSTEP.equals(e.getPropertyName()))
				white.getBoard().finalizeStep(null, true);
		};
		// Each turn is ended as soon as the board allows a step, so both makeStep calls return at
		// once.
		white.getBoard().addPropertyChangeListener(atOnce);
		remote.makeStep();
		remote.makeStep();
		white.getBoard().removePropertyChangeListener(atOnce);

		Thread.sleep(2000);
		new Thread(new FutureTask<IStep>(remote::makeStep)).start();
		Thread.sleep(3000);
		// The third turn started about two seconds earlier with four seconds, so it must still be
		// open; a countdown left from the earlier turns would already have closed it.
		assertTrue("the third turn has its own four seconds", white.getBoard().isTurn());
	}

	@Test
	public void newGameDuringAnOpenTurn() throws Exception {
		Game white = login("white", true);
		login("black", true);
		startGame(0);
		await("white's turn", () -> white.getBoard().isTurn());

		// Restarting during white's open turn must cancel that turn; the new game's first turn
		// must then accept a move.
		control.stopGame();
		startGame(0);
		await("the open turn cancelled", () -> !white.getBoard().isTurn());
		move(white, 1, 5, 2, 4);
	}
}
