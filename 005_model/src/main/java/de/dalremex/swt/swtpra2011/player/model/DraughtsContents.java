package de.dalremex.swt.swtpra2011.player.model;

import de.dalremex.swt.swtpra2011.common.IServer;
import de.dalremex.swt.swtpra2011.common.Position;
import de.dalremex.swt.swtpra2011.common.Step;
import de.dalremex.swt.swtpra2011.stepchecker.IPiece;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.List;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class DraughtsContents implements PropertyChangeListener {
	
	private Game game;
	
	public DraughtsContents(Game game){
		this.game = game;
		game.addPropertyChangeListener(this);
		game.getBoard().addPropertyChangeListener(this);
		Protocol.getInstance().addPropertyChangeListener(this);
	}
	
	public Game getGame(){
		return game;
	}
	
	/**
	 * Prints the board and each new protocol message as the model changes.
	 */
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		String name = evt.getPropertyName();
		if (name.equals(Protocol.PROPERTY_MESSAGE)) {
			List<?> log = (List<?>) evt.getNewValue();
			System.out.println("> " + log.get(log.size() - 1));
		} else if (name.equals(Game.PROPERTY_GAMESTARTED) || name.equals(Game.PROPERTY_GAMELOADED)
				|| name.equals(Game.PROPERTY_STEP_PERFORMED))
			System.out.print(boardText());
		else if (name.equals(Game.PROPERTY_GAMESTATE))
			System.out.println("> state: " + evt.getNewValue());
		else if (name.equals(Board.PROPERTY_ALLOWSTEP))
			prompt();
	}
	
	private void prompt() {
		Player player = game.getActivePlayer();
		System.out.println("Your move as " + player.getColor() + " (" + player.getMaxResponse()
				+ " s): sx sy tx ty");
	}
	
	/**
	 * The board as text: b/w are black/white men, B/W crowned ones, '.' a free square; x runs
	 * to the right, y downwards.
	 */
	public String boardText() {
		Board board = game.getBoard();
		char[][] cells = new char[board.getHeight()][board.getWidth()];
		for (int y = 0; y < board.getHeight(); y++)
			for (int x = 0; x < board.getWidth(); x++)
				cells[y][x] = (x + y) % 2 == 0 ? '.' : ' ';
		for (IPiece p : board.getPieces()) {
			char c = p.getColor().toString().toLowerCase().charAt(0);
			cells[p.getPosition().getY()][p.getPosition().getX()] = p.isCrowned() ? Character
					.toUpperCase(c) : c;
		}
		StringBuilder text = new StringBuilder("   y\\x");
		for (int x = 0; x < board.getWidth(); x++)
			text.append(' ').append(x);
		for (int y = 0; y < board.getHeight(); y++) {
			text.append(String.format("%n%6d", y));
			for (int x = 0; x < board.getWidth(); x++)
				text.append(' ').append(cells[y][x]);
		}
		return text.append(String.format("%nround %d, captured white %d, black %d%n", game
				.getRound(), game.getCapturedWhiteAmount(), game.getCapturedBlackAmount()))
				.toString();
	}
	
	/**
	 * Runs one typed command: "login HOST PORT player|viewer [NAME]", "logout" or a move
	 * "sx sy tx ty" while it is this player's turn.
	 */
	public void command(String line) {
		String[] words = line.trim().split("\\s+");
		Board board = game.getBoard();
		try {
			if (words[0].equals("login") && words.length >= 4) {
				if (words.length > 4)
					game.getActivePlayer().setName(words[4]);
				game.login(words[1], Integer.parseInt(words[2]), IServer.class.getName(),
						words[3].equals("player"));
			} else if (words[0].equals("logout"))
				game.logout();
			else if (words.length == 4 && board.isTurn()) {
				Position source = new Position(Integer.parseInt(words[0]), Integer.parseInt(words[1]));
				// As in the window, only a piece that beginStep enabled may move.
				if (!movable(board, source))
					System.out.println("No piece of yours that may move at " + words[0] + " " + words[1] + ".");
				else
					board.finalizeStep(new Step(source, new Position(Integer.parseInt(words[2]), Integer
							.parseInt(words[3]))), false);
				if (board.isTurn())
					prompt();
			} else if (words.length == 4)
				System.out.println("Not your turn.");
			else
				System.out.println("Commands: login HOST PORT player|viewer [NAME], logout, "
						+ "sx sy tx ty, quit");
		} catch (RuntimeException ex) {
			System.out.println("Error: " + ex);
		}
	}
	
	private static boolean movable(Board board, Position source) {
		try {
			return ((Piece) board.getPiece(source)).isEnabled();
		} catch (IllegalAccessError noPiece) {
			return false;
		}
	}
	
	/**
	 * Starts the console client: arguments "HOST PORT player|viewer [NAME]" log in at once,
	 * then typed commands follow until "quit" or the end of input.
	 */
	public static void main(String[] args) throws Exception {
		System.out.println("Draughts V1");
		BasicConfigurator.configure();
		Logger.getRootLogger().setLevel(Level.WARN);
		DraughtsContents contents = new DraughtsContents(new Game());
		if (args.length >= 3)
			contents.command("login " + String.join(" ", args));
		contents.command("help");
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = in.readLine()) != null && !line.trim().equals("quit"))
			if (!line.trim().isEmpty())
				contents.command(line);
		if (contents.getGame().isRegistered())
			contents.getGame().logout();
		// The exported callbacks would keep the virtual machine running.
		System.exit(0);
	}

}
