/*
 * Plays whole levels through GameHarness. Each test starts LevelActivity as Android would, closes
 * any tutorial, and sends real touches, menu clicks and back presses. It then reads LevelView
 * fields, the database, toasts, dialogs, started intents and the sound pool's shadow to check the
 * result. The local helpers write default shared preferences, open a level past its tutorial, and
 * fetch the first placed mirror. Tests write a preference before the step that should see it.
 */
package com.syvinix.refractionlite;

import static com.syvinix.refractionlite.GameHarness.*;
import static org.junit.Assert.*;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.SoundPool;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.Localytics.android.LocalyticsSession;

import java.io.File;
import java.time.Duration;
import java.util.List;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class LevelPlayTest {

	@Test
	public void job7_aMirrorDraggedOntoTheGridBeatsLevelOne() {
		LevelActivity activity = startLevel(1).get();
		LevelView level = level(activity);
		// Level 1 starts with a single laser instance before any piece is placed.
		assertEquals(1, ((ArrayList<?>) field(level, "LaserArray")).size());

		closeTutorial(level);
		dragPiece(level, 2, 6, 2);

		assertTrue(level.levelBeaten);
		assertTrue(level.displayMenuOverlay);
		// Status index 0 belongs to level 1, so reading 2 means the win was stored. The fourth
		// best-score value is the total.
		Cursor state = level.dbadapter.checkLevelStatus(0);
		state.moveToFirst();
		assertEquals(2, state.getInt(0));
		assertTrue(level.dbadapter.getLevelBestScore(1)[3] > 0);
	}

	private static void setPreference(String key, Object value) {
		android.content.SharedPreferences.Editor editor = PreferenceManager
				.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
		// Only Boolean and String values are handled; anything else goes through the String cast.
		if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		} else {
			editor.putString(key, (String) value);
		}
		// commit writes synchronously, so the very next step already sees the value.
		editor.commit();
	}

	private static LevelView openLevel(int levelNum) {
		LevelView level = level(startLevel(levelNum).get());
		closeTutorial(level);
		return level;
	}

	private static Mirror mirror(LevelView level) {
		List<?> mirrors = (List<?>) field(level, "MirrorArray");
		// Returns null when no mirror is placed; tests use this to check that a drop or a delete
		// left no mirror.
		return mirrors.isEmpty() ? null : (Mirror) mirrors.get(0);
	}

	@Test
	public void job7_aDropOnAnOccupiedCellDiscardsThePieceAndNoPieceIsHandedOutPastTheMaximum() {
		LevelView level = openLevel(1);
		// Cell (1,2) is already taken in level 1, so the dropped mirror is discarded. The drop at
		// (4,12) also leaves no mirror.
		dragPiece(level, 2, 1, 2);
		assertNull(mirror(level));
		dragPiece(level, 2, 4, 12);
		assertNull(mirror(level));
		dragPiece(level, 2, 3, 3);
		tap(level, cellX(level, 5), cellY(level, 8));
		// One mirror already sits at (3,3), and the tap on (5,8) leaves nothing selected. Past the
		// maximum, neither this mirror drag nor the prism drag below adds a piece.
		dragPiece(level, 2, 4, 4);
		assertEquals(1, ((List<?>) field(level, "MirrorArray")).size());
		dragPiece(level, 1, 4, 4);
		assertTrue(((List<?>) field(level, "PrismArray")).isEmpty());
	}

	@Test
	public void job8_piecesRotateToggleDeleteAndMoveAndAFixedObjectClearsTheSelection() {
		LevelView level = openLevel(1);
		dragPiece(level, 2, 3, 5);
		// Each press turns the mirror 22.5 degrees: button 1 gives 157.5, then two presses of
		// button 2 give 112.5.
		toolbar(level, 1);
		assertEquals(157.5, mirror(level).angle, 0);
		toolbar(level, 2);
		toolbar(level, 2);
		assertEquals(112.5, mirror(level).angle, 0);

		// A drag that starts on the neighbouring cell (4,5) must leave the mirror at 135.
		touch(level, MotionEvent.ACTION_DOWN, cellX(level, 4), cellY(level, 5));
		touch(level, MotionEvent.ACTION_MOVE, cellX(level, 4), cellY(level, 4));
		touch(level, MotionEvent.ACTION_UP, cellX(level, 4), cellY(level, 4));
		assertEquals(135, mirror(level).angle, 0);

		// Tapping the fixed object at (3,9) clears the selection, while tapping the mirror selects
		// it, and button 4 then deletes it.
		tap(level, cellX(level, 3), cellY(level, 9));
		assertNull(level.tempSelected);

		tap(level, cellX(level, 3), cellY(level, 5));
		assertSame(mirror(level), level.tempSelected);
		toolbar(level, 4);
		assertNull(mirror(level));

		LevelView prism = openLevel(3);
		dragPiece(prism, 1, 3, 2);
		LaserInstance first = prism.laserToAngle;
		// In level 3, button 3 switches laserToAngle to another laser instance, which carries
		// primary colour 1 or 2.
		toolbar(prism, 3);
		assertNotSame(first, prism.laserToAngle);
		assertTrue(prism.laserToAngle.color == 1 || prism.laserToAngle.color == 2);
	}

	@Test
	public void job8_aDoubleTapDeletesTheSelectedPiece() {
		LevelView level = openLevel(1);
		dragPiece(level, 2, 3, 5);
		// The first tap selects the mirror; a second tap on the same cell deletes it.
		tap(level, cellX(level, 3), cellY(level, 5));
		assertNotNull(mirror(level));
		tap(level, cellX(level, 3), cellY(level, 5));
		assertNull(mirror(level));
	}

	@Test
	public void job10_theInLevelMenuLoadsResetsOpensSolutionsScreenshotsAndLeaves() {
		ActivityController<LevelActivity> controller = startLevel(20);
		LevelActivity activity = controller.get();
		LevelView level = level(activity);
		// Level 20 has no next level here: the level number stays 20 and the purchase toast is
		// shown.
		shadowOf(activity).clickMenuItem(R.id.nextlevel);
		assertEquals(20, level.levelNumPassed);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("For more levels purchase"));

		// Opening the options menu shows the in-level overlay, and closing the menu hides it
		// again.
		activity.onMenuOpened(0, null);
		assertTrue(level.displayMenuOverlay);
		activity.onOptionsMenuClosed(null);
		assertFalse(level.displayMenuOverlay);

		// With storage removed, a screenshot only shows a toast. Once storage is mounted, the
		// screenshot writes exactly one file under Pictures/Refraction.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		shadowOf(activity).clickMenuItem(R.id.screenshot);
		assertEquals("No SD Card Present", ShadowToast.getTextOfLatestToast());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(activity).clickMenuItem(R.id.screenshot);
		File pictures = new File(Environment.getExternalStorageDirectory(), "Pictures/Refraction");
		assertEquals(1, pictures.listFiles().length);

		shadowOf(activity).clickMenuItem(R.id.solutions);
		Intent solutions = shadowOf(activity).getNextStartedActivity();
		assertEquals(SolutionsActivity.class.getName(), solutions.getComponent().getClassName());
		assertEquals(20, solutions.getIntExtra("levelNum", 0));

		dragPiece(level, 2, 4, 4);
		// Reset asks for confirmation first. The mirror is gone only after the positive button is
		// pressed and the main looper idles.
		shadowOf(activity).clickMenuItem(R.id.resetlevel);
		AlertDialog reset = (AlertDialog) ShadowDialog.getLatestDialog();
		reset.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idleMain();
		assertNull(mirror(level));

		// On level 1, next level moves on to level 2, and the menu item finishes the activity.
		LevelActivity first = startLevel(1).get();
		shadowOf(first).clickMenuItem(R.id.nextlevel);
		assertEquals(2, level(first).levelNumPassed);
		shadowOf(first).clickMenuItem(R.id.menu);
		assertTrue(first.isFinishing());
	}

	@Test
	public void job11_theOverlayButtonsAreDrawnAndActOnTheToolbar() throws InterruptedException {
		LevelActivity activity = beatLevelOne();
		LevelView level = level(activity);
		assertTrue(level.displayMenuOverlay);
		// After a win the overlay draws the next-level variant of its button image.
		assertTrue(draw(level).contains("drawable/overlay_buttons_w_next"));

		// While the overlay shows, toolbar taps act on the overlay: button 1 does not finish yet,
		// button 2 closes the overlay, and button 4 moves to level 2 and detaches the ad view.
		toolbar(level, 1);
		assertFalse(activity.isFinishing());
		toolbar(level, 2);
		assertFalse(level.displayMenuOverlay);
		level.toggleOverlay(true);
		toolbar(level, 4);
		assertEquals(2, level.levelNumPassed);
		assertNull(((com.renvator.sdk.AdView) field(activity, "adview")).getParent());

		level.toggleOverlay(true);
		// Both the looper and the real clock are moved past 1100 ms before button 1 is pressed
		// again, and this time it finishes the activity.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		Thread.sleep(1100);
		draw(level);
		toolbar(level, 1);
		assertTrue(activity.isFinishing());

		LevelView last = level(startLevel(20).get());
		last.toggleOverlay(true);
		String drawn = draw(last);
		// Level 20 has no next level, so its overlay draws the plain image. The trailing space
		// keeps the _w_next name from matching.
		assertTrue(drawn.contains("drawable/overlay_buttons "));
		assertFalse(drawn.contains("overlay_buttons_w_next"));
	}

	@Test
	public void job20_winResetWinKeepsOneAdView() {
		LevelActivity activity = beatLevelOne();
		LevelView level = level(activity);
		// Closing the menu and resetting before a second win must still leave exactly one AdView
		// in layoutnew.
		activity.onOptionsMenuClosed(null);
		level.reset();
		closeTutorial(level);
		dragPiece(level, 2, 6, 2);
		assertTrue(level.levelBeaten);
		int adViews = 0;
		for (int i = 0; i < activity.layoutnew.getChildCount(); i++) {
			if (activity.layoutnew.getChildAt(i) instanceof com.renvator.sdk.AdView) {
				adViews++;
			}
		}
		assertEquals(1, adViews);
	}

	@Test
	public void job12_theQuestionMarkTogglesTheTutorialWithItsSlides() {
		LevelView level = openLevel(1);
		// Level 1 draws the question mark, and tapping cell (1,1) reopens the tutorial.
		assertTrue(draw(level).contains("drawable/question_mark"));
		tap(level, cellX(level, 1), cellY(level, 1));
		assertTrue(level.displayTutorialOverlay);
		draw(level);
		// Taps land midway between the arrows' top and bottom, just outside each button edge.
		// Pressing previous on the first slide keeps the index at 0.
		float arrows = (level.helpNextTop + level.helpNextBottom) / 2f;
		tap(level, level.helpPreviousButtonEdge - 5, arrows);
		assertEquals(0, field(level, "currentHelpImageIndex"));
		tap(level, level.helpNextButtonEdge + 5, arrows);
		assertEquals(1, field(level, "currentHelpImageIndex"));
		tap(level, level.helpPreviousButtonEdge - 5, arrows);
		assertEquals(0, field(level, "currentHelpImageIndex"));
		tap(level, 240, 795);
		assertFalse(level.displayTutorialOverlay);
	}

	@Test
	public void job13_aLongPressNamesTheColourUnderTheTouchOnlyWhenAsked() {
		LevelView level = openLevel(6);
		// Without the longPressDesc preference, a long press shows no toast.
		touch(level, MotionEvent.ACTION_DOWN, cellX(level, 5), cellY(level, 3));
		level.performLongClick();
		assertNull(ShadowToast.getLatestToast());

		setPreference("longPressDesc", true);
		String[] expected = {"Blue Door", "Blue Switch", "Blue Checkpoint", "Blue Laser"};
		// Each listed level-6 cell holds a blue object, and the toast must name both its colour
		// and its kind.
		int[][] cells = {{5, 3}, {3, 6}, {7, 3}, {3, 3}};
		for (int i = 0; i < cells.length; i++) {
			touch(level, MotionEvent.ACTION_DOWN, cellX(level, cells[i][0]), cellY(level, cells[i][1]));
			touch(level, MotionEvent.ACTION_UP, cellX(level, cells[i][0]), cellY(level, cells[i][1]));
			level.performLongClick();
			assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains(expected[i]));
		}
	}

	@Test
	public void job14_aLeftLevelKeepsItsSolutionAndReloadsItUnlessNewOnesAreAsked() {
		ActivityController<LevelActivity> first = startLevel(5);
		dragPiece(level(first.get()), 2, 3, 4);
		// After pause, stop and destroy, starting level 5 again shows the mirror back at (3,4).
		first.pause().stop().destroy();

		LevelView again = level(startLevel(5).get());
		assertEquals(3, mirror(again).xLoc);
		assertEquals(4, mirror(again).yLoc);

		// levelLoadStyle 2 starts the level without the saved mirror. namePrompt opens a New
		// Solution dialog when the level starts.
		setPreference("levelLoadStyle", "2");
		assertNull(mirror(level(startLevel(5).get())));

		setPreference("namePrompt", true);
		startLevel(5);
		assertEquals("New Solution", shadowOf(ShadowDialog.getLatestDialog()).getTitle());
	}

	@Test
	public void job18_backClosesTheOverlayThenTheTutorialThenTheLevel() {
		LevelActivity activity = startLevel(1).get();
		LevelView level = level(activity);
		// The overlay opens over level 1's open tutorial, and a touch on the grid keeps it up.
		// Back then closes the overlay, then the tutorial, and only the third press finishes.
		level.toggleOverlay(true);
		touch(level, MotionEvent.ACTION_DOWN, cellX(level, 1), cellY(level, 1));
		assertTrue(level.displayMenuOverlay);
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(level.displayMenuOverlay);
		assertTrue(level.displayTutorialOverlay);
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(level.displayTutorialOverlay);
		assertFalse(activity.isFinishing());
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.isFinishing());

		// When a solution is viewed only, back starts level 1 again without viewOnly and finishes
		// the viewer.
		LevelActivity viewOnly = startLevel(new Intent().putExtra("levelNum", 1).putExtra("viewOnly", true)
				.putExtra("solutionData", "1,6,2,135.0;")).get();
		viewOnly.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Intent restart = shadowOf(viewOnly).getNextStartedActivity();
		assertEquals(1, restart.getIntExtra("levelNum", 0));
		assertFalse(restart.getBooleanExtra("viewOnly", false));
		assertTrue(viewOnly.isFinishing());
	}

	@Test
	public void job19_theAnalyticsSessionTagsStartAndBeatAndClosesOnPause() {
		ActivityController<LevelActivity> controller = startLevel(1);
		// The session is open once the level starts and has logged Start Level. A win adds Beat
		// Level, and pausing the activity closes the session.
		LocalyticsSession session = (LocalyticsSession) field(controller.get(), "localyticsSession");
		assertTrue(session.isOpen());
		assertTrue(session.getEvents().contains("Start Level"));
		LevelView level = level(controller.get());
		closeTutorial(level);
		dragPiece(level, 2, 6, 2);
		assertTrue(session.getEvents().contains("Beat Level"));
		controller.pause();
		assertFalse(session.isOpen());
	}

	@Test
	public void job23_soundsPlayForClicksDropsAndRotationsUnlessSoundIsOff() throws Exception {
		LevelView level = openLevel(1);
		// SoundManager keeps its pool in a private static field, so reflection reads it. By the
		// time the level is open, the menu click sound has already played.
		java.lang.reflect.Field pool = SoundManager.class.getDeclaredField("soundPool");
		pool.setAccessible(true);
		ShadowSoundPool sounds = shadowOf((SoundPool) pool.get(null));
		assertTrue(sounds.wasResourcePlayed(R.raw.menubeep));
		dragPiece(level, 2, 3, 5);
		assertTrue(sounds.wasResourcePlayed(R.raw.dropobject));
		toolbar(level, 1);
		assertTrue(sounds.wasResourcePlayed(R.raw.rotate));

		// With Sound off and the played record cleared, neither a rotation nor a drop plays.
		setPreference("Sound", false);
		sounds.clearPlayed();
		toolbar(level, 1);
		dragPiece(level, 2, 3, 7);
		assertFalse(sounds.wasResourcePlayed(R.raw.rotate));
		assertFalse(sounds.wasResourcePlayed(R.raw.dropobject));
	}

	@Test
	public void job24_theUpsellLinkOpensTheStore() {
		LevelActivity activity = startLevel(2).get();
		// launchMarket must start a VIEW intent for the upsell_link string.
		activity.launchMarket();
		Intent upsell = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, upsell.getAction());
		assertEquals(activity.getString(R.string.upsell_link), upsell.getDataString());
	}
}
