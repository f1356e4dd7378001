package com.lorlezo.mathsquare;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/**
 * Stand-in for the device's OpenGL ES 1.0 driver: hands out texture ids and records each draw of
 * the frame (the bound texture, the first vertex, the quad's width and the first texture corner).
 * Every other call is taken and does nothing.
 */
public class StubGL implements InvocationHandler {
	public static class Draw {
		public final int texture;
		public final float x, y, width, s, t;

		Draw(int texture, float x, float y, float width, float s, float t) {
			this.texture = texture;
			this.x = x;
			this.y = y;
			this.width = width;
			this.s = s;
			this.t = t;
		}
	}

	public final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class }, this);
	public final List<Draw> frame = new ArrayList<Draw>();
	public int lastTexture;
	private int bound;
	private FloatBuffer vertices, texCoords;

	@Override
	public Object invoke(Object proxy, Method method, Object[] args) {
		switch (method.getName()) {
		case "glGenTextures":
			// Ids count up from 1, whereas a real driver may return any unused names.
			for (int i = 0; i < (int) args[0]; i++) {
				((int[]) args[1])[(int) args[2] + i] = ++lastTexture;
			}
			break;
		case "glBindTexture":
			bound = (int) args[1];
			break;
		case "glVertexPointer":
			vertices = (FloatBuffer) args[3];
			break;
		case "glTexCoordPointer":
			texCoords = (FloatBuffer) args[3];
			break;
		case "glDrawArrays":
			// Vertex 0 is always read, ignoring the first and count arguments that a real driver
			// honours.
			frame.add(new Draw(bound, vertices.get(0), vertices.get(1), vertices.get(3) - vertices.get(0), texCoords.get(0), texCoords.get(1)));
			break;
		}
		Class<?> type = method.getReturnType();
		return type == boolean.class ? Boolean.FALSE : type == int.class ? Integer.valueOf(0) : null;
	}
}
