/*
 * Collects moves from any thread and lets a consumer take only the newest; push and takeLatest
 * share one lock.
 */
package com.lorlezo.mathsquare.moves;

import java.util.ArrayList;
import java.util.List;

public class MoveQueue {
	private final List<Move> pending;
	private boolean running;
	
	public MoveQueue() {
		pending = new ArrayList<Move>();
	}
	
	public synchronized void push(Move move) {
		pending.add(move);
	}
	
	/**
	 * Empties the queue and returns a copy of the last move; with nothing pending, the copy keeps
	 * -500 coordinates.
	 */
	public synchronized Move takeLatest() {
		Move latest = new Move();
		while (true) {
			if (pending.isEmpty()) {
				break;
			} else {
				Move next = pending.remove(0);
				latest.startX = next.startX;
				latest.startY = next.startY;
				latest.blocked = next.blocked;
				latest.endX = next.endX;
				latest.endY = next.endY;
			}
		}
		return latest;
	}

	public boolean isRunning() {
		return running;
	}

	public void setRunning(boolean running) {
		this.running = running;
	}
}
