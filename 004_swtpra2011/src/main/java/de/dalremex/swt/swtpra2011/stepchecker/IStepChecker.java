package de.dalremex.swt.swtpra2011.stepchecker;

import de.dalremex.swt.swtpra2011.common.Color;
import de.dalremex.swt.swtpra2011.common.IPosition;
import de.dalremex.swt.swtpra2011.common.IStep;

import java.util.List;

/**
 * Interface that exposes all the different functionalities of a StepChecker.
 * 
 *
 */
public interface IStepChecker {
	
	/**
	 * Check the validity of a step.
	 * @param board The status of the game represented as a board interface, containing all pieces
	 * @param step The step which should be checked.
	 * @param mustJump Specifies if the piece to perfom the step must be a specified piece. (chain jump) If this parameter is null, it will be ignored.
	 * @return true, if the step is valid, false otherwise
	 */
	public boolean checkStep(IBoard board, IStep step, IPiece mustJump);
	
	/**
	 * Returns a list of all the possible targets specified by their position the given color can step to.
	 * @param board The status of the game represented as a board interface, containing all pieces
	 * @param source The color of the player which is trying to step
	 * @return the possible target positions
	 */
	public List<IPosition> getPossibleTargets(IBoard board, Color source);
	
	/**
	 * Returns a list of all the possible targets specified by their position the given piece can be placed.
	 * @param board The status of the game represented as a board interface, containing all pieces
	 * @param source The piece which is trying to step
	 * @return the possible target positions
	 */
	public List<IPosition> getPossibleTargets(IBoard board, IPiece source);
	
	/**
	 * Returns if the given player can beat any opposing piece
	 * @param board The status of the game represented as a board interface, containing all pieces
	 * @param source The color of the player which is trying to find a beat
	 * @return true, if a beat is possible, false otherwise
	 */
	public boolean canBeat(IBoard board, Color source);
	
	/**
	 * Returns true, if the given piece can beat any opposing piece
	 * @param board The status of the game represented as a board interface, containing all pieces
	 * @param source The piece which is trying to find a beat
	 * @return true, if a beat is possible, false otherwise
	 */
	public boolean canPieceBeat(IBoard board, IPiece source);
}
