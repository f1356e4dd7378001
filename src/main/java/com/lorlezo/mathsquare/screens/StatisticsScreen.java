/*
 * Shows a statistics table: one header row of difficulties, then seven stat rows, each with a
 * label cell and one cell per difficulty read from the Game's counters. reset reloads the
 * statistics, formats the time strings and restarts the fade-in. update runs the fade until state
 * becomes 1, then waits for the back key or the back button, fades out and shows screen 0. draw
 * rebuilds every other cell each frame, moving the inherited rect 80 units right per cell and 76
 * units down per row.
 */
package com.lorlezo.mathsquare.screens;

import com.lorlezo.mathsquare.Strings;
import com.lorlezo.mathsquare.collision.PlacementChecker;
import com.lorlezo.mathsquare.dialog.Button;
import com.lorlezo.mathsquare.font.Fade;
import com.lorlezo.mathsquare.font.GlyphQuad;
import com.lorlezo.mathsquare.font.Renderer;
import com.lorlezo.mathsquare.game.Game;
import com.lorlezo.mathsquare.moves.Move;
import javax.microedition.khronos.opengles.GL10;

public class StatisticsScreen extends Screen {
	private final GlyphQuad background;
	private final GlyphQuad logo;
	final Button backButton;
	/**
	 * Each entry is an array of wrapped lines. draw uses only element 0, so a label that wraps in
	 * an 80 by 76 box shows just its first line.
	 */
	private final String[][] difficultyLabels;
	private final String[][] statLabels;
	/**
	 * These stay null until reset fills them, so reset must run before the first draw.
	 */
	private final String[] bestTimes;
	private final String[] averageTimes;
	
	public StatisticsScreen(Game game, Renderer renderer, float scaleX, float scaleY) {
		super(game, renderer, scaleX, scaleY, true);
		background = loadTexture("gfx/statistics_screen/background.png", true);
		logo = loadTexture("gfx/statistics_screen/logo.png", true);
		backButton = new Button("gfx/title_screen/back_button.png", game.getTextureCache());
		backButton.x = 137;
		backButton.y = 706;
		difficultyLabels = new String[5][];
		difficultyLabels[0] = layoutText("Very easy", 80, 76);
		difficultyLabels[1] = layoutText("Easy", 80, 76);
		difficultyLabels[2] = layoutText("Medium", 80, 76);
		difficultyLabels[3] = layoutText("Hard", 80, 76);
		difficultyLabels[4] = layoutText("Very Hard", 80, 76);
		bestTimes = new String[5];
		averageTimes = new String[5];
		statLabels = new String[7][];
		statLabels[0] = layoutText("Wins", 80, 76);
		statLabels[1] = layoutText("Losses", 80, 76);
		statLabels[2] = layoutText("Ratio %", 80, 76);
		statLabels[3] = layoutText("Best Time", 80, 76);
		statLabels[4] = layoutText("Fewest Moves", 80, 76);
		statLabels[5] = layoutText("Avg. Moves", 80, 76);
		statLabels[6] = layoutText("Avg. Time", 80, 76);
	}

	/**
	 * State 0 is the fade-in, after which input is enabled (state 1). State 2 is the fade-out
	 * started by update, and it ends in a switch to screen 0.
	 */
	private void updateFade() {
		Fade fade = game.getFade();
		fade.advance();
		
		if (fade.isFinished()) {
			if (state == 2) {
				game.showScreen(0);
			} else if (state == 0) {
				state = 1;
			}
		}
	}
	
	/**
	 * Reuses the shared rect as the layout box, which overwrites any rect values set earlier. draw
	 * sets rect again before each row.
	 */
	private String[] layoutText(String text, int width, int height) {
		rect.x = 0;
		rect.y = 0;
		rect.width = width;
		rect.height = height;
		
		return fontRenderer.wrapText(Strings.localize(text), 20, rect);
	}
	
	@Override
	public void update() {
		// Touches are not read until the fade-in ends, and are ignored again once the fade-out has
		// begun.
		if (state != 1) {
			updateFade();
			return;
		}
		
		Move move = input.takeLatest();
		
		if (game.isBackPressed() || PlacementChecker.isTouched(backButton, move.startX, move.startY)) {
			game.startFadeOut();
			// updateFade switches screens once the fade finishes.
			state = 2;
		}
	}

