package de.dalremex.swt.swtpra2011.server.model;

import de.dalremex.swt.swtpra2011.common.Color;
import de.dalremex.swt.swtpra2011.common.IPosition;
import de.dalremex.swt.swtpra2011.common.Position;
import de.dalremex.swt.swtpra2011.stepchecker.IBoard;
import de.dalremex.swt.swtpra2011.stepchecker.IPiece;

import java.util.ArrayList;
import java.util.List;

/**
 * The server's board of a game, set up like the client's board.
 */
public class Board implements IBoard
{
	private final int width;
	private final int height;
	private final int rows;
	private final List<IPiece> pieces = new ArrayList<IPiece>();

	/**
	 * Height first, as Protocol.loadLogFile hands the stored parameters over. BLACK fills the
	 * first rows, WHITE the last ones, both only on squares with x + y even.
	 */
	public Board(int height, int width, int rows)
	{
		this.width = width;
		this.height = height;
		this.rows = rows;

		// Worked example, height 7 and rows 1: BLACK gets (0,0) (2,0) (4,0) and WHITE gets (0,6)
		// (2,6) (4,6).
		for (int x = 0; x < width; x++)
		{
			for (int y = 0; y < rows; y++)
			{
				// This is x + y even, written with remainders.
				if ((x % 2 + y % 2) % 2 == 0)
					pieces.add(new Piece(Color.BLACK, new Position(x, y)));
				// WHITE mirrors the rows from the bottom, y = 0 giving row height - 1. The sides
				// only stay apart while 2 * rows <= height.
				if ((x % 2 + ((height - 1) - y) % 2) % 2 == 0)
					pieces.add(new Piece(Color.WHITE, new Position(x, (height - 1) - y)));
			}
		}
	}

	@Override
	public int getWidth()
	{
		return width;
	}

	@Override
	public int getHeight()
	{
		return height;
	}

	public int getRows()
	{
		return rows;
	}

	/**
	 * The board's own list is returned, so removals through it change the board.
	 */
	@Override
	public List<IPiece> getPieces()
	{
		return pieces;
	}

	/**
	 * Returns the piece on the given square, or null when the square is empty
	 */
	public IPiece getPieceAt(IPosition position)
	{
		// Squares are compared by coordinates, because Position has no equals.
		for (IPiece piece : pieces)
			if (piece.getPosition().getX() == position.getX() && piece.getPosition().getY() == position.getY())
				return piece;
		return null;
	}

	public void removePiece(IPiece piece)
	{
		pieces.remove(piece);
	}
}
