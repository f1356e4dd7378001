/*
 * Describes a touch target as a rectangle plus a normal and a pressed image; the image constructor
 * sizes the rectangle from the loaded image.
 */
package com.lorlezo.mathsquare.dialog;

import com.lorlezo.mathsquare.font.AssetLoader;
import com.lorlezo.mathsquare.font.GlyphQuad;

public class Button {
	public int x, y, width, height;

	public boolean active;

	public GlyphQuad image, pressedImage;

	public Button(int w, int h) {
		width = w;
		height = h;
	}

	public Button(String image, AssetLoader asset) {
		this.image = asset.loadImage(image, true);
		width = this.image.width;
		height = this.image.height;
	}

}
