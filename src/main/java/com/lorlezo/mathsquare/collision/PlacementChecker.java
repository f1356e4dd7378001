package com.lorlezo.mathsquare.collision;

import com.lorlezo.mathsquare.dialog.Button;

public class PlacementChecker extends RectOverlap {

	public static boolean canPlace(Button button, int gridX, int gridY) {
		int bx = button.x;
		int by = button.y;
		int bw = button.width;
		int bh = button.height;
		// An active button always refuses. Otherwise the grid point is tested as a 5 by 5 box.
		if (button.active) return false;
		return overlaps(bx, by, bw, bh, gridX, gridY, 5, 5);
	}
	
}
