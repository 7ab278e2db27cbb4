/*
 * Exercises StepChecker on hand-built boards. Each case lists pieces as x, y, colour and crowned
 * flag, wraps them in a TestBoard and asserts on checkStep, canBeat or getPossibleTargets. Across
 * the cases, black men move toward higher y and white men toward lower y, crowned pieces travel
 * along whole diagonals, and a possible beat removes plain steps from the targets. TestBoard and
 * TestPiece just return the values they were built with. coordinates reduces target lists to
 * sorted text, so the assertions do not depend on the order of the targets.
 */
package de.dalremex.swt.swtpra2011.stepchecker;

import de.dalremex.swt.swtpra2011.common.Color;
import de.dalremex.swt.swtpra2011.common.IPosition;
import de.dalremex.swt.swtpra2011.common.IStep;
import de.dalremex.swt.swtpra2011.common.Position;
import de.dalremex.swt.swtpra2011.common.Step;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.junit.Assert;
import org.junit.Test;

/**
 * 
 * StepCheckerLogic Tests 
 *
 */
public class StepCheckerTest {

	/**
	 * Every board here is 8 by 8, and only the last case passes a mustJump piece instead of null.
	 */
	@Test
	public void testCheckStep() {
	
		StepChecker stepChecker = new StepChecker();
		
		List<IPiece> pieceList = new LinkedList<IPiece>();

		// Base tests

		// The most simple movement
		pieceList.add(new TestPiece(0, 0, Color.BLACK, false));
		pieceList.add(new TestPiece(5, 5, Color.WHITE, false));
		TestBoard testBoard = new TestBoard(pieceList, 8, 8);
		IPosition source = new Position(0, 0);
		IPosition target = new Position(1, 1);
		IStep testStep = new Step(source, target);
		// No colour is passed; the black man at source (0,0) steps one diagonal field toward
		// higher y onto the empty (1,1).
		Assert.assertTrue(stepChecker.checkStep(testBoard, testStep, null));

		stepChecker = new StepChecker();
		// clear() empties the list still held by the previous board before pieceList points to a
		// new list; that board is not used again.
		pieceList.clear();
		// The most simple movement in the left bottom edge
		pieceList = new LinkedList<IPiece>();
		pieceList.add(new TestPiece(2, 0, Color.BLACK, false));
		pieceList.add(new TestPiece(5, 5, Color.WHITE, false));
		testBoard = new TestBoard(pieceList, 8, 8);
		source = new Position(2, 0);
		target = new Position(1, 1);
		testStep = new Step(source, target);
		// From (2,0) the black man moves toward lower x to (1,1), so both forward diagonals are
		// open to black.
		Assert.assertTrue(stepChecker.checkStep(testBoard, testStep, null));

		// The lower right corner
		pieceList = new LinkedList<IPiece>();
		pieceList.clear();
		pieceList.add(new TestPiece(0, 0, Color.BLACK, false));
		pieceList.add(new TestPiece(5, 5, Color.WHITE, false));
		testBoard = new TestBoard(pieceList, 8, 8);
		source = new Position(5, 5);
		target = new Position(4, 4);
		testStep = new Step(source, target);
		// On this layout the white man at (5,5) moves to (4,4), toward lower y, so the direction
		// follows the colour of the piece at the source field.
		Assert.assertTrue(stepChecker.checkStep(testBoard, testStep, null));

		// The lower left corner
		pieceList = new LinkedList<IPiece>();
		pieceList.clear();
		pieceList.add(new TestPiece(0, 0, Color.BLACK, false));
		pieceList.add(new TestPiece(5, 5, Color.WHITE, false));
		testBoard = new TestBoard(pieceList, 8, 8);
		source = new Position(5, 5);
		target = new Position(6, 4);
		testStep = new Step(source, target);
		// The other forward diagonal for white: x rises from 5 to 6 while y still drops from 5 to
		// 4.
		Assert.assertTrue(stepChecker.checkStep(testBoard, testStep, null));
		
		// The simplest jump
		pieceList = new LinkedList<IPiece>();
		pieceList.clear();
		pieceList.add(new TestPiece(0, 0, Color.BLACK, false));
		pieceList.add(new TestPiece(1, 1, Color.WHITE, false));
		pieceList.add(new TestPiece(5, 5, Color.WHITE, false));
		testBoard = new TestBoard(pieceList, 8, 8);
		source = new Position(0, 0);
		target = new Position(2, 2);
		testStep = new Step(source, target);
		// A man jumps two fields, from (0,0) over the white piece on the midpoint (1,1) onto the
		// empty (2,2).
		Assert.assertTrue(stepChecker.checkStep(testBoard, testStep, null));

		// The simplest jump in the left bottom edge
		pieceList = new LinkedList<IPiece>();
		pieceList.clear();
		pieceList.add(new TestPiece(2, 0, Color.BLACK, false));
		pieceList.add(new TestPiece(1, 1, Color.WHITE, false));
		pieceList.add(new TestPiece(5, 5, Color.WHITE, false));
		testBoard = new TestBoard(pieceList, 8, 8);
		source = new Position(2, 0);
		target = new Position(0, 2);
		testStep = new Step(source, target);
		// Jump toward lower x: (2,0) over (1,1) to (0,2).
		Assert.assertTrue(stepChecker.checkStep(testBoard, testStep, null));

		// The lower right corner
		pieceList = new LinkedList<IPiece>();
		pieceList.clear();
		pieceList.add(new TestPiece(2, 0, Color.BLACK, false));
		pieceList.add(new TestPiece(4, 4, Color.BLACK, false));
		pieceList.add(new TestPiece(5, 5, Color.WHITE, false));
		testBoard = new TestBoard(pieceList, 8, 8);
		source = new Position(5, 5);
		target = new Position(3, 3);
		testStep = new Step(source, target);
		// White jumps toward lower y, from (5,5) over the black piece at (4,4) onto (3,3).
		Assert.assertTrue(stepChecker.checkStep(testBoard, testStep, null));

		// The lower left corner
		pieceList = new LinkedList<IPiece>();
		pieceList.clear();
		pieceList.add(new TestPiece(2, 0, Color.BLACK, false));
		pieceList.add(new TestPiece(6, 4, Color.BLACK, false));
		pieceList.add(new TestPiece(5, 5, Color.WHITE, false));
		testBoard = new TestBoard(pieceList, 8, 8);
		source = new Position(5, 5);
		target = new Position(7, 3);
		testStep = new Step(source, target);
		// From (5,5) over (6,4) the white man lands on (7,3), the last column of the 8-wide board.
		Assert.assertTrue(stepChecker.checkStep(testBoard, testStep, null));
		
		// A step leaving the board is invalid
		pieceList = new LinkedList<IPiece>();
		pieceList.clear();
		pieceList.add(new TestPiece(1, 1, Color.BLACK, false));
		pieceList.add(new TestPiece(0, 2, Color.WHITE, false));
		pieceList.add(new TestPiece(5, 5, Color.WHITE, false));
		testBoard = new TestBoard(pieceList, 8, 8);
		source = new Position(1, 1);
		target = new Position(-1, 3);
		testStep = new Step(source, target);
		// The jump from (1,1) over the white piece at (0,2) would land on x = -1, left of column
		// 0, so it fails even though an opponent sits in between.
		Assert.assertTrue(!stepChecker.checkStep(testBoard, testStep, null));

		// A jump landing outside the board is invalid
		pieceList = new LinkedList<IPiece>();
		pieceList.clear();
		pieceList.add(new TestPiece(6, 0, Color.BLACK, false));
		pieceList.add(new TestPiece(7, 1, Color.WHITE, false));
		pieceList.add(new TestPiece(5, 5, Color.WHITE, false));
		testBoard = new TestBoard(pieceList, 8, 8);
		source = new Position(6, 0);
		target = new Position(8, 2);
		testStep = new Step(source, target);
		// Target x = 8 equals the width; valid columns are 0 to 7, so the jump from (6,0) over
		// (7,1) is rejected.
		Assert.assertTrue(!stepChecker.checkStep(testBoard, testStep, null));
		
		// Test of crowned movement
		stepChecker = new StepChecker();
		pieceList.clear();
		pieceList = new LinkedList<IPiece>();
		pieceList.add(new TestPiece(4, 0, Color.BLACK, true));
		pieceList.add(new TestPiece(2, 2, Color.WHITE, false));
		pieceList.add(new TestPiece(5, 2, Color.WHITE, false));
		testBoard = new TestBoard(pieceList, 8, 8);
		source = new Position(4, 0);
		target = new Position(1, 3);
		testStep = new Step(source, target);
		// A crowned piece may beat from a distance: from (4,0) the diagonal passes the empty
		// (3,1), then the white piece at (2,2), and the move lands on (1,3) right behind it.
		Assert.assertTrue(stepChecker.checkStep(testBoard, testStep, null));

		stepChecker = new StepChecker();
		pieceList.clear();
		pieceList = new LinkedList<IPiece>();
		pieceList.add(new TestPiece(4, 0, Color.BLACK, true));
		pieceList.add(new TestPiece(2, 2, Color.WHITE, false));
		pieceList.add(new TestPiece(5, 2, Color.WHITE, false));
		testBoard = new TestBoard(pieceList, 8, 8);
		source = new Position(4, 0);
		target = new Position(1, 3);
		testStep = new Step(source, target);
		// Same board and step as the case before, checked by another new StepChecker; the result
		// must again be true.
		Assert.assertTrue(stepChecker.checkStep(testBoard, testStep, null));
		
		// Simple jump of the queen in the bottom left corner
		stepChecker = new StepChecker();
		pieceList.clear();
		pieceList = new LinkedList<IPiece>();
		pieceList.add(new TestPiece(0, 0, Color.BLACK, true));
		pieceList.add(new TestPiece(2, 2, Color.WHITE, false));
		pieceList.add(new TestPiece(5, 5, Color.WHITE, false));
		testBoard = new TestBoard(pieceList, 8, 8);
		source = new Position(0, 0);
		target = new Position(3, 3);
		testStep = new Step(source, target);
		// The queen passes the empty (1,1), beats the white piece at (2,2) and lands on (3,3).
		Assert.assertTrue(stepChecker.checkStep(testBoard, testStep, null));
		
		// Backward jump of the queen
		stepChecker = new StepChecker();
		pieceList.clear();
		pieceList = new LinkedList<IPiece>();
		pieceList.add(new TestPiece(4, 4, Color.BLACK, true));
		pieceList.add(new TestPiece(2, 2, Color.WHITE, false));
		pieceList.add(new TestPiece(5, 5, Color.WHITE, false));
		testBoard = new TestBoard(pieceList, 8, 8);
		source = new Position(4, 4);
		target = new Position(1, 1);
		testStep = new Step(source, target);
		// A black queen also beats toward lower y: from (4,4) it passes the empty (3,3), beats
		// (2,2) and lands on (1,1).
		Assert.assertTrue(stepChecker.checkStep(testBoard, testStep, null));

		// Some more jumps in the lower right corner...
		stepChecker = new StepChecker();
		pieceList.clear();
		pieceList = new LinkedList<IPiece>();
		pieceList.add(new TestPiece(4, 4, Color.BLACK, true));
		pieceList.add(new TestPiece(6, 2, Color.WHITE, false));
		pieceList.add(new TestPiece(5, 5, Color.WHITE, false));
		testBoard = new TestBoard(pieceList, 8, 8);
		source = new Position(4, 4);
		target = new Position(7, 1);
		testStep = new Step(source, target);
		// Path from (4,4): (5,3) is empty, (6,2) is white, and the landing field (7,1) is in the
		// last column.
		Assert.assertTrue(stepChecker.checkStep(testBoard, testStep, null));

		// The target field is occupied
		stepChecker = new StepChecker();
		pieceList.clear();
		pieceList = new LinkedList<IPiece>();
		pieceList.add(new TestPiece(4, 4, Color.BLACK, true));
		pieceList.add(new TestPiece(6, 2, Color.WHITE, false));
		pieceList.add(new TestPiece(7, 1, Color.WHITE, false));
		testBoard = new TestBoard(pieceList, 8, 8);
		source = new Position(4, 4);
		target = new Position(7, 1);
		testStep = new Step(source, target);
		// White pieces stand back to back on (6,2) and (7,1), so no free field lies behind the
		// opponent.
		Assert.assertTrue(!stepChecker.checkStep(testBoard, testStep, null));

		stepChecker = new StepChecker();
		pieceList.clear();
		pieceList = new LinkedList<IPiece>();
		pieceList.add(new TestPiece(4, 4, Color.BLACK, true));
		pieceList.add(new TestPiece(6, 2, Color.WHITE, false));
		pieceList.add(new TestPiece(7, 1, Color.BLACK, false));
		testBoard = new TestBoard(pieceList, 8, 8);
		source = new Position(4, 4);
		target = new Position(7, 1);
		testStep = new Step(source, target);
		// Here the field behind the opponent, (7,1), holds a black piece of the mover's own
		// colour.
		Assert.assertTrue(!stepChecker.checkStep(testBoard, testStep, null));
		
		// A jump onto a field occupied by an opposing piece is invalid
		stepChecker = new StepChecker();
		pieceList.clear();
		pieceList = new LinkedList<IPiece>();
		pieceList.add(new TestPiece(0, 0, Color.BLACK, false));
		pieceList.add(new TestPiece(1, 1, Color.WHITE, false));
		pieceList.add(new TestPiece(2, 2, Color.WHITE, false));
		testBoard = new TestBoard(pieceList, 8, 8);
		source = new Position(0, 0);
		target = new Position(2, 2);
		testStep = new Step(source, target);
		// This is the jump accepted earlier, from (0,0) over (1,1) to (2,2), except that the
		// landing field is now taken.
		Assert.assertTrue(!stepChecker.checkStep(testBoard, testStep, null));

		// A jump onto a field occupied by an own piece is invalid
		stepChecker = new StepChecker();
		pieceList.clear();
		pieceList = new LinkedList<IPiece>();
		pieceList.add(new TestPiece(0, 0, Color.BLACK, false));
		pieceList.add(new TestPiece(1, 1, Color.WHITE, false));
		pieceList.add(new TestPiece(2, 2, Color.BLACK, false));
		testBoard = new TestBoard(pieceList, 8, 8);
		source = new Position(0, 0);
		target = new Position(2, 2);
		testStep = new Step(source, target);
		// The opponent at (1,1) is still there; only the own piece on (2,2) makes the jump fail.
		Assert.assertTrue(!stepChecker.checkStep(testBoard, testStep, null));
		
		// During a chain jump only the given piece may move
		stepChecker = new StepChecker();
		pieceList.clear();
		pieceList = new LinkedList<IPiece>();
		// chainjumpPiece is never added to pieceList; it only names the piece at (4,2) that must
		// continue the chain.
		IPiece chainjumpPiece = new TestPiece(4, 2, Color.BLACK, false);
		pieceList.add(new TestPiece(0, 0, Color.BLACK, false));
		pieceList.add(new TestPiece(1, 1, Color.WHITE, false));
		pieceList.add(new TestPiece(5, 3, Color.WHITE, false));
		testBoard = new TestBoard(pieceList, 8, 8);
		source = new Position(0, 0);
		target = new Position(2, 2);
		testStep = new Step(source, target);
		// Taken alone, the jump from (0,0) over (1,1) to (2,2) would be legal, but its source is
		// not the mustJump piece, so checkStep returns false.
		Assert.assertTrue(!stepChecker.checkStep(testBoard, testStep, chainjumpPiece));
		
	} // End of checkStep tests
	

	


