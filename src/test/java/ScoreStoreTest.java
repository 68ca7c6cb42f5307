/*
 * Runs ScoreStore on a started headless phone. A save followed by a fresh construction must read
 * back the same record, names and scores. addScore must insert a score in order and drop the
 * lowest one.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.BeforeClass;
import org.junit.Test;

/** The score store keeps its record and table in the phone's RecordStore, across a reload. */
public class ScoreStoreTest {
	@BeforeClass
	public static void startPhone() {
		Phone.start();
	}

	@Test
	public void whatIsSavedSurvivesAReload() {
		// This relies on the phone starting with no stored record, so the stored line loads as
		// null.
		assertNull(new ScoreStore().record);

		ScoreStore store = new ScoreStore();
		store.record = "Ann::555::";
		store.names[0] = "Ann";
		store.topScores[0] = 1906;
		store.save();

		ScoreStore reloaded = new ScoreStore();
		assertEquals("Ann::555::", reloaded.record);
		assertArrayEquals(new String[] { "Ann", "", "", "", "" }, reloaded.names);
		assertArrayEquals(new int[] { 1906, 0, 0, 0, 0 }, reloaded.topScores);
	}

	@Test
	public void aScoreGoesInItsPlaceAndOneBelowAllFiveIsLeftOut() {
		ScoreStore store = new ScoreStore();
		store.topScores = new int[] { 900, 700, 500, 300, 100 };
		store.names = new String[] { "a", "b", "c", "d", "e" };
		store.addScore("x", 600);
		assertArrayEquals(new int[] { 900, 700, 600, 500, 300 }, store.topScores);
		assertArrayEquals(new String[] { "a", "b", "x", "c", "d" }, store.names);
		// After the insert the table ends at 300, so 250 is below all five entries and must change
		// nothing.
		store.addScore("y", 250);
		assertArrayEquals(new int[] { 900, 700, 600, 500, 300 }, store.topScores);
		assertArrayEquals(new String[] { "a", "b", "x", "c", "d" }, store.names);
	}
}
