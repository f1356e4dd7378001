/*
 * Covers GameStats arithmetic and saving and loading through GameStorage in a temporary folder. It
 * also checks that a save which does not parse leaves the previous game.xml untouched.
 */
package com.lorlezo.mathsquare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lorlezo.mathsquare.assets.GameStorage;
import com.lorlezo.mathsquare.game.Game;
import com.lorlezo.mathsquare.progress.GameStats;
import com.lorlezo.mathsquare.util.Logger;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameStatsTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private GameStorage storage() {
		GameStorage storage = new GameStorage(new Logger());
		storage.initDirectory(folder.getRoot());
		return storage;
	}

	private String saved() throws Exception {
		return new String(Files.readAllBytes(new File(folder.getRoot(), "game.xml").toPath()));
	}

	@Test
	public void winsSetRecordsAndAveragesWhileLossesOnlyCount() {
		GameStats stats = new GameStats();
		// Only wins set the records: best time is 200 of 300 and 200, fewest moves is 7. The
		// averages are (7+8)/2 = 7 by integer division and (300+200)/2 = 250; the loss's 50 and 3
		// are ignored.
		stats.recordResult(2, true, 300, 7);
		stats.recordResult(2, true, 200, 8);
		stats.recordResult(2, false, 50, 3);
		assertEquals(2, stats.getWins(2));
		assertEquals(1, stats.getLosses(2));
		assertEquals(200, stats.getBestTime(2));
		assertEquals(7, stats.getFewestMoves(2));
		assertEquals(7, stats.getAverageMoves(2));
		assertEquals(250, stats.getAverageTime(2));
		// A level with no wins averages 0 moves but reports Long.MAX_VALUE for times, the "no
		// result" value.
		assertEquals(0, stats.getAverageMoves(0));
		assertEquals(Long.MAX_VALUE, stats.getAverageTime(0));
		assertEquals(Long.MAX_VALUE, stats.getBestTime(0));
	}

	@Test
	public void savedResultsLoadOnceIntoTheNextStart() throws Exception {
		GameStats stats = new GameStats();
		stats.recordResult(4, true, 300, 9);
		stats.recordResult(4, true, 200, 12);
		stats.recordResult(4, false, 10, 1);
		storage().saveGame(stats);
		// A new Game reads what the old stats saved; the second loadStatistics must not add the
		// history twice.
		Game next = new Game(storage());
		next.loadStatistics();
		next.loadStatistics();
		assertEquals(2, next.getWins(4));
		assertEquals(1, next.getLosses(4));
		assertEquals(200, next.getBestTime(4));
		assertEquals(9, next.getFewestMoves(4));
		assertEquals(250, next.getAverageTime(4));
		// The averages now cover three wins: moves (9+12+3)/3 = 8 and time (300+200+100)/3 = 200.
		next.recordResult(4, true, 100, 3);
		assertEquals(8, next.getAverageMoves(4));
		assertEquals(200, next.getAverageTime(4));
		// The file rewritten by recordResult reports 2 starts.
		assertTrue(saved().startsWith("<game><startups>2</startups>"));
	}

	@Test
	public void saveThatDoesNotParseKeepsTheOldFile() throws Exception {
		GameStorage storage = storage();
		storage.saveGame(new GameStats());
		String before = saved();
		// toXml returns XML that never closes, so the storage must reject the save.
		storage.saveGame(new GameStats() {
			@Override
			public String toXml() {
				return "<game><startups>";
			}
		});
		assertEquals(before, saved());
	}
}
