/*
 * Holds the main-thread Handler that game code uses to ask the Activity to act.
 */
package com.lorlezo.mathsquare;

import android.os.Handler;

public class AppGlobals {
	/**
	 * Runs on the main thread: -1 finishes the Activity, 3 shares the game, 4 opens its store page.
	 */
	public static Handler mainHandler;
}
