package com.syvinix.refractionlite;

public class Portal extends CollisionObject
{
	/** Array of lasers in each direction.
	 *laser[0] = Northwest laser
	 *laser[1] = North laser
	 *laser[2] = Northeast laser
	 *laser[3] = East laser
	 *laser[4] = Southeast laser
	 *laser[5] = South laser
	 *laser[6] = Southwest laser
	 *laser[7] = West laser
	 */
	public LaserInstance[] laser = new LaserInstance[8];

    /**
     * Constructor for the Portal class/Creates a portal object.
     * @param x x-coordinate of the portal
     * @param y y-coordinated of the portal
     */
	public Portal(int x, int y)
	{
		super();
		xLoc = x;
		yLoc = y;
		type = PORTAL;
	}
}//End Portal
