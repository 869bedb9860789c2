/*
 * A coloured collision object placed at a position with a firing angle, tagged as an emitter.
 */
package com.syvinix.refractionlite;

public class Emitter extends CollisionObject {
     
	public static final int EMPTY = 0;
	public int color;
	
	Emitter(int x, int y, double angle, int color) {
		xLoc = x;
		yLoc = y;
		
		this.angle = angle;
		this.color = color;
		type = EMITTER;
	}

}
