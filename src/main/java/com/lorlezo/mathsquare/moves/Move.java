/*
 * One move's start and end coordinates with a blocked flag; -500 marks unset coordinates.
 */
package com.lorlezo.mathsquare.moves;

public class Move {
	public boolean blocked;
	public int startX;
	public int startY;
	public int endX;
	public int endY;
	
	public Move() {
		startX = -500;
		startY = -500;
		endX = -500;
		endY = -500;
	}
	
	@Override
	public String toString() {
		return startX + ":" + startY;
	}
}
