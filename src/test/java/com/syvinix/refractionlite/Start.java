/*
 * Resolves whichever activity is the launcher, builds it through its full start-up, then lays out
 * and draws the whole window. It prints the canvas's draw log, with the starfield lines folded
 * into one count.
 */
package com.syvinix.refractionlite;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standins.StandInServers;

/**
 * The game's start, not a test: with the stand-in servers up, creates the launcher activity that
 * the manifest names on a 480x800 screen, draws it and prints what was drawn.
 * Run by the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class Start {

	@Test
	public void start() throws Exception {
		StandInServers.start();
		Context context = RuntimeEnvironment.getApplication();
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(context.getPackageName());
		// The package manager is asked for this package's MAIN/LAUNCHER entry, so a change of
		// launcher in the manifest changes what gets started with no edit here.
		ResolveInfo info = context.getPackageManager().resolveActivity(launcher, 0);
		@SuppressWarnings("unchecked")
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(info.activityInfo.name);
		Activity activity = Robolectric.buildActivity(type, launcher).setup().get();
		View screen = activity.getWindow().getDecorView();
		screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		screen.layout(0, 0, 480, 800);
		Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
		screen.draw(canvas);
		System.out.println(info.activityInfo.name + " on a 480x800 screen shows:");
		int stars = 0;
		for (String line : shadowOf(canvas).getDescription().split("\n")) {
			// Lines drawing a drawable/starNpx image, where N is one digit, are counted rather
			// than printed; e.g. three such lines print as "and 3 stars of the starfield".
			if (line.matches(".*drawable/star\\dpx .*")) {
				stars++;
			} else {
				System.out.println(line);
			}
		}
		System.out.println("and " + stars + " stars of the starfield");
		StandInServers.stop();
	}
}
