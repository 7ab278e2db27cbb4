/*
 * Starts a real server over RMI on the loopback interface and drives whole games through
 * GameControl, with in-process remote objects standing in as two scripted players, a viewer that
 * records every callback and gamblers with fixed bets. Each test gets a fresh server from
 * ServerFactory, looks it up through its registry and registers white, then black, then the
 * viewer. Players take steps from queues, one per makeStep call, and the viewer's queues let tests
 * wait for states and steps. After each test every started game is stopped, pending makeStep calls
 * are released, all remote objects are unexported and the server is closed.
 */
package de.dalremex.swt.swtpra2011.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import de.dalremex.swt.swtpra2011.common.Color;
import de.dalremex.swt.swtpra2011.common.GameState;
import de.dalremex.swt.swtpra2011.common.IGambler;
import de.dalremex.swt.swtpra2011.common.IPlayer;
import de.dalremex.swt.swtpra2011.common.IServer;
import de.dalremex.swt.swtpra2011.common.IStep;
import de.dalremex.swt.swtpra2011.common.IViewer;
import de.dalremex.swt.swtpra2011.common.Position;
import de.dalremex.swt.swtpra2011.common.Step;
import de.dalremex.swt.swtpra2011.server.control.ClientControl;
import de.dalremex.swt.swtpra2011.server.control.GameControl;
import de.dalremex.swt.swtpra2011.server.model.Player;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.server.RMISocketFactory;
import java.rmi.server.RemoteObject;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The jobs of the draughts server over RMI on localhost, with scripted players, viewers and
 * gamblers standing in for the clients.
 */
public class ServerTest
{
	/**
	 * A queued marker that is not an IStep, so makeStep answers null at once for it instead of
	 * waiting out its five-second poll.
	 */
	private static final Object NONE = new Object();

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private ClientControl clientControl;
	private IServer server;
	/**
	 * Every object passed through export(), so close() can unexport each one and none outlives its
	 * test.
	 */
	private final List<Remote> exported = new ArrayList<Remote>();
	/**
	 * Games started through start() or added by hand; close() stops each of them.
	 */
	private final List<GameControl> games = new ArrayList<GameControl>();
	private ScriptedPlayer white;
	private ScriptedPlayer black;
	private RecordingViewer viewer;

	@BeforeClass
	public static void localhostOnly() throws IOException
	{
		System.setProperty("java.rmi.server.hostname", "127.0.0.1");
		try
		{
			// setSocketFactory can be set only once per JVM; a later call throws SocketException,
			// which is ignored because the factory is already in place.
			RMISocketFactory.setSocketFactory(new RMISocketFactory()
			{
				@Override
				public Socket createSocket(String host, int port) throws IOException
				{
					return new Socket(host, port);
				}

				@Override
				public ServerSocket createServerSocket(int port) throws IOException
				{
					return new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
				}
			});
		} catch (SocketException alreadySet)
		{
		}
	}

	@Before
	public void connect() throws Exception
	{
		clientControl = newServer();
		// Looks the server up under the interface name in the registry on the port the new server
		// chose, so the test talks to it through a real stub.
		server = (IServer) LocateRegistry.getRegistry("127.0.0.1", clientControl.getPort()).lookup(IServer.class.getName());
		white = new ScriptedPlayer("white");
		black = new ScriptedPlayer("black");
		viewer = new RecordingViewer();
		// The exported stubs go to the server, not the objects themselves, so its calls back
		// arrive over RMI.
		server.addPlayer(export(white));
		server.addPlayer(export(black));
		server.addViewer(export(viewer));
	}

	@After
	public void close() throws Exception
	{
		for (GameControl game : games)
			game.stopGame();
		for (Remote remote : exported)
		{
			// Three NONE markers per scripted player let a pending or following makeStep return
			// null at once instead of blocking five seconds each; the forced unexport then drops
			// calls still in flight.
			if (remote instanceof ScriptedPlayer)
				for (int i = 0; i < 3; i++)
					((ScriptedPlayer) remote).steps.add(NONE);
			UnicastRemoteObject.unexportObject(remote, true);
		}
		ServerFactory.closeServer(clientControl);
	}

