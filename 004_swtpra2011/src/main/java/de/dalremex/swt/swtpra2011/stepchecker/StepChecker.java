/*
 * Decides whether a checkers step is legal on a board, and lists the squares a color or a single
 * piece may move to next. checkStep is the main entry point. It finds the piece at the step's
 * source and asks canPieceBeat whether that piece can capture. It then tests the target against
 * getPossibleBeatingTargets or getPossibleNonbeatingTargets, and finally applies the jump-series,
 * forced-capture, crowning and capture-square rules. The class keeps no state between calls beyond
 * its two constant colors, so every answer is recomputed from board.getPieces() by linear scans.
 * Black moves toward larger y and crowns on the last row; white moves toward y = 0.
 */
package de.dalremex.swt.swtpra2011.stepchecker;

import de.dalremex.swt.swtpra2011.common.Color;
import de.dalremex.swt.swtpra2011.common.IPosition;
import de.dalremex.swt.swtpra2011.common.IStep;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Holds no per-game state, so one instance can check steps on any number of boards.
 */
public class StepChecker implements IStepChecker {

	/**
	 * Color that starts on the low rows: uncrowned pieces of it move to y + 1 and crown on row
	 * board.getHeight() - 1.
	 */
	private final Color LOWERBASELINECOLOR = Color.BLACK;
	/**
	 * Opponent color: uncrowned pieces move to y - 1 and crown on row 0; every branch that tests
	 * only for black treats any other color this way.
	 */
	private final Color UPPERBASELINECOLOR = Color.WHITE;

