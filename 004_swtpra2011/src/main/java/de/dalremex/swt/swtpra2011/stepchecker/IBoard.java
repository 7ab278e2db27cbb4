package de.dalremex.swt.swtpra2011.stepchecker;

import java.util.List;

/**
 * Interface that exposes board features needed for the step checker
 * 
 *
 */
public interface IBoard {

	/**
	 * Get the width of the board
	 * @return the width
	 */
	public int getWidth();
	
	/**
	 * Get the height of the board
	 * @return the height
	 */
	public int getHeight();
	
	/**
	 * Get all the pieces contained in the board
	 * @return the pieces
	 */
	public List<IPiece> getPieces();
	
}