	@Test
	public void testCanBeat() {
		StepChecker testChecker = new StepChecker();
		ArrayList<IPiece> list = new ArrayList<IPiece>();
		list.add(new TestPiece(2, 2, Color.BLACK, false));
		list.add(new TestPiece(3, 3, Color.WHITE, false));
		// The TestBoard arguments are list, height, width, so this board is 7 high and 6 wide;
		// black at (2,2) beats (3,3) and lands on (4,4).
		Assert.assertTrue(testChecker.canBeat(new TestBoard(list, 7, 6),
				Color.BLACK));
		// The same pair works the other way: white at (3,3) beats toward lower y over (2,2) onto
		// (1,1).
		Assert.assertTrue(testChecker.canBeat(new TestBoard(list, 7, 6),
				Color.WHITE));
	}

	@Test
	public void testGetPossibleTargetsIBoardColor() {
		StepChecker testChecker = new StepChecker();
		List<IPiece> list = new ArrayList<IPiece>();
		// Expected plain steps: the piece at (0,0) has one forward field, (1,1); the piece at
		// (4,0) has (3,1) and (5,1). The white piece at (5,5) is not counted.
		list.add(new TestPiece(0, 0, Color.BLACK, false));
		list.add(new TestPiece(4, 0, Color.BLACK, false));
		list.add(new TestPiece(5, 5, Color.WHITE, false));
		// Nobody can beat: every forward step of every black piece
		Assert.assertEquals("[1,1, 3,1, 5,1]",
				coordinates(testChecker.getPossibleTargets(new TestBoard(list, 8, 8), Color.BLACK)));
		// As soon as one black piece can beat, only the beating targets remain
		list.add(new TestPiece(1, 1, Color.WHITE, false));
		// The added white piece at (1,1) lets (0,0) beat onto (2,2), and the plain steps of (4,0)
		// drop out. The new board wraps the same list object.
		Assert.assertEquals("[2,2]",
				coordinates(testChecker.getPossibleTargets(new TestBoard(list, 8, 8), Color.BLACK)));
	}