	/*
	 * Returns whether the given step is valid in the current game-situation.
	 * The method needs the last dragged piece because in a series of jumps
	 * only that piece may go on.
	 * If no piece was dragged before null can be given as parameter.
	 */
	@Override
	public boolean checkStep(IBoard board, IStep step, IPiece lastDraggedPiece) {
		// The safeness against board == null is absolutely necessary.
		if (board == null)
			return false;
		// The checks below reject, in order: missing parts of the step, a target off the board,
		// and a target on a square of the wrong parity. For example, (2,3) gives (0 + 1) % 2 = 1
		// and is rejected, while (3,5) gives (1 + 1) % 2 = 0 and is accepted. Bounds are tested
		// first, so the % never sees a negative coordinate.
		if (step == null || step.getSource() == null
				|| step.getTarget() == null)
			return false;

		// The target of the step has to be on the board.
		if (!(step.getTarget().getX() >= 0
				&& step.getTarget().getX() < board.getWidth()
				&& step.getTarget().getY() >= 0
				&& step.getTarget().getY() < board.getHeight()))
			return false;

		// Only fields with (x + y) % 2 == 0 can be stepped on.
		if (((step.getTarget().getX() % 2) + (step.getTarget().getY() % 2)) % 2 != 0)
			return false;

		// Find the piece at the source position
		IPiece piece = null;
		// Takes the first piece whose coordinates equal the source; if several pieces shared a
		// square, board.getPieces() order would decide.
		for (IPiece item : board.getPieces())
			if (comparePositions(item.getPosition(), step.getSource())) {
				piece = item;
				break;
			}
		// Without a piece at the source there is no color or crown state to judge the step by.
		if (piece == null)
			return false;

		// Steps have to be diagonal.
		if (Math.abs(step.getTarget().getX() - step.getSource().getX()) != Math
				.abs(step.getTarget().getY() - step.getSource().getY()))
			return false;

		// The target has to be one of the possible targets of the piece.
		Set<IPosition> set;
		// Records whether this step is judged as a capture; the forced-capture test further down
		// runs only when it stays false.
		boolean doesBeat = false;
		// A piece that can capture may only capture, so its plain diagonal moves are not in the
		// set and are rejected.
		if (canPieceBeat(board, piece)) {
			set = getPossibleBeatingTargets(board, piece);
			doesBeat = true;
		} else
			set = getPossibleNonbeatingTargets(board, piece);
		// Lookup goes through the equals and hashCode of ComparablePosition, because the sets hold
		// only ComparablePosition instances. A step with source equal to target passes the
		// diagonal test (0 == 0) but fails here, since neither target set contains the piece's own
		// square.
		if (!set.contains(new ComparablePosition(step.getTarget().getX(), step
				.getTarget().getY())))
			return false;

		// In a series of jumps only the last dragged piece may move on.
		if (lastDraggedPiece != null) {
			// comparePieces matches on position, color and crown state, so lastDraggedPiece must
			// describe the piece standing on this step's source.
			if (comparePieces(lastDraggedPiece, piece) == false)
				return false;
		} else {
			// Did the player NOT beat even though another piece could
			if (!doesBeat) {
				// Forced capture across pieces: with no jump series under way, a plain move is
				// invalid if any other piece of the same color could capture. The comparePieces
				// test skips the moving piece itself, which is already known not to capture.
				for (IPiece item : board.getPieces())
					if (item.getColor() == piece.getColor()
							&& comparePieces(item, piece) == false)
						if (canPieceBeat(board, item))
							return false;
			}
		}

		// Check the crowning and capture positions
		if (step.getUpdatePosition() != null) {
			// When crowning the new position has to be the same as the target
			if (comparePositions(step.getUpdatePosition(), step.getTarget()) == false)
				return false;
			// Check if it is really possible to crown in that move
			if (piece.getColor() == LOWERBASELINECOLOR) {
				// Black may only carry an update position on the last row; on a board of height 8
				// that is y = 7.
				if (step.getUpdatePosition().getY() != board.getHeight() - 1)
					return false;
			} else {
				// Any non-black piece may only carry an update position on row 0.
				if (step.getUpdatePosition().getY() != 0)
					return false;
			}
		}
		// The capture square must be the one directly before the target along the step. For source
		// (1,1) and target (3,3), diffX = -1 and diffY = -1, giving (2,2). For source (5,1) and
		// target (3,3), diffX = +1 and diffY = -1, giving (4,2). For a crowned jump from (0,0) to
		// (5,5), it gives (4,4).
		if (step.getCapturePosition() != null) {
			int targetCaptureDiffX = 0;
			int targetCaptureDiffY = 0;
			// Steps one square back from the target toward the source; the diagonal check above
			// guarantees the source's x and y both differ from the target's once the target is in
			// the set.
			if (step.getSource().getX() < step.getTarget().getX()) {
				targetCaptureDiffX = -1;
			} else {
				targetCaptureDiffX = 1;
			}
			if (step.getSource().getY() < step.getTarget().getY()) {
				targetCaptureDiffY = -1;
			} else {
				targetCaptureDiffY = 1;
			}
			// Only the coordinates of the capture position are compared, not which piece stands
			// there.
			if (comparePositions(
					step.getCapturePosition(),
					new ComparablePosition(step.getTarget().getX()
							+ targetCaptureDiffX, step.getTarget().getY()
							+ targetCaptureDiffY)) == false) {
				return false;
			}
		}

		// Every rule that applies to the step has passed.
		return true;
	}

	/**
	 * Returns true if the given color has the possibility to beat a piece of
	 * the other color.
	 */
	@Override
	public boolean canBeat(IBoard board, Color color) {
		// Stops at the first piece of the color that can capture; false also when the color has no
		// pieces.
		for (IPiece piece : board.getPieces())
			if (piece.getColor() == color && canPieceBeat(board, piece))
				return true;
		return false;
	}

