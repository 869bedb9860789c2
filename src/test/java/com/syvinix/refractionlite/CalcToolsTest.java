/*
 * Pins CalcTools' static helpers with fixed worked examples: wrapping and combining angles,
 * inclusive range checks, splitting and combining colours, and the two output angles a prism gives
 * a laser.
 */
package com.syvinix.refractionlite;

import static org.junit.Assert.*;

import java.util.ArrayList;

import org.junit.Test;

public class CalcToolsTest {

	@Test
	public void anglesWrapOnceAndCombineToTheMiddleRoundedDownTo45() {
		assertEquals(0, CalcTools.angleCorrect(360), 0);
		// -45 wraps once to 315, while 315 and 337.5 come back unchanged, so fractional angles
		// survive the correction.
		assertEquals(315, CalcTools.angleCorrect(-45), 0);
		assertEquals(315, CalcTools.angleCorrect(315), 0);
		assertEquals(45, CalcTools.combineAngles(90, 0), 0);
		assertEquals(45, CalcTools.combineAngles(0, 90), 0);
		// 270 with 0 must give 315, the middle across 0 degrees, and not 135.
		assertEquals(315, CalcTools.combineAngles(270, 0), 0);
		assertEquals(270, CalcTools.combineAngles(225, 315), 0);
		assertEquals(337.5, CalcTools.angleCorrect(337.5), 0);
		assertEquals(315, CalcTools.combineAngles(315, 90), 0);
	}

	@Test
	public void inBetweenIsInclusiveInEitherOrder() {
		assertTrue(CalcTools.inBetween(3, 1, 5));
		assertTrue(CalcTools.inBetween(5, 5, 1));
		assertTrue(CalcTools.inBetween(4, 4, 4));
		assertFalse(CalcTools.inBetween(6, 1, 5));
		// 3 lies outside the single-value range 4..4.
		assertFalse(CalcTools.inBetween(3, 4, 4));
	}

	@Test
	public void secondaryColoursSplitIntoTheirPrimariesAndPrimariesCombine() {
		// The secondary colours 4, 5 and 6 each split into a pair of primaries, and a primary such
		// as 3 splits into itself twice. Combining works the other way: two equal primaries give
		// that primary, and 4 with 1 gives 0, which colorMap names No Color.
		assertArrayEquals(new int[] {2, 1}, CalcTools.splitColor(4));
		assertArrayEquals(new int[] {2, 3}, CalcTools.splitColor(5));
		assertArrayEquals(new int[] {1, 3}, CalcTools.splitColor(6));
		assertArrayEquals(new int[] {3, 3}, CalcTools.splitColor(3));
		assertEquals(4, CalcTools.combineColor(new int[] {1, 2}));
		assertEquals(5, CalcTools.combineColor(new int[] {3, 2}));
		assertEquals(6, CalcTools.combineColor(new int[] {1, 3}));
		assertEquals(2, CalcTools.combineColor(new int[] {2, 2}));
		assertEquals(0, CalcTools.combineColor(new int[] {4, 1}));
		assertEquals("Purple", CalcTools.colorMap(6));
		assertEquals("No Color", CalcTools.colorMap(0));
	}

	@Test
	public void prismsSplitInsideTheGridAndKeepOutputsInsideAtTheEdges() {
		// A colour-4 laser from (1,5) at angle 0 that ends inside the grid at (4,5) splits to 45
		// and 315. Ending at the corner (1,1) after angle 90, the outputs become 315 and 0, so
		// both stay inside the grid.
		LaserInstance inside = new LaserInstance(1, 5, 0, 4, new ArrayList<Prism>(), new ArrayList<Door>());
		inside.setEnd(4, 5);
		assertArrayEquals(new double[] {45, 315}, CalcTools.prismOutputAngle(inside), 0);
		LaserInstance corner = new LaserInstance(1, 5, 90, 4, new ArrayList<Prism>(), new ArrayList<Door>());
		corner.setEnd(1, 1);
		assertArrayEquals(new double[] {315, 0}, CalcTools.prismOutputAngle(corner), 0);
	}
}
