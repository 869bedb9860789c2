package com.syvinix.refractionlite;

/**
 * Class Wall:
 * 
 * Represents walls in levels. 
 */
public class Wall extends CollisionObject{

	/**
	 * This constructor sets only the position, so type keeps whatever CollisionObject gives it.
	 */
	Wall(int x, int y){
		this.xLoc = x;
		this.yLoc = y;
		
	}
}
