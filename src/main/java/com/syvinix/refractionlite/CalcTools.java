/*
 * Static helpers with no shared state, used by a laser and prism puzzle. combineAngles finds the
 * angle between two angles, across the 0/360 wrap, and floors it to a 45-degree step by calling
 * angleCorrect and then angleRound. Both prismOutputAngle overloads choose output directions from
 * the ray's end cell. When x is 1 or 8, or y is 1 or 10, they use fixed tables. Elsewhere they use
 * ±45 offsets or combineAngles. The colour helpers split a mixed colour into two base colour codes
 * and join such pairs back. The remaining helpers compare ranges, scale bitmaps and map colour
 * codes to names.
 */
package com.syvinix.refractionlite;

import android.graphics.Bitmap;

public class CalcTools {

	//Wrap angle into the valid range
	public static double angleCorrect(double testAngle) {
		// Applies a single 360 step, e.g. 360 becomes 0 and -45 becomes 315; 337.5 stays.
		testAngle = testAngle >= 360 ? testAngle - 360:  //Ensure return angle is valid
					testAngle < 0 ? testAngle + 360:
					testAngle;

		return testAngle;
	}

	//Combine two angles.
	public static double combineAngles(double angleOne, double angleTwo) {

		// Halves the gap between the two angles. A gap over 180 is reduced by 180 first, so the
		// midpoint is taken across the wrap, and the half-gap is added to the smaller angle, or to
		// the larger one when the gap is 180 or more. The result is then wrapped and floored to
		// 45. For 315 and 45: gap 270, then 90, half 45, 315+45=360, wrapped to 0. For 0 and 90
		// the result is 45, and for 0 and 180 it is 270. Swapping the two arguments gives the same
		// result, and equal angles return that angle.
		double returnAngle;

		//Handle angles that wrap around.
		if (angleOne > angleTwo) {
			double angleDiff = Math.abs(angleOne - angleTwo);
			double estPosAngle = angleDiff;
			if (angleDiff > 180) {
				estPosAngle -= 180;
			}
			estPosAngle /= 2;

			estPosAngle = angleDiff >= 180 ?
						angleOne + estPosAngle :
						angleTwo + estPosAngle;

			returnAngle = angleRound(angleCorrect(estPosAngle), 45);
		}
		else {
			double angleDiff = Math.abs(angleOne - angleTwo);
			double estPosAngle = angleDiff;
			if (angleDiff > 180) {
				estPosAngle -= 180;
			}

			estPosAngle /= 2;

			estPosAngle = angleDiff >= 180 ?
						angleTwo + estPosAngle :
						angleOne + estPosAngle;

			returnAngle = angleCorrect(estPosAngle);
			returnAngle = angleRound(returnAngle, 45);
		}

		return returnAngle;
	}

	//Round angle down to a multiple of the given step
	private static double angleRound(double accurateAngle, double step) {
		// Floors rather than rounds to nearest, so with a step of 45, 44.9 gives 0 and 90 gives
		// 90.
		return Math.floor(accurateAngle/step)*step;
	}

	//Check to see if a given point is along a particular line
	public static boolean inBetween(int testPoint, int value1, int value2) {

		// Both ends are inclusive and may come in either order, so (5, 7, 3) is true. When the
		// ends are equal, only that exact value matches.
		boolean inRange = false;
		if (value1 > value2) {
			if ((testPoint >= value2) && (testPoint <= value1)) {
				inRange = true;
			}
		}
		else if (value2 > value1){
			if ((testPoint >= value1) && (testPoint <= value2)) {
				inRange = true;
			}
		}
		else {
			if (testPoint == value1) {
				inRange = true;
			}
		}

		return inRange;
	}

	//Return two colors associated with given secondary color
	public static int[] splitColor(int baseColor) {

		//1: Blue, 2: Yellow, 3: Red, 4: Green, 5: Orange, 6: Purple
		int[] returnValue = new int[2];

		// Any code below 4 comes back as a pair of itself, and so does any code of 4 or more that
		// is not a mix. ORANGE gives {YELLOW, RED}, so passing the result to combineColor gives
		// ORANGE back.
		if (baseColor < 4) {
			returnValue[0] = baseColor;
			returnValue[1] = baseColor;
		}
		else {

			if (baseColor == LaserInstance.ORANGE) {
				returnValue[0] = LaserInstance.YELLOW;
				returnValue[1] = LaserInstance.RED;
			}
			else if (baseColor == LaserInstance.GREEN) {
				returnValue[0] = LaserInstance.YELLOW;
				returnValue[1] = LaserInstance.BLUE;
			}
			else if (baseColor == LaserInstance.PURPLE) {
				returnValue[0] = LaserInstance.BLUE;
				returnValue[1] = LaserInstance.RED;
			}
			else {
				returnValue[0] = baseColor;
				returnValue[1] = baseColor;
			}
		}
		return returnValue;
	}

