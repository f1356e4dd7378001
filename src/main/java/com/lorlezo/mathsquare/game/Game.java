/*
 * Runs the game as the GLSurfaceView renderer and is the hub the screens call into.
 * onSurfaceCreated makes the GL objects. The first onSurfaceChanged builds the screens, once, and
 * shows the title. Each onDrawFrame then updates and draws the current screen, flushes the queued
 * text and draws the fade overlay. Touches and the back key arrive on the UI thread and are handed
 * over through a MoveQueue and an AtomicBoolean. Results, settings and the fade all live in
 * GameStats, and recordResult saves after each result.
 */
package com.lorlezo.mathsquare.game;

import android.opengl.GLSurfaceView;

import com.lorlezo.mathsquare.assets.GameStorage;
import com.lorlezo.mathsquare.dialog.DialogBox;
import com.lorlezo.mathsquare.font.AssetLoader;
import com.lorlezo.mathsquare.font.Fade;
import com.lorlezo.mathsquare.font.FontRenderer;
import com.lorlezo.mathsquare.font.Glyph;
import com.lorlezo.mathsquare.font.GlyphQuad;
import com.lorlezo.mathsquare.font.Renderer;
import com.lorlezo.mathsquare.moves.Move;
import com.lorlezo.mathsquare.moves.MoveQueue;
import com.lorlezo.mathsquare.progress.GameStats;
import com.lorlezo.mathsquare.screens.GridScreen;
import com.lorlezo.mathsquare.screens.HelpScreen;
import com.lorlezo.mathsquare.screens.Screen;
import com.lorlezo.mathsquare.screens.StatisticsScreen;
import com.lorlezo.mathsquare.screens.TitleScreen;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.w3c.dom.Element;

/**
 * The game loop and what the screens share. Screens: 0 title, 1 grid, 2 help, 3 statistics.
 */
public class Game implements GLSurfaceView.Renderer {
	private final GameStats stats;
	private final GameStorage storage;
	private final MoveQueue input;
	/**
	 * Set on the UI thread by pressBack, then read and cleared once per frame on the GL thread, so
	 * a press is neither lost nor seen twice.
	 */
	private final AtomicBoolean backKey;
	private Renderer renderer;
	private AssetLoader assets;
	private FontRenderer fontRenderer;
	private DialogBox dialogBox;
	private GlyphQuad fadeQuad;
	private Screen[] screens;
	private Screen current;
	private float scaleX, scaleY;
	/**
	 * volatile because Activity lifecycle calls write it on the UI thread while screens read it on
	 * the GL thread.
	 */
	private volatile boolean paused;
	/**
	 * The frame's copy of backKey, so every read during one update gets the same answer.
	 */
	private boolean backPressed;
	private boolean transitioning;
	private boolean statisticsLoaded;
	private boolean interstitialReady;
	private boolean rateRequested;

	public Game(GameStorage storage) {
		this.storage = storage;
		stats = new GameStats();
		input = new MoveQueue();
		backKey = new AtomicBoolean();
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		renderer = new Renderer(gl);
		assets = new AssetLoader(gl, storage);
		fontRenderer = new FontRenderer(renderer);
		try {
			fontRenderer.load(assets, storage);
		} catch (Exception ex) {
			// With no font nothing can be drawn, so the failure is rethrown unchecked from the GL
			// thread.
			throw new IllegalStateException(ex);
		}
		// A 480x800 glyph with all texture coordinates 0, drawn with texturing off as the
		// full-screen fade.
		Glyph screen = new Glyph();
		screen.width = 480;
		screen.height = 800;
		fadeQuad = new GlyphQuad(screen);
	}

