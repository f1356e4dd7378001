/*
 * Shared base for the game's screens. The constructor takes the font renderer, input queue,
 * texture cache and, if asked, the dialog box from Game, so Game must have built them first, as
 * its onSurfaceChanged does. Subclasses get one scratch Rect, a state field and helpers for
 * images, buttons and time text.
 */
package com.lorlezo.mathsquare.screens;

import javax.microedition.khronos.opengles.GL10;

import com.lorlezo.mathsquare.dialog.Button;
import com.lorlezo.mathsquare.dialog.DialogBox;
import com.lorlezo.mathsquare.font.AssetLoader;
import com.lorlezo.mathsquare.font.FontRenderer;
import com.lorlezo.mathsquare.font.GlyphQuad;
import com.lorlezo.mathsquare.font.Rect;
import com.lorlezo.mathsquare.font.Renderer;
import com.lorlezo.mathsquare.game.Game;
import com.lorlezo.mathsquare.moves.MoveQueue;

/**
 * The base of the four screens. The game loop calls update then draw once a frame; reset runs
 * each time the screen is shown.
 */
public abstract class Screen {
	protected final Game game;
	protected final Renderer renderer;
	protected final FontRenderer fontRenderer;
	protected final MoveQueue input;
	protected final DialogBox dialogBox;
	/**
	 * One shared scratch rect; QueuedGlyph copies it, so a caller can reuse it right after
	 * enqueueing.
	 */
	protected final Rect rect;
	private final AssetLoader assets;
	protected final float scaleX, scaleY;
	protected int state;

	/**
	 * scaleX and scaleY take the 480x800 screen to the surface's pixels. withDialog hands the
	 * screen the game's dialog box.
	 */
	protected Screen(Game game, Renderer renderer, float scaleX, float scaleY, boolean withDialog) {
		this.game = game;
		this.renderer = renderer;
		this.scaleX = scaleX;
		this.scaleY = scaleY;
		fontRenderer = game.getFontRenderer();
		input = game.getInput();
		dialogBox = withDialog ? game.getDialogBox() : null;
		rect = new Rect();
		assets = game.getTextureCache();
	}

	protected GlyphQuad loadTexture(String path, boolean clamp) {
		return assets.loadImage(path, clamp);
	}

	protected void drawButton(Button button) {
		renderer.drawImage(button.image, button.x, button.y);
	}

	/**
	 * A count of updates, 60 a second, as m:ss. Long.MAX_VALUE, no result yet, is "-".
	 */
	protected String formatTime(long updates) {
		if (updates == Long.MAX_VALUE) {
			return "-";
		}
		long seconds = updates / 60;
		// Example: 4530 updates is 75 seconds, or 1 minute 15, giving 1:15; 300 updates is 5
		// seconds, padded to 0:05.
		return seconds / 60 + (seconds % 60 < 10 ? ":0" : ":") + seconds % 60;
	}

	public abstract void update();

	public abstract void draw(GL10 gl);

	public abstract void reset();
}
