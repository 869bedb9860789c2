package com.syvinix.refractionlite;

public class Prism extends CollisionObject
{
	/** Array of lasers in honeycomb directions.
	 *slots[0] = left laser
	 *slots[1] = right laser
	 *slots[2] = straight laser
	 */
	public LaserInstance[] slots = new LaserInstance[3];
	
	//Following 3 variable arrays used by prisms for obstruction accounting. Slot[3] corresponds to Slots[0-2] on a prism. storedAngles[i][0] = number of obstructions aiming at slots[i]. storedAngles[i][j] = obstruction slot "j"

	//Total obstructions in 1 prism.
	//Will vary.
	public int storedSingleAngle;
	
	//ith element corresponds to 1 prism slots element. 0 indicates slot is free, 1 indicates slot is used by laser obstruction. No slot can have >1.
	public int[] slotsCheck = new int[3];
	/**
	 * Each row matches one slot; entry 0 counts obstructions aimed at that slot and entry 1 holds
	 * the obstruction slot.
	 */
	public int[][] storedAngles = new int[3][2];

    /**
     * Constructor for the Prism class/Creates a prism object.
     * @param x x-coordinate of the prism
     * @param y y-coordinated of the prism
     * @param angle rotation of the prism.
     */
	public Prism(int x, int y, double angle)
	{
        //slotsCheck automatically initializes all to 0
		super();
		
		//Total storage of angle data. Initialize to 360.
		storedSingleAngle = 360;
		slotsCheck[0] = 0;
		
		//Set x, y values.
		xLoc = x;
		yLoc = y;
		
		//Set angle
		this.angle = angle;
		type = PRISM;
		
		//Initialize storedAngles rows 1 and 2.
		storedAngles[1][0] = 361;
		storedAngles[1][1] = 7;
		storedAngles[2][0] = 361;
		storedAngles[2][1] = 7;
	}
}//End Prism
