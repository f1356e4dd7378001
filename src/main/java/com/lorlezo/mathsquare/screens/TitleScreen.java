/*
 * Runs the title screen as a state machine over the inherited state field: 0 fading in, 1 main
 * menu, 2 difficulty menu, 3 to 5 fading out to screens 1 to 3, and 6 after exit is chosen. update
 * returns early while the Game is transitioning, fading or paused. An open dialog box gets the
 * touch first; otherwise the latest touch is matched against the buttons of the current menu. draw
 * uses the same state to pick which button set to show. reset reloads statistics and restarts the
 * fade-in.
 */
package com.lorlezo.mathsquare.screens;

import com.lorlezo.mathsquare.AppGlobals;
import com.lorlezo.mathsquare.collision.PlacementChecker;
import com.lorlezo.mathsquare.dialog.Button;
import com.lorlezo.mathsquare.font.Fade;
import com.lorlezo.mathsquare.font.GlyphQuad;
import com.lorlezo.mathsquare.font.Renderer;
import com.lorlezo.mathsquare.game.Game;
import com.lorlezo.mathsquare.moves.Move;
import javax.microedition.khronos.opengles.GL10;

public class TitleScreen extends Screen {	
	private final GlyphQuad background;
	private final GlyphQuad logo;
	private final Button playButton;
	private final Button helpButton;
	private final Button statisticsButton;
	private final Button exitButton;
	/**
	 * Difficulty buttons are laid out in two columns at x 16 and 257 and are drawn only in states
	 * 2 and 3.
	 */
	private final Button veryEasyButton;
	private final Button easyButton;
	private final Button mediumButton;
	private final Button hardButton;
	private final Button veryHardButton;
	private final Button randomButton;
	/**
	 * Shares the exit button's position, but only one of the two is drawn in any state.
	 */
	private final Button backButton;
	private final Button shareButton;
	private final Button rateButton;
	
	public TitleScreen(Game game, Renderer renderer, float scaleX, float scaleY) {
		super(game, renderer, scaleX, scaleY, true);
		background = loadTexture("gfx/title_screen/background.png", true);
		logo = loadTexture("gfx/title_screen/logo.png", true);
		playButton = new Button("gfx/title_screen/play_button.png", game.getTextureCache());
		playButton.x = 137;
		playButton.y = 305;
		helpButton = new Button("gfx/title_screen/help_button.png", game.getTextureCache());
		helpButton.x = 137;
		helpButton.y = 425;
		statisticsButton = new Button("gfx/title_screen/statistics_button.png", game.getTextureCache());
		statisticsButton.x = 137;
		statisticsButton.y = 545;
		exitButton = new Button("gfx/title_screen/exit_button.png", game.getTextureCache());
		exitButton.x = 137;
		exitButton.y = 665;
		veryEasyButton = new Button("gfx/title_screen/very_easy_button.png", game.getTextureCache());
		veryEasyButton.x = 16;
		veryEasyButton.y = 305;
		easyButton = new Button("gfx/title_screen/easy_button.png", game.getTextureCache());
		easyButton.x = 257;
		easyButton.y = 305;
		mediumButton = new Button("gfx/title_screen/medium_button.png", game.getTextureCache());
		mediumButton.x = 16;
		mediumButton.y = 425;
		hardButton = new Button("gfx/title_screen/hard_button.png", game.getTextureCache());
		hardButton.x = 257;
		hardButton.y = 425;
		veryHardButton = new Button("gfx/title_screen/very_hard_button.png", game.getTextureCache());
		veryHardButton.x = 16;
		veryHardButton.y = 545;
		randomButton = new Button("gfx/title_screen/random_button.png", game.getTextureCache());
		randomButton.x = 257;
		randomButton.y = 545;
		backButton = new Button("gfx/title_screen/back_button.png", game.getTextureCache());
		backButton.x = 137;
		backButton.y = 665;
		shareButton = new Button("gfx/title_screen/share_button.png", game.getTextureCache());
		shareButton.x = 36;
		shareButton.y = 700;
		rateButton = new Button("gfx/title_screen/rate_button.png", game.getTextureCache());
		rateButton.x = 379;
		rateButton.y = 700;
	}

	/**
	 * Advances the fade; once it has finished, state 6 sends message -1 again, states 3, 4 and 5
	 * switch to screens 1, 2 and 3, and state 0 enables input.
	 */
	private void updateFade() {
		Fade fade = game.getFade();
		fade.advance();
		
		if (fade.isFinished()) {
			if (state == 6) {
				AppGlobals.mainHandler.sendEmptyMessage(-1);
			} else if (state == 3) {
				game.showScreen(1);
			} else if (state == 4) {
				game.showScreen(2);
			} else if (state == 5) {
				game.showScreen(3);
			} else if (state == 0) {
				state = 1;
			}
		}
	}
	