	@Test
	public void testGetPossibleTargetsIBoardIPiece() {
		StepChecker testChecker = new StepChecker();
		List<IPiece> list = new ArrayList<IPiece>();
		IPiece beater = new TestPiece(0, 0, Color.BLACK, false);
		IPiece other = new TestPiece(4, 0, Color.BLACK, false);
		list.add(beater);
		list.add(other);
		list.add(new TestPiece(1, 1, Color.WHITE, false));
		TestBoard board = new TestBoard(list, 8, 8);
		// beater at (0,0) jumps the white piece at (1,1) and lands on (2,2).
		Assert.assertEquals("[2,2]", coordinates(testChecker.getPossibleTargets(board, beater)));
		// Another piece of that colour can beat, so this one may not move at all
		Assert.assertEquals("[]", coordinates(testChecker.getPossibleTargets(board, other)));
		// The board holds this very list, so removing the piece changes the board without building
		// a new one.
		list.remove(beater);
		// With no beat left for black, other gets its two plain forward steps.
		Assert.assertEquals("[3,1, 5,1]", coordinates(testChecker.getPossibleTargets(board, other)));
	}

	@Test
	public void testGetPossibleBeatingTargets() {
		StepChecker testChecker = new StepChecker();
		List<IPiece> list = new ArrayList<IPiece>();
		// A crowned piece lands directly behind the first opponent of each diagonal; an own
		// piece blocks its diagonal
		IPiece queen = new TestPiece(3, 3, Color.BLACK, true);
		list.add(queen);
		list.add(new TestPiece(5, 5, Color.WHITE, false));
		list.add(new TestPiece(1, 1, Color.WHITE, false));
		list.add(new TestPiece(4, 2, Color.WHITE, false));
		list.add(new TestPiece(2, 4, Color.BLACK, false));
		list.add(new TestPiece(0, 6, Color.WHITE, false));
		// Per diagonal from (3,3): toward higher x and y, (4,4) is empty and (5,5) is white, so it
		// lands on (6,6). Toward lower x and y, (2,2) is empty and (1,1) is white, so it lands on
		// (0,0). Toward (5,1), the white piece at (4,2) is adjacent, so it lands on (5,1). The own
		// piece at (2,4) blocks the last diagonal, so (0,6) is out of reach. No plain moves appear
		// because beating is possible.
		Assert.assertEquals("[0,0, 5,1, 6,6]",
				coordinates(testChecker.getPossibleTargets(new TestBoard(list, 8, 8), queen)));

		// A white man beats only forward (toward lower y) and only onto an empty field
		list.clear();
		IPiece man = new TestPiece(2, 2, Color.WHITE, false);
		list.add(man);
		list.add(new TestPiece(1, 1, Color.BLACK, false));
		list.add(new TestPiece(3, 1, Color.BLACK, false));
		list.add(new TestPiece(4, 0, Color.BLACK, false));
		list.add(new TestPiece(3, 3, Color.BLACK, false));
		// Beating (1,1) lands on the empty (0,0). Behind (3,1) the field (4,0) is occupied, and
		// (3,3) lies backward for a white man, so neither adds a target.
		Assert.assertEquals("[0,0]",
				coordinates(testChecker.getPossibleTargets(new TestBoard(list, 8, 8), man)));
	}