	private static ClientControl newServer()
	{
		// A port of the range held by someone else fails; the factory goes on with the next one.
		for (int i = 0;; i++)
			try
			{
				return ServerFactory.createServer();
			} catch (IllegalStateException taken)
			{
				// i runs from 0, so createServer gets 101 tries before the last
				// IllegalStateException is rethrown.
				if (i == 100)
					throw taken;
			}
	}

	@Test
	public void portInUseFailsAndCloseUnexportsTheServer() throws Exception
	{
		ClientControl other = newServer();
		try
		{
			// A second ClientControl on the port of a running server must fail with
			// IllegalStateException.
			new ClientControl(other.getPort());
			fail("a second server on one port");
		} catch (IllegalStateException expected)
		{
		}
		ServerFactory.closeServer(other);
		// After closeServer, toStub must fail, which isExported reads as not exported.
		assertTrue("the server stays exported", !isExported(other));
	}

	@Test
	public void threeStepsNotGivenInTimeLose() throws Exception
	{
		// White gives no step: the server stops waiting at the step time, which is a failed step,
		// not a step over time.
		start(new GameControl(clientControl), 1, 1);
		// White's queue is empty, so each makeStep waits its full five-second poll and answers
		// null; three such answers take about 15 seconds, within the 20 allowed.
		assertEquals(GameState.BLACK_WON, viewer.states.poll(20, TimeUnit.SECONDS));
		assertEquals(3, viewer.illegal.size());
		// The first illegal step is reported as null because no step was given.
		assertNull(viewer.illegal.get(0));
		assertEquals(7, viewer.height);
	}

	@Test
	public void captureChainCrowningNoMoveLeftAndBets() throws Exception
	{
		ScriptedGambler onWhite = gambler(100, Color.WHITE);
		ScriptedGambler onBlack = gambler(200, Color.BLACK);
		// 5000 exceeds the gambler's account, so this bet must be refused and the account reported
		// unchanged.
		ScriptedGambler overAccount = gambler(5000, Color.BLACK);
		// 6x7 with one row: BLACK (0,0) (2,0) (4,0), WHITE (0,6) (2,6) (4,6)
		script(white, 2, 6, 3, 5, 3, 5, 4, 4, 4, 6, 5, 5, 0, 6, 1, 5,
				4, 4, 2, 2, 2, 2, 0, 0, 0, 0, 2, 2);
		// The fifth black step moves the piece captured before.
		script(black, 0, 0, 1, 1, 4, 0, 3, 1, 3, 1, 4, 2, 4, 2, 3, 3,
				3, 3, 2, 4, 2, 0, 1, 1);
		start(new GameControl(6, 7, 1, clientControl), 2, 2);

		assertEquals(GameState.WHITE_WON, viewer.states.poll(30, TimeUnit.SECONDS));
		List<IStep> steps = viewer.performed;
		// Seven white and five black steps are performed; black's answer from (3,3) to (2,4) moves
		// a piece already captured and is the one illegal step, then its next answer from (2,0) to
		// (1,1) is accepted.
		assertEquals(12, steps.size());
		// The capture filled in by the server, then the chain capture of the same piece onto the
		// last row, which crowns it.
		assertStep(steps.get(8), 3, 3, false);
		assertStep(steps.get(9), 1, 1, true);
		// The captured piece is gone from the board.
		assertEquals(1, viewer.illegal.size());
		// Source x 3 identifies black's step from the captured square (3,3).
		assertEquals(3, viewer.illegal.get(0).getSource().getX());
		// Only a crowned white piece captures towards larger y; black has no piece left then.
		assertStep(steps.get(11), 1, 1, false);

		// The asserted results imply a starting account of 1000: 1000 + 100 for the bet on the
		// winner white, 1000 - 200 for the bet on black, and 1000 for the refused bet.
		assertEquals(1100L, (long) onWhite.results.poll(5, TimeUnit.SECONDS));
		assertEquals(800L, (long) onBlack.results.poll(5, TimeUnit.SECONDS));
		assertEquals(1000L, (long) overAccount.results.poll(5, TimeUnit.SECONDS));
	}

