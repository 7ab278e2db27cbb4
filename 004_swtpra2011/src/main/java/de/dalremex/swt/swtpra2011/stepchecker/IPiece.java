package de.dalremex.swt.swtpra2011.stepchecker;

import de.dalremex.swt.swtpra2011.common.Color;
import de.dalremex.swt.swtpra2011.common.IPosition;

/**
 * Interface that exposes features of a piece needed by the step checker
 * 
 *
 */
public interface IPiece {

	/**
	 * Get the color of this piece
	 * @return the color
	 */
	public Color getColor();
	
	/**
	 * Get the position of this piece
	 * @return the position
	 */
	public IPosition getPosition();
	
	/**
	 * Check if this piece is already crowned
	 * @return true, if the piece is crowned
	 */
	public boolean isCrowned();
	
}
