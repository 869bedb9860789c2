/*
 * Holds a position, a double horizontal and an int vertical coordinate, plus a public variance;
 * the two-argument constructor leaves the horizontal position at 0.
 */
package com.syvinix.refractionlite;

public class Star {
	private double horizontalLoc=0;
	public double variance;
	private int vertLoc;
	
	public Star(double xCoord, int yCoord, double variance)
	{
		super();
		this.horizontalLoc = xCoord;
		this.vertLoc = yCoord;
		this.variance = variance;
	}
	
	public Star(int verticalLoc, double variance)
	{
		super();
		this.vertLoc = verticalLoc;
		this.variance = variance;
	}
	
	public int getVertLoc() {
		return vertLoc;
	}
	
	public double getHorizontalLoc() {
		return horizontalLoc;
	}

	public void setHorizontalLoc(double horizontalLoc) {
		this.horizontalLoc = horizontalLoc;
	}

	public void setVerticalLoc(int vertLoc) {
		this.vertLoc = vertLoc;
	}

}
