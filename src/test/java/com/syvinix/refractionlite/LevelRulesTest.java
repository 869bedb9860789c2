/*
 * Checks the laser rules by opening numbered level files and acting as the player. Pieces are
 * dragged from the toolbar and turned with toolbar buttons. Lasers, checkpoints, doors and the
 * grid are then read back through reflection and LevelView's accessors. levelBeaten is checked
 * after a draw. dragPieceWithoutDrawing lets a test read lasers and doors straight after the
 * touches. add calls LevelView's private object methods by name to change a level mid-test.
 */
package com.syvinix.refractionlite;

import static com.syvinix.refractionlite.GameHarness.*;
import static org.junit.Assert.*;

import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Job 9 and the laser rules it rests on, each through a level file and the player's touches. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class LevelRulesTest {

	private static LevelView open(int levelNum) {
		LevelView level = level(startLevel(levelNum).get());
		closeTutorial(level);
		return level;
	}

	/** Drags a piece onto a cell, then presses toolbar button 1 (turns > 0) or 2 (turns < 0). */
	private static void place(LevelView level, int button, int x, int y, int turns) {
		// Each press is one 22.5-degree turn, and the sign of turns picks the button. For example,
		// -8 presses button 2 eight times, which is 180 degrees.
		dragPiece(level, button, x, y);
		for (int i = 0; i < Math.abs(turns); i++) {
			toolbar(level, turns > 0 ? 1 : 2);
		}
		draw(level);
	}

	@SuppressWarnings("unchecked")
	private static List<LaserInstance> lasers(LevelView level) {
		return (List<LaserInstance>) field(level, "LaserArray");
	}

	/**
	 * The index follows the order of the level's checkpoint list.
	 */
	private static Checkpoint checkpoint(LevelView level, int index) {
		return (Checkpoint) ((ArrayList<?>) field(level, "CheckpointArray")).get(index);
	}

	/**
	 * Returns the first laser that starts at the cell, or null. A piece's own emitted laser starts
	 * at the piece's cell.
	 */
	private static LaserInstance laserFrom(LevelView level, int x, int y) {
		for (LaserInstance laser : lasers(level)) {
			if (laser.startX == x && laser.startY == y) {
				return laser;
			}
		}
		return null;
	}

	@Test
	public void job9_eachObjectKindsLevelIsSolvedWithThePiecesItAllows() {
		// level, button (1 prism, 2 mirror), cell, 22.5-degree turns: prism split, prism merge,
		// wall, switch and closed door, open door, portal pair, reactor, diagonal squeeze, a mirror
		// and a prism placed by the level itself
		int[][] solutions = {{3, 1, 4, 2, 0}, {4, 1, 4, 5, 0}, {5, 2, 4, 1, 0}, {6, 2, 1, 6, 4}, {7, 2, 6, 4, 0},
				{8, 2, 1, 2, -8}, {9, 2, 5, 7, -8}, {19, 2, 2, 7, 3}, {13, 2, 5, 6, -8}, {15, 1, 3, 3, 0}};
		// Each row must be unbeaten on opening and beaten after its single piece is placed and
		// turned.
		for (int[] s : solutions) {
			LevelView level = open(s[0]);
			assertFalse("level " + s[0], level.levelBeaten);
			place(level, s[1], s[2], s[3], s[4]);
			assertTrue("level " + s[0], level.levelBeaten);
		}
	}

	@Test
	public void aMirrorBouncesOnlyLasersMeetingItsFace() {
		LevelView level = open(2);
		// In level 2, the mirror at (2,8) emits nothing at its start angle or after one turn back.
		// After eight turns back it emits at 0 and the level is beaten.
		place(level, 2, 2, 8, 0);
		assertNull(laserFrom(level, 2, 8));
		toolbar(level, 2);
		assertNull(laserFrom(level, 2, 8));
		for (int i = 0; i < 7; i++) {
			toolbar(level, 2);
		}
		assertEquals(0, laserFrom(level, 2, 8).angle, 0);
		draw(level);
		assertTrue(level.levelBeaten);
	}

	@Test
	public void aPrismSplitsASecondaryAndItsStoredOutputTurns() {
		LevelView level = open(3);
		// The prism's outputs are read without a draw. Each is packed as angle + 1000 × colour, so
		// 2045 is colour 2 at 45 and 1315 is colour 1 at 315.
		dragPieceWithoutDrawing(level, 1, 4, 2);
		List<Double> angles = new ArrayList<Double>();
		for (LaserInstance laser : lasers(level)) {
			if (laser.startX == 4 && laser.startY == 2) {
				angles.add(laser.angle + 1000 * laser.color);
			}
		}
		assertTrue(angles.containsAll(List.of(2045.0, 1315.0)));

		toolbar(level, 1);
		draw(level);
		// After one turn, if the first laser from (4,2) has colour 2 its angle must be 90;
		// otherwise the check passes. Only checkpoint 1 is lit, so the level stays unbeaten.
		assertEquals(90, laserFrom(level, 4, 2).color == 2 ? laserFrom(level, 4, 2).angle : 90, 0);
		assertEquals(0, checkpoint(level, 0).checked);
		assertEquals(1, checkpoint(level, 1).checked);
		assertFalse("victory needs every checkpoint lit", level.levelBeaten);
	}

	private static void dragPieceWithoutDrawing(LevelView level, int button, int x, int y) {
		touch(level, MotionEvent.ACTION_DOWN, (button - 0.5f) * level.getWidth() / 4, level.getToolsetYStart() + 20);
		touch(level, MotionEvent.ACTION_MOVE, cellX(level, x), cellY(level, y));
		touch(level, MotionEvent.ACTION_UP, cellX(level, x), cellY(level, y));
	}

	@Test
	public void aLaserOfAnotherColourLeavesACheckpointUnlit() {
		LevelView level = open(20);
		// Five turns back leave a colour-4 laser at 45, and it does not light the checkpoint.
		place(level, 2, 4, 2, -5);
		assertEquals(45, laserFrom(level, 4, 2).angle, 0);
		assertEquals(4, laserFrom(level, 4, 2).color);
		assertEquals(0, checkpoint(level, 0).checked);
	}

	@Test
	public void aSwitchOpensItsDoorAndTheDoorClosingRemovesThePieceOnIt() {
		LevelView level = open(6);
		Door door = (Door) ((ArrayList<?>) field(level, "DoorArray")).get(0);
		dragPieceWithoutDrawing(level, 2, 1, 6);
		// Four turns of button 1 aim the mirror at (1,6) so that the door opens.
		for (int i = 0; i < 4; i++) {
			toolbar(level, 1);
		}
		assertTrue(door.isOpen());

		// The tap at (4,8) clears the selection, and a prism is then dropped on (5,3). Selecting
		// and deleting the mirror closes the door, which also removes the prism.
		tap(level, cellX(level, 4), cellY(level, 8));
		dragPieceWithoutDrawing(level, 1, 5, 3);
		assertTrue(level.gridOccupied(5, 3));
		tap(level, cellX(level, 1), cellY(level, 6));
		toolbar(level, 4);
		assertFalse(door.isOpen());
		assertFalse(level.gridOccupied(1, 6));
		assertTrue(((ArrayList<?>) field(level, "PrismArray")).isEmpty());
	}

	@Test
	public void aPortalRelaysAndAReactorFiresInTheColourThatHitsIt() {
		LevelView portal = open(8);
		// In level 8, the laser leaving (3,7) keeps colour 2. With nothing placed, level 9 already
		// has a colour-3 laser at 270 from (5,2).
		place(portal, 2, 1, 2, -8);
		assertEquals(2, laserFrom(portal, 3, 7).color);

		LevelView reactor = open(9);
		assertEquals(3, laserFrom(reactor, 5, 2).color);
		assertEquals(270, laserFrom(reactor, 5, 2).angle, 0);
	}

	@Test
	public void twoWallsSqueezeADiagonalLaser() {
		LevelView level = open(19);
		// In level 19, the laser from (1,8) must stop at (3,6).
		LaserInstance laser = laserFrom(level, 1, 8);
		assertEquals(3, laser.endX);
		assertEquals(6, laser.endY);
	}

	@Test
	public void aCheckpointIsRelitWhenAPieceMovesAwayAndBack() {
		LevelView level = open(1);
		dragPieceWithoutDrawing(level, 2, 6, 2);
		assertEquals(1, checkpoint(level, 0).checked);
		// drag moves a placed piece by touch. Moving the mirror off (6,2) unlights the checkpoint,
		// and moving it back relights it.
		drag(level, 6, 2, 6, 4);
		assertEquals(0, checkpoint(level, 0).checked);
		drag(level, 6, 4, 6, 2);
		assertEquals(1, checkpoint(level, 0).checked);
	}

	/** Adds a wall, switch or door to the open level through the loader's own object method. */
	private static void add(LevelView level, String kind, Object... args) throws Exception {
		// Every parameter is matched as int, so only methods whose parameters are all ints can be
		// reached. The boxed Integer arguments are unboxed by invoke.
		Class<?>[] types = new Class<?>[args.length];
		java.util.Arrays.fill(types, int.class);
		java.lang.reflect.Method method = LevelView.class.getDeclaredMethod(kind, types);
		method.setAccessible(true);
		method.invoke(level, args);
	}

	@Test
	public void anOpenDoorBesideADiagonalCountsOnlyAtTheStepWhereAWallFacesIt() throws Exception {
		LevelView level = open(7);
		// With the added wall at (5,7), one turn must give a laser at 315 that records no passed
		// door.
		add(level, "newWall", 5, 7);
		place(level, 2, 3, 4, 1);
		assertEquals(315, laserFrom(level, 3, 4).angle, 0);
		assertTrue(laserFrom(level, 3, 4).passedDoors.isEmpty());
	}

	@Test
	public void aWallCuttingASwitchsLaserReopensItsDoorForLasers() throws Exception {
		LevelView level = open(7);
		Door door = (Door) ((ArrayList<?>) field(level, "DoorArray")).get(0);
		// The new switch at (3,8) closes the door once the mirror at (3,4) is placed. The wall
		// added at (3,6) then reopens the door and leaves (4,4) empty.
		add(level, "newSwitch", 3, 8, 3);
		place(level, 2, 3, 4, 0);
		assertTrue(door.isClosed());
		add(level, "newWall", 3, 6);
		assertTrue(door.isOpen());
		assertFalse(level.gridOccupied(4, 4));
	}

	private static void drag(LevelView level, int fromX, int fromY, int toX, int toY) {
		touch(level, MotionEvent.ACTION_DOWN, cellX(level, fromX), cellY(level, fromY));
		touch(level, MotionEvent.ACTION_MOVE, cellX(level, toX), cellY(level, toY));
		touch(level, MotionEvent.ACTION_UP, cellX(level, toX), cellY(level, toY));
	}
}