	/**
	 * The projection is in pixels, top left at 0,0; each screen scales its 480x800 units to it.
	 */
	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		gl.glViewport(0, 0, width, height);
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		// Passing height as the bottom and 0 as the top flips the y axis, so y grows downward like
		// touch coordinates.
		gl.glOrthof(0, width, height, 0, -1, 1);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		scaleX = width / 480.0f;
		scaleY = height / 800.0f;
		renderer.resize(width, height);
		// Screens copy scaleX and scaleY when they are built, so a later size change updates only
		// this object's scale, not theirs.
		if (screens == null) {
			dialogBox = new DialogBox(assets, fontRenderer);
			screens = new Screen[] { new TitleScreen(this, renderer, scaleX, scaleY), new GridScreen(this, renderer, scaleX, scaleY),
					new HelpScreen(this, renderer, scaleX, scaleY), new StatisticsScreen(this, renderer, scaleX, scaleY) };
			showScreen(0);
		}
	}

	/**
	 * One update and one draw of the current screen, its text, then the fade in black over all.
	 */
	@Override
	public void onDrawFrame(GL10 gl) {
		backPressed = backKey.getAndSet(false);
		Screen screen = current;
		screen.update();
		// Comparing with the screen that was updated tells whether update called showScreen; the
		// new screen is then drawn in this same frame, right after its reset.
		transitioning = screen != current;
		current.draw(gl);
		fontRenderer.flush();
		// Texturing is off so the fade quad draws as plain colour, then it is turned back on for
		// the next frame's sprites.
		gl.glDisable(GL10.GL_TEXTURE_2D);
		renderer.setAlpha(0);
		// The fade's progress is the overlay's opacity: 0 shows the scene and 1 is solid black.
		renderer.setColor(0, 0, 0, getFade().progress);
		renderer.drawQuad(fadeQuad, 0, 0);
		gl.glEnable(GL10.GL_TEXTURE_2D);
	}

	/**
	 * A touch-down in pixels, queued in 480x800 units for the screens' next update.
	 */
	public void touch(float x, float y) {
		Move move = new Move();
		// Example: on a 960x1600 surface the scale is 2, so a tap at 480,700 is queued as 240,350.
		move.startX = (int) (x / scaleX);
		move.startY = (int) (y / scaleY);
		input.push(move);
	}

	/**
	 * The back key, seen by the next update alone.
	 */
	public void pressBack() {
		backKey.set(true);
	}

	public void showScreen(int screen) {
		// Screens exist only after the first onSurfaceChanged. Each change starts a fade-in and
		// resets the new screen.
		current = screens[screen];
		stats.startFadeIn();
		current.reset();
	}

	public Fade getFade() {
		return stats.getTransition();
	}

	public void startFadeOut() {
		stats.startFadeOut();
	}

	public void startFadeIn() {
		stats.startFadeIn();
	}

	/**
	 * The first call of a run loads the saved results, counting this start; later calls change
	 * nothing.
	 */
	@SuppressWarnings("unchecked")
	public void loadStatistics() {
		if (statisticsLoaded) {
			return;
		}
		statisticsLoaded = true;
		// The saved totals are read first. Then the per-level move and time files, one number a
		// line, are merged in as history.
		Element saved = storage.loadGame();
		if (saved != null) {
			stats.loadFromXml(saved);
		}
		String[] moveText = storage.readMoves();
		String[] timeText = storage.readTimes();
		// Five levels. Blank lines are skipped, including the single empty string that splitting
		// an empty file gives.
		List<Integer>[] moves = new List[5];
		List<Long>[] times = new List[5];
		for (int i = 0; i < 5; i++) {
			moves[i] = new ArrayList<Integer>();
			times[i] = new ArrayList<Long>();
			for (String line : moveText[i].split("\n")) {
				if (!line.isEmpty()) moves[i].add(Integer.parseInt(line));
			}
			for (String line : timeText[i].split("\n")) {
				if (!line.isEmpty()) times[i].add(Long.parseLong(line));
			}
		}
		stats.mergeHistory(moves, times);
	}

	public void recordResult(int level, boolean win, long time, int moves) {
		stats.recordResult(level, win, time, moves);
		// Saves after every result, not only at exit.
		storage.saveGame(stats);
	}

	public boolean isBackPressed() {
		return backPressed;
	}

	public boolean isPaused() {
		return paused;
	}

	public void setPaused(boolean paused) {
		this.paused = paused;
	}

	/**
	 * True in the first update after a screen change.
	 */
	public boolean isTransitioning() {
		return transitioning;
	}

	public int getDifficulty() {
		return stats.getSelected();
	}

	public void setDifficulty(int difficulty) {
		stats.setSelected(difficulty);
	}

	public void startLevel() {
		stats.startDeadline();
	}

	public long getDeadline() {
		return stats.getDeadline();
	}

	public boolean isMusicOn() {
		return stats.isMusicOn();
	}

	public void setMusicOn(boolean musicOn) {
		stats.setMusicOn(musicOn);
	}

	public int getWins(int level) {
		return stats.getWins(level);
	}

	public int getLosses(int level) {
		return stats.getLosses(level);
	}

	public long getBestTime(int level) {
		return stats.getBestTime(level);
	}

	public int getFewestMoves(int level) {
		return stats.getFewestMoves(level);
	}

	public int getAverageMoves(int level) {
		return stats.getAverageMoves(level);
	}

	public long getAverageTime(int level) {
		return stats.getAverageTime(level);
	}

	public boolean isInterstitialReady() {
		return interstitialReady;
	}

	public void setInterstitialReady(boolean interstitialReady) {
		this.interstitialReady = interstitialReady;
	}

	public void setRateRequested(boolean rateRequested) {
		this.rateRequested = rateRequested;
	}

	public AssetLoader getTextureCache() {
		return assets;
	}

	public FontRenderer getFontRenderer() {
		return fontRenderer;
	}

	public MoveQueue getInput() {
		return input;
	}

	public DialogBox getDialogBox() {
		return dialogBox;
	}
}
