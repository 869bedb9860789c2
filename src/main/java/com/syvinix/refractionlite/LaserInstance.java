/*
 * Holds one beam segment: its start point, angle and color code, an end point set once it is
 * traced, and the collision objects it comes from and hits. The prism and passedDoors lists arrive
 * through the constructor and may be shared with other beams, while induvidualPassedDoors records
 * this beam's own doors so purgeCurPassedDoors can remove just those from the shared list.
 */
package com.syvinix.refractionlite;

import java.util.ArrayList;

public class LaserInstance {
	
	//Color constants
	static final int	DEAD				= 0;
	static final int	BLUE				= 1;
	static final int	YELLOW				= 2;
	static final int	RED					= 3;
	static final int	GREEN				= 4;
	static final int	ORANGE				= 5;
	static final int	PURPLE				= 6;
	
	//Beam values
	public int startX, startY;
	public int color;
	
	public double angle;
	public int endX, endY;
	public double endMod;
	
	//Parent and child
	public CollisionObject parent = null;
	public CollisionObject child = null;
	public boolean hasChild = false;
	
	//Prisms and doors a beam passes through
	public ArrayList<Prism> parentPrisms = null;
	public ArrayList<Door> passedDoors = null;
	public ArrayList<Door> induvidualPassedDoors = new ArrayList<Door>();
	
	public LaserInstance(int startX, int startY, double angle, int color, ArrayList<Prism> parentPrisms, ArrayList<Door> passedDoors){
		
		this.startX = startX;
		this.startY = startY;
		this.color = color;
		this.angle = angle;
		
		this.parentPrisms = parentPrisms;
		this.passedDoors = passedDoors;
	}
	
	public void setEnd(int endX, int endY){
		
		this.endX = endX;
		this.endY = endY;
	}
	
	public void setParent(CollisionObject parent){
		
		this.parent = parent;
	}
	
	public void setChild(CollisionObject child){
		
		this.child = child;
		// hasChild becomes true only here, and nothing in this class resets it.
		this.hasChild = true;
	}
	
	//Remove this beam's own passed doors from the shared list and reset it
	public void purgeCurPassedDoors(){
		
		for(Door d : induvidualPassedDoors){
			if(passedDoors.contains(d))
				passedDoors.remove(d);
		}
		
		induvidualPassedDoors = new ArrayList<Door>();
	}
}