	/**
	 * Returns true if the given piece has the possibility to beat a piece of
	 * the other color.
	 */
	@Override
	public boolean canPieceBeat(IBoard board, IPiece piece) {
		// A crowned piece scans each of the four diagonals. At step i it looks at the square at
		// distance i - 1: an own piece blocks the diagonal, an empty square lets the scan go on,
		// and an opponent piece allows a capture only if the square at distance i is empty. The
		// loop bounds keep that landing square on the board.
		IPosition pos = piece.getPosition();
		if (piece.isCrowned()) {
			if (piece.getColor() == LOWERBASELINECOLOR) {
				// Example: a black king at (0,0) sees (1,1) empty at i = 2, then a white piece on
				// (2,2) at i = 3, and returns true if (3,3) is empty.
				for (int i = 2; pos.getX() + i < board.getWidth()
						&& pos.getY() + i < board.getHeight(); i++) {
					// A piece of the same player blocks this direction
					if (getColoredPieceFromPosition(board, new ComparablePosition(pos.getX() + i - 1, pos.getY() + i - 1), LOWERBASELINECOLOR) != null)
						break;
					// An opponent piece followed by an occupied square blocks the diagonal, so the
					// scan breaks instead of looking further.
					if (getColoredPieceFromPosition(board, new ComparablePosition(pos.getX() + i - 1, pos.getY() + i - 1), UPPERBASELINECOLOR) != null) {
						if (getPieceFromPosition(board, new ComparablePosition(pos.getX() + i, pos.getY() + i)) == null)
							return true;
						break;
					}
				}
				// Direction x - 1, y + 1; the same pattern with the offsets changed.
				for (int i = 2; pos.getX() - i >= 0
						&& pos.getY() + i < board.getHeight(); i++) {
					if (getColoredPieceFromPosition(board, new ComparablePosition(pos.getX() - i + 1, pos.getY() + i - 1), LOWERBASELINECOLOR) != null)
						break;
					if (getColoredPieceFromPosition(board, new ComparablePosition(pos.getX() - i + 1, pos.getY() + i - 1), UPPERBASELINECOLOR) != null) {
						if (getPieceFromPosition(board, new ComparablePosition(pos.getX() - i, pos.getY() + i)) == null)
							return true;
						break;
					}
				}
				// Direction x - 1, y - 1.
				for (int i = 2; pos.getX() - i >= 0 && pos.getY() - i >= 0; i++) {
					if (getColoredPieceFromPosition(board, new ComparablePosition(pos.getX() - i + 1, pos.getY() - i + 1), LOWERBASELINECOLOR) != null)
						break;
					if (getColoredPieceFromPosition(board, new ComparablePosition(pos.getX() - i + 1, pos.getY() - i + 1), UPPERBASELINECOLOR) != null) {
						if (getPieceFromPosition(board, new ComparablePosition(pos.getX() - i, pos.getY() - i)) == null)
							return true;
						break;
					}
				}
				// Direction x + 1, y - 1.
				for (int i = 2; pos.getX() + i < board.getWidth() && pos.getY()
						- i >= 0; i++) {
					if (getColoredPieceFromPosition(board, new ComparablePosition(pos.getX() + i - 1, pos.getY() - i + 1), LOWERBASELINECOLOR) != null)
						break;
					if (getColoredPieceFromPosition(board, new ComparablePosition(pos.getX() + i - 1, pos.getY() - i + 1), UPPERBASELINECOLOR) != null) {
						if (getPieceFromPosition(board, new ComparablePosition(pos.getX() + i, pos.getY() - i)) == null)
							return true;
						break;
					}
				}
			} else {
				// A crowned non-black piece uses the same scan with the two colors swapped; the
				// four diagonals are visited in another order, but all four are covered.
				for (int i = 2; pos.getX() + i < board.getWidth() && pos.getY()
						- i >= 0; i++) {
					if (getColoredPieceFromPosition(board, new ComparablePosition(pos.getX() + i - 1, pos.getY() - i + 1), UPPERBASELINECOLOR) != null)
						break;
					if (getColoredPieceFromPosition(board, new ComparablePosition(pos.getX() + i - 1, pos.getY() - i + 1), LOWERBASELINECOLOR) != null) {
						if (getPieceFromPosition(board, new ComparablePosition(pos.getX() + i, pos.getY() - i)) == null)
							return true;
						break;
					}
				}
				for (int i = 2; pos.getX() - i >= 0 && pos.getY() - i >= 0; i++) {
					if (getColoredPieceFromPosition(board, new ComparablePosition(pos.getX() - i + 1, pos.getY() - i + 1), UPPERBASELINECOLOR) != null)
						break;
					if (getColoredPieceFromPosition(board, new ComparablePosition(pos.getX() - i + 1, pos.getY() - i + 1), LOWERBASELINECOLOR) != null) {
						if (getPieceFromPosition(board, new ComparablePosition(pos.getX() - i, pos.getY() - i)) == null)
							return true;
						break;
					}
				}
				for (int i = 2; pos.getX() - i >= 0
						&& pos.getY() + i < board.getHeight(); i++) {
					if (getColoredPieceFromPosition(board, new ComparablePosition(pos.getX() - i + 1, pos.getY() + i - 1), UPPERBASELINECOLOR) != null)
						break;
					if (getColoredPieceFromPosition(board, new ComparablePosition(pos.getX() - i + 1, pos.getY() + i - 1), LOWERBASELINECOLOR) != null) {
						if (getPieceFromPosition(board, new ComparablePosition(pos.getX() - i, pos.getY() + i)) == null)
							return true;
						break;
					}
				}
				for (int i = 2; pos.getX() + i < board.getWidth()
						&& pos.getY() + i < board.getHeight(); i++) {
					if (getColoredPieceFromPosition(board, new ComparablePosition(pos.getX() + i - 1, pos.getY() + i - 1), UPPERBASELINECOLOR) != null)
						break;
					if (getColoredPieceFromPosition(board, new ComparablePosition(pos.getX() + i - 1, pos.getY() + i - 1), LOWERBASELINECOLOR) != null) {
						if (getPieceFromPosition(board, new ComparablePosition(pos.getX() + i, pos.getY() + i)) == null)
							return true;
						break;
					}
				}
			}
			// None of the four diagonals allows a capture.
			return false;
		}
		// An uncrowned black piece captures only forward (y + 1): an adjacent white piece with an
		// empty square directly behind it, both on the board.
		if (piece.getColor() == LOWERBASELINECOLOR) {
			if (pos.getX() - 2 >= 0 && pos.getY() + 2 < board.getHeight()) {
				IPiece oppositionPiece1 = getPieceFromPosition(board,
						new ComparablePosition(pos.getX() - 1, pos.getY() + 1));
				IPiece oppositionPiece2 = getPieceFromPosition(board,
						new ComparablePosition(pos.getX() - 2, pos.getY() + 2));
				if (oppositionPiece1 != null
						&& oppositionPiece1.getColor() == UPPERBASELINECOLOR)
					if (oppositionPiece2 == null)
						return true;
			}
			if (pos.getX() + 2 < board.getWidth()
					&& pos.getY() + 2 < board.getHeight()) {
				IPiece oppositionPiece1 = getPieceFromPosition(board,
						new ComparablePosition(pos.getX() + 1, pos.getY() + 1));
				IPiece oppositionPiece2 = getPieceFromPosition(board,
						new ComparablePosition(pos.getX() + 2, pos.getY() + 2));
				if (oppositionPiece1 != null
						&& oppositionPiece1.getColor() == UPPERBASELINECOLOR)
					if (oppositionPiece2 == null)
						return true;
			}
		} else {
			// An uncrowned non-black piece captures only toward y - 1, over a black piece.
			if (pos.getX() - 2 >= 0 && pos.getY() - 2 >= 0) {
				IPiece oppositionPiece1 = getPieceFromPosition(board,
						new ComparablePosition(pos.getX() - 1, pos.getY() - 1));
				IPiece oppositionPiece2 = getPieceFromPosition(board,
						new ComparablePosition(pos.getX() - 2, pos.getY() - 2));
				if (oppositionPiece1 != null
						&& oppositionPiece1.getColor() == LOWERBASELINECOLOR)
					if (oppositionPiece2 == null)
						return true;
			}
			if (pos.getX() + 2 < board.getWidth() && pos.getY() - 2 >= 0) {
				IPiece oppositionPiece1 = getPieceFromPosition(board,
						new ComparablePosition(pos.getX() + 1, pos.getY() - 1));
				IPiece oppositionPiece2 = getPieceFromPosition(board,
						new ComparablePosition(pos.getX() + 2, pos.getY() - 2));
				if (oppositionPiece1 != null
						&& oppositionPiece1.getColor() == LOWERBASELINECOLOR)
					if (oppositionPiece2 == null)
						return true;
			}
		}
		// No forward capture is open.
		return false;
	}

