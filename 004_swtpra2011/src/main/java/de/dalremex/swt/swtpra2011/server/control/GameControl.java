/*
 * Runs one draughts game between two remote players on a thread of its own. startGame invites both
 * players, tells viewers the board or the loaded protocol, then loops through rounds. In each
 * round white and then black are asked for steps, which are checked, applied to the Game model and
 * forwarded to viewers; gamblers are asked to bet from round 3 on. The console thread pauses,
 * resumes and stops the game thread directly. A StopWatch, shared with the wait for a step, leaves
 * paused time out of the timebox.
 */
package de.dalremex.swt.swtpra2011.server.control;

import de.dalremex.swt.swtpra2011.common.Color;
import de.dalremex.swt.swtpra2011.common.GameState;
import de.dalremex.swt.swtpra2011.common.IPlayer;
import de.dalremex.swt.swtpra2011.common.IStep;
import de.dalremex.swt.swtpra2011.common.Position;
import de.dalremex.swt.swtpra2011.server.model.Board;
import de.dalremex.swt.swtpra2011.server.model.Gambler;
import de.dalremex.swt.swtpra2011.server.model.Game;
import de.dalremex.swt.swtpra2011.server.model.Player;
import de.dalremex.swt.swtpra2011.stepchecker.IBoard;
import de.dalremex.swt.swtpra2011.stepchecker.IPiece;
import de.dalremex.swt.swtpra2011.stepchecker.IStepChecker;
import de.dalremex.swt.swtpra2011.stepchecker.StepChecker;

import java.beans.PropertyChangeListener;
import java.rmi.RemoteException;

import org.apache.log4j.Logger;

/**
 * Dieser Control steuert den Spielablauf
 */
public class GameControl
{
	private static final Logger log = Logger.getLogger(GameControl.class);
	
	private Game game;
	private final ClientControl clientControl;
	/**
	 * Set by loadGame; makes startGame send the loaded protocol and continue its round count
	 * instead of announcing a new board.
	 */
	private boolean gameLoaded;
	private IStepChecker stepchecker;
	private StopWatch stopwatch;

	/**
	 * Null until startGame; pause, resume and stop act on it, so they need a started game.
	 */
	private Thread gameThread = null;
	/**
	 * Set by nextStep when either player captures during the current round. doGame clears it at
	 * each round start and uses it for the count of rounds without a capture.
	 */
	private boolean hasBeatenInLastRound;

	/**
	 * Konstructor mit Boardgroeße
	 */
	public GameControl(int width, int height, int rows, ClientControl cControl)
	{
		game = new Game(width, height, rows);
		clientControl = cControl;
		stepchecker = new StepChecker();
		// Registering with the server lets player disconnects reach this game.
		clientControl.setGameControl(this);
		this.gameLoaded = false;
		stopwatch = new StopWatch();
	}
	
	/**
	 * Konstructor mit Default Gameboard
	 */
	public GameControl(ClientControl cControl)
	{
		this(6, 7, 2, cControl);
	}
	
