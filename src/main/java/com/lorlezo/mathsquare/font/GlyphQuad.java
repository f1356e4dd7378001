/*
 * Holds one glyph's screen quad, with corners (0,0), (w,0), (0,h) and (w,h) stored as x,y,z
 * triples, plus matching texture coordinates and the atlas texture id.
 */
package com.lorlezo.mathsquare.font;

public class GlyphQuad {
	private int textureId;
	public final float[] vertices;
	public final float[] texCoords;
	public int width;
	public int height;
	public boolean flipped;

	public GlyphQuad() {
		vertices = new float[12];
		texCoords = new float[8];
	}
	
	public int getTextureId() {
		return textureId;
	}
	
	/**
	 * Only the size-dependent vertex entries are written; all others stay zero.
	 */
	public void setGlyph(Glyph glyph) {
		int w = glyph.width;
		int h = glyph.height;
		width = w;
		height = h;
		vertices[3] = w;
		vertices[7] = h;
		vertices[9] = w;
		vertices[10] = h;
		texCoords[0] = glyph.coordX1;
		texCoords[1] = glyph.coordY1;
		texCoords[2] = glyph.coordX2;
		texCoords[3] = glyph.coordY1;
		texCoords[4] = glyph.coordX1;
		texCoords[5] = glyph.coordY2;
		texCoords[6] = glyph.coordX2;
		texCoords[7] = glyph.coordY2;
		textureId = glyph.textureId;
	}
	
	public GlyphQuad(Glyph glyph) {
		this();
		setGlyph(glyph);
	}
}