	/**
	 * Returns the piece at the given position.
	 */
	private IPiece getPieceFromPosition(IBoard board, IPosition pos) {
		// Linear scan over all pieces; returns the first piece on the given square, or null when
		// the square is empty.
		for (IPiece item : board.getPieces())
			if (comparePositions(item.getPosition(), pos) == true)
				return item;
		return null;
	}

	/**
	 * Returns the piece of the correspondent color at the given position.
	 */
	private IPiece getColoredPieceFromPosition(IBoard board, IPosition pos,
			Color color) {
		// Returns null both for an empty square and for a square holding a piece of another color,
		// so callers can tell "own piece" from "opponent piece" with two calls.
		for (IPiece item : board.getPieces())
			if (comparePositions(item.getPosition(), pos) == true) {
				if (item.getColor() == color) {
					return item;
				}
				// Only the first piece found on the square is looked at; a later piece on the same
				// square is never checked.
				return null;
			}
		return null;
	}

	/**
	 * Returns a List with possible targets for a beat-series or for a
	 * normal non-beating step (depending on the given color, if that
	 * color has the opportunity to beat).
	 */
	@Override
	public List<IPosition> getPossibleTargets(IBoard board, Color color) {
		// First gathers the capture landings of every piece of the color that can capture. Because
		// capturing is forced, plain moves are added only when there are none.
		HashSet<IPosition> result = new HashSet<IPosition>();
		for (IPiece piece : board.getPieces())
			if (piece.getColor() == color && canPieceBeat(board, piece))
				result.addAll(getPossibleBeatingTargets(board, piece));
		// If that color can beat, just return the beating-targets
		if (result.size() > 0)
			return hashsetToList(result);
		// Otherwise add the non-beating-targets
		for (IPiece piece : board.getPieces())
			if (piece.getColor() == color)
				result.addAll(getPossibleNonbeatingTargets(board, piece));
		// Plain moves of all pieces of the color; empty if the color has no piece that can move.
		return hashsetToList(result);
	}

