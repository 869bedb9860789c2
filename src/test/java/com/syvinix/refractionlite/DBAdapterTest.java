/*
 * Exercises DBAdapter only through its public calls, on the application's database: level progress
 * and sector counts, best scores per level, and saved solutions with their save, rename, delete
 * and reload.
 */
package com.syvinix.refractionlite;

import static org.junit.Assert.*;

import android.database.Cursor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DBAdapterTest {

	private DBAdapter db;

	@Before
	public void open() {
		// Each test builds a new adapter before it runs.
		db = new DBAdapter(RuntimeEnvironment.getApplication());
	}

	@Test
	public void theSchemaSeedsTwentyOpenLevelsAndABeatenLevelReadsStateTwo() {
		assertEquals(20, db.getTotalNumLevels());
		assertEquals(0, db.getBeatSectorLevels(0));
		assertFalse(db.isLevelBeaten(5));

		// updateCurrentLevel(4) makes checkLevelStatus(4) read 2 and turns isLevelBeaten(5) true,
		// so the two calls count levels from different bases. Sector 0 then counts one beaten
		// level, and sector -1 reads 20.
		db.updateCurrentLevel(4);

		Cursor state = db.checkLevelStatus(4);
		state.moveToFirst();
		assertEquals(2, state.getInt(0));
		assertTrue(db.isLevelBeaten(5));
		assertEquals(1, db.getBeatSectorLevels(0));
		assertEquals(20, db.getBeatSectorLevels(-1));
	}

	@Test
	public void aBestScoreIsStoredOncePerLevelAndReadAsItsSum() {
		assertArrayEquals(new int[] {0, 0, 0, 0}, db.getLevelBestScore(3));
		db.setLevelBestScore(3, 2, 1, 30);
		// The second call for level 3 replaces the first. The read returns the three stored values
		// followed by their sum: 1 + 0 + 12 = 13.
		db.setLevelBestScore(3, 1, 0, 12);
		assertArrayEquals(new int[] {1, 0, 12, 13}, db.getLevelBestScore(3));
	}

	@Test
	public void solutionsAreSavedRenamedDeletedAndTheLastPlayedOneReloads() {
		int first = db.newSolution(7, "first");
		int second = db.newSolution(7, "second");
		// The renamed first solution later reads total_score 10 from the values passed in this
		// call.
		db.setSolution("1,2,3,135.0", first, 7, 1, 9, 1);
		db.setSolution("4,5,2,0.0", second, 7, 1, 11, 0);

		assertEquals(2, db.getSolutionCount(7));
		assertTrue(db.solutionExists(7));
		// Level 7 with -1 reloads the solution saved last, here the second one, as its data string
		// and its id as text.
		assertArrayEquals(new String[] {"4,5,2,0.0", String.valueOf(second)}, db.loadSolution(7, -1));
		assertEquals("1,2,3,135.0", db.getSolutionString(7, first));

		db.renameSolution(first, "renamed");
		Cursor rows = db.getLevelSolutions(7);
		rows.moveToFirst();
		assertEquals("renamed", rows.getString(rows.getColumnIndex("solution_name")));
		assertEquals(10, rows.getInt(rows.getColumnIndex("total_score")));

		assertTrue(db.deleteSolution(first));
		// Deleting the same id a second time reports false.
		assertFalse(db.deleteSolution(first));
		assertEquals(1, db.getSolutionCount(7));
		assertFalse(db.solutionExists(8));
	}
}
