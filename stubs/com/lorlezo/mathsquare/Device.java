package com.lorlezo.mathsquare;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.lorlezo.mathsquare.util.XmlUtils;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.TreeMap;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Stand-in for the device around the game, under Robolectric: launches the real Activity, plays
 * the GL thread's part on the calling thread (a 480x800 pixel surface, StubGL as the driver),
 * hands touches and the back key to the Activity, and reads the text that a frame drew back into
 * characters through gfx/font_atlas_coords.xml.
 */
public class Device {
	public final StubGL driver = new StubGL();
	public final ActivityController<MainActivity> controller;
	public final MainActivity activity;
	private final Map<String, Character> glyphs = new HashMap<String, Character>();
	private final int atlas;

	public Device() throws Exception {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		// A real GLSurfaceView passes its chosen EGLConfig here, while this passes null.
		activity.game.onSurfaceCreated(driver.gl, null);
		// FontRenderer.load uploads the atlas first.
		atlas = 1;
		activity.game.onSurfaceChanged(driver.gl, 480, 800);
		try (InputStream in = activity.getAssets().open("gfx/font_atlas_coords.xml")) {
			String xml = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
			NodeList textures = XmlUtils.parseDocument(xml).getElementsByTagName("texture");
			for (int i = 0; i < textures.getLength(); i++) {
				Element texture = (Element) textures.item(i);
				glyphs.put(Float.parseFloat(XmlUtils.getText("coordX1", texture)) + "," + Float.parseFloat(XmlUtils.getText("coordY1", texture)),
						(char) XmlUtils.getInt("character", texture));
			}
		}
		frames(1);
	}

	/**
	 * Each frame runs the loop once, then the main thread's messages.
	 */
	public void frames(int count) {
		for (int i = 0; i < count; i++) {
			driver.frame.clear();
			activity.game.onDrawFrame(driver.gl);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	public void tap(int x, int y) {
		// Only ACTION_DOWN is sent, whereas a real tap ends with ACTION_UP.
		activity.view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		frames(1);
	}

	public void back() {
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		frames(1);
	}

	public boolean drew(String image) {
		int texture = activity.game.getTextureCache().loadImage(image, true).getTextureId();
		return driver.frame.stream().anyMatch(draw -> draw.texture == texture);
	}

	/**
	 * The last frame's glyphs, a line per row from the top, left to right, with a wide gap shown
	 * as two spaces.
	 */
	public String text() {
		TreeMap<Float, TreeMap<Float, StubGL.Draw>> rows = new TreeMap<Float, TreeMap<Float, StubGL.Draw>>();
		for (StubGL.Draw draw : driver.frame) {
			if (draw.texture == atlas && glyphs.containsKey(draw.s + "," + draw.t)) {
				rows.computeIfAbsent(draw.y, y -> new TreeMap<Float, StubGL.Draw>()).put(draw.x, draw);
			}
		}
		StringBuilder text = new StringBuilder();
		for (TreeMap<Float, StubGL.Draw> row : rows.values()) {
			float end = Float.NaN;
			for (StubGL.Draw draw : row.values()) {
				if (draw.x > end + 6) {
					text.append("  ");
				}
				text.append(glyphs.get(draw.s + "," + draw.t));
				end = draw.x + draw.width - 4;
			}
			text.append('\n');
		}
		return text.toString();
	}
}
