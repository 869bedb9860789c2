package com.syvinix.refractionlite;

import static com.syvinix.refractionlite.GameHarness.*;
import static org.junit.Assert.*;

import android.database.Cursor;
import android.view.MotionEvent;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class LevelPlayTest {

	@Test
	public void job7_aMirrorDraggedOntoTheGridBeatsLevelOne() {
		LevelActivity activity = startLevel(1).get();
		LevelView level = level(activity);
		assertEquals(1, ((ArrayList<?>) field(level, "LaserArray")).size());

		closeTutorial(level);
		dragPiece(level, 2, 6, 2);

		assertTrue(level.levelBeaten);
		assertTrue(level.displayMenuOverlay);
		Cursor state = level.dbadapter.checkLevelStatus(0);
		state.moveToFirst();
		assertEquals(2, state.getInt(0));
		assertTrue(level.dbadapter.getLevelBestScore(1)[3] > 0);
	}
}
