/*
 * Drives the whole app through a Device helper, tapping points of the 480x800 layout, pressing
 * back and running frames. It then checks what was drawn, the text shown, the board read through
 * Puzzles and the files written to the app's files directory. Each test starts from a fresh
 * activity after 20 frames, which lets the title fade in. The tests pin down the title menu,
 * puzzle input, win and loss rules, help paging, statistics, results kept across starts, the
 * share, rate and exit buttons, and localization.
 */
package com.lorlezo.mathsquare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.lorlezo.mathsquare.font.GlyphQuad;
import com.lorlezo.mathsquare.game.Game;
import com.lorlezo.mathsquare.puzzle.PuzzleBoard;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The game from its start, the way a player drives it: taps, the back key and frames.
 */
@RunWith(RobolectricTestRunner.class)
public class GameTest {
	/**
	 * Text that only the title shows, used to tell that a test is back on the title.
	 */
	private static final String FOOTER = "(C) Example Studio 2021";
	private Device device;
	private Game game;

	@Before
	public void start() throws Exception {
		device = new Device();
		game = device.activity.game;
		device.frames(20);
	}

	private PuzzleBoard playEasy() throws Exception {
		// Play opens the difficulty buttons in place of the main ones; the second choice gives
		// level 1, and 60 frames let the grid fade in.
		device.tap(240, 350);
		device.tap(360, 350);
		device.frames(60);
		return Puzzles.board(game);
	}

	private void tapCell(int[] cell) {
		// Grid cells are 64 units apart, with column 0 at x 113 and row 0 at y 174, so cell 2,1 is
		// tapped at 241,238.
		device.tap(113 + cell[0] * 64, 174 + cell[1] * 64);
	}

	private void tapBank(int number) {
		// The bank holds 1-9 then the blank, in two rows of five. 7 is index 6, at 113 + 1*64 =
		// 177 and 583 + 64 = 647; 0 is index 9, the last of the second row.
		int i = number == 0 ? 9 : number - 1;
		device.tap(113 + i % 5 * 64, 583 + i / 5 * 64);
	}

	private void fill(PuzzleBoard board, int[] digits) {
		// Digits go into the empty cells in the order Puzzles.emptyCells lists them: one cell tap,
		// then one bank tap, for each.
		List<int[]> cells = Puzzles.emptyCells(board);
		for (int i = 0; i < digits.length; i++) {
			tapCell(cells.get(i));
			tapBank(digits[i]);
		}
	}

	private void placeOne(PuzzleBoard board) {
		// One counted move, enough to turn an exit into a loss.
		fill(board, new int[] { Puzzles.arrange(board, true)[0] });
	}

	private String file(String name) throws Exception {
		return new String(Files.readAllBytes(new File(device.activity.getFilesDir(), name).toPath()));
	}

	private String statistics() {
		device.tap(240, 590);
		device.frames(40);
		return device.text();
	}

	/** A win, then a loss after one move, at Easy; back on the title. */
	private void winAndLose() throws Exception {
		PuzzleBoard board = playEasy();
		fill(board, Puzzles.arrange(board, true));
		// 120 frames let the win pass and a fresh puzzle start on the same board.
		device.frames(120);
		placeOne(board);
		// 400,750 is Exit; after a move it records a loss.
		device.tap(400, 750);
		device.frames(40);
	}

	@Test
	public void startFadesInTheTitle() {
		assertTrue(device.text().contains(FOOTER));
	}

	@Test
	public void everyImageHasTheSizeItsLayoutNeeds() {
		String[] images = { "title_screen/background 480x800", "grid_screen/background 480x800", "help_screen/background 480x800",
				"statistics_screen/background 480x800", "title_screen/logo 430x80", "statistics_screen/logo 308x60",
				"title_screen/play_button 206x90", "title_screen/help_button 206x90", "title_screen/statistics_button 206x90",
				"title_screen/exit_button 206x90", "title_screen/back_button 206x90", "title_screen/very_easy_button 207x90",
				"title_screen/easy_button 207x90", "title_screen/medium_button 207x90", "title_screen/hard_button 207x90",
				"title_screen/very_hard_button 207x90", "title_screen/random_button 207x90", "title_screen/share_button 65x65",
				"title_screen/rate_button 65x65", "grid_screen/grid 320x320", "grid_screen/number_bank 320x128",
				"grid_screen/null_tile 64x64", "grid_screen/selected_tile 64x64", "grid_screen/correct 64x64",
				"grid_screen/incorrect 64x64", "grid_screen/next_level_button 120x64", "grid_screen/restart_button 120x64",
				"grid_screen/exit_button 120x64", "help_screen/help_image_0 188x183", "help_screen/help_image_1 188x183",
				"help_screen/help_image_2 188x183", "help_screen/help_image_3 162x65", "help_screen/help_image_4 186x200",
				"help_screen/help_image_5 220x32", "help_screen/help_image_6 224x188", "dialog_box/dialog_box 400x250",
				"dialog_box/yes_button 120x60", "dialog_box/no_button 120x60" };
		List<String> checked = new ArrayList<String>(Arrays.asList(images));
		// The eight throbber frames, 00 to 07, are 48x48 each.
		for (int i = 0; i < 8; i++) {
			checked.add("title_screen/large_progress_throbber0" + i + " 48x48");
		}
		for (String image : checked) {
			String[] parts = image.split(" ");
			// clamp is true, as for images of any size.
			GlyphQuad quad = game.getTextureCache().loadImage("gfx/" + parts[0] + ".png", true);
			// The entry is the failure message, so a mismatch names the file.
			assertEquals(image, parts[1], quad.width + "x" + quad.height);
		}
	}