	@Test
	public void testGetPossibleNonbeatingTargets() {
		StepChecker testChecker = new StepChecker();
		List<IPiece> list = new ArrayList<IPiece>();
		// A crowned piece slides in all four directions up to the first occupied field
		IPiece queen = new TestPiece(3, 3, Color.WHITE, true);
		// The man at (5,5) also cuts the queen's diagonal toward higher x and y after (4,4).
		IPiece man = new TestPiece(5, 5, Color.WHITE, false);
		IPiece edge = new TestPiece(7, 0, Color.BLACK, false);
		list.add(queen);
		list.add(man);
		list.add(edge);
		TestBoard board = new TestBoard(list, 8, 8);
		// From (3,3) the queen reaches (4,4) before its own man. It also reaches (2,2), (1,1) and
		// (0,0); (4,2), (5,1) and (6,0) up to the edge; and (2,4), (1,5) and (0,6). No white piece
		// can beat, so these ten plain moves are returned.
		Assert.assertEquals("[0,0, 0,6, 1,1, 1,5, 2,2, 2,4, 4,2, 4,4, 5,1, 6,0]",
				coordinates(testChecker.getPossibleTargets(board, queen)));
		// Men step one field forward; at the edge only one diagonal is left
		Assert.assertEquals("[4,4, 6,4]", coordinates(testChecker.getPossibleTargets(board, man)));
		// The black piece at (7,0) is in the last column: (8,1) is off the board, which leaves
		// only (6,1).
		Assert.assertEquals("[6,1]", coordinates(testChecker.getPossibleTargets(board, edge)));
	}