	/**
	 * Returns a List with possible targets for the given piece for its next
	 * move. It's dependent on if the given piece can beat or not.
	 */
	@Override
	public List<IPosition> getPossibleTargets(IBoard board, IPiece piece) {
		// For one piece: its capture landings, or nothing if only another piece of the same color
		// can capture, or else its plain moves.
		HashSet<IPosition> result = new HashSet<IPosition>();
		if (canPieceBeat(board, piece))
			result.addAll(getPossibleBeatingTargets(board, piece));
		// If it's possible to beat, then just return the beat-targets
		if (result.size() > 0)
			return hashsetToList(result);
		// If it's NOT possible to beat but another piece of that color can
		// beat, return nothing.
		if (canBeat(board, piece.getColor()))
			return new LinkedList<IPosition>();
		// Otherwise return the non-beating-targets
		result.addAll(getPossibleNonbeatingTargets(board, piece));
		// May be empty when every plain move of the piece is blocked or off the board.
		return hashsetToList(result);
	}

	/**
	 * Returns a set with possible beating-targets for the given piece for its
	 * next move.
	 */
	private HashSet<IPosition> getPossibleBeatingTargets(IBoard board,
			IPiece piece) {
		// Mirrors canPieceBeat condition for condition, so the result is non-empty exactly when
		// canPieceBeat is true. checkStep and getPossibleTargets rely on this to pick the right
		// target set.
		HashSet<IPosition> result = new HashSet<IPosition>();
		IPosition pos = piece.getPosition();
		if (piece.isCrowned()) {
			if (piece.getColor() == LOWERBASELINECOLOR) {
				for (int i = 2; pos.getX() + i < board.getWidth()
						&& pos.getY() + i < board.getHeight(); i++) {
					// A piece of the same player blocks this direction
					if (getColoredPieceFromPosition(board, new ComparablePosition(pos.getX() + i - 1, pos.getY() + i - 1), LOWERBASELINECOLOR) != null)
						break;
					if (getColoredPieceFromPosition(board, new ComparablePosition(pos.getX() + i - 1, pos.getY() + i - 1), UPPERBASELINECOLOR) != null) {
						// Only the square directly beyond the first opponent piece is a landing;
						// squares further along are never added.
						if (getPieceFromPosition(board, new ComparablePosition(pos.getX() + i, pos.getY() + i)) == null)
							result.add(new ComparablePosition(pos.getX() + i,
									pos.getY() + i));
						break;
					}
				}
				for (int i = 2; pos.getX() - i >= 0
						&& pos.getY() + i < board.getHeight(); i++) {
					if (getColoredPieceFromPosition(board, new ComparablePosition(pos.getX() - i + 1, pos.getY() + i - 1), LOWERBASELINECOLOR) != null)
						break;
					if (getColoredPieceFromPosition(board, new ComparablePosition(pos.getX() - i + 1, pos.getY() + i - 1), UPPERBASELINECOLOR) != null) {
						if (getPieceFromPosition(board, new ComparablePosition(pos.getX() - i, pos.getY() + i)) == null)
							result.add(new ComparablePosition(pos.getX() - i,
									pos.getY() + i));
						break;
					}
				}
				for (int i = 2; pos.getX() + i < board.getWidth() && pos.getY()
						- i >= 0; i++) {
					if (getColoredPieceFromPosition(board, new ComparablePosition(pos.getX() + i - 1, pos.getY() - i + 1), LOWERBASELINECOLOR) != null)
						break;
					if (getColoredPieceFromPosition(board, new ComparablePosition(pos.getX() + i - 1, pos.getY() - i + 1), UPPERBASELINECOLOR) != null) {
						if (getPieceFromPosition(board, new ComparablePosition(pos.getX() + i, pos.getY() - i)) == null)
							result.add(new ComparablePosition(pos.getX() + i,
									pos.getY() - i));
						break;
					}
				}
				for (int i = 2; pos.getX() - i >= 0 && pos.getY() - i >= 0; i++) {
					if (getColoredPieceFromPosition(board, new ComparablePosition(pos.getX() - i + 1, pos.getY() - i + 1), LOWERBASELINECOLOR) != null)
						break;
					if (getColoredPieceFromPosition(board, new ComparablePosition(pos.getX() - i + 1, pos.getY() - i + 1), UPPERBASELINECOLOR) != null) {
						if (getPieceFromPosition(board, new ComparablePosition(pos.getX() - i, pos.getY() - i)) == null)
							result.add(new ComparablePosition(pos.getX() - i,
									pos.getY() - i));
						break;
					}
				}
			} else {
				for (int i = 2; pos.getX() + i < board.getWidth() && pos.getY()
						- i >= 0; i++) {
					if (getColoredPieceFromPosition(board, new ComparablePosition(pos.getX() + i - 1, pos.getY() - i + 1), UPPERBASELINECOLOR) != null)
						break;
					if (getColoredPieceFromPosition(board, new ComparablePosition(pos.getX() + i - 1, pos.getY() - i + 1), LOWERBASELINECOLOR) != null) {
						if (getPieceFromPosition(board, new ComparablePosition(pos.getX() + i, pos.getY() - i)) == null)
							result.add(new ComparablePosition(pos.getX() + i,
									pos.getY() - i));
						break;
					}
				}
				for (int i = 2; pos.getX() - i >= 0 && pos.getY() - i >= 0; i++) {
					if (getColoredPieceFromPosition(board, new ComparablePosition(pos.getX() - i + 1, pos.getY() - i + 1), UPPERBASELINECOLOR) != null)
						break;
					if (getColoredPieceFromPosition(board, new ComparablePosition(pos.getX() - i + 1, pos.getY() - i + 1), LOWERBASELINECOLOR) != null) {
						if (getPieceFromPosition(board, new ComparablePosition(pos.getX() - i, pos.getY() - i)) == null)
							result.add(new ComparablePosition(pos.getX() - i,
									pos.getY() - i));
						break;
					}
				}
				for (int i = 2; pos.getX() - i >= 0
						&& pos.getY() + i < board.getHeight(); i++) {
					if (getColoredPieceFromPosition(board, new ComparablePosition(pos.getX() - i + 1, pos.getY() + i - 1), UPPERBASELINECOLOR) != null)
						break;
					if (getColoredPieceFromPosition(board, new ComparablePosition(pos.getX() - i + 1, pos.getY() + i - 1), LOWERBASELINECOLOR) != null) {
						if (getPieceFromPosition(board, new ComparablePosition(pos.getX() - i, pos.getY() + i)) == null)
							result.add(new ComparablePosition(pos.getX() - i,
									pos.getY() + i));
						break;
					}
				}
				for (int i = 2; pos.getX() + i < board.getWidth()
						&& pos.getY() + i < board.getHeight(); i++) {
					if (getColoredPieceFromPosition(board, new ComparablePosition(pos.getX() + i - 1, pos.getY() + i - 1), UPPERBASELINECOLOR) != null)
						break;
					if (getColoredPieceFromPosition(board, new ComparablePosition(pos.getX() + i - 1, pos.getY() + i - 1), LOWERBASELINECOLOR) != null) {
						if (getPieceFromPosition(board, new ComparablePosition(pos.getX() + i, pos.getY() + i)) == null)
							result.add(new ComparablePosition(pos.getX() + i,
									pos.getY() + i));
						break;
					}
				}
			}
			return result;
		}
		// Uncrowned pieces: one landing two squares forward on each side, when the jumped square
		// holds an opponent piece and the landing is empty.
		if (piece.getColor() == LOWERBASELINECOLOR) {
			if (pos.getX() + 2 < board.getWidth()
					&& pos.getY() + 2 < board.getHeight()) {
				IPiece oppositionPiece1 = getPieceFromPosition(board,
						new ComparablePosition(pos.getX() + 1, pos.getY() + 1));
				IPiece oppositionPiece2 = getPieceFromPosition(board,
						new ComparablePosition(pos.getX() + 2, pos.getY() + 2));
				// An empty neighbouring square gives no capture in this direction.
				if (oppositionPiece1 == null) {
				} else {
					if (oppositionPiece1.getColor() == UPPERBASELINECOLOR) {
						if (oppositionPiece2 == null)
							result.add(new ComparablePosition(pos.getX() + 2,
									pos.getY() + 2));
					}
				}
			}
			if (pos.getX() - 2 >= 0 && pos.getY() + 2 < board.getHeight()) {
				IPiece oppositionPiece1 = getPieceFromPosition(board,
						new ComparablePosition(pos.getX() - 1, pos.getY() + 1));
				IPiece oppositionPiece2 = getPieceFromPosition(board,
						new ComparablePosition(pos.getX() - 2, pos.getY() + 2));
				if (oppositionPiece1 == null) {
				} else {
					if (oppositionPiece1.getColor() == UPPERBASELINECOLOR) {
						if (oppositionPiece2 == null)
							result.add(new ComparablePosition(pos.getX() - 2,
									pos.getY() + 2));
					}
				}
			}
		} else {
			if (pos.getX() + 2 < board.getWidth() && pos.getY() - 2 >= 0) {
				IPiece oppositionPiece1 = getPieceFromPosition(board,
						new ComparablePosition(pos.getX() + 1, pos.getY() - 1));
				IPiece oppositionPiece2 = getPieceFromPosition(board,
						new ComparablePosition(pos.getX() + 2, pos.getY() - 2));
				if (oppositionPiece1 == null) {
				} else {
					if (oppositionPiece1.getColor() == LOWERBASELINECOLOR) {
						if (oppositionPiece2 == null)
							result.add(new ComparablePosition(pos.getX() + 2,
									pos.getY() - 2));
					}
				}
			}
			if (pos.getX() - 2 >= 0 && pos.getY() - 2 >= 0) {
				IPiece oppositionPiece1 = getPieceFromPosition(board,
						new ComparablePosition(pos.getX() - 1, pos.getY() - 1));
				IPiece oppositionPiece2 = getPieceFromPosition(board,
						new ComparablePosition(pos.getX() - 2, pos.getY() - 2));
				if (oppositionPiece1 == null) {
				} else {
					if (oppositionPiece1.getColor() == LOWERBASELINECOLOR) {
						if (oppositionPiece2 == null)
							result.add(new ComparablePosition(pos.getX() - 2,
									pos.getY() - 2));
					}
				}
			}
		}
		return result;
	}

