package com.syvinix.refractionlite;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.lang.reflect.Field;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Starts the game's activities as Android would and drives them with real touches. */
final class GameHarness {

	private GameHarness() {
	}

	static ActivityController<LevelActivity> startLevel(Intent intent) {
		ActivityController<LevelActivity> controller = Robolectric.buildActivity(LevelActivity.class, intent).setup();
		// One frame is laid out and drawn before returning, so the view has its size and has run
		// onDraw before any touch.
		draw(level(controller.get()));
		return controller;
	}

	static ActivityController<LevelActivity> startLevel(int levelNum) {
		return startLevel(new Intent().putExtra("levelNum", levelNum));
	}

	/** Starts level 1 and beats it the way a player would: a mirror dragged onto (6,2). */
	static LevelActivity beatLevelOne() {
		LevelActivity activity = startLevel(1).get();
		LevelView level = level(activity);
		closeTutorial(level);
		dragPiece(level, 2, 6, 2);
		return activity;
	}

	static LevelView level(LevelActivity activity) {
		return (LevelView) field(activity, "level");
	}

	/** Lays the view out at 480x800, runs one frame of its onDraw and tells what it drew. */
	static String draw(View view) {
		// The layout runs only once; later calls keep the existing 480 px width.
		if (view.getWidth() != 480) {
			view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
			view.layout(0, 0, 480, 800);
		}
		Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
		view.draw(canvas);
		// The shadow canvas records the drawing as text, including drawable names that tests
		// search for.
		return shadowOf(canvas).getDescription();
	}

	/** A touch at the view's (x, y), dispatched from the window's root as the screen would. */
	static void touch(View view, int action, float x, float y) {
		int[] at = new int[2];
		// The root dispatches in window coordinates, so the view's position in the window is added
		// to the view-local point.
		view.getLocationInWindow(at);
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x + at[0], y + at[1], 0);
		view.getRootView().dispatchTouchEvent(event);
		event.recycle();
	}

	static void tap(View view, float x, float y) {
		touch(view, MotionEvent.ACTION_DOWN, x, y);
		touch(view, MotionEvent.ACTION_UP, x, y);
	}

	/** Levels with a tutorial open it first; a tap on its bottom band closes it. */
	static void closeTutorial(LevelView level) {
		if (level.displayTutorialOverlay) {
			// (240, 795) is the middle of the bottom band on the 480x800 layout.
			tap(level, 240, 795);
			draw(level);
		}
	}

	static float cellX(LevelView level, int x) {
		// Cells are numbered from 1, and subtracting 0.5 aims at a cell's centre; e.g. cell 1 is
		// half a square past the grid start.
		return level.getGridXStart() + (x - 0.5f) * level.getGridSquareSize();
	}

	static float cellY(LevelView level, int y) {
		return level.getGridYStart() + (y - 0.5f) * level.getGridSquareSize();
	}

	/** Presses toolbar button 1 to 4. */
	static void toolbar(LevelView level, int button) {
		// Four equal buttons span the width. On 480 px, button 2 is at x = 1.5 × 120 = 180, 20 px
		// below the toolbar's top.
		tap(level, (button - 0.5f) * level.getWidth() / 4, level.getToolsetYStart() + 20);
	}

	/** Drags a new piece (button 1 prism, 2 mirror) from the toolbar onto a grid cell, then draws. */
	static void dragPiece(LevelView level, int button, int x, int y) {
		float startX = (button - 0.5f) * level.getWidth() / 4;
		touch(level, MotionEvent.ACTION_DOWN, startX, level.getToolsetYStart() + 20);
		touch(level, MotionEvent.ACTION_MOVE, cellX(level, x), cellY(level, y));
		touch(level, MotionEvent.ACTION_UP, cellX(level, x), cellY(level, y));
		draw(level);
	}

	static void idleMain() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static Object field(Object target, String name) {
		try {
			Class<?> type = target.getClass();
			// Walks up the superclasses, since getDeclaredField only sees fields declared by that
			// one class.
			while (type != null) {
				try {
					Field field = type.getDeclaredField(name);
					field.setAccessible(true);
					return field.get(target);
				} catch (NoSuchFieldException e) {
					type = type.getSuperclass();
				}
			}
			// No class in the chain declares this name.
			throw new IllegalArgumentException(name);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}
}
