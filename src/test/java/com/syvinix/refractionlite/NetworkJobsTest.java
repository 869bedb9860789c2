/*
 * Drives the game's networked screens under Robolectric against StandInServers, local HTTP and
 * HTTPS servers that each test starts and clears first, then checks both what the screens show and
 * what the servers stored. Tests click rows and dialog buttons and then poll: awaitUploads watches
 * only the server, while waitFor also calls idleMain, so a test can first show that work finished
 * off the UI thread and only then let its reply run. Levels are stored under 1000 plus their
 * number, e.g. level 3 as "1003".
 */
package com.syvinix.refractionlite;

import static com.syvinix.refractionlite.GameHarness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.renvator.sdk.AdView;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standins.StandInServers;

/** The jobs that reach the game's servers, here the stand-ins from stubs/. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class NetworkJobsTest {

	@Before
	public void servers() throws Exception {
		StandInServers.start();
		// start() does nothing when the servers are already up, so clear() is what empties the
		// stored solutions and installs and resets the advert count that job20 needs in order to
		// see advert 1.
		StandInServers.clear();
	}

	@After
	public void stop() {
		StandInServers.stop();
	}

	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Up to 200 polls with 25 ms sleeps, about 5 seconds, calling idleMain after each sleep; a
		// condition that is already true costs nothing, and the assert checks once more after the
		// last pass.
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			Thread.sleep(25);
			idleMain();
		}
		assertTrue(condition.getAsBoolean());
	}

	/** Waits, without running the UI thread, until the community server holds that many solutions. */
	private static void awaitUploads(String levelNumber, int count) throws InterruptedException {
		// Same 5-second budget but without idleMain, so a reply posted back to the UI thread is
		// still queued on return; assertEquals also fails if more than count arrived.
		for (int i = 0; i < 200 && StandInServers.solutionsOf(levelNumber).size() < count; i++) {
			Thread.sleep(25);
		}
		assertEquals(count, StandInServers.solutionsOf(levelNumber).size());
	}

	/** Records whether the community list was requested on the UI thread. */
	public static class ListingThreadProbe extends SolutionsOnlineActivity {
		static volatile boolean requestedOnUiThread;

		@Override
		@SuppressWarnings({"rawtypes", "unchecked"})
		public boolean getOnlineSolutionData(int page, List onlineData) {
			// The |= keeps the flag true once any page is requested on the main looper, and
			// volatile is there because a request thread writes the flag while the test thread
			// reads it.
			requestedOnUiThread |= Looper.myLooper() == Looper.getMainLooper();
			return super.getOnlineSolutionData(page, onlineData);
		}
	}

	private static android.view.MenuItem menuItem(String title) {
		org.robolectric.fakes.RoboMenuItem item = new org.robolectric.fakes.RoboMenuItem();
		item.setTitle(title);
		return item;
	}

	private static DBAdapter db() {
		return new DBAdapter(RuntimeEnvironment.getApplication());
	}

	private static Activity localSolutions(int levelNum) {
		return Robolectric.buildActivity(SolutionsLocalActivity.class, new Intent().putExtra("levelNum", levelNum))
				.setup().get();
	}

	private static View row(Activity activity, int position) {
		ListView list = (ListView) activity.findViewById(R.id.solutionsList);
		// Measured and laid out at 480 by 2000, taller than the 800-pixel screen, so deeper rows
		// get views too; child index matches adapter position while the list stays unscrolled, as
		// it does in these tests.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 2000);
		return list.getChildAt(position);
	}

	private static void share(Activity activity, int position, String name) {
		((Button) row(activity, position).findViewById(R.id.button1)).performClick();
		// The cast expects the newest dialog's custom view to be the name field.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((TextView) shadowOf(dialog).getView()).setText(name);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the UI thread only until the dialog has handled its Ok and closed, so what the
		// upload hands back to the UI thread waits
		while (dialog.isShowing()) {
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
	}

	@Test
	public void job15_mySolutionsListLoadRenameDeleteAndNew() {
		DBAdapter db = db();
		int first = db.newSolution(4, "first");
		db.newSolution(4, "second");
		Activity activity = localSolutions(4);
		ListView list = (ListView) activity.findViewById(R.id.solutionsList);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("first", ((TextView) row(activity, 0).findViewById(R.id.solutionText)).getText().toString());

		row(activity, 0).performClick();
		Intent load = shadowOf(activity).getNextStartedActivity();
		assertEquals(first, load.getIntExtra("solutionID", -1));
		assertEquals(4, load.getIntExtra("levelNum", 0));

		// The long click sets contextTitle; Rename and Delete then act on that row, so Delete
		// leaves one solution.
		row(activity, 0).performLongClick();
		assertEquals("first", ((SolutionsLocalActivity) activity).contextTitle);
		activity.onContextItemSelected(menuItem("Rename"));
		AlertDialog rename = (AlertDialog) ShadowDialog.getLatestDialog();
		((TextView) shadowOf(rename).getView()).setText("renamed");
		rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idleMain();
		assertEquals("renamed", ((TextView) row(activity, 0).findViewById(R.id.solutionText)).getText().toString());

		activity.onContextItemSelected(menuItem("Delete"));
		assertEquals(1, db.getSolutionCount(4));
		assertEquals(1, list.getAdapter().getCount());

		activity.findViewById(R.id.newSolView).performClick();
		assertTrue(shadowOf(activity).getNextStartedActivity().getBooleanExtra("forceNew", false));
	}

	@Test
	public void job16_aSolvedSolutionIsSharedUnderItsNameAndAnUnsolvedOneIsNot() throws Exception {
		DBAdapter db = db();
		int solved = db.newSolution(3, "mine");
		// The two rows differ only in setSolution's last argument, 1 here and 0 for the draft, and
		// only this one may be uploaded; the stored entry shows its 1 and 9 as object count and
		// laser distance.
		db.setSolution("4,2,2,0.0", solved, 3, 1, 9, 1);
		int unsolved = db.newSolution(3, "draft");
		db.setSolution("1,1,1,135.0", unsolved, 3, 1, 4, 0);
		Activity activity = localSolutions(3);

		share(activity, 0, "best split");
		awaitUploads("1003", 1);
		// Nothing has run the UI thread yet, so the missing toast proves that the upload happened
		// on another thread and hands its reply back to the UI thread.
		assertNull("the reply comes back through the UI thread", ShadowToast.getTextOfLatestToast());
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		// The toast is the server's reply text with a newline added.
		assertEquals("Solution \"best split\" uploaded\n", ShadowToast.getTextOfLatestToast());
		List<String> stored = StandInServers.solutionsOf("1003");
		assertEquals(List.of("best split|1|9|4,2,2,0.0"), stored);

		share(activity, 1, "unfinished");
		idleMain();
		assertEquals(1, StandInServers.solutionsOf("1003").size());
	}

	@Test
	public void job17_onlineSolutionsPageInOffTheUiThreadAndOpenViewOnly() throws Exception {
		db().updateCurrentLevel(0);
		DBAdapter db = db();
		for (int i = 1; i <= 8; i++) {
			int id = db.newSolution(1, "s" + i);
			// Laser distances run from 6 to 13, as 5 + i, and all have object count 1.
			db.setSolution("1,6,2,135.0;", id, 1, 1, 5 + i, 1);
		}
		Activity local = localSolutions(1);
		// Each upload is awaited before the next share, so the server keeps shared0 to shared7 in
		// order.
		for (int i = 0; i < 8; i++) {
			share(local, i, "shared" + i);
			awaitUploads("1001", i + 1);
			idleMain();
		}

		SolutionsOnlineActivity online = Robolectric.buildActivity(ListingThreadProbe.class,
				new Intent().putExtra("levelNum", 1)).setup().get();
		ListView list = (ListView) online.findViewById(R.id.solutionsOnlineList);
		// At six entries per server page, eight entries need two pages: page 1 returns indices 0
		// to 5 and page 2 returns 6 and 7, so currentPage must end at 2 with loading stopped.
		waitFor(() -> {
			list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
			list.layout(0, 0, 480, 2000);
			return list.getAdapter().getCount() == 8 && !online.continueLoadingSolutions;
		});
		assertFalse(ListingThreadProbe.requestedOnUiThread);
		assertEquals(2, online.currentPage);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("shared0", ((TextView) row.findViewById(R.id.solutionOnlineName)).getText().toString());
		// Entry 0 went up with object count 1 and laser distance 6 and must read "Score: 7".
		assertEquals("Score: 7", ((TextView) row.findViewById(R.id.solutionOnlineTotalScore)).getText().toString());

		row.performClick();
		Intent view = shadowOf(online).getNextStartedActivity();
		assertTrue(view.getBooleanExtra("viewOnly", false));
		assertEquals("1,6,2,135.0;", view.getStringExtra("solutionData"));
		LevelView level = level(startLevel(view).get());
		// xLoc 6 matches the second number of the data string "1,6,2,135.0;".
		assertTrue(((Mirror) ((List<?>) field(level, "MirrorArray")).get(0)).xLoc == 6);

		SolutionsOnlineActivity unbeaten = Robolectric.buildActivity(SolutionsOnlineActivity.class,
				new Intent().putExtra("levelNum", 2)).setup().get();
		ListView none = (ListView) unbeaten.findViewById(R.id.solutionsOnlineList);
		waitFor(() -> none.getAdapter().getCount() == 1);
		TextView name = (TextView) none.getAdapter().getView(0, null, none).findViewById(R.id.solutionOnlineName);
		assertEquals("Must complete level", name.getText().toString());
	}

	@Test
	public void job20_beatingALevelFetchesAnAdvertThatOpensItsUrlAndNextRemovesIt() throws Exception {
		LevelActivity activity = beatLevelOne();
		LevelView level = level(activity);
		assertTrue(level.levelBeaten);

		AdView ad = (AdView) field(activity, "adview");
		FrameLayout layout = activity.layoutnew;
		assertSame(layout, ad.getParent());
		waitFor(() -> ad.getChildCount() > 0);
		View banner = ad.getChildAt(0);
		// It is advert 1 because clear() reset the server's count, and the text ends with the
		// developer id header the app sent.
		assertTrue(shadowOf(banner).innerText().contains("Advert 1 for refraction-lite"));

		// A down and an up at (5,5) make a tap; idleFor lets delayed main-looper work run before
		// the test polls for the intent.
		banner.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		banner.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		waitFor(() -> app.peekNextStartedActivity() != null);
		Intent click = app.getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, click.getAction());
		// The server's url comes back with ?id=1 added, which is the advert's id.
		assertEquals("http://www.adserver.example/ad/click?id=1", click.getDataString());

		toolbar(level, 4);
		assertNull(ad.getParent());
		assertEquals(2, level.levelNumPassed);
	}

	@Test
	public void job21_aRenvatorReferrerRecordsTheInstallAndAnotherSourceSendsNothing() throws Exception {
		// The referrers are URL-encoded query strings (%3D is =, %26 is &); only the second names
		// the ad network as its utm_source, and its utm_campaign value app-42 must be the one
		// record.
		Intent other = new Intent("com.android.vending.INSTALL_REFERRER")
				.putExtra("referrer", "utm_source%3Dgoogle%26utm_campaign%3Dspring");
		RuntimeEnvironment.getApplication().sendBroadcast(other);
		Intent renvator = new Intent("com.android.vending.INSTALL_REFERRER")
				.putExtra("referrer", "utm_source%3DRenvator%26utm_campaign%3Dapp-42");
		RuntimeEnvironment.getApplication().sendBroadcast(renvator);
		idleMain();
		waitFor(() -> !StandInServers.installs().isEmpty());
		// waitFor ends at the first record; 200 ms more lets a record from the other broadcast
		// arrive, so the list check would catch it.
		Thread.sleep(200);
		assertEquals(List.of("app-42"), StandInServers.installs());
	}
}
