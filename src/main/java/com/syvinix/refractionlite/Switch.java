package com.syvinix.refractionlite;

public class Switch extends CollisionObject {
	public int checked = 0; // 0 for off, 1 for on
	public LaserInstance inLaser = null; // Place holder for the laser that will be hitting this
	public int color;

	public Switch(int x, int y, int color) {
		this.xLoc = x;
		this.yLoc = y;
		this.color = color;
		this.type = SWITCH;
	}

	public String toString() {
		return CalcTools.colorMap(this.color) + " Switch";
	}

	/**
	 * Each call flips the state. Switching on stores the laser, and switching off clears it.
	 */
	public void toggleOnOrOff(LaserInstance l) {
		if (checked == 0) {
			checked = 1;
			this.inLaser = l;
		} else {
			checked = 0;
			this.inLaser = null;
		}
	}

}
