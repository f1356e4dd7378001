/*
 * Static access to the device-locale Localizer; localize needs MainActivity.onCreate to set it
 * first.
 */
package com.lorlezo.mathsquare;

import com.lorlezo.mathsquare.util.Localizer;

public class Strings {
	/**
	 * Set at start, for the device's locale.
	 */
	public static Localizer localizer;

	public static String localize(String text) {
		return localizer.translate(text);
	}
}