	/**
	 * The targets as sorted "x,y" strings, since Position has no equals.
	 */
	private String coordinates(List<IPosition> positions) {
		List<String> result = new ArrayList<String>();
		for (IPosition pos : positions)
			result.add(pos.getX() + "," + pos.getY());
		// Sorting compares strings, e.g. "1,5" before "2,2"; this matches numeric order while
		// coordinates are single-digit.
		java.util.Collections.sort(result);
		return result.toString();
	}
	

	/**
	 * Own inner test class implementing IBoard for the needed methods
	 * 
	 * 
	 */
	private class TestBoard implements IBoard {
		
		private List<IPiece> piecelist;
		private int height;
		private int width;
		
		/**
		 * Arguments are ordered list, height, width, so (list, 7, 6) gives height 7 and width 6.
		 */
		public TestBoard(List<IPiece> list, int height, int width) {
			this.piecelist = list;
			this.height = height;
			this.width = width;
		}
		
		/* (non-Javadoc)
		 * @see de.dalremex.swt.swtpra2011.stepchecker.IBoard#getWidth()
		 */
		@Override
		public int getWidth() {
			return this.width;
		}

		/* (non-Javadoc)
		 * @see de.dalremex.swt.swtpra2011.stepchecker.IBoard#getHeight()
		 */
		@Override
		public int getHeight() {
			return this.height;
		}

