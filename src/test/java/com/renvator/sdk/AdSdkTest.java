package com.renvator.sdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;

import standins.StandInServers;

/** The advert banner's clicks and the AdView's listener. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class AdSdkTest {

	/**
	 * Polls up to 200 times, 25 ms apart (about 5 seconds). Each round idles the main looper so
	 * callbacks posted to it run. The final assert fails the test if the condition never held.
	 */
	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(condition.getAsBoolean());
	}

	/**
	 * No icon is set, so the banner shows text only. The id 7 is what the click URL later carries
	 * as ?id=7.
	 */
	private static Advert textAdvertWithoutIcon() {
		Advert advert = new Advert(Advert.RENVATOR_AD);
		advert.setId("7");
		advert.setAdFormat(Advert.TXT_AD);
		advert.setAdText("No icon here");
		advert.setAdURL("http://www.adserver.example/ad/click");
		return advert;
	}

	private static void touch(View view, int action, float x, float y) {
		// The coordinates are in the banner's own space, because the event goes straight to the
		// banner and not through its parent.
		MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	/** A tap on a banner that sits 100 px down its parent, moving slightly, on a text advert with no icon. */
	@Test
	public void aTapOnAnIconlessBannerAwayFromItsParentsOriginOpensTheAdvert() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		FrameLayout parent = new FrameLayout(activity);
		AdBannerView banner = new AdBannerView(textAdvertWithoutIcon(), activity);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(480, 50);
		// The 100 px top margin moves the banner off its parent's origin, so a tap handled in the
		// parent's coordinates would miss the banner; the assert below confirms the layout put it
		// there.
		params.topMargin = 100;
		parent.addView(banner, params);
		activity.setContentView(parent);
		parent.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		parent.layout(0, 0, 480, 800);
		assertEquals(100, banner.getTop());

		touch(banner, MotionEvent.ACTION_DOWN, 20, 20);
		// The 2 px and 1 px slide between down and up must still count as a tap.
		touch(banner, MotionEvent.ACTION_MOVE, 22, 21);
		touch(banner, MotionEvent.ACTION_UP, 22, 21);
		// Runs 600 ms of posted main-looper work before polling for the started activity.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		waitFor(() -> app.peekNextStartedActivity() != null);
		Intent click = app.getNextStartedActivity();
		assertEquals("http://www.adserver.example/ad/click?id=7", click.getDataString());
		// After the click the entrance animation is posted back to the UI thread
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void theListenerHearsOfAFetchedAdvertOnTheUiThreadOnceItIsPlaced() throws Exception {
		StandInServers.start();
		try {
			Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
			AdView adView = new AdView(activity);
			activity.setContentView(adView);
			AtomicBoolean heard = new AtomicBoolean();
			adView.setListener(new AdView.RenvatorAdListener() {
				public void onFetchedAd(AdView self) {
					// The listener must run on the main looper, and only after the advert view is
					// added, so the AdView holds exactly one child.
					assertSame(Looper.getMainLooper(), Looper.myLooper());
					assertEquals(1, self.getChildCount());
					heard.set(true);
				}

				public void onFailedToFetchAd(AdView self) {
				}
			});
			adView.getAdvert();
			waitFor(heard::get);
		} finally {
			// Stopped in finally, so a failed wait does not leave the servers running for later
			// tests.
			StandInServers.stop();
		}
	}
}