	/**
	 * Called only from the difficulty menu. State 3 makes update run updateFade, which calls
	 * showScreen(1) once the fade-out finishes.
	 */
	private void startGame(int difficulty) {
		game.setDifficulty(difficulty);
		state = 3;
		game.startFadeOut();
	}

	@Override
	public void update() {
		if (game.isTransitioning()) {
			return;
		}
		
		// State 6 is not in this list, so it reaches the code below. Neither menu branch handles
		// state 6, so button touches are then ignored.
		if (state == 0 || state == 3 || state == 4 || state == 5) {
			updateFade();
			
			return;
		}
		
		// The flag is cleared before message 6 is sent, so the message goes out once per ready
		// signal, and the rate request is recorded on the Game. This block runs even while paused.
		if (game.isInterstitialReady()) {
			game.setInterstitialReady(false);
			
			game.setRateRequested(true);
			
			AppGlobals.mainHandler.sendEmptyMessage(6);
		}
		
		if (game.isPaused()) {
			return;
		}
		
		Move move = input.takeLatest();

		// An open dialog box takes all touches
		if (dialogBox.open) {
			// The back key goes to the dialog, so in this frame it never reaches the menu checks
			// below.
			dialogBox.handleTouch(move.startX, move.startY, game.isBackPressed());

			return;
		}
		
		// Choice 1 with result 1 sends the same message as the rate button. result is reset to 0
		// so the message fires only once.
		if (dialogBox.getChoice() == 1) {
			if (dialogBox.result == 1) {
				dialogBox.result = 0;
				
				AppGlobals.mainHandler.sendEmptyMessage(4);
			}
		}

		if (state == 1) {
			// Buttons are tested in order and only the first hit acts. Exit sends message -1 at
			// once, while help and statistics set their target state before starting the fade-out.
			if (game.isBackPressed() || PlacementChecker.isTouched(exitButton, move.startX, move.startY)) {
				state = 6;
				AppGlobals.mainHandler.sendEmptyMessage(-1);
			} else if (PlacementChecker.isTouched(playButton, move.startX, move.startY)) {
				// Switches to the difficulty menu at once, with no fade.
				state = 2;
			} else if (PlacementChecker.isTouched(helpButton, move.startX, move.startY)) {
				state = 4;
				game.startFadeOut();
			} else if (PlacementChecker.isTouched(statisticsButton, move.startX, move.startY)) {
				state = 5;
				game.startFadeOut();
			} else if (PlacementChecker.isTouched(shareButton, move.startX, move.startY)) {
				AppGlobals.mainHandler.sendEmptyMessage(3);
			} else if (PlacementChecker.isTouched(rateButton, move.startX, move.startY)) {
				AppGlobals.mainHandler.sendEmptyMessage(4);
			}
		} else if (state == 2) {
			if (PlacementChecker.isTouched(veryEasyButton, move.startX, move.startY)) {
				startGame(0);
			} else if (PlacementChecker.isTouched(easyButton, move.startX, move.startY)) {
				startGame(1);
			} else if (PlacementChecker.isTouched(mediumButton, move.startX, move.startY)) {
				startGame(2);
			} else if (PlacementChecker.isTouched(hardButton, move.startX, move.startY)) {
				startGame(3);
			} else if (PlacementChecker.isTouched(veryHardButton, move.startX, move.startY)) {
				startGame(4);
			} else if (PlacementChecker.isTouched(randomButton, move.startX, move.startY)) {
				// Passes 5, one past the indices 0 to 4 used by the other difficulty buttons.
				startGame(5);
			} else if (PlacementChecker.isTouched(backButton, move.startX, move.startY)) {
				state = 1;
			}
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
		
		renderer.drawImage(logo, 25, 118);
		
		// State 3 keeps the difficulty menu on screen while it fades out after a choice. States 4
		// and 5 fade out with the main menu shown.
		if (state == 2 || state == 3) {
			drawButton(veryEasyButton);
			drawButton(easyButton);
			drawButton(mediumButton);
			drawButton(hardButton);
			drawButton(veryHardButton);
			drawButton(randomButton);
			drawButton(backButton);
		} else {
			drawButton(playButton);
			drawButton(helpButton);
			drawButton(statisticsButton);
			drawButton(exitButton);
			drawButton(shareButton);
			drawButton(rateButton);

			// A full-width 480 by 60 strip at the bottom holds the footer text, which is drawn
			// only with the main menu.
			rect.x = 0;
			rect.y = 740;
			rect.width = 480;
			rect.height = 60;

			fontRenderer.enqueue(0, "(C) Example Studio 2021", 20, rect, 1, 2, 0, null);
		}
	}

	@Override
	public void reset() {
		game.loadStatistics();
		// Restarts the fade-in, so input waits until updateFade moves the state to 1.
		state = 0;
	}
}
