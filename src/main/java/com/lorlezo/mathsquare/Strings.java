package com.lorlezo.mathsquare;

import com.lorlezo.mathsquare.util.Localizer;

public class Strings {
	/**
	 * Set at start, for the device's locale.
	 */
	public static Localizer localizer;

	public static String translate(String text) {
		return localizer.translate(text);
	}
}
