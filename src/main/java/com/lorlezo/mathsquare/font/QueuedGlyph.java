/*
 * Fixed snapshot of one text draw call, held for FontRenderer.flush to render later.
 */
package com.lorlezo.mathsquare.font;

/**
 * A text waiting for FontRenderer.flush. The bounds are copied, since callers move one shared
 * rect on after each enqueue.
 */
public class QueuedGlyph {
	public final int color, size, justify, vjust;
	public final String text;
	public final Rect bounds, clip;
	public final float alpha;

	public QueuedGlyph(int color, String text, int size, Rect rect, int justify, int vjust, float alpha, Rect clip) {
		this.color = color;
		this.text = text;
		this.size = size;
		bounds = new Rect();
		bounds.x = rect.x;
		bounds.y = rect.y;
		bounds.width = rect.width;
		bounds.height = rect.height;
		this.justify = justify;
		this.vjust = vjust;
		this.alpha = alpha;
		// clip is kept by reference, unlike bounds, so changing that Rect after enqueueing changes
		// this entry too.
		this.clip = clip;
	}
}
