/*
 * Runs a modal dialog in one of three modes chosen by state: an OK notice, a busy spinner or a
 * yes/no question. The caller passes each touch or back press to handleTouch, which clears open
 * when the dialog is dismissed and, for a question, sets result. The caller then calls draw, which
 * paints the background, the controls for the mode and the first text line.
 */
package com.lorlezo.mathsquare.dialog;

import com.lorlezo.mathsquare.collision.PlacementChecker;
import com.lorlezo.mathsquare.font.AssetLoader;
import com.lorlezo.mathsquare.font.FontRenderer;
import com.lorlezo.mathsquare.font.GlyphQuad;
import com.lorlezo.mathsquare.font.Rect;
import com.lorlezo.mathsquare.font.Renderer;

public class DialogBox {
	/**
	 * state selects the mode: 0 is the OK notice, 1 the spinner and 2 the yes/no question.
	 */
	private int x, y, state;	
	public int result;
	public boolean open;	
	
	private int choice;
	
	private String[] texts = { "" };
	
	private int glyphSize;
	
	private int throbberTimer, throbberFrame;
	
	private final FontRenderer font;
	
	private final GlyphQuad background, throbberFrames[];
	private final Button okButton, yesButton, noButton;
	private final Rect layout;
	
	public DialogBox(AssetLoader asset, FontRenderer font) {
		this.font = font;
		
		background = asset.loadImage("gfx/dialog_box/dialog_box.png", true);
		
		throbberFrames = new GlyphQuad[8];
		for (int i = 0; i < throbberFrames.length; i++) {
			throbberFrames[i] = asset.loadImage("gfx/title_screen/large_progress_throbber0" + i + ".png", true);
		}

		okButton = new Button("gfx/dialog_box/yes_button.png", asset);
		
		yesButton = new Button("gfx/dialog_box/yes_button.png", asset);
		noButton = new Button("gfx/dialog_box/no_button.png", asset);
		layout = new Rect();
	}
	
	public void handleTouch(int tx, int ty, boolean backPressed) {
		switch(state) {
			case 0:
				if (backPressed || PlacementChecker.isTouched(okButton, tx, ty)) {
					open = false;
				}
				break;
			case 1:
				// In spinner mode each call is one animation tick. The timer starts at 0, so the
				// first call advances the frame, and after that every fifth call does, wrapping
				// from frame 7 back to 0.
				throbberTimer--;
				if (throbberTimer < 0) {
					throbberFrame++;
					if (throbberFrame >= throbberFrames.length) {
						throbberFrame = 0;
					}
					throbberTimer = 4;
				}
				
				break;
			case 2:
				if (PlacementChecker.isTouched(yesButton, tx, ty)) {
					result = 1;
					open = false;
				} else if (backPressed || PlacementChecker.isTouched(noButton, tx, ty)) {
					result = 0;
					open = false;
				}
				break;
		}
	}
	
	public void draw(Renderer renderer) {
		renderer.drawImage(background, x, y);

		switch(state) {
			case 0:
				renderer.drawImage(okButton.image, okButton.x, okButton.y);
				break;
			case 1:
				renderer.drawImage(throbberFrames[throbberFrame], x + 165, y + 145);
				break;
			case 2:
				renderer.drawImage(yesButton.image, yesButton.x, yesButton.y);
				renderer.drawImage(noButton.image, noButton.x, noButton.y);
				break;
		}
		
		// Only texts[0] is queued; it is empty until texts are given.
		font.enqueue(0, texts[0], glyphSize, layout, 1, 1, 0, null);
	}

	public int getChoice() {
		return choice;
	}
}
