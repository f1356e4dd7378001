/*
 * Tests PuzzleBoard's rules on its 5 by 5 grid, where rows and columns 0, 2 and 4 hold digits and
 * the cells between them hold operators. Each of those three rows and three columns must reach its
 * target. board() builds such grids from text, and solved() makes placeNumber check the whole
 * board by placing again a digit already there. The later tests cover fillBoard's targets, moved
 * and refused placements, and how many digits each level gives.
 */
package com.lorlezo.mathsquare;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lorlezo.mathsquare.puzzle.PuzzleBoard;

import java.util.Random;

import org.junit.Test;

public class PuzzleBoardTest {
	/**
	 * A full board from five rows of digits, operators (+ - x /) and # for unused tiles, with its
	 * row and column targets.
	 */
	private static PuzzleBoard board(String rows, int[] rowTargets, int[] colTargets, int... given) {
		PuzzleBoard board = new PuzzleBoard();
		String[] lines = rows.split(" ");
		for (int row = 0; row < 5; row++) {
			for (int col = 0; col < 5; col++) {
				char c = lines[row].charAt(col);
				// Digits keep their value, # becomes -1 and operators take 10 onward in +-x/
				// order, so x is 12.
				board.getGrid()[row][col] = c == '#' ? -1 : Character.isDigit(c) ? c - '0' : 10 + "+-x/".indexOf(c);
			}
		}
		System.arraycopy(rowTargets, 0, board.getRowResults(), 0, 3);
		System.arraycopy(colTargets, 0, board.getColResults(), 0, 3);
		for (int digit : given) {
			board.getGivenNumbers().add(digit);
		}
		return board;
	}

	/** Places the digit already at column 0, row 4 again, which checks the whole board. */
	private static boolean solved(String rows, int[] rowTargets, int[] colTargets) {
		PuzzleBoard board = board(rows, rowTargets, colTargets);
		return board.placeNumber(board.getGrid()[4][0], 0, 4);
	}

	private static final int[] COLUMNS = { 10, 16, 19 };

	@Test
	public void multiplicationAndDivisionComeFirst() {
		// Row 0 reads 2+3x4, which is 14 only when x goes first; left to right it would be 20. The
		// columns are 2+1+7, 3+5+8 and 4+6+9, which give COLUMNS.
		assertTrue(solved("2+3x4 +#+#+ 1+5+6 +#+#+ 7+8+9", new int[] { 14, 12, 24 }, COLUMNS));
		assertFalse(solved("2+3x4 +#+#+ 1+5+6 +#+#+ 7+8+9", new int[] { 20, 12, 24 }, COLUMNS));
		assertTrue(solved("2+3+4 +#+#+ 1+8/4 +#+#+ 7+5+9", new int[] { 9, 3, 21 }, new int[] { 10, 16, 17 }));
	}

	@Test
	public void inexactDivisionAndNonPositiveSubtractionAreRejected() {
		// 5/4 is inexact, and 5-6 drops below 1 on the way to 7, so both rows fail. 8-6+5 reaches
		// 7 without dropping below 1 and passes.
		assertFalse(solved("2+3+4 +#+#+ 1+5/4 +#+#+ 7+8+9", new int[] { 9, 2, 24 }, new int[] { 10, 16, 17 }));
		assertFalse(solved("2+3+4 +#+#+ 5-6+8 +#+#+ 7+1+9", new int[] { 9, 7, 17 }, new int[] { 14, 10, 21 }));
		assertTrue(solved("2+3+4 +#+#+ 8-6+5 +#+#+ 7+1+9", new int[] { 9, 7, 17 }, new int[] { 17, 10, 18 }));
	}

	@Test
	public void filledBoardsKeepEveryTargetFrom1To99() {
		int rejected = 0;
		for (int seed = 0; seed < 300; seed++) {
			PuzzleBoard board = new PuzzleBoard();
			if (!board.fillBoard(new Random(seed))) {
				rejected++;
				continue;
			}
			for (int i = 0; i < 3; i++) {
				assertTrue(board.getRowResults()[i] >= 1 && board.getRowResults()[i] <= 99);
				assertTrue(board.getColResults()[i] >= 1 && board.getColResults()[i] <= 99);
			}
		}
		// Some seeds must fail, so fillBoard reports a rejected board rather than always returning
		// true.
		assertTrue(rejected > 0);
	}

	@Test
	public void aDigitPlacedTwiceMovesAndGivensAndOperatorsStay() {
		PuzzleBoard board = board("0+0+0 +#+#+ 0+5+0 +#+#+ 0+0+0", new int[3], new int[3], 5);
		board.placeNumber(7, 0, 0);
		board.placeNumber(7, 4, 0);
		assertEquals(0, board.getGrid()[0][0]);
		assertEquals(7, board.getGrid()[0][4]);
		assertFalse(board.placeNumber(3, 2, 2));
		assertFalse(board.placeNumber(3, 1, 0));
		assertFalse(board.placeNumber(5, 0, 2));
		assertEquals(5, board.getGrid()[2][2]);
		assertEquals(10, board.getGrid()[0][1]);
		// Of the nine digit cells, the given 5 and the 7 fill two, which leaves 7 empty. Had the 5
		// been placed at column 0, row 2, only 6 would be empty.
		assertEquals(7, board.countEmpty());
		board.clearEntries();
		assertEquals(8, board.countEmpty());
		assertEquals(5, board.getGrid()[2][2]);
	}

	@Test
	public void eachLevelGivesItsNumberOfDigits() {
		PuzzleBoard board = new PuzzleBoard();
		for (int level = 0; level < 5; level++) {
			board.setDifficulty(level);
			board.newGame();
			assertEquals(level, board.getLevel());
			// Four givens at level 0 leave 5 of the 9 digit cells empty, and each level swaps one
			// given for one empty cell. The -1 tiles at (1,1) and (3,3) stay unused.
			assertEquals(4 - level, board.getGivenNumbers().size());
			assertEquals(5 + level, board.countEmpty());
			assertArrayEquals(new int[] { -1, -1 }, new int[] { board.getGrid()[1][1], board.getGrid()[3][3] });
		}
		// This level is out of range, and the test fixes no level for it, only that the givens
		// still match whatever level results.
		board.setDifficulty(5);
		board.newGame();
		assertEquals(4 - board.getLevel(), board.getGivenNumbers().size());
	}
}