	//Return color associated with two given base colors
	public static int combineColor(int[] baseColor) {

		// Order of the pair does not matter. A pair of the same colour gives that colour. Any
		// other pair not listed, such as one that already contains a mixed colour, gives 0.
		int returnValue = 0;

		if (baseColor[0] == baseColor[1]) {
			returnValue = baseColor[1];
		}
		else if ((baseColor[0] == LaserInstance.RED && baseColor[1] == LaserInstance.YELLOW) ||
				(baseColor[1] == LaserInstance.RED && baseColor[0] == LaserInstance.YELLOW)) {
			returnValue = LaserInstance.ORANGE;
		}
		else if ((baseColor[0] == LaserInstance.BLUE && baseColor[1] == LaserInstance.YELLOW) ||
				(baseColor[1] == LaserInstance.BLUE && baseColor[0] == LaserInstance.YELLOW)) {
			returnValue = LaserInstance.GREEN;
		}
		else if ((baseColor[0] == LaserInstance.RED && baseColor[1] == LaserInstance.BLUE) ||
				(baseColor[1] == LaserInstance.RED && baseColor[0] == LaserInstance.BLUE)) {
			returnValue = LaserInstance.PURPLE;
		}

		return returnValue;
	}

	//Rescales bitmaps to match screen size.
	public static Bitmap scaleBitmap(float scaleRatio, Bitmap oldBitmap) {
		// Sizes are rounded and then kept at least 1 pixel. A 1-pixel star at a ratio of 0.4
		// rounds to 0 and is kept at 1. If scaling throws, the original bitmap is returned
		// unscaled.
		int newWidth = Math.round(oldBitmap.getWidth() * scaleRatio);
		int newHeight = Math.round(oldBitmap.getHeight() * scaleRatio);

		if (newWidth == 0) {
			newWidth = 1;
		}
		if (newHeight == 0) {
			newHeight = 1;
		}

		Bitmap newBitmap = null;
		try {
			newBitmap = Bitmap.createScaledBitmap(oldBitmap, newWidth, newHeight, true);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			newBitmap = oldBitmap;
		}

		return newBitmap;
	}

	//Returns the smaller of two given numbers
	public static int returnSmallerNumber(int first, int second) {

		// On a tie the first argument is returned.
		int returnVal = first;

		if (first > second) {
			returnVal = second;
		}
			return returnVal;
	}

	//Maps integer values to human-friendly color names
	public static String colorMap(int colorCode) {

		// Any code not listed gives "No Color".
		String mappedColor = "";

		if (colorCode == LaserInstance.BLUE) {
			mappedColor = "Blue";
		}
		else if (colorCode == LaserInstance.YELLOW) {
			mappedColor = "Yellow";
		}
		else if (colorCode == LaserInstance.RED) {
			mappedColor = "Red";
		}
		else if (colorCode == LaserInstance.GREEN) {
			mappedColor = "Green";
		}
		else if (colorCode == LaserInstance.ORANGE) {
			mappedColor = "Orange";
		}
		else if (colorCode == LaserInstance.PURPLE) {
			mappedColor = "Purple";
		}
		else {
			mappedColor = "No Color";
		}

		return mappedColor;
	}

