/*
 * Lets the font loader upload its atlas without a GL-backed class; tests pass a lambda.
 */
package com.lorlezo.mathsquare.font;

import java.io.IOException;
import java.io.InputStream;

public interface TextureLoader {
	/**
	 * Uploads the image in the stream and returns its GL texture id. clamp is true for images
	 * of any size, false for the glyph atlas.
	 */
	int loadTexture(InputStream in, boolean clamp) throws IOException;
}
