/*
 * Robolectric tests for small game parts: XML reading, localized text, rectangle and button hit
 * tests, the move queue and the dialog box's states. The @Before method gives each test a
 * GameStorage that reads the Robolectric application's assets. The localizer test reaches that
 * storage through AssetTextReader and the dialog test through AssetLoader. The dialog test sets
 * and reads private DialogBox fields by name through the field helper, so renaming those fields
 * breaks it.
 */
package com.lorlezo.mathsquare;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lorlezo.mathsquare.assets.AssetTextReader;
import com.lorlezo.mathsquare.assets.GameStorage;
import com.lorlezo.mathsquare.collision.PlacementChecker;
import com.lorlezo.mathsquare.collision.RectOverlap;
import com.lorlezo.mathsquare.dialog.Button;
import com.lorlezo.mathsquare.dialog.DialogBox;
import com.lorlezo.mathsquare.font.AssetLoader;
import com.lorlezo.mathsquare.font.FontRenderer;
import com.lorlezo.mathsquare.font.Renderer;
import com.lorlezo.mathsquare.moves.Move;
import com.lorlezo.mathsquare.moves.MoveQueue;
import com.lorlezo.mathsquare.util.Localizer;
import com.lorlezo.mathsquare.util.Logger;
import com.lorlezo.mathsquare.util.XmlUtils;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.w3c.dom.Element;

@RunWith(RobolectricTestRunner.class)
public class PartsTest {
	private GameStorage storage;

	@Before
	public void assets() {
		storage = new GameStorage(new Logger());
		storage.setAssets(RuntimeEnvironment.getApplication().getAssets());
	}

	@Test
	public void xmlReadsNumbersAndText() throws Exception {
		// The first n gives 7 and a missing tag gives 0. The array form also collects the n nested
		// in b and reads its text x as 0, yet getText is expected to give empty for the t nested
		// there. 9000000000 is past the int range, hence the long array.
		Element root = XmlUtils.parseDocument("<a><n>7</n><b><n>x</n><t>deep</t></b><l>9000000000</l></a>").getDocumentElement();
		assertEquals(7, XmlUtils.getInt("n", root));
		assertEquals(0, XmlUtils.getInt("missing", root));
		assertEquals("", XmlUtils.getText("t", root));
		assertArrayEquals(new int[] { 7, 0 }, XmlUtils.getIntArray("n", root));
		assertArrayEquals(new long[] { 9000000000L }, XmlUtils.getLongArray("l", root));
	}

	@Test
	public void localizerTriesTheLocaleThenItsLanguage() {
		AssetTextReader reader = new AssetTextReader(storage);
		// Both ms_MY and plain ms reach the Malay text, and getLanguage is expected to report "in"
		// for it. fr_FR and an empty locale find nothing, so their keys come back unchanged.
		Localizer malay = new Localizer("ms_MY", reader);
		assertEquals("Masa:", malay.translate("Time:"));
		assertEquals("in", malay.getLanguage());
		assertEquals("Menang", new Localizer("ms", reader).translate("Wins"));
		Localizer none = new Localizer("fr_FR", reader);
		assertEquals("Time:", none.translate("Time:"));
		assertEquals("", none.getLanguage());
		assertEquals("Wins", new Localizer("", reader).translate("Wins"));
	}

	@Test
	public void touchesHitButtonsAtTheirEdges() {
		// Two 5 by 5 squares, the second at (4,4), overlap by one unit. Starting the second at 5
		// on either axis leaves only a shared edge, which does not count.
		assertTrue(RectOverlap.overlaps(0, 0, 5, 5, 4, 4, 5, 5));
		assertFalse(RectOverlap.overlaps(0, 0, 5, 5, 5, 0, 5, 5));
		assertFalse(RectOverlap.overlaps(0, 0, 5, 5, 0, 5, 5, 5));
		Button button = new Button(20, 20);
		button.x = 10;
		button.y = 10;
		// The 20 by 20 button spans x 10 to 30, yet a touch at x 6 hits while x 5 misses, so
		// touches reach a little past its left side. Once active, the button takes no touches at
		// all.
		assertTrue(PlacementChecker.isTouched(button, 6, 29));
		assertFalse(PlacementChecker.isTouched(button, 5, 20));
		assertFalse(PlacementChecker.isTouched(button, 30, 20));
		button.active = true;
		assertFalse(PlacementChecker.isTouched(button, 20, 20));
	}

	@Test
	public void moveQueueGivesTheLatestMoveOnce() {
		MoveQueue queue = new MoveQueue();
		for (int i = 1; i <= 2; i++) {
			Move move = new Move();
			move.startX = i;
			move.startY = 10 * i;
			queue.push(move);
		}
		// After two pushes only the latest is taken, and the next take, with nothing queued, gives
		// -500:-500.
		assertEquals("2:20", queue.takeLatest().toString());
		assertEquals("-500:-500", queue.takeLatest().toString());
	}

	/**
	 * A null value only reads the field, so this helper cannot set a field to null.
	 */
	private static Object field(DialogBox dialog, String name, Object value) throws Exception {
		Field field = DialogBox.class.getDeclaredField(name);
		field.setAccessible(true);
		if (value != null) field.set(dialog, value);
		return field.get(dialog);
	}

	@Test
	public void dialogBoxDrawsAndTakesTouchesByState() throws Exception {
		DialogBox dialog = new DialogBox(new AssetLoader(new StubGL().gl, storage), new FontRenderer(null));
		Renderer renderer = new Renderer(new StubGL().gl);
		renderer.begin();
		dialog.draw(renderer);
		dialog.open = true;
		dialog.handleTouch(200, 200, false);
		assertTrue(dialog.open);
		dialog.handleTouch(10, 10, false);
		assertFalse(dialog.open);
		// In state 1, touches with true advance throbberFrame: it is 2 after six and back to 0
		// after thirty-six. In state 2, a touch at (10,10) sets result 1 and one at (200,200) sets
		// 0, and either closes the dialog.
		field(dialog, "state", 1);
		for (int i = 0; i < 6; i++) {
			dialog.handleTouch(10, 10, true);
		}
		assertEquals(2, field(dialog, "throbberFrame", null));
		for (int i = 0; i < 30; i++) {
			dialog.handleTouch(10, 10, true);
		}
		assertEquals(0, field(dialog, "throbberFrame", null));
		field(dialog, "state", 2);
		dialog.open = true;
		dialog.handleTouch(10, 10, false);
		assertEquals(1, dialog.result);
		assertFalse(dialog.open);
		dialog.open = true;
		dialog.handleTouch(200, 200, true);
		assertEquals(0, dialog.result);
		assertFalse(dialog.open);
	}
}