	//Calculates the two potential refraction
	//split angles (in degrees) of a prism given a light wave.
	public static double[] prismOutputAngle(LaserInstance inputRay) {

		// Index 0 and index 1 hold the two outgoing directions. A cell where y is 1 or 10, or x is
		// 1 or 8, uses a fixed table keyed on the incoming angle, with a fallback pair when no
		// angle in the table matches.
		double[] returnAngles = new double[2];

			//Get angle and entry point, do math.
		double rayAngle = inputRay.angle;
		int xPosition = inputRay.endX;
		int yPosition = inputRay.endY;

		if (yPosition == 1)
		{
			if (xPosition == 1)
			{
				if (rayAngle == 90)
				{
					returnAngles[0] = 315;
					returnAngles[1] = 0;
				}
				else if (rayAngle == 135)
				{
					returnAngles[0] = 270;
					returnAngles[1] = 0;
				}
				else
				{
					returnAngles[0] = 270;
					returnAngles[1] = 315;
				}
			}
			else if (xPosition == 8)
			{
				if (rayAngle == 90)
				{
					returnAngles[0] = 180;
					returnAngles[1] = 225;
				}
				else if (rayAngle == 45)
				{
					returnAngles[0] = 180;
					returnAngles[1] = 270;
				}
				else
				{
					returnAngles[0] = 225;
					returnAngles[1] = 270;
				}
			}
			else
			{
				if (rayAngle == 0)
				{
					returnAngles[0] = 0;
					returnAngles[1] = 315;
				}
				else if (rayAngle == 180)
				{
					returnAngles[0] = 180;
					returnAngles[1] = 225;
				}
				else
				{
					returnAngles[0] = 0;
					returnAngles[1] = 180;
				}
			}
		}
		else if (yPosition == 10)
		{
			if (xPosition == 1)
			{
				if (rayAngle == 270)
				{
					returnAngles[0] = 45;
					returnAngles[1] = 0;
				}
				else if (rayAngle == 225)
				{
					returnAngles[0] = 90;
					returnAngles[1] = 0;
				}
				else
				{
					returnAngles[0] = 90;
					returnAngles[1] = 45;
				}
			}
			else if (xPosition == 8)
			{
				if (rayAngle == 270)
				{
					returnAngles[0] = 135;
					returnAngles[1] = 180;
				}
				else if (rayAngle == 315)
				{
					returnAngles[0] = 90;
					returnAngles[1] = 180;
				}
				else
				{
					returnAngles[0] = 90;
					returnAngles[1] = 135;
				}
			}
			else
			{
				if (rayAngle == 0)
				{
					returnAngles[0] = 0;
					returnAngles[1] = 45;
				}
				else if (rayAngle == 180)
				{
					returnAngles[0] = 180;
					returnAngles[1] = 135;
				}
				else
				{
					returnAngles[0] = 0;
					returnAngles[1] = 180;
				}
			}
		}
		else
		{
			if (xPosition == 1)
			{
				if (rayAngle == 270)
				{
					returnAngles[0] = 270;
					returnAngles[1] = 315;
				}
				else if (rayAngle == 90)
				{
					returnAngles[0] = 90;
					returnAngles[1] = 45;
				}
				else
				{
					returnAngles[0] = 90;
					returnAngles[1] = 270;
				}
			}
			else if (xPosition == 8)
			{
				if (rayAngle == 270)
				{
					returnAngles[0] = 270;
					returnAngles[1] = 225;
				}
				else if (rayAngle == 90)
				{
					returnAngles[0] = 90;
					returnAngles[1] = 135;
				}
				else
				{
					returnAngles[0] = 90;
					returnAngles[1] = 270;
				}
			}
			else
			{
				// An inner cell splits the ray 45 degrees each way. An angle of 315 gives
				// angleCorrect(360)=0 and 270.
				returnAngles[0] = angleCorrect(rayAngle + 45);
				returnAngles[1] = angleCorrect(rayAngle - 45);
			}
		}

		return returnAngles;
	}