	@Test
	public void pausedGameDoesNotAdvance() throws Exception {
		playEasy();
		device.frames(60);
		String shown = device.text();
		// Pausing the activity sets Game's paused flag; 120 frames must then leave the shown text
		// unchanged.
		device.controller.pause();
		device.frames(120);
		assertEquals(shown, device.text());
		device.controller.resume();
		device.frames(60);
		assertNotEquals(shown, device.text());
	}

	@Test
	public void titleMenuChoosesADifficulty() throws Exception {
		device.tap(240, 350);
		assertTrue(device.drew("gfx/title_screen/very_easy_button.png"));
		assertFalse(device.drew("gfx/title_screen/play_button.png"));
		// 240,710 is Back in the difficulty menu and Exit in the main menu.
		device.tap(240, 710);
		assertTrue(device.drew("gfx/title_screen/play_button.png"));
		PuzzleBoard board = playEasy();
		// Level 1 has 3 given numbers and 6 of the 9 cells empty.
		assertEquals(1, board.getLevel());
		assertEquals(3, board.getGivenNumbers().size());
		assertEquals(6, board.countEmpty());
	}

	@Test
	public void bankNumberGoesInTheSelectedCellAndBlankClearsIt() throws Exception {
		PuzzleBoard board = playEasy();
		int[] cell = Puzzles.emptyCells(board).get(0);
		int digit = Puzzles.arrange(board, true)[0];
		tapCell(cell);
		tapBank(digit);
		assertEquals(digit, board.getGrid()[cell[1]][cell[0]]);
		// Blanking is a move too, so setting and then clearing counts 2.
		tapBank(0);
		assertEquals(0, board.getGrid()[cell[1]][cell[0]]);
		assertTrue(device.text().contains("Moves: 2"));
	}

	@Test
	public void givenNumberCannotBePlaced() throws Exception {
		PuzzleBoard board = playEasy();
		int[] cell = Puzzles.emptyCells(board).get(0);
		tapCell(cell);
		// A number already given cannot be placed again, so the cell stays 0 and no move is
		// counted.
		tapBank(board.getGivenNumbers().iterator().next());
		assertEquals(0, board.getGrid()[cell[1]][cell[0]]);
		assertTrue(device.text().contains("Moves: 0"));
	}

	@Test
	public void fullWrongGridShowsTheIncorrectMark() throws Exception {
		PuzzleBoard board = playEasy();
		// false asks Puzzles for a full but wrong arrangement.
		fill(board, Puzzles.arrange(board, false));
		assertTrue(device.drew("gfx/grid_screen/incorrect.png"));
		assertFalse(device.drew("gfx/grid_screen/correct.png"));
	}

	@Test
	public void solvedGridRecordsAWinAndStartsTheNextPuzzle() throws Exception {
		PuzzleBoard board = playEasy();
		fill(board, Puzzles.arrange(board, true));
		assertTrue(device.drew("gfx/grid_screen/correct.png"));
		assertEquals(1, game.getWins(1));
		assertEquals(6, game.getFewestMoves(1));
		// The win is saved at once: game.xml, plus moves_1.dat and times_1.dat with one line per
		// win.
		assertTrue(file("game.xml").contains("<wins><win>0</win><win>1</win>"));
		assertEquals("6\n", file("moves_1.dat"));
		assertEquals(game.getBestTime(1) + "\n", file("times_1.dat"));
		// After 120 frames the mark is gone, and a new level 1 puzzle has 6 empty cells and 0
		// moves.
		device.frames(120);
		assertFalse(device.drew("gfx/grid_screen/correct.png"));
		assertEquals(6, board.countEmpty());
		assertTrue(device.text().contains("Moves: 0"));
	}

	@Test
	public void clearEmptiesThePlayersDigitsAsOneMove() throws Exception {
		PuzzleBoard board = playEasy();
		int[] digits = Puzzles.arrange(board, true);
		fill(board, new int[] { digits[0], digits[1] });
		// 240,750 is Clear: both placed digits go in one move, so 2 + 1 = 3.
		device.tap(240, 750);
		assertEquals(6, board.countEmpty());
		// Afterwards the given and placed numbers together are 3, the count of the givens.
		assertEquals(3, board.getGivenNumbers().size() + board.getPlacedNumbers().size());
		assertTrue(device.text().contains("Moves: 3"));
	}

