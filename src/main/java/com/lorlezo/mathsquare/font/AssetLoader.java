/*
 * Turns PNG images into GL textures by two routes. A caller can pass a stream, as the font atlas
 * does through TextureLoader. An asset path is cached as a full-texture GlyphQuad, so each path is
 * decoded and uploaded once per loader. Both routes end in upload, which sets linear filtering and
 * the wrap mode and recycles the bitmap. Every call must run on the GL thread that owns gl.
 */
package com.lorlezo.mathsquare.font;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;

import com.lorlezo.mathsquare.assets.GameStorage;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.Map;

import javax.microedition.khronos.opengles.GL10;

/**
 * Loads PNG assets into GL textures. Each image path is loaded once.
 */
public class AssetLoader implements TextureLoader {
	private final GL10 gl;
	private final GameStorage storage;
	/**
	 * Keyed by asset path alone, so on later hits clamp is ignored and the first caller's wrap
	 * mode stays.
	 */
	private final Map<String, GlyphQuad> images;

	public AssetLoader(GL10 gl, GameStorage storage) {
		this.gl = gl;
		this.storage = storage;
		images = new HashMap<String, GlyphQuad>();
	}

	@Override
	public int loadTexture(InputStream in, boolean clamp) throws IOException {
		try {
			return upload(BitmapFactory.decodeStream(in), clamp);
		} finally {
			in.close();
		}
	}

	/**
	 * A quad of the image's size over the whole texture.
	 */
	public GlyphQuad loadImage(String path, boolean clamp) {
		GlyphQuad quad = images.get(path);
		if (quad == null) {
			Bitmap bitmap;
			try (InputStream in = storage.getAssets().open(path)) {
				bitmap = BitmapFactory.decodeStream(in);
			} catch (IOException ex) {
				// The I/O failure is rethrown unchecked so callers need no throws clause; nothing
				// is cached for that path.
				throw new UncheckedIOException(ex);
			}
			Glyph glyph = new Glyph();
			glyph.width = bitmap.getWidth();
			glyph.height = bitmap.getHeight();
			// coordX1 and coordY1 stay 0, so the quad maps the whole texture.
			glyph.coordX2 = 1.0f;
			glyph.coordY2 = 1.0f;
			glyph.textureId = upload(bitmap, clamp);
			quad = new GlyphQuad(glyph);
			images.put(path, quad);
		}
		return quad;
	}

	/**
	 * Images come at any size, which needs clamping to the edge; the atlas is a power of two
	 * and repeats.
	 */
	private int upload(Bitmap bitmap, boolean clamp) {
		int[] ids = new int[1];
		gl.glGenTextures(1, ids, 0);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, ids[0]);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		int wrap = clamp ? GL10.GL_CLAMP_TO_EDGE : GL10.GL_REPEAT;
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, wrap);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, wrap);
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
		// The pixels are now in GL, so the bitmap's memory is freed; the bitmap must not be used
		// again.
		bitmap.recycle();
		return ids[0];
	}
}
