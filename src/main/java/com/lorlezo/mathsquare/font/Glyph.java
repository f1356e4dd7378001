/*
 * Plain data filled in by AssetLoader and Game and handed to a GlyphQuad constructor.
 */
package com.lorlezo.mathsquare.font;

/**
 * One glyph or image: its place in the atlas, its size, its 0-1 texture corners and the loaded
 * texture id.
 */
public class Glyph {
	public int x, y, width, height;
	public float coordX1, coordY1, coordX2, coordY2;
	public int textureId;
}
