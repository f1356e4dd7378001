package com.lorlezo.mathsquare;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Stand-in for the phone's start of the game: runs the real Activity through Device and follows
 * the script named by -Dscript, a step a line: "tap X Y", "back", "frames N" ('#' starts a
 * comment). After the start and each step it prints the text drawn, the Intents started, whether
 * the Activity is finishing and the files in its data folder.
 */
@RunWith(RobolectricTestRunner.class)
public class HostRun {
	@Test
	public void run() throws Exception {
		Device device = new Device();
		print("start", device);
		for (String step : Files.readAllLines(Paths.get(System.getProperty("script")))) {
			String[] words = step.trim().split("\\s+");
			if (words[0].isEmpty() || words[0].startsWith("#")) {
				continue;
			} else if (words[0].equals("tap")) {
				device.tap(Integer.parseInt(words[1]), Integer.parseInt(words[2]));
			} else if (words[0].equals("back")) {
				device.back();
			} else if (words[0].equals("frames")) {
				device.frames(Integer.parseInt(words[1]));
			} else {
				throw new IllegalArgumentException("unknown step: " + step);
			}
			print(step, device);
		}
	}

	private static void print(String step, Device device) {
		System.out.println("== " + step);
		System.out.print(device.text());
		Intent intent;
		while ((intent = shadowOf(device.activity).getNextStartedActivity()) != null) {
			Intent inner = intent.getParcelableExtra(Intent.EXTRA_INTENT);
			System.out.println("intent: " + intent.getAction() + " " + intent.getDataString()
					+ (inner == null ? "" : " [" + inner.getAction() + " " + inner.getType() + " " + inner.getStringExtra(Intent.EXTRA_TEXT) + "]"));
		}
		String[] files = device.activity.getFilesDir().list();
		Arrays.sort(files);
		System.out.println("finishing: " + device.activity.isFinishing() + "; files: " + String.join(" ", files));
	}
}