		/* (non-Javadoc)
		 * @see de.dalremex.swt.swtpra2011.stepchecker.IBoard#getPieces()
		 */
		@Override
		public List<IPiece> getPieces() {
			// Returns the stored list itself, so later changes the test makes to that list are
			// seen through getPieces.
			return this.piecelist;
		}

	}
	
	/**
	 * Own inner test class implementing IPiece
	 * 
	 *
	 */
	private class TestPiece implements IPiece {
		
		private Color color;
		private IPosition pos;
		private boolean crowned;
		
		/**
		 * No method changes these fields, so each piece keeps the colour, position and crown given
		 * here.
		 */
		TestPiece(int x, int y, Color color, boolean crowned) {
			this.color = color;
			this.crowned = crowned;
			this.pos = new Position(x ,y);
		}
		
		/* (non-Javadoc)
		 * @see de.dalremex.swt.swtpra2011.stepchecker.IPiece#getColor()
		 */
		@Override
		public Color getColor() {
			return this.color;
		}

		/* (non-Javadoc)
		 * @see de.dalremex.swt.swtpra2011.stepchecker.IPiece#getPosition()
		 */
		@Override
		public IPosition getPosition() {
			return this.pos;
		}

		/* (non-Javadoc)
		 * @see de.dalremex.swt.swtpra2011.stepchecker.IPiece#isCrowned()
		 */
		@Override
		public boolean isCrowned() {
			return this.crowned;
		}
		
	}

}