	@Override
	public void draw(GL10 gl) {
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
		gl.glLoadIdentity();
		gl.glScalef(scaleX, scaleY, 0);

		renderer.begin();
		renderer.setOrigin(0, 0);
		renderer.drawImage(background, 0, 0);
		
		renderer.drawImage(logo, 86, 13);
		
		// Headers start one cell to the right, which leaves column 0 (x 0 to 80) for the row
		// labels.
		rect.x = 80;
		rect.y = 80;
		rect.width = 80;
		rect.height = 76;
		
		// Column headers: one cell per difficulty
		for (int x=0; x<5; x++) {
			fontRenderer.enqueue(0, difficultyLabels[x][0], 20, rect, 1, 0, 0, null);
			rect.x += rect.width;
		}
		
		rect.x = 0;
		rect.y += rect.height;
		
		fontRenderer.enqueue(0, statLabels[0][0], 20, rect, 0, 1, 0, null);
		rect.x += rect.width;
		for (int x=0; x<5; x++) {
			fontRenderer.enqueue(0, String.valueOf(game.getWins(x)), 20, rect, 1, 1, 0, null);
			rect.x += rect.width;
		}
		
		rect.x = 0;
		rect.y += rect.height;
		fontRenderer.enqueue(0, statLabels[1][0], 20, rect, 0, 1, 0, null);
		rect.x += rect.width;
		for (int x=0; x<5; x++) {
			fontRenderer.enqueue(0, String.valueOf(game.getLosses(x)), 20, rect, 1, 1, 0, null);
			rect.x += rect.width;
		}
		
		rect.x = 0;
		rect.y += rect.height;
		fontRenderer.enqueue(0, statLabels[2][0], 20, rect, 0, 1, 0, null);
		rect.x += rect.width;
		for (int x=0; x<5; x++) {
			// Integer percentage of wins: 2 wins and 1 loss give 200 / 3 = 66. With no games
			// played, count stays 0, so there is no division and the cell shows a dash.
			int count = game.getWins(x) + game.getLosses(x);
			if (count != 0) {
				count = game.getWins(x) * 100 / count;
			}
			fontRenderer.enqueue(0, count != 0 ? String.valueOf(count) : "-", 20, rect, 1, 1, 0, null);
			rect.x += rect.width;
		}
		
		rect.x = 0;
		rect.y += rect.height;
		fontRenderer.enqueue(0, statLabels[3][0], 20, rect, 0, 1, 0, null);
		rect.x += rect.width;
		for (int x=0; x<5; x++) {
			fontRenderer.enqueue(0, bestTimes[x], 20, rect, 1, 1, 0, null);
			rect.x += rect.width;
		}
		
		rect.x = 0;
		rect.y += rect.height;
		fontRenderer.enqueue(0, statLabels[4][0], 20, rect, 0, 1, 0, null);
		rect.x += rect.width;
		for (int x=0; x<5; x++) {
			// Integer.MAX_VALUE marks a difficulty with no recorded fewest-move count, and it is
			// shown as a dash.
			fontRenderer.enqueue(0, game.getFewestMoves(x) == Integer.MAX_VALUE ? "-" : String.valueOf(game.getFewestMoves(x)), 20, rect, 1, 1, 0, null);
			rect.x += rect.width;
		}
		
		rect.x = 0;
		rect.y += rect.height;
		fontRenderer.enqueue(0, statLabels[5][0], 20, rect, 0, 1, 0, null);
		rect.x += rect.width;
		for (int x=0; x<5; x++) {
			// An average of 0 is shown as a dash.
			fontRenderer.enqueue(0, game.getAverageMoves(x) == 0 ? "-" : String.valueOf(game.getAverageMoves(x)), 20, rect, 1, 1, 0, null);
			rect.x += rect.width;
		}

		rect.x = 0;
		rect.y += rect.height;
		fontRenderer.enqueue(0, statLabels[6][0], 20, rect, 0, 1, 0, null);
		rect.x += rect.width;
		for (int x=0; x<5; x++) {
			fontRenderer.enqueue(0, averageTimes[x], 20, rect, 1, 1, 0, null);
			rect.x += rect.width;
		}
		
		drawButton(backButton);
	}

	@Override
	public void reset() {
		// Times are formatted here once per visit, not every frame, so they match the statistics
		// that were just loaded.
		game.loadStatistics();
		state = 0;
		for (int x=0; x<5; x++) {
			bestTimes[x] = formatTime(game.getBestTime(x));
			averageTimes[x] = formatTime(game.getAverageTime(x));
		}
	}

}
