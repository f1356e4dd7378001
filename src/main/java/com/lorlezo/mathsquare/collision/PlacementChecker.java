package com.lorlezo.mathsquare.collision;

import com.lorlezo.mathsquare.dialog.Button;

public class PlacementChecker extends RectOverlap {

	public static boolean isTouched(Button button, int touchX, int touchY) {
		// An active button always refuses. Otherwise the touch point is tested as a 5 by 5 box.
		if (button.active) return false;
		return overlaps(button.x, button.y, button.width, button.height, touchX, touchY, 5, 5);
	}
	
}