	/**
	 * 
	 * @param white
	 * @param black
	 * @param whiteResponseTime
	 * @param blackResponseTime
	 */
	public void startGame(final Player white, final Player black, final int whiteResponseTime, final int blackResponseTime)
	{
		gameThread = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				// The state is set to RESUMED before anything else so that doGame's loop condition
				// holds from the start.
				try
				{
					//Initialise States
					game.setGameState(GameState.RESUMED);
					// Bets of a game that ended unsettled (stopped or left) do not count in this one.
					for (Gambler g : clientControl.getGamblers().getGamblerArrayList())
					{
						g.setBetRound(-1);
						g.setBetColor(null);
					}

					//Invite Players 
					invite(Color.BLACK, black, blackResponseTime);
					// Black is invited before white. Each invite sets the side in the model, tells
					// the remote player its color and timebox, and resets its failed-step count.
					invite(Color.WHITE, white, whiteResponseTime);

					Board board = game.getBoard();

					if (gameLoaded)
					{
						IStep[] steps = game.getProtocol().getIStepArray();
						clientControl.getViewers().sendGameLoaded(steps, board.getWidth(), board.getHeight(),board.getRows());
						// A loaded game continues at the round recorded in its protocol.
						game.setRound( game.getProtocol().getRound() );
						log.debug("Send GameLoaded to all Clients");
						} else
					{
						clientControl.getViewers().sendGameStarted( board.getWidth(), board.getHeight(),board.getRows());
						log.debug("Send GameStarted to all Clients");
						}

					doGame();
				} catch (RemoteException e)
				{
					log.error("RemoteException from Client during game or player Inventation", e);

					game.setWhitePlayer(null);
					game.setBlackPlayer(null);
				}
			}
		});
		gameThread.start();
	}
	
	public void saveGame(String filename)
	{
		log.debug("Save ISteps to file " + filename);
		game.saveGame(filename);
	}

	public void loadGame(String filename)
	{
		game.loadGame(filename);
		gameLoaded = true;
	}

	private void invite(Color color, Player player, int maxResponseTime) throws RemoteException
	{
		switch (color)
		{
		case WHITE:
			game.setWhitePlayer(player);
			break;
		case BLACK:
			game.setBlackPlayer(player);
			break;
		default:
			throw new IllegalArgumentException("Unknown color");
		}
		
		// The timebox is in seconds; the same value is kept on the Player for the timeout check.
		player.getIPlayer().setPlayer(color, maxResponseTime);
		player.setStepTime(maxResponseTime);
		player.resetFailedSteps();
	}

	private void doGame()
	{
		boolean gameEnd = false;
		// Ends on a step that finishes the game, on any state other than RESUMED, or after the
		// draw check sets gameEnd.
		while (!gameEnd && game.getGameState() == GameState.RESUMED)
		{
			hasBeatenInLastRound = false;
			clientControl.getViewers().sendNextRound(game.getRound());

			Player white = game.getWhite();
			Player black = game.getBlack();

			try
			{
				gameEnd = nextStep(white, Color.WHITE);
				// Breaking here skips betting, the capture count and the round increment. If a
				// player left, nextStep returned false, so gameEnd stays false and accounts are
				// not settled.
				if (gameEnd || game.getGameState() != GameState.RESUMED)
					break;
				
				gameEnd = nextStep(black, Color.BLACK);
				// The same holds when black has ended the game: no bets, no round counted, no draw.
				if (gameEnd || game.getGameState() != GameState.RESUMED)
					break;
			} catch (RemoteException e)
			{
				log.error("Error during making step", e);
				// A failing remote call counts as game end, so the round finishes and gamblers are
				// settled.
				gameEnd = true;
			}

			//Ask Gamblers for Bet
			if (game.getRound() >= 3)
			{
				// Bets are requested after both steps of round 3 and of every later round.
				log.debug("Ask Gamblers for Bet");
				clientControl.getGamblers().checkAllBet(game.getRound());
			}
			
			if (!hasBeatenInLastRound)
			{
				game.setRoundWithoutBeat(game.getRoundWithoutBeat()+1);
				log.debug("No Player beat a Stone. Increase RoundsWithoutBeat");
			} else
			{
				game.setRoundWithoutBeat(0);
				log.debug("Reset RoundsWithoutBeat");
			}
			
			// Example: a capture in round 4 resets the count to 0; rounds 5 to 14 without a
			// capture raise it to 10, and the game is a draw.
			if (game.getRoundWithoutBeat() == 10)
			{
				log.debug("Game ends."+
					"Any Player didn't beat for 10 rounds. => Draw  ");
				changeGameState(GameState.DRAW);
				gameEnd = true;
			}
			
			// The round also advances after a draw or a remote failure, before the loop ends.
			game.setRound(game.getRound()+1);
		}
		
		if (gameEnd)
		{
			log.debug("Calculating results for all Gamblers");
			// Accounts are settled only when the game ended inside this loop. Bets are then
			// cleared so they do not carry into the next game.
			for (Gambler g: clientControl.getGamblers().getGamblerArrayList())
			{
				g.updateaccount(game);
				log.debug("New Account: " + g.getAccount());
				g.setBetRound(-1);
				g.setBetColor(null);
			}
		}
	}

	public void addPropertyChangeListener(PropertyChangeListener listener)
	{
		game.addPropertyChangeListener(listener);
	}

	public void removePropertyChangeListener(PropertyChangeListener listener)
	{
		game.removePropertyChangeListener(listener);
	}
	
	private boolean nextStep(Player player, Color color) throws RemoteException
	{
		IPlayer remote = player.getIPlayer();
		IStep step = null;
		// Cleared at the start of each turn; every step of the turn is checked against the game's
		// last dragged piece.
		game.setLastDraggedPiece(null);

		log.debug( "next Step. It is "+color.toString()+" Players turn." );
			
		// Current player can't move
		if( stepchecker.getPossibleTargets( game.getBoard(), color ).size() == 0 )
		{
			// The side to move has no possible targets, so it loses before it is asked for a step.
			if ( color == Color.BLACK )
				changeGameState( GameState.WHITE_WON );
			else
				changeGameState( GameState.BLACK_WON );
			log.debug( "Game ends. Player"+ color.toString() +" couldn't move. GameState: " + game.getGameState().toString() );
			return true;
		}
		
		boolean repeatStep;
		
		do
		{
			// Each request, including retries and chain captures, is preceded by a one-second
			// pause.
			sleep(1000);
			repeatStep = false;

			try 
			{
				log.debug("Asking for Step");
				// The wait is the player's step time in seconds turned into milliseconds; a time
				// of 0 or less waits without limit. A late or failed reply yields null.
				stopwatch.start();
				//It's O.K if the playerControl can't give us a step back
				step = new MakeStepWrapper().nonBlockingMakeStep(remote, player.getStepTime() * 1000);
				stopwatch.end();
				log.debug("Get an Step.");
			}
			catch ( Exception e )
			{
				e.printStackTrace();
				log.error( "Exception during makeStep. Opposite Wins.", e);
				if ( color == Color.BLACK )
					changeGameState( GameState.WHITE_WON );
				else
					changeGameState( GameState.BLACK_WON );
				
				return true;
				}
			
			// A player who left has ended the game (disconnectPlayer): nobody is asked again and
			// the result stays.
			if (game.getGameState() != GameState.RESUMED)
				return false;
			
			// Step time used?
			if ( !player.checkStepTime( stopwatch.getStart(), stopwatch.getEnd() ) )
			{
				// Player.checkStepTime rejected the measured span, so this side loses at once,
				// even when a step arrived.
				if ( color == Color.BLACK )
				{
					changeGameState( GameState.WHITE_WON );
					log.debug( "Black Player take to much time for Step." );
				}
				else
				{
					changeGameState( GameState.BLACK_WON );
					log.debug( "White Player take to much time for Step." );
				}
				
				return true;
			}

			// A null step counts as a failed step and the player is asked again; viewers are sent
			// a null illegal step.
			if (step == null)
			{
				player.increaseFailedSteps();
				repeatStep = true;
				clientControl.getViewers().sendIllegalStep(null);
				log.debug("Player "+ color.toString() +" did an illegal Step. Give him another Step");
				log.debug("Step was: null");
			}
			else if ( !stepchecker.checkStep( game.getBoard(), step, game.getLastDraggedPiece() ) )
			{
				// A rejected step is counted and retried, and its parts are logged where present.
				player.increaseFailedSteps();
				repeatStep = true;
				//Send ViewerRemote the Illegal Step
				clientControl.getViewers().sendIllegalStep(step);
				log.debug("Player "+ color.toString() +" did an illegal Step. Give him another Step");
				
				if (step.getSource() != null && step.getTarget() != null)
					log.debug("Step was: " + step.getSource().getX() + "|" +step.getSource().getY()+" to " + 
																		step.getTarget().getX() + "|" +step.getTarget().getY());
					else
						log.debug("Source or Target equals null");
				if (step.getCapturePosition() != null)
					log.debug("Capture was: " + step.getCapturePosition().getX() + "|" +  step.getCapturePosition().getY());
				if (step.getUpdatePosition() != null)
					log.debug("Update was: " + step.getUpdatePosition().getX() + "|" + step.getUpdatePosition().getY()); 
				}
			else
			{
				IPiece draggedPiece = null;
				// fillStep adds the capture and crowning positions before the model applies the
				// step, so viewers receive the completed step.
				fillStep( step, game.getBoard() );
				draggedPiece = game.performStep( step );
				//Send ViewerRemote the Active Step
				clientControl.getViewers().sendStepPerformed(step);
				log.debug("Player "+ color.toString() +" did an legal Step. Perfom Step on Model and send it to all viewers");
				if (step.getCapturePosition() != null)
					hasBeatenInLastRound = true;
				
				// After a capture, if the moved piece can still capture, the same player steps
				// again (chain capture).
				if ( step.getCapturePosition() != null && draggedPiece != null &&
					 stepchecker.canPieceBeat( game.getBoard(), draggedPiece ) )
				{
					repeatStep = true;
					log.debug("Player "+ color.toString() +" beat an enemy tile and have to beat another enemy tile. (Kettensprung)");
				}
			}
		} while (repeatStep && player.getFailedSteps() < 3);

		boolean gameEnd;
		// resetFailedSteps is called only in invite, so failed steps add up over the whole game;
		// the third one loses it.
		if (player.getFailedSteps() == 3)
		{
			
			log.debug( "Game Ends. Player did 3 illegal Moves" );
			gameEnd = true;
			if ( color == Color.BLACK )
				changeGameState( GameState.WHITE_WON );
			else
				changeGameState( GameState.BLACK_WON );
		} else
		{
			gameEnd = false;
		}
		return gameEnd;
	}
	
	/**
	 * Changes the gameState inside the model and sends this change to all viewer 
	 */
	public void changeGameState(final GameState state)
	{
		game.setGameState(state);
		// Viewers are notified on a new thread so the game thread does not wait on remote calls.
		// Notifications of quick successive changes may therefore arrive in any order.
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				clientControl.getViewers().sendGameState(state);
			}
		}).start();
		log.debug("Change GameState to: " + state.toString() + " and send it to all viewers");
	}
	
	public GameState actualGameState()
	{
		return game.getGameState();
	}

	/**
	 * This will try to overwrite the step to contain a capturePosition and updatePosition, if there is a valid capture/update.
	 * None will be set if not.
	 */
	public void fillStep( IStep step, IBoard board  )
	{
		// Capture and crowning are both filled only for a step with a source and a target and no
		// capture position. Crowning reads the piece at the source and marks the target when an
		// uncrowned piece ends on row 0 or the last row, so this must run before the step is
		// performed.
		if ( step.getSource() != null && step.getTarget() != null &&
				step.getCapturePosition() == null )
		{
			int deltaX = step.getTarget().getX() - step.getSource().getX();
			int deltaY = step.getTarget().getY() - step.getSource().getY();

			// Uses the line through source and target. For example, source (2,3) and target (4,5)
			// give deltaX 2, deltaY 2, slope m 1 and offset b 1; the loop then tests only (3,4)
			// and records it as the capture if a piece stands there.
			int m = deltaY / deltaX;
			int b = (-( m ) * step.getSource().getX() ) + step.getSource().getY();

			// Walks the squares strictly between source and target in the move's x direction and
			// takes the first occupied one.
			if ( deltaX < 0 )
				for ( int i = step.getSource().getX()-1; i > step.getTarget().getX(); i-- )
				{
					Position p = new Position( i, (m*i)+b);
					if ( ((Board) board).getPieceAt( p ) != null )
					{
						step.setCapturePosition( p );

						break;
					}
				}
			else
				for ( int i = step.getSource().getX()+1; i < step.getTarget().getX(); i++ )
				{
					Position p = new Position( i, (m*i)+b);
					if ( ((Board) board).getPieceAt( p ) != null )
					{
						step.setCapturePosition( p );

						break;
					}
				}

			//Crown the piece if it reaches the first or last row and isn't crowned yet
			if (step.getTarget() != null
					&& step.getUpdatePosition() == null 
					&& step.getSource() != null 
					&& (( !game.getBoard().getPieceAt( step.getSource() ).isCrowned())
					&& (	(step.getTarget().getY() == 0) 
						||	(step.getTarget().getY() == (game.getBoard().getHeight() - 1)) ) ))
				step.setUpdatePosition(step.getTarget());
			
		}
	}
	
	public void resumeGame()
	{
		// The timer is shifted and the state set before the game thread goes on, so its wait for
		// a step leaves the pause out and it does not take the game for ended.
		stopwatch.resume();
		changeGameState(GameState.RESUMED);
		gameThread.resume();
	}
	
	public void pauseGame()
	{
		stopwatch.pause();
		
		try {
			// The step timer is frozen first. The game thread is held only where it waits (for a
			// step or the next request), never inside a lock such as the logger's, which
			// changeGameState needs.
			gameThread.suspend();
			// Lets the thread run 10 ms at a time until it is suspended in a waiting state or has
			// ended.
			while (gameThread.isAlive() && gameThread.getState() != Thread.State.WAITING
					&& gameThread.getState() != Thread.State.TIMED_WAITING)
			{
				gameThread.resume();
				sleep(10);
				gameThread.suspend();
			}
			changeGameState(GameState.PAUSED);
		}
		catch (Exception e)
		{
			log.error("Error during pausing Game", e);
		}
	}
	
	public void stopGame()
	{
		// Only a running or paused game is aborted; otherwise nothing happens.
		if (game.getGameState() == GameState.PAUSED || game.getGameState() == GameState.RESUMED)
		{
			changeGameState(GameState.ABORTED);
			
			//Stop Thread
			gameThread.stop();
		}
	}

	public void disconnectPlayer(Player player)
	{
		// A leaving player hands the win to the opponent only while the game runs or is paused.
		// nextStep then returns without asking anyone again.
		if (player.equals(game.getWhite()) && 
		   (actualGameState() == GameState.RESUMED || actualGameState() == GameState.PAUSED))
		{
			changeGameState(GameState.BLACK_WON);
		} else
		if (player.equals(game.getBlack()) &&
		   (actualGameState() == GameState.RESUMED || actualGameState() == GameState.PAUSED))
		{
			changeGameState(GameState.WHITE_WON);
		}
	}
	
	/**
	 * Runs one remote makeStep on a helper thread so the game thread can stop waiting. A fresh
	 * wrapper for each request keeps late replies out of later requests.
	 */
	private class MakeStepWrapper
	{
		volatile IStep retval = null;

		public IStep nonBlockingMakeStep(final IPlayer remote, final long blockingtime) throws Exception
		{
			Thread t = new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						retval = remote.makeStep();
					} catch (Exception e)
					{
						log.debug( "Exception during makeStep", e);
						retval = null;
					}	
				}
			});
			
			t.start();
			
			if (blockingtime <= 0)
			{
				t.join();
			}
			else
			{
				// The paused time is left out of the wait, as the stop watch leaves it out.
				long waited;
				// Example: the stopwatch starts at 0 with a timebox of 5000; a pause of 2000
				// shifts the start to 2000, so the wait runs until 7000. Joining again after each
				// wake-up picks up such shifts.
				while (t.isAlive() && (waited = System.currentTimeMillis() - stopwatch.getStart()) < blockingtime)
					t.join(blockingtime - waited);
				if (t.isAlive())
				{
					// The returned step is whatever retval holds at this point, normally null.
					t.interrupt();
				}
			}
			
			return retval;
		}	
	}

	/**
	 * Timer for one step request. Pause and resume move the start forward by the paused span, so
	 * elapsed time leaves pauses out. Example: started at 1000, paused at 4000 and resumed at 9000
	 * gives a start of 6000, and an end at 10000 measures 4000.
	 */
	private class StopWatch
	{
		private long start;
		private long end;
		private long pause;
		
		public void start()
		{
			start = System.currentTimeMillis();
		}
		
		public void end()
		{
			end = System.currentTimeMillis();
		}
		
		public void resume()
		{
			long resume = System.currentTimeMillis();
			
			start = start + (resume-pause);
		}
		
		public void pause()
		{
			pause = System.currentTimeMillis();
		}
		
		public long getResult()
		{
			return end - start;
		}
		
		public long getStart()
		{
			return start;
		}
		
		public long getEnd()
		{
			return end;
		}
	}
	
	/**
	 * An interruption is printed and the sleep ends early, so callers go on at once.
	 */
	private void sleep(long miliseconds)
	{
		try {
			Thread.sleep(miliseconds);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
}
