/*
 * Test helper that pulls the live PuzzleBoard out of a running Game and works out digits for its
 * empty cells by brute force. arrange copies the board so the search never writes to the live one.
 * search then tries every order of the digits not given and uses placeNumber on the last cell as
 * the whole-board check.
 */
package com.lorlezo.mathsquare;

import com.lorlezo.mathsquare.game.Game;
import com.lorlezo.mathsquare.puzzle.PuzzleBoard;
import com.lorlezo.mathsquare.screens.GridScreen;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the puzzle on the grid screen and finds a way to fill it, as a player looking at it would.
 */
class Puzzles {
	static PuzzleBoard board(Game game) throws Exception {
		Field screens = Game.class.getDeclaredField("screens");
		screens.setAccessible(true);
		Field puzzle = GridScreen.class.getDeclaredField("puzzle");
		puzzle.setAccessible(true);
		// The grid screen is expected at index 1 of Game's screens array.
		return (PuzzleBoard) puzzle.get(((Object[]) screens.get(game))[1]);
	}

	/**
	 * Column and row of each empty cell, in reading order.
	 */
	static List<int[]> emptyCells(PuzzleBoard board) {
		List<int[]> cells = new ArrayList<int[]>();
		for (int row = 0; row < 5; row++) {
			for (int col = 0; col < 5; col++) {
				// 0 marks an empty cell, and each pair holds the column first, matching
				// placeNumber's argument order.
				if (board.getGrid()[row][col] == 0) cells.add(new int[] { col, row });
			}
		}
		return cells;
	}

	/**
	 * Digits for the empty cells, in their order, that solve the puzzle or, with solves false,
	 * fill it wrongly.
	 */
	static int[] arrange(PuzzleBoard live, boolean solves) {
		PuzzleBoard scratch = new PuzzleBoard();
		for (int row = 0; row < 5; row++) {
			scratch.getGrid()[row] = live.getGrid()[row].clone();
		}
		System.arraycopy(live.getRowResults(), 0, scratch.getRowResults(), 0, 3);
		System.arraycopy(live.getColResults(), 0, scratch.getColResults(), 0, 3);
		scratch.getGivenNumbers().addAll(live.getGivenNumbers());
		List<Integer> digits = new ArrayList<Integer>();
		for (int digit = 1; digit <= 9; digit++) {
			if (!live.getGivenNumbers().contains(digit)) digits.add(digit);
		}
		List<int[]> cells = emptyCells(live);
		return search(scratch, cells, digits, new int[cells.size()], 0, solves);
	}

	private static int[] search(PuzzleBoard board, List<int[]> cells, List<Integer> left, int[] chosen, int k, boolean solves) {
		if (left.isEmpty()) {
			int[] last = cells.get(k - 1);
			// The last digit already sits in its cell, so placing it again only triggers the
			// check. With solves false, the first wrong arrangement is returned.
			return board.placeNumber(chosen[k - 1], last[0], last[1]) == solves ? chosen : null;
		}
		for (int i = 0; i < left.size(); i++) {
			int digit = left.remove(i);
			chosen[k] = digit;
			board.getGrid()[cells.get(k)[1]][cells.get(k)[0]] = digit;
			int[] found = search(board, cells, left, chosen, k + 1, solves);
			// Putting the digit back at its index restores the list. Grid writes are not undone,
			// but the next choice at that cell overwrites them.
			left.add(i, digit);
			if (found != null) return found;
		}
		return null;
	}
}