	@Test
	public void nextRecordsALossOnlyAfterAMove() throws Exception {
		PuzzleBoard board = playEasy();
		// 80,750 is Next; with no move made it skips the puzzle without a loss.
		device.tap(80, 750);
		device.frames(60);
		assertEquals(0, game.getLosses(1));
		placeOne(board);
		device.tap(80, 750);
		device.frames(60);
		assertEquals(1, game.getLosses(1));
		assertTrue(device.text().contains("Moves: 0"));
	}

	@Test
	public void exitAndBackKeyRecordALossOnlyAfterAMoveAndReturnToTheTitle() throws Exception {
		playEasy();
		device.tap(400, 750);
		device.frames(40);
		assertTrue(device.text().contains(FOOTER));
		assertEquals(0, game.getLosses(1));
		placeOne(playEasy());
		// On the grid, the back key acts like Exit.
		device.back();
		device.frames(40);
		assertTrue(device.text().contains(FOOTER));
		assertEquals(1, game.getLosses(1));
	}

	@Test
	public void helpTurnsAPageATapThenReturnsToTheTitle() {
		device.tap(240, 470);
		device.frames(40);
		assertTrue(device.text().startsWith("Fill in the empty squares"));
		// A tap turns the help page, and so does the back key; a tap on the last page returns to
		// the title.
		device.tap(10, 10);
		assertTrue(device.text().startsWith("To set a number"));
		device.back();
		assertTrue(device.text().startsWith("To abandon the current puzzle"));
		device.tap(10, 10);
		device.frames(40);
		assertTrue(device.text().contains(FOOTER));
	}

	@Test
	public void statisticsShowTheResultsOfEachLevel() throws Exception {
		winAndLose();
		String table = statistics();
		// Columns are levels 0 to 4; level 1 has one win and one loss.
		assertTrue(table.contains("Wins   0  1  0  0  0"));
		assertTrue(table.contains("Losses   0  1  0  0  0"));
		// Levels with no result show "-"; 0:00 means the win took fewer than 60 updates.
		assertTrue(table.contains("-  50  -  -  -"));
		assertTrue(table.contains("-  0:00  -  -  -"));
		assertTrue(table.contains("-  6  -  -  -"));
		// 240,750 leaves the statistics, and the back key does too.
		device.tap(240, 750);
		device.frames(40);
		assertTrue(device.text().contains(FOOTER));
		statistics();
		device.back();
		device.frames(40);
		assertTrue(device.text().contains(FOOTER));
	}

	@Test
	public void resultsLastIntoTheNextStartCountedOnce() throws Exception {
		winAndLose();
		String table = statistics();
		// A new Device starts fresh on the same files directory, so the table must load from disk
		// unchanged.
		device = new Device();
		game = device.activity.game;
		device.frames(20);
		assertEquals(table, statistics());
		device.tap(240, 750);
		device.frames(40);
		placeOne(playEasy());
		device.tap(400, 750);
		// Two starts in all; the earlier loss plus this one make 2, not doubled by the reload.
		assertTrue(file("game.xml").contains("<startups>2</startups>"));
		assertEquals(2, game.getLosses(1));
	}

	@Test
	public void titleButtonsShareRateAndExit() {
		// 68,732 and 411,732 are share and rate; their Intents are started by the main-thread
		// handler.
		device.tap(68, 732);
		Intent share = shadowOf(device.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, share.getAction());
		Intent inner = share.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, inner.getAction());
		assertEquals("text/plain", inner.getType());
		device.tap(411, 732);
		Intent rate = shadowOf(device.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		// Rate opens the store page of this app's package.
		assertEquals("market://details?id=com.lorlezo.mathsquare", rate.getDataString());
		assertFalse(device.activity.isFinishing());
		device.tap(240, 710);
		assertTrue(device.activity.isFinishing());
	}

	@Test
	public void backKeyOnTheTitleExits() {
		device.back();
		assertTrue(device.activity.isFinishing());
	}

	/**
	 * Under ms-rMY the localizer gives the Malay text for the grid and the statistics.
	 */
	@Test
	@Config(qualifiers = "ms-rMY")
	public void malayLocaleShowsTheMalayText() throws Exception {
		playEasy();
		assertTrue(device.text().contains("Masa: 0:00  Langkah: 0"));
		device.tap(400, 750);
		device.frames(40);
		assertTrue(statistics().contains("Menang   0  0  0  0  0"));
	}

	/**
	 * Under en-rUS the keys are shown as they stand.
	 */
	@Test
	@Config(qualifiers = "en-rUS")
	public void englishLocaleShowsTheKeysAsTheyAre() throws Exception {
		playEasy();
		assertTrue(device.text().contains("Time: 0:00  Moves: 0"));
		device.tap(400, 750);
		device.frames(40);
		assertTrue(statistics().contains("Wins   0  0  0  0  0"));
	}
}
