package com.syvinix.refractionlite;

/**
 * Contains information about the game's red, green, blue, and yellow orbs, and methods to gain information from them.
 */
public class Orb
{
	//Location of the Orb on the grid (x, y)
	public int xCoord;
	public int yCoord;
	//Color of the Orb. Can be "blue", "red", "green", or "yellow".
	public String color;

	/**
	 * Creates an orb object at the location(x,y) and color(oColor).
	 * @param x x coord of the orb.
	 * @param y y coord of the orb.
	 * @param oColor Color of the orb.
	 */
	public Orb(int x, int y, String oColor)
	{
		// Coordinates are grid cells starting at 1, not pixels.
		xCoord = x;
		yCoord = y;
		color = oColor;
	}//End constructor.
	
	/**Gets color. */
	public String getColor()
	{
		// Returns the same string that is compared directly against colour names such as "blue".
		return color;
	}//End getColor()
}//End Orb
