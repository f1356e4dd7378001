/*
 * Holds a player's settings and results for five levels, indexed 0 to 4. recordResult updates win
 * and loss counts, records and sample lists, and recalculates averages from the samples;
 * mergeHistory adds samples gathered elsewhere. toXml writes startups and the four count and
 * record arrays, and loadFromXml reads the same element names back. Samples, averages and settings
 * are not part of that XML.
 */
package com.lorlezo.mathsquare.progress;

import com.lorlezo.mathsquare.font.Fade;
import com.lorlezo.mathsquare.util.XmlUtils;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

public class GameStats {
	private String name;
	private boolean hardMode;
	private boolean tutorialShown;
	private int[] wins;
	private int[] losses;
	private long[] bestTimes;
	private int[] fewestMoves;
	private final List<Integer>[] moveCounts;
	private final List<Long>[] timeSamples;
	/**
	 * Filled only by recalculateAverages; before its first run every entry is 0.
	 */
	private final int[] averageMoves;
	private final long[] averageTimes;
	private int startups;
	private int level;
	private int selected;
	private boolean scoreChanged;
	private boolean solved;
	private boolean musicOn;
	private boolean sfxOn;
	private long deadline;
	private final Fade transition;
	
	@SuppressWarnings("unchecked")
	public GameStats() {
		wins = new int[5];
		losses = new int[5];
		bestTimes = new long[5];
		fewestMoves = new int[5];
		moveCounts = new List[5];
		timeSamples = new List[5];
		averageMoves = new int[5];
		averageTimes = new long[5];
		for (int i = 0; i < 5; i++) {
			wins[i] = 0;
			losses[i] = 0;
			// Maximum values mark a level with no win yet, so the first win always sets both
			// records; toXml writes them out as plain numbers.
			bestTimes[i] = Long.MAX_VALUE;
			fewestMoves[i] = Integer.MAX_VALUE;
			moveCounts[i] = new ArrayList<Integer>();
			timeSamples[i] = new ArrayList<Long>();
		}
		selected = 0;
		scoreChanged = false;
		sfxOn = true;
		transition = new Fade();
		
		// Counts the current run; loadFromXml replaces it with the saved count plus one.
		startups = 1;
	}
	
	public void loadFromXml(Element elem) {
		// Arrays are replaced wholesale, so their lengths follow the saved data rather than the
		// five built here.
		wins = XmlUtils.getIntArray("win", elem);
		losses = XmlUtils.getIntArray("loss", elem);
		bestTimes = XmlUtils.getLongArray("best_time", elem);
		fewestMoves = XmlUtils.getIntArray("fewest_move", elem);
		startups = XmlUtils.getInt("startups", elem) + 1;
	}
	
	public String toXml() {
		StringBuilder xml = new StringBuilder();
		xml.append("<game>");
		xml.append("<startups>");
		xml.append(startups);
		xml.append("</startups>");
		xml.append("<wins>");
		for (int elem : wins) {
			xml.append("<win>");
			xml.append(elem);
			xml.append("</win>");
		}
		xml.append("</wins>");
		xml.append("<losses>");
		for (int elem : losses) {
			xml.append("<loss>");
			xml.append(elem);
			xml.append("</loss>");
		}
		xml.append("</losses>");
		xml.append("<best_times>");
		for (long elem : bestTimes) {
			xml.append("<best_time>");
			xml.append(elem);
			xml.append("</best_time>");
		}
		xml.append("</best_times>");
		xml.append("<fewest_moves>");
		for (int elem : fewestMoves) {
			xml.append("<fewest_move>");
			xml.append(elem);
			xml.append("</fewest_move>");
		}
		xml.append("</fewest_moves>");
		xml.append("</game>");
		return xml.toString();
	}

	public void setMusicOn(boolean musicOn) {
		this.musicOn = musicOn;
	}

