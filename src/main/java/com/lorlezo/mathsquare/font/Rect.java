/*
 * Mutable integer rectangle, used for text bounds and clips.
 */
package com.lorlezo.mathsquare.font;

public class Rect {
	public int x, y, width, height;
}
