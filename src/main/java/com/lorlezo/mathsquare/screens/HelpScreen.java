/*
 * Shows three help pages, each pairing images with localized text that is wrapped once in the
 * constructor. update() runs the shared fade until the screen reaches state 1, then turns one page
 * for each input. After the third page it starts a fade-out, and updateFade returns to screen 0.
 * draw() picks the images, text and text boxes from helpPage alone.
 */
package com.lorlezo.mathsquare.screens;

import javax.microedition.khronos.opengles.GL10;

import com.lorlezo.mathsquare.Strings;
import com.lorlezo.mathsquare.font.Fade;
import com.lorlezo.mathsquare.font.GlyphQuad;
import com.lorlezo.mathsquare.font.Renderer;
import com.lorlezo.mathsquare.game.Game;
import com.lorlezo.mathsquare.moves.Move;

/**
 * Help pages of images and text. State 0 fades in, 1 shows pages, and 2 fades out to screen 0.
 */
public class HelpScreen extends Screen {
    private final GlyphQuad backgroundTexture;

    /**
     * Page 1 uses images 0 and 1, page 2 images 2 to 4, and the last page images 5 and 6.
     */
    private final GlyphQuad[] helpImages;

    /**
     * Each entry is the wrapped result of one paragraph; draw() enqueues element 0 of two entries
     * per page.
     */
    private final String[][] helpTexts;

    /**
     * 1 to 3 while pages are shown; reset() sets 1, and reaching 4 starts the fade-out.
     */
    private int helpPage;

    public HelpScreen(Game game, Renderer renderer, float scaleX, float scaleY) {
        super(game, renderer, scaleX, scaleY, true);

        backgroundTexture = loadTexture("gfx/help_screen/background.png", true);

        helpImages = new GlyphQuad[7];
        for (int i = 0; i < helpImages.length; i++) {
            helpImages[i] = loadTexture("gfx/help_screen/help_image_" + i + ".png", true);
        }

        helpTexts = new String[6][];
        helpTexts[0] = layoutText("Fill in the empty squares with the numbers 1 to 9 so that the summed totals match the numbers at the end of each row and column.");
        helpTexts[1] = layoutText("Every number must be used once at most. Multiplication and division take precedence.");
        helpTexts[2] = layoutText("To set a number, first tap on the cell you wish to add the number to.");
        helpTexts[3] = layoutText("Next, tap on the number you wish to set from the number bank. Numbers in grey cannot be selected. The blank value will allow you to clear the selected cell's number.");
        helpTexts[4] = layoutText("To abandon the current puzzle, tap on Next. To clear all the numbers off the grid, tap Clear. To return to the title screen, tap Exit.");
        helpTexts[5] = layoutText("The various difficulties determine how many cells are pre-filled, with Very Easy filling 4 cells, and Very Hard filling none. The Random option will change the difficulty with each puzzle.");
    }

    /**
     * When the fade finishes, state 2 leaves for screen 0 and state 0 begins page display.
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
     * Localizes, then wraps at size 20 in a 440-wide box; it sets the shared rect, which draw()
     * overwrites before each use.
     */
    private String[] layoutText(String text) {
        rect.x = 20;
        rect.y = 25;
        rect.width = 440;
        rect.height = 750;

        return fontRenderer.wrapText(Strings.localize(text), 20, rect);
    }

    @Override
    public void update() {
        if (state != 1) {
            updateFade();
            return;
        }

        Move move = input.takeLatest();

        // Any move whose start is not at (-500, -500), or the back key, turns the page.
        if (game.isBackPressed() || move.startX != -500 || move.startY != -500) {
            helpPage++;
            if (helpPage >= 4) {
                game.startFadeOut();
                state = 2;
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

        // The last branch covers page 3 and also page 4 during the fade-out, so the last page
        // stays on screen while it fades.
        if (helpPage == 1) {
            renderer.drawImage(backgroundTexture, 0, 0);

            renderer.drawImage(helpImages[0], 146, 46);
            renderer.drawImage(helpImages[1], 146, 438);

            rect.x = 20;
            rect.y = 229;
            rect.width = 440;
            rect.height = 209;
            fontRenderer.enqueue(0, helpTexts[0][0], 20, rect, 0, 1, 0, null);

            rect.x = 20;
            rect.y = 621;
            rect.width = 440;
            rect.height = 179;
            fontRenderer.enqueue(0, helpTexts[1][0], 20, rect, 0, 1, 0, null);
        } else if (helpPage == 2) {
            renderer.drawImage(backgroundTexture, 0, 0);

            renderer.drawImage(helpImages[2], 146, 46);
            renderer.drawImage(helpImages[3], 159, 367);
            renderer.drawImage(helpImages[4], 147, 571);

            rect.x = 20;
            rect.y = 229;
            rect.width = 440;
            rect.height = 138;
            fontRenderer.enqueue(0, helpTexts[2][0], 20, rect, 0, 1, 0, null);

            rect.x = 20;
            rect.y = 432;
            rect.width = 440;
            rect.height = 139;
            fontRenderer.enqueue(0, helpTexts[3][0], 20, rect, 0, 1, 0, null);
        } else {
            renderer.drawImage(backgroundTexture, 0, 0);

            renderer.drawImage(helpImages[5], 130, 46);
            renderer.drawImage(helpImages[6], 128, 214);

            rect.x = 20;
            rect.y = 78;
            rect.width = 440;
            rect.height = 136;
            fontRenderer.enqueue(0, helpTexts[4][0], 20, rect, 0, 1, 0, null);

            rect.x = 20;
            rect.y = 402;
            rect.width = 440;
            rect.height = 136;
            fontRenderer.enqueue(0, helpTexts[5][0], 20, rect, 0, 1, 0, null);
        }
    }

    @Override
    public void reset() {
        // Each visit fades in and starts again at page 1.
        game.startFadeIn();

        state = 0;

        helpPage = 1;
    }
}