	public void setSfxOn(boolean sfxOn) {
		this.sfxOn = sfxOn;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setHardMode(boolean hardMode) {
		this.hardMode = hardMode;
	}

	public void setTutorialShown(boolean tutorialShown) {
		this.tutorialShown = tutorialShown;
	}
	
	public void setSelected(int selected) {
		this.selected = selected;
	}
	
	public void startDeadline() {
		// An absolute clock time, 180000 milliseconds (three minutes) after the call.
		deadline = System.currentTimeMillis() + (1000 * 180);
	}
	
	/**
	 * Best time and fewest moves are tracked separately and may come from different wins; a loss
	 * only raises the loss count. Example: a win with time 40 and 12 moves, then one with time 55
	 * and 9 moves, leaves best time 40 and fewest moves 9.
	 */
	public void recordResult(int level, boolean win, long time, int moves) {
		if (win) {
			wins[level]++;
			if (time < bestTimes[level]) bestTimes[level] = time;
			if (moves < fewestMoves[level]) fewestMoves[level] = moves;
			moveCounts[level].add(moves);
			timeSamples[level].add(time);
			recalculateAverages();
		} else {
			losses[level]++;
		}
	}
	
	/**
	 * Recomputes all five levels from their full sample lists using integer division, so moves of
	 * 10 and 11 average to 10. A level with no move samples averages 0 moves, and one with no time
	 * samples gets Long.MAX_VALUE.
	 */
	private void recalculateAverages() {
		long totalTime;
		int totalMoves;
		for (int i = 0; i < 5; i++) {
			totalMoves = 0;
			for (int move : moveCounts[i]) {
				totalMoves += move;
			}
			if (moveCounts[i].isEmpty() == false) totalMoves /= moveCounts[i].size();
			averageMoves[i] = totalMoves;
			totalTime = 0;
			for (long elapsed : timeSamples[i]) {
				totalTime += elapsed;
			}
			if (timeSamples[i].isEmpty() == false) totalTime /= timeSamples[i].size();
			else totalTime = Long.MAX_VALUE;
			averageTimes[i] = totalTime;
		}
	}
	
	/**
	 * Both arrays need at least five lists; samples are appended without removing duplicates.
	 */
	public void mergeHistory(List<Integer>[] moveCounts, List<Long>[] timeSamples) {
		for (int i = 0; i < 5; i++) {
			this.moveCounts[i].addAll(moveCounts[i]);
			this.timeSamples[i].addAll(timeSamples[i]);
		}
		recalculateAverages();
	}
	
	public void setLevel(int level) {
		this.level = level;
	}
	
	public void startFadeIn() {
		// The fade runs from progress 1 down to 0 over 15 frames; start, end and range are all 0.
		transition.start(0.0f, 0.0f, 0.0f, 15.0f, true);
	}
	
	public void startFadeOut() {
		transition.start(0.0f, 0.0f, 0.0f, 15.0f, false);
	}
	
	/**
	 * Returns the live list, so changes made by callers reach the averages at the next
	 * recalculation.
	 */
	public List<Integer> getMoveCounts(int level) {
		return moveCounts[level];
	}
	
	public List<Long> getTimeSamples(int level) {
		return timeSamples[level];
	}
	
	public int getAverageMoves(int level) {
		return averageMoves[level];
	}
	
	public long getAverageTime(int level) {
		return averageTimes[level];
	}
	
	public int getLevel() {
		return level;
	}
	
	public void setScoreChanged(boolean scoreChanged) {
		this.scoreChanged = scoreChanged;
	}
	
	public void setSolved(boolean solved) {
		this.solved = solved;
	}

	public Fade getTransition() {
		return transition;
	}
	
	public boolean isSolved() {
		return solved;
	}

	public int getFewestMoves(int level) {
		return fewestMoves[level];
	}
	
	public long getBestTime(int level) {
		return bestTimes[level];
	}
	
	public int getWins(int level) {
		return wins[level];
	}
	
	public int getLosses(int level) {
		return losses[level];
	}
	
	/**
	 * Reads and clears the flag, so each change is reported once.
	 */
	public boolean takeScoreChanged() {
		boolean result = scoreChanged;
		scoreChanged = false;
		return result;
	}
	
	public String getName() {
		return name;
	}

	public boolean isMusicOn() {
		return musicOn;
	}

	public boolean isSfxOn() {
		return sfxOn;
	}

	public boolean isHardMode() {
		return hardMode;
	}

	public boolean isTutorialShown() {
		return tutorialShown;
	}
	
	public int getStartups() {
		return startups;
	}

	public int getSelected() {
		return selected;
	}
	
	public long getDeadline() {
		return deadline;
	}
	
	
}