	//Calculates the single refraction
	//angle (in degrees) of a prism given a light wave and another ray angle.
	public static double prismOutputAngle(LaserInstance inputRay, double secondAngle) {

		// 270 is kept when no case below matches, for example at x=1, y=1 with an angle pair that
		// is not listed.
		double returnAngle = 270;

			//Get angle and entry point, do math.
		double rayAngle = inputRay.angle;
		int xPosition = inputRay.endX;
		int yPosition = inputRay.endY;

		if (yPosition == 1)
		{
			if (xPosition == 1)
			{
				if ((rayAngle == 90 && secondAngle == 135) ||
					(rayAngle == 135 && secondAngle == 90))
				{
					returnAngle = 0;
				}
				else if ((rayAngle == 90 && secondAngle == 180) ||
						(rayAngle == 180 && secondAngle == 90))
				{
					returnAngle = 315;
				}
			}
			else if (xPosition == 8)
			{
				if ((rayAngle == 90 && secondAngle == 45) ||
					(rayAngle == 45 && secondAngle == 90))
				{
					returnAngle = 180;
				}
				else if ((rayAngle == 90 && secondAngle == 0) ||
						(rayAngle == 0 && secondAngle == 90))
				{
					returnAngle = 225;
				}
			}
			else
			{
				// The combined angle can only be a multiple of 45. Results from 90 to 180 and
				// results of 0 or 45 are remapped. For example, 90 and 180 combine to 135 and
				// become 180, 0 and 90 combine to 45 and become 0, and 0 and 180 combine to 270
				// and stay at 270.
				returnAngle = combineAngles(rayAngle, secondAngle);

				if (returnAngle >= 90 && returnAngle <= 180)
				{
						if (rayAngle == 0 || secondAngle == 0)
						{
							returnAngle = 225;
						}
					else
					{
						returnAngle = 180;
					}
				}
				else if (returnAngle == 45 || returnAngle == 0)
				{
					if (rayAngle == 180 || secondAngle == 180)
					{
						returnAngle = 315;
					}
					else
					{
						returnAngle = 0;
					}
				}
			}
		}
		else if (yPosition == 10)
		{
			if (xPosition == 1)
			{
				if ((rayAngle == 270 && secondAngle == 225) ||
					(rayAngle == 225 && secondAngle == 270))
				{
					returnAngle = 0;
				}
				else if ((rayAngle == 270 && secondAngle == 180) ||
						(rayAngle == 180 && secondAngle == 270))
				{
					returnAngle = 45;
				}
				else
				{
					returnAngle = 90;
				}
			}
			else if (xPosition == 8)
			{
				if ((rayAngle == 270 && secondAngle == 315) ||
					(rayAngle == 315 && secondAngle == 270))
				{
					returnAngle = 180;
				}
				else if ((rayAngle == 270 && secondAngle == 0) ||
						(rayAngle == 0 && secondAngle == 270))
				{
					returnAngle = 135;
				}
				else
				{
					returnAngle = 90;
				}
			}
			else
			{
				// This mirrors the y=1 case. Results from 180 to 270 become 135 or 180, depending
				// on whether either angle is 0, and results of 315 or 0 become 45 or 0, depending
				// on whether either angle is 180.
				returnAngle = combineAngles(rayAngle, secondAngle);

				if (returnAngle >= 180 && returnAngle <= 270)
				{
						if (rayAngle == 0 || secondAngle == 0)
						{
							returnAngle = 135;
						}
					else
					{
						returnAngle = 180;
					}
				}
				else if (returnAngle == 315 || returnAngle == 0)
				{
					if (rayAngle == 180 || secondAngle == 180)
					{
						returnAngle = 45;
					}
					else
					{
						returnAngle = 0;
					}
				}
			}
		}
		else
		{
			if (xPosition == 1)
			{
				// At x=1, results from 90 to 180 become 45 or 90, depending on whether either
				// angle is 270, and results of 225 or 270 become 315 or 270, depending on whether
				// either angle is 90.
				returnAngle = combineAngles(rayAngle, secondAngle);

				if (returnAngle >= 90 && returnAngle <= 180)
				{
						if (rayAngle == 270 || secondAngle == 270)
						{
							returnAngle = 45;
						}
					else
					{
						returnAngle = 90;
					}
				}
				else if (returnAngle == 225 || returnAngle == 270)
				{
					if (rayAngle == 90 || secondAngle == 90)
					{
						returnAngle = 315;
					}
					else
					{
						returnAngle = 270;
					}
				}
			}
			else if (xPosition == 8)
			{
				returnAngle = combineAngles(rayAngle, secondAngle);

				if (returnAngle >= 0 && returnAngle <= 90)
				{
						if (rayAngle == 270 || secondAngle == 270)
						{
							returnAngle = 135;
						}
					else
					{
						returnAngle = 90;
					}
				}
				else if (returnAngle == 315 || returnAngle == 270)
				{
					if (rayAngle == 90 || secondAngle == 90)
					{
						returnAngle = 225;
					}
					else
					{
						returnAngle = 270;
					}
				}
			}
			else
			{
				// An inner cell returns the floored midpoint as it is, so 0 and 90 give 45.
				returnAngle = combineAngles(rayAngle, secondAngle);
			}
		}

		return returnAngle;
	}
}