	@Test
	public void tenRoundsWithoutCaptureDraw() throws Exception
	{
		// Two squares wide: each man has one way forward and the two never meet in ten rounds.
		for (int k = 0; k < 10; k++)
		{
			// Round k moves white from (k%2, 22-k) one row down and black from (k%2, k) one row
			// up; after k = 9 white stands on (0,12) and black on (0,10), still two rows apart.
			script(white, k % 2, 22 - k, (k + 1) % 2, 21 - k);
			script(black, k % 2, k, (k + 1) % 2, k + 1);
		}
		start(new GameControl(2, 23, 1, clientControl), 2, 2);
		assertEquals(GameState.DRAW, viewer.states.poll(40, TimeUnit.SECONDS));
		// Ten rounds of two steps each.
		assertEquals(20, viewer.performed.size());
	}

	@Test
	public void blackLosingInTheTenthRoundWithoutCaptureLoses() throws Exception
	{
		// As above, but black gives three illegal steps in the tenth round.
		for (int k = 0; k < 10; k++)
		{
			script(white, k % 2, 22 - k, (k + 1) % 2, 21 - k);
			if (k < 9)
				script(black, k % 2, k, (k + 1) % 2, k + 1);
		}
		// By the tenth round black's man is on (1,9), so all three moves from the empty (0,0) are
		// illegal.
		script(black, 0, 0, 1, 1, 0, 0, 1, 1, 0, 0, 1, 1);
		GameControl game = start(new GameControl(2, 23, 1, clientControl), 0, 0);
		assertEquals(GameState.WHITE_WON, viewer.states.poll(40, TimeUnit.SECONDS));
		// No further state may follow within two seconds, so the capture-free draw must not
		// replace the loss, and the game's own state must agree.
		assertNull(viewer.states.poll(2, TimeUnit.SECONDS));
		assertEquals(GameState.WHITE_WON, game.actualGameState());
	}

	@Test
	public void pauseResumeStop() throws Exception
	{
		GameControl game = start(new GameControl(clientControl), 2, 2);
		// tryAcquire waits until white's makeStep has started, so the pause falls while white is
		// being asked.
		assertTrue(white.asked.tryAcquire(10, TimeUnit.SECONDS));
		game.pauseGame();
		assertEquals(GameState.PAUSED, viewer.states.poll(5, TimeUnit.SECONDS));
		// A pause longer than the step time is not counted against the player.
		Thread.sleep(2500);
		game.resumeGame();
		assertEquals(GameState.RESUMED, viewer.states.poll(5, TimeUnit.SECONDS));
		script(white, 1, 5, 2, 4);
		viewer.awaitSteps(1);
		// The pause lasted 2.5 seconds, longer than the 2-second step time, yet white's answer
		// counts as legal.
		assertEquals(0, viewer.illegal.size());

		assertTrue(black.asked.tryAcquire(10, TimeUnit.SECONDS));
		game.pauseGame();
		assertEquals(GameState.PAUSED, viewer.states.poll(5, TimeUnit.SECONDS));
		// A step given during the pause waits for the resume.
		script(black, 1, 1, 2, 2);
		Thread.sleep(1500);
		// After 1.5 seconds black's queued step is still not performed; only white's is.
		assertEquals(1, viewer.performed.size());
		game.resumeGame();
		assertEquals(GameState.RESUMED, viewer.states.poll(5, TimeUnit.SECONDS));
		viewer.awaitSteps(2);
		game.stopGame();
		assertEquals(GameState.ABORTED, viewer.states.poll(5, TimeUnit.SECONDS));
	}

