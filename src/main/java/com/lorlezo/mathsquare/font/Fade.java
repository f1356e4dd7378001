package com.lorlezo.mathsquare.font;

/**
 * A simple animator for fading in or out.
 */
public class Fade {
	public float startValue;
	public float endValue;
	public float range;
	
	public float progress;
	private float step;
	private boolean finished;
	
	/**
	 * Move the fade forward one animation frame, stopping
	 * once it reaches 0 or 1.
	 */
	public void advance() {
		// Overshoot is clamped, so the last frame lands exactly on 0 or 1 and stays there.
		progress += step;
		if (step < 0 && progress < 0) {
			progress = 0;
			finished = true;
		} else if (step > 0 && progress > 1.0f) {
			progress = 1.0f;
			finished = true;
		}
	}
	
	public boolean isFinished() {
		return finished;
	}
	
	/**
	 * Fade in counts down from 1 to 0, and fade out counts up from 0 to 1. Each frame moves
	 * 1/frames, so 15 frames give steps of about 0.067.
	 */
	public void start(float startValue, float endValue, float range, float frames, boolean fadeIn) {
		this.startValue = startValue;
		this.endValue = endValue;
		this.range = range;
		progress = fadeIn ? 1.0f : 0.0f;
		step = (fadeIn ? -1.0f : 1.0f) / frames;
		finished = false;
	}
}
