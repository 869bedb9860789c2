/*
 * Common fields for every placed object: position, angle, a kind code from the constants below, a
 * dummy flag and the incoming laser.
 */
package com.syvinix.refractionlite;

public class CollisionObject {
	
	public static final int MIRROR = 1;
	public static final int PRISM = 2;
	public static final int CHECKPOINT = 3;
	public static final int SWITCH = 4;
	public static final int DOOR = 5;
	public static final int PORTAL = 6;
	public static final int EMITTER = 7;	
	public static final int WALL = 8;
	
	public int xLoc;
	public int yLoc;
	
	LaserInstance inLaser;
	
	public double angle = 0.0;
	
	public int type;
	
	public boolean isDummy = false;
	
}