	@Test
	public void pauseWhileTheGameThreadLogs() throws Exception
	{
		// The game thread is held inside the logger, which it locks, when the pause comes.
		final CountDownLatch logging = new CountDownLatch(1);
		AppenderSkeleton slow = new AppenderSkeleton()
		{
			@Override
			protected void append(LoggingEvent event)
			{
				// Only the first Asking for Step event stalls; later events return at once because
				// the latch is already at zero.
				if ("Asking for Step".equals(event.getMessage()) && logging.getCount() > 0)
				{
					// Counted down before the busy loop, so the test starts the pause while the
					// game thread is still inside append.
					logging.countDown();
					// Busy for a second, as a thread that writes is, not waiting.
					for (long end = System.currentTimeMillis() + 1000; System.currentTimeMillis() < end;)
						;
				}
			}

			@Override
			public void close()
			{
			}

			@Override
			public boolean requiresLayout()
			{
				// Nothing is written, so no layout is needed.
				return false;
			}
		};
		Logger.getLogger(GameControl.class).addAppender(slow);
		final GameControl game = start(new GameControl(clientControl), 0, 0);
		assertTrue(logging.await(10, TimeUnit.SECONDS));
		Thread pause = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				game.pauseGame();
			}
		});
		pause.start();
		pause.join(5000);
		// pauseGame from another thread must return within five seconds although the game thread
		// is stuck in the appender.
		assertTrue("the pause hangs", !pause.isAlive());
		// Removed before the later checks, so the remaining steps log normally.
		Logger.getLogger(GameControl.class).removeAppender(slow);
		assertEquals(GameState.PAUSED, viewer.states.poll(5, TimeUnit.SECONDS));
		game.resumeGame();
		script(white, 1, 5, 2, 4);
		viewer.awaitSteps(1);
	}

	@Test
	public void failedSaveAndLoadAreReported() throws Exception
	{
		GameControl game = new GameControl(clientControl);
		try
		{
			// The folder path itself cannot be written as a file, and the failure must surface as
			// IllegalStateException.
			game.saveGame(folder.getRoot().getPath());
			fail("saved into a folder");
		} catch (IllegalStateException expected)
		{
		}
		try
		{
			// A zero-byte file holds no protocol, so loading it must fail the same way.
			game.loadGame(folder.newFile("empty.ser").getPath());
			fail("loaded an empty file");
		} catch (IllegalStateException expected)
		{
		}
	}

	@Test
	public void saveAndLoad() throws Exception
	{
		File file = new File(folder.getRoot(), "game.ser");
		script(white, 2, 4, 1, 3);
		script(black, 2, 0, 3, 1);
		GameControl game = start(new GameControl(4, 5, 1, clientControl), 0, 0);
		viewer.awaitSteps(2);
		// Two calls to white's makeStep mean the game is waiting on white's second step when it is
		// saved.
		assertTrue(white.asked.tryAcquire(2, 10, TimeUnit.SECONDS));
		game.saveGame(file.getPath());
		game.stopGame();
		assertEquals(GameState.ABORTED, viewer.states.poll(5, TimeUnit.SECONDS));

		// Answers the makeStep still pending from the stopped game, so that call does not take the
		// step queued next for the loaded game.
		white.steps.add(NONE);
		GameControl loaded = new GameControl(clientControl);
		games.add(loaded);
		loaded.loadGame(file.getPath());
		// White goes on from (1,3), where the replayed step put it.
		script(white, 1, 3, 0, 2);
		loaded.startGame(player(0), player(1), 0, 0);
		// Two steps from the first game plus one from the loaded game.
		viewer.awaitSteps(3);
		assertEquals(4, viewer.width);
		assertEquals(5, viewer.height);
		assertEquals(1, viewer.rows);
		assertEquals(2, viewer.loaded.length);
		// Entry 1 is black's step from (2,0) to (3,1), replayed after white's.
		assertEquals(3, viewer.loaded[1].getTarget().getX());
		assertEquals(1, (int) viewer.rounds.get(viewer.rounds.size() - 1));
		assertEquals(0, viewer.illegal.size());
	}

	@Test
	public void playersLeaveBeforeAndDuringGame() throws Exception
	{
		ScriptedPlayer other = new ScriptedPlayer("other");
		IPlayer otherStub = export(other);
		server.addPlayer(otherStub);
		GameControl game = new GameControl(clientControl);
		games.add(game);
		server.removePlayer(otherStub);
		// The third player left before the game started, so only white and black remain.
		assertEquals(2, clientControl.getPlayers().getPlayerArrayList().size());

		game.startGame(player(0), player(1), 0, 0);
		assertTrue(white.asked.tryAcquire(10, TimeUnit.SECONDS));
		server.removePlayer(black.stub);
		assertEquals(GameState.WHITE_WON, viewer.states.poll(5, TimeUnit.SECONDS));
		// White's answer after the result ends the game thread unplayed; black is not asked any
		// more.
		script(white, 1, 5, 2, 4);
		assertTrue(!black.asked.tryAcquire(2500, TimeUnit.MILLISECONDS));
		// With count 0, awaitSteps checks at once that white's late answer was never performed.
		viewer.awaitSteps(0);
	}

	@Test
	public void playerWhoLeavesOnTurnIsNotAskedAgain() throws Exception
	{
		start(new GameControl(clientControl), 0, 0);
		assertTrue(white.asked.tryAcquire(10, TimeUnit.SECONDS));
		server.removePlayer(white.stub);
		assertEquals(GameState.BLACK_WON, viewer.states.poll(5, TimeUnit.SECONDS));
		// The answer of the asked call ends the turn: no failed step, no new question, the
		// result stays.
		white.steps.add(NONE);
		assertTrue(!white.asked.tryAcquire(2500, TimeUnit.MILLISECONDS));
		// That null answer must not be reported as an illegal step.
		assertEquals(0, viewer.illegal.size());
		assertNull(viewer.states.poll(1, TimeUnit.SECONDS));
	}

	@Test
	public void betOfAStoppedGameDoesNotCountInTheNext() throws Exception
	{
		ScriptedGambler onWhite = gambler(100, Color.WHITE);
		// Four rounds without a capture; the bet is taken at the end of round 3.
		for (int k = 0; k < 4; k++)
		{
			script(white, k % 2, 22 - k, (k + 1) % 2, 21 - k);
			script(black, k % 2, k, (k + 1) % 2, k + 1);
		}
		GameControl game = start(new GameControl(2, 23, 1, clientControl), 0, 0);
		// Five calls to white's makeStep mean four rounds are done and white is asked in the
		// fifth.
		assertTrue(white.asked.tryAcquire(5, 30, TimeUnit.SECONDS));
		game.stopGame();
		assertEquals(GameState.ABORTED, viewer.states.poll(5, TimeUnit.SECONDS));

		// White gives no step in the next game and loses; the old bet on white is not settled.
		for (int i = 0; i < 4; i++)
			white.steps.add(NONE);
		start(new GameControl(clientControl), 0, 0);
		assertEquals(GameState.BLACK_WON, viewer.states.poll(20, TimeUnit.SECONDS));
		// 1000 shows that the 100 bet on white neither won nor lost in the second game, which
		// white lost.
		assertEquals(1000L, (long) onWhite.results.poll(5, TimeUnit.SECONDS));
	}

	private GameControl start(GameControl game, int whiteTime, int blackTime)
	{
		// Registered before starting, so close() stops the game even if startGame or a later
		// assertion fails.
		games.add(game);
		game.startGame(player(0), player(1), whiteTime, blackTime);
		return game;
	}

	private Player player(int index)
	{
		// Index into the server's player list, which holds white and black in the order connect()
		// added them.
		return clientControl.getPlayers().getPlayerArrayList().get(index);
	}

	private ScriptedGambler gambler(long amount, Color color) throws RemoteException
	{
		ScriptedGambler gambler = new ScriptedGambler(amount, color);
		server.addGambler(export(gambler));
		return gambler;
	}

	private static void script(ScriptedPlayer player, int... xy)
	{
		// Reads the values in groups of four: source x and y, then target x and y; the count must
		// be a multiple of four.
		for (int i = 0; i < xy.length; i += 4)
			player.steps.add(new Step(new Position(xy[i], xy[i + 1]), new Position(xy[i + 2], xy[i + 3])));
	}

	private static void assertStep(IStep step, int captureX, int captureY, boolean crowned)
	{
		assertEquals(captureX, step.getCapturePosition().getX());
		assertEquals(captureY, step.getCapturePosition().getY());
		// Crowning shows as a non-null update position; the capture position must be present for
		// getX to work.
		assertEquals(crowned, step.getUpdatePosition() != null);
	}

	@SuppressWarnings("unchecked")
	private <T extends Remote> T export(T remote) throws RemoteException
	{
		exported.add(remote);
		// Port 0 lets RMI choose any free port; a ScriptedPlayer keeps its own stub so tests can
		// remove it from the server by that same remote reference.
		T stub = (T) UnicastRemoteObject.exportObject(remote, 0);
		if (remote instanceof ScriptedPlayer)
			((ScriptedPlayer) remote).stub = (IPlayer) stub;
		return stub;
	}

	private static boolean isExported(ClientControl control)
	{
		try
		{
			// toStub throws NoSuchObjectException for an object that is not exported.
			RemoteObject.toStub(control);
			return true;
		} catch (Exception e)
		{
			return false;
		}
	}

	static class ScriptedPlayer implements IPlayer
	{
		final BlockingQueue<Object> steps = new LinkedBlockingQueue<Object>();
		/**
		 * Released at each makeStep call, so tests can wait for and count the server's questions.
		 */
		final Semaphore asked = new Semaphore(0);
		final String name;
		IPlayer stub;

		ScriptedPlayer(String name)
		{
			this.name = name;
		}

		@Override
		public IStep makeStep() throws RemoteException
		{
			asked.release();
			try
			{
				// Waits up to five seconds for a scripted answer; a timeout, NONE or an interrupt
				// all answer null, meaning no step.
				Object step = steps.poll(5, TimeUnit.SECONDS);
				return step instanceof IStep ? (IStep) step : null;
			} catch (InterruptedException e)
			{
				return null;
			}
		}

		@Override
		public void setPlayer(Color color, int timebox)
		{
		}

		@Override
		public String getName()
		{
			return name;
		}
	}

	/**
	 * RMI threads write these fields while the test thread reads them, hence the concurrent
	 * collections and volatile fields.
	 */
	static class RecordingViewer implements IViewer
	{
		final BlockingQueue<GameState> states = new LinkedBlockingQueue<GameState>();
		final List<IStep> performed = new CopyOnWriteArrayList<IStep>();
		final List<IStep> illegal = new CopyOnWriteArrayList<IStep>();
		final List<Integer> rounds = new CopyOnWriteArrayList<Integer>();
		volatile IStep[] loaded;
		volatile int width;
		volatile int height;
		volatile int rows;

		@Override
		public void stepPerformed(IStep step)
		{
			performed.add(step);
		}

		@Override
		public void gameStarted(int width, int height, int rows)
		{
			this.width = width;
			this.height = height;
			this.rows = rows;
		}

		@Override
		public void gameLoaded(IStep[] steps, int width, int height, int rows)
		{
			loaded = steps;
			// Reuses gameStarted, so the board size is recorded for started and loaded games
			// alike.
			gameStarted(width, height, rows);
		}

		@Override
		public void gameStateChanged(GameState state)
		{
			states.add(state);
		}

		@Override
		public void nextRound(int round)
		{
			rounds.add(round);
		}

		@Override
		public void illegalStep(IStep step)
		{
			illegal.add(step);
		}

		void awaitSteps(int count) throws InterruptedException
		{
			// Polls every 100 ms for up to ten seconds, then demands the exact count, so more
			// steps than expected fail as well.
			for (int i = 0; i < 100 && performed.size() < count; i++)
				Thread.sleep(100);
			assertEquals(count, performed.size());
		}
	}

	static class ScriptedGambler implements IGambler
	{
		/**
		 * Every account the server reports, in order, for tests to poll.
		 */
		final BlockingQueue<Long> results = new LinkedBlockingQueue<Long>();
		final long amount;
		final Color color;

		ScriptedGambler(long amount, Color color)
		{
			this.amount = amount;
			this.color = color;
		}

		@Override
		public long getBetAmount()
		{
			return amount;
		}

		@Override
		public Color getAssumedWinner()
		{
			return color;
		}

		@Override
		public void tellResult(long account)
		{
			results.add(account);
		}

		@Override
		public boolean wantsToBet()
		{
			// Always wants to bet, so the server asks for an amount in every bet round until a bet
			// is taken.
			return true;
		}

		@Override
		public String getName()
		{
			return "gambler";
		}
	}
}
