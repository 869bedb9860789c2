/*
 * A collision object for a coloured door at a grid position, holding an open or closed flag that
 * toggleOpenOrClosed flips and an inLaser field for a laser instance.
 */
package com.syvinix.refractionlite;

public class Door extends CollisionObject {
	
	public static final int OPEN = 1;
	public static final int CLOSED = 0;
	
	private boolean open = false;
	public LaserInstance inLaser = null;
	public int color;
	
	public Door(int x, int y, int color, int openState) {
		xLoc = x;
		yLoc = y;
		// Only OPEN opens the door; any other openState value leaves it closed.
		if(openState == OPEN){
			open = true;
		} else {
			open = false;
		}
		this.color = color;
		type = DOOR;
	}
	
	@Override
	public String toString() {
		return CalcTools.colorMap(color) + " door @ (" + xLoc + ", " + yLoc +")";
	}
	
	public void toggleOpenOrClosed() {
		if(open) {
			open = false;
		} else {
			open = true;
		}
	}
	
	public boolean isOpen() {
		return open;
	}
	public boolean isClosed() {
		return !open;
	}
	
}
