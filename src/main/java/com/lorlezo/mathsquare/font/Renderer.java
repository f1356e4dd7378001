/*
 * Draws textured quads through fixed-function GL10 with two reusable direct buffers. draw copies a
 * GlyphQuad's vertices, offset by the call's x,y and the current origin, plus its texture
 * coordinates, then draws a four-vertex strip. begin must run each frame before drawing so the
 * arrays point at those buffers. setColor and setAlpha set the tint that drawQuad uses, while
 * drawImage draws untinted. beginClip maps 480x800 units to a scissor box in pixels, using the
 * size given to resize.
 */
package com.lorlezo.mathsquare.font;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * Draws GlyphQuads with GL10 on the 480x800 virtual screen, each as a triangle strip at x,y plus
 * the origin.
 */
public class Renderer {
	private final GL10 gl;
	private final FloatBuffer vertexBuffer;
	private final FloatBuffer texCoordBuffer;
	private int originX, originY;
	private float red, green, blue, opacity;
	private float alpha;
	private int width, height;

	public Renderer(GL10 gl) {
		this.gl = gl;
		// 12 floats hold four vertices of x,y,z; the texture coordinates need 8, two per vertex.
		vertexBuffer = ByteBuffer.allocateDirect(12 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		texCoordBuffer = ByteBuffer.allocateDirect(8 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
	}

	/**
	 * The surface's size in pixels, for the scissor.
	 */
	public void resize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	/**
	 * Readies the frame: the arrays are enabled and the origin and alpha are reset.
	 */
	public void begin() {
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoordBuffer);
		originX = 0;
		originY = 0;
		alpha = 0;
	}

	public void setOrigin(int x, int y) {
		originX = x;
		originY = y;
	}

	/**
	 * r, g and b run from 0 to 255, a from 0 to 1.
	 */
	public void setColor(float r, float g, float b, float a) {
		red = r / 255.0f;
		green = g / 255.0f;
		blue = b / 255.0f;
		opacity = a;
	}

	/**
	 * 0 is fully shown and 1 fully hidden.
	 */
	public void setAlpha(float alpha) {
		this.alpha = alpha;
	}

	public void drawImage(GlyphQuad quad, int x, int y) {
		// Plain white at full opacity, so images ignore setColor and setAlpha.
		gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
		draw(quad, x, y);
	}

	public void drawQuad(GlyphQuad quad, int x, int y) {
		// Example: opacity 0.8 with alpha 0.25 gives 0.8 * 0.75 = 0.6.
		gl.glColor4f(red, green, blue, opacity * (1.0f - alpha));
		draw(quad, x, y);
	}

	private void draw(GlyphQuad quad, int x, int y) {
		gl.glBindTexture(GL10.GL_TEXTURE_2D, quad.getTextureId());
		for (int i = 0; i < 12; i += 3) {
			vertexBuffer.put(i, quad.vertices[i] + x + originX);
			vertexBuffer.put(i + 1, quad.vertices[i + 1] + y + originY);
			vertexBuffer.put(i + 2, quad.vertices[i + 2]);
		}
		// The bulk put moves the position, so it is rewound to 0 for GL to read from the start;
		// vertexBuffer uses indexed puts and needs no rewind.
		texCoordBuffer.put(quad.texCoords).position(0);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
	}

	/**
	 * Only what falls inside x, y, w, h is drawn until endClip.
	 */
	public void beginClip(int x, int y, int w, int h) {
		float scaleX = width / 480.0f;
		float scaleY = height / 800.0f;
		gl.glEnable(GL10.GL_SCISSOR_TEST);
		// GL puts the scissor origin at the bottom left, so y is flipped. On a 960x1600 surface
		// (scale 2), a box at y 100 with h 50 starts at 1600 - 150*2 = 1300.
		gl.glScissor((int) (x * scaleX), (int) (height - (y + h) * scaleY), (int) (w * scaleX), (int) (h * scaleY));
	}

	public void endClip() {
		gl.glDisable(GL10.GL_SCISSOR_TEST);
	}
}
