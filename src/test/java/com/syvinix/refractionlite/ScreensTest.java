/*
 * Opens each screen that needs no network under Robolectric on a 480 by 800 screen and checks it
 * through taps, list clicks and the intents or toasts that follow. Menu and Help are custom views:
 * the tests draw them first and tap at coordinates computed from their item bands. The level and
 * sector grids are driven through their adapters and performItemClick, after DBAdapter calls seed
 * the level progress they read.
 */
package com.syvinix.refractionlite;

import static com.syvinix.refractionlite.GameHarness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class ScreensTest {

	private static MenuView menuView(Menu menu) {
		MenuView view = (MenuView) ((ViewGroup) menu.findViewById(android.R.id.content)).getChildAt(0);
		// The view is drawn before its item bands and menu bounds are read.
		draw(view);
		return view;
	}

	private static Class<?> tapMenuItem(Menu menu, MenuView view, int item, float x) {
		// Taps at the vertical middle of the item's band, e.g. top 100 and bottom 160 give y 130;
		// getNextStartedActivity consumes the intent, so each tap reports only what it started
		// itself, or null.
		tap(view, x, (view.itemTop[item] + view.itemBottom[item]) / 2f);
		Intent next = shadowOf(menu).getNextStartedActivity();
		return next == null ? null : classOf(next);
	}

	private static Class<?> classOf(Intent intent) {
		try {
			// The checked ClassNotFoundException is rethrown unchecked so that callers need no
			// throws clause.
			return Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	@Test
	public void job1_theMenuOpensEachItemsScreenOnlyInsideItsBand() {
		Menu menu = Robolectric.buildActivity(Menu.class).setup().get();
		MenuView view = menuView(menu);
		float inside = (view.menuLeftBounds + view.menuRightBounds) / 2f;

		// An x 5 pixels left of the band must start nothing, even at a valid item's height.
		assertNull(tapMenuItem(menu, view, 2, view.menuLeftBounds - 5));
		// Items 1 to 4 open LevelSelect, Options, Help and Credits; item 0 is covered by job2.
		assertEquals(LevelSelect.class, tapMenuItem(menu, view, 1, inside));
		assertEquals(Options.class, tapMenuItem(menu, view, 2, inside));
		assertEquals(Help.class, tapMenuItem(menu, view, 3, inside));
		assertEquals(Credits.class, tapMenuItem(menu, view, 4, inside));
	}

	@Test
	public void job2_startGameStoresLevelOneTheFirstTimeAndResumesTheLastPlayedLevel() {
		Menu menu = Robolectric.buildActivity(Menu.class).setup().get();
		MenuView view = menuView(menu);
		float inside = (view.menuLeftBounds + view.menuRightBounds) / 2f;

		tap(view, inside, (view.itemTop[0] + view.itemBottom[0]) / 2f);
		Intent first = shadowOf(menu).getNextStartedActivity();
		assertEquals(LevelActivity.class.getName(), first.getComponent().getClassName());
		assertEquals(1, first.getIntExtra("levelNum", 0));
		// The first start also saves LastPlayedLevel 1, and after startLevel(7) the same item must
		// resume level 7.
		assertEquals(1, PreferenceManager.getDefaultSharedPreferences(menu).getInt("LastPlayedLevel", 0));

		startLevel(7);
		tap(view, inside, (view.itemTop[0] + view.itemBottom[0]) / 2f);
		assertEquals(7, shadowOf(menu).getNextStartedActivity().getIntExtra("levelNum", 0));
	}

	@Test
	public void job3_levelSelectShowsTwentyCellsByStateAndStartsTheTappedLevel() {
		DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication());
		db.updateCurrentLevel(0);
		db.updateLevel(4, 3);
		ActivityController<LevelSelect> controller = Robolectric.buildActivity(LevelSelect.class).setup();
		LevelSelect select = controller.get();
		LevelSelectGridView grid = (LevelSelectGridView) select.findViewById(R.id.my_custom_grid_view);
		assertEquals(20, grid.getAdapter().getCount());
		ImageView beaten = (ImageView) grid.getChildAt(0);
		ImageView open = (ImageView) grid.getChildAt(1);
		assertEquals(R.drawable.completed_lvl1, shadowOf(beaten.getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.notcompleted_lvl2, shadowOf(open.getDrawable()).getCreatedFromResId());
		android.widget.Adapter cells = grid.getAdapter();
		// Cell 1, built again after cell 19, must keep its image, so getView's result may not
		// depend on the cell built before it.
		cells.getView(19, null, grid);
		ImageView again = (ImageView) cells.getView(1, null, grid);
		assertEquals(R.drawable.notcompleted_lvl2, shadowOf(again.getDrawable()).getCreatedFromResId());

		grid.performItemClick(open, 1, 0);
		// Grid positions start at 0 and levels at 1: position 1 starts level 2, while position 4,
		// which is level 5, is refused with a toast.
		assertEquals(2, shadowOf(select).getNextStartedActivity().getIntExtra("levelNum", 0));

		grid.performItemClick(open, 4, 0);
		assertNull(shadowOf(select).getNextStartedActivity());
		assertEquals("Level 5 not available", ShadowToast.getTextOfLatestToast());

		android.database.Cursor first = select.cur;
		// Pausing and then resuming must replace cur and close the cursor it held.
		controller.pause().resume();
		assertTrue("resuming closes the cursor it replaces", first.isClosed());
	}

	@Test
	public void job4_optionsShowEveryPreferenceTheGameReads() {
		PreferenceActivity options = Robolectric.buildActivity(Options.class).setup().get();
		for (String key : new String[] {"Sound", "Stars", "screenLock", "Hints", "Rotate", "TopToolbar",
				"longPressDesc", "namePrompt", "listPref", "rListPref", "colorStyle", "levelLoadStyle"}) {
			assertNotNull(key, options.findPreference(key));
		}
	}

	@Test
	public void job5_helpPagesForwardAndBackAndItsBottomBandCloses() {
		Activity help = Robolectric.buildActivity(Help.class).setup().get();
		HelpView view = (HelpView) ((ViewGroup) help.findViewById(android.R.id.content)).getChildAt(0);
		draw(view);
		// Taps fall at the middle of band 0, at x 5 near the left edge to go back and at x 475
		// near the right edge to go forward.
		float middle = (view.itemTop[0] + view.itemBottom[0]) / 2f;

		tap(view, 5, middle);
		// Going back from page 0 stays at 0, and three forward taps stop at index 2.
		assertEquals(0, field(view, "currentImageIndex"));
		tap(view, 475, middle);
		tap(view, 475, middle);
		tap(view, 475, middle);
		assertEquals(2, field(view, "currentImageIndex"));
		tap(view, 5, middle);
		assertEquals(1, field(view, "currentImageIndex"));

		// A tap at y 799, the screen's last pixel row, must close Help.
		tap(view, 240, 799);
		assertTrue(help.isFinishing());
	}

	@Test
	public void job6_creditsDrawTheCreditsImage() {
		Activity credits = Robolectric.buildActivity(Credits.class).setup().get();
		View view = ((ViewGroup) credits.findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(view instanceof CreditsView);
		android.graphics.Canvas canvas = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(480, 800,
				android.graphics.Bitmap.Config.ARGB_8888));
		// The view is laid out by hand at 480 by 800 so that draw has a size; the canvas shadow's
		// description then records the credits drawable.
		view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 480, 800);
		view.draw(canvas);
		assertTrue(shadowOf(canvas).getDescription().contains("drawable/credits_text"));
	}

	@Test
	public void solutionsScreenHasBothTabsAndTheLevelTitle() {
		TabActivity solutions = Robolectric.buildActivity(SolutionsActivity.class,
				new Intent().putExtra("levelNum", 3)).setup().get();
		ShadowTabHost tabs = shadowOf(solutions.getTabHost());
		// The title puts level 3 in sector 1; each tab's content intent is then started directly
		// to check that it builds a list.
		assertEquals("Sector 1 - level 3", ((TextView) solutions.findViewById(R.id.levelText)).getText().toString());
		Intent local = shadowOf(tabs.getSpecByTag("local_solutions")).getContentAsIntent();
		Intent online = shadowOf(tabs.getSpecByTag("browse_solutions")).getContentAsIntent();
		assertEquals(SolutionsLocalActivity.class.getName(), local.getComponent().getClassName());
		assertEquals(SolutionsOnlineActivity.class.getName(), online.getComponent().getClassName());

		Activity mine = Robolectric.buildActivity(SolutionsLocalActivity.class, local).setup().get();
		assertTrue(mine.findViewById(R.id.solutionsList) instanceof ListView);
		Activity theirs = Robolectric.buildActivity(SolutionsOnlineActivity.class, online).setup().get();
		assertTrue(theirs.findViewById(R.id.solutionsOnlineList) instanceof ListView);
	}

	@Test
	public void job22_sectorOneIsOpenSectorTwoUnlocksAfterEighteenBeatenLevels() {
		SectorActivity sectors = Robolectric.buildActivity(SectorActivity.class).setup().get();
		LevelSelectGridView grid = (LevelSelectGridView) sectors.findViewById(R.id.sectorgridview);
		// Cell 1's view is passed back as convertView for cell 2, which must still show the
		// sector2l image.
		View recycled = grid.getAdapter().getView(2, grid.getAdapter().getView(1, null, grid), grid);
		assertEquals(R.drawable.sector2l, shadowOf(((ImageView) recycled).getDrawable()).getCreatedFromResId());
		grid.performItemClick(null, 1, 0);
		Intent open = shadowOf(sectors).getNextStartedActivity();
		assertEquals(LevelSelect.class.getName(), open.getComponent().getClassName());
		// Position 1 opens sector 0 and position 2 opens sector 1, so sectorNum is the position
		// minus 1.
		assertEquals(0, open.getIntExtra("sectorNum", -1));

		grid.performItemClick(null, 2, 0);
		assertNull(shadowOf(sectors).getNextStartedActivity());
		assertEquals("Sector 2 not available", ShadowToast.getTextOfLatestToast());

		DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication());
		// Eighteen updateCurrentLevel calls, for levels 0 to 17, must unlock sector 2.
		for (int level = 0; level < 18; level++) {
			db.updateCurrentLevel(level);
		}
		grid.performItemClick(null, 2, 0);
		assertEquals(1, shadowOf(sectors).getNextStartedActivity().getIntExtra("sectorNum", -1));
	}
}
