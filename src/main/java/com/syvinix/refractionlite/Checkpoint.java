/*
 * Places a CHECKPOINT object at a position with a colour code, starting with checked at 0 and no
 * laser.
 */
package com.syvinix.refractionlite;

public class Checkpoint extends CollisionObject {

	public Checkpoint(int xPosition, int yPosition, int newColor) {
		xLoc = xPosition;
		yLoc = yPosition;
		color = newColor;
		type = CHECKPOINT;
	}
	
	public int color;
	public int checked = 0;
	public LaserInstance inLaser = null;
}