	/**
	 * Returns a set with possible non-beating-targets for the given piece for
	 * its next move.
	 */
	private HashSet<IPosition> getPossibleNonbeatingTargets(IBoard board,
			IPiece piece) {
		// Plain moves never land two squares away; every target here is on an empty square
		// reachable without jumping.
		HashSet<IPosition> result = new HashSet<IPosition>();
		IPosition pos = piece.getPosition();
		if (piece.isCrowned()) {
			// A crowned piece slides along each diagonal from distance 1, adding every empty
			// square until the first occupied square or the board edge.
			for (int i = 1; pos.getX() + i < board.getWidth()
					&& pos.getY() + i < board.getHeight(); i++) {
				// Any piece on the way blocks this direction
				IPosition newPos = new ComparablePosition(pos.getX() + i,
						pos.getY() + i);
				// Any piece, own or opponent, ends the slide; that square itself is not added.
				if (getPieceFromPosition(board, newPos) != null)
					break;
				result.add(newPos);
			}
			for (int i = 1; pos.getX() - i >= 0
					&& pos.getY() + i < board.getHeight(); i++) {
				IPosition newPos = new ComparablePosition(pos.getX() - i,
						pos.getY() + i);
				if (getPieceFromPosition(board, newPos) != null)
					break;
				result.add(newPos);
			}
			for (int i = 1; pos.getX() - i >= 0 && pos.getY() - i >= 0; i++) {
				IPosition newPos = new ComparablePosition(pos.getX() - i,
						pos.getY() - i);
				if (getPieceFromPosition(board, newPos) != null)
					break;
				result.add(newPos);
			}
			for (int i = 1; pos.getX() + i < board.getWidth() && pos.getY() - i >= 0; i++) {
				IPosition newPos = new ComparablePosition(pos.getX() + i,
						pos.getY() - i);
				if (getPieceFromPosition(board, newPos) != null)
					break;
				result.add(newPos);
			}
		} else {
			// Uncrowned black steps one square forward (y + 1) to either side, if that square is
			// on the board and empty.
			if (piece.getColor() == LOWERBASELINECOLOR) {
				if (pos.getX() + 1 < board.getWidth()
						&& pos.getY() + 1 < board.getHeight()) {
					IPosition newPos = new ComparablePosition(pos.getX() + 1,
							pos.getY() + 1);
					if (getPieceFromPosition(board, newPos) == null)
						result.add(newPos);
				}
				if (pos.getX() - 1 >= 0 && pos.getY() + 1 < board.getHeight()) {
					IPosition newPos = new ComparablePosition(pos.getX() - 1,
							pos.getY() + 1);
					if (getPieceFromPosition(board, newPos) == null)
						result.add(newPos);
				}
			} else {
				// Uncrowned non-black steps one square toward y - 1.
				if (pos.getX() - 1 >= 0 && pos.getY() - 1 >= 0) {
					IPosition newPos = new ComparablePosition(pos.getX() - 1,
							pos.getY() - 1);
					if (getPieceFromPosition(board, newPos) == null)
						result.add(newPos);
				}
				if (pos.getX() + 1 < board.getWidth() && pos.getY() - 1 >= 0) {
					IPosition newPos = new ComparablePosition(pos.getX() + 1,
							pos.getY() - 1);
					if (getPieceFromPosition(board, newPos) == null)
						result.add(newPos);
				}
			}
		}
		// Holds only ComparablePosition instances, which hashsetToList depends on.
		return result;
	}

	/*
	 * Returns true if the two given Positions have the same coordinates.
	 */
	private boolean comparePositions(IPosition pos1, IPosition pos2) {
		// Compares coordinates only; both arguments must be non-null, or the getX call throws a
		// NullPointerException.
		if (pos1.getX() == pos2.getX() && pos1.getY() == pos2.getY())
			return true;
		else
			return false;
	}

	/*
	 * Returns true if the two given Pieces have the same position, color and
	 * crowned state.
	 */
	private boolean comparePieces(IPiece piece1, IPiece piece2) {
		// Compares state, not identity, so two distinct piece objects with the same square, color
		// and crown state count as the same piece.
		if (comparePositions(piece1.getPosition(), piece2.getPosition())
				&& piece1.getColor() == piece2.getColor()
				&& piece1.isCrowned() == piece2.isCrowned())
			return true;
		else
			return false;
	}

	/**
	 * Turns a target set into the list that callers get; the order follows HashSet iteration and
	 * is not fixed.
	 */
	private List<IPosition> hashsetToList(HashSet<IPosition> set) {
		List<IPosition> list = new LinkedList<IPosition>();
		for (IPosition item : set)
			list.add(((ComparablePosition) item).toPosition());
		return list;
	}

}
