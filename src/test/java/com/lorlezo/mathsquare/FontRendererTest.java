/*
 * Tests FontRenderer.wrapText against the real atlas from the app's assets, and tests Fade's frame
 * counting. Loading uses a stub texture loader that returns id 1 and no Renderer.
 */
package com.lorlezo.mathsquare;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lorlezo.mathsquare.assets.GameStorage;
import com.lorlezo.mathsquare.font.Fade;
import com.lorlezo.mathsquare.font.FontRenderer;
import com.lorlezo.mathsquare.font.Rect;
import com.lorlezo.mathsquare.util.Logger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Wrapping with the shipped atlas at size 20: 'a' advances 12, the space 6, a line is 24 high.
 */
@RunWith(RobolectricTestRunner.class)
public class FontRendererTest {
	private FontRenderer font;

	@Before
	public void load() throws Exception {
		GameStorage storage = new GameStorage(new Logger());
		storage.setAssets(RuntimeEnvironment.getApplication().getAssets());
		font = new FontRenderer(null);
		// The stub never touches GL, so the atlas metrics load without a surface.
		font.load((in, clamp) -> 1, storage);
	}

	private String[] wrap(String text, int width, int height) {
		Rect rect = new Rect();
		rect.width = width;
		rect.height = height;
		return font.wrapText(text, 20, rect);
	}

	@Test
	public void wordsWrapByWidthAndPagesBreakByHeight() {
		// Each "aaaa " is 4*12 + 6 = 54 wide, so two would need 108 > 100 and each word takes its
		// own line, keeping its trailing space.
		assertArrayEquals(new String[] { "aaaa \naaaa \naaaa " }, wrap("aaaa aaaa aaaa", 100, 1000));
		// Three lines need 72 of height but only two (48) fit in 50, so the third word starts a
		// second page.
		assertArrayEquals(new String[] { "aaaa \naaaa ", "aaaa " }, wrap("aaaa aaaa aaaa", 100, 50));
		// A word wider than the box, 10*12 = 120, is kept whole on a line of its own rather than
		// split.
		assertArrayEquals(new String[] { "aaaaaaaaaa \naa " }, wrap("aaaaaaaaaa aa", 100, 1000));
		assertArrayEquals(new String[] { "" }, font.wrapText(null, 20, new Rect()));
	}

	@Test
	public void barBreaksThePageAndNewlinesTakeLines() {
		// '|' closes the page and is not kept; "aa" gets no trailing space, while the last word
		// does.
		assertArrayEquals(new String[] { "aa", "bb " }, wrap("aa| bb", 100, 1000));
		// A newline starts a new line and the space after it is dropped.
		assertArrayEquals(new String[] { "aa\nbb " }, wrap("aa\n bb", 100, 1000));
		assertArrayEquals(new String[] { "aa\naaaaaaaa \naaaa " }, wrap("aa\naaaaaaaa aaaa", 100, 1000));
		assertArrayEquals(new String[] { "aa\n\n\n", "bb " }, wrap("aa\n\n\n bb", 100, 50));
	}

	@Test
	public void imageWordsNeverWrap() {
		// A word beginning [image] is never moved to a new line, so it stays beside the second
		// "aaaa ".
		assertArrayEquals(new String[] { "aaaa \naaaa [image]aaaa " }, wrap("aaaa aaaa [image]aaaa", 100, 1000));
	}

	@Test
	public void fadeRunsItsFramesAndStopsAtTheEnd() {
		Fade fade = new Fade();
		// With 15 as the length, a fade-in is unfinished after 14 advances and finished by 16,
		// ending at progress 0; a fade-out ends at 1.
		fade.start(0, 0, 0, 15, true);
		for (int i = 0; i < 14; i++) {
			fade.advance();
		}
		assertFalse(fade.isFinished());
		fade.advance();
		fade.advance();
		assertTrue(fade.isFinished());
		assertEquals(0.0f, fade.progress, 0.0f);
		fade.start(0, 0, 0, 15, false);
		for (int i = 0; i < 16; i++) {
			fade.advance();
		}
		assertTrue(fade.isFinished());
		assertEquals(1.0f, fade.progress, 0.0f);
	}
}
