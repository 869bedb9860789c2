package com.syvinix.refractionlite;

import android.util.Log;
import android.view.View;
import java.util.ArrayList;

/**
 * Holds the level's objects in per-kind lists and traces lasers across a grid of GRID_X_DIM by
 * GRID_Y_DIM tiles; every object is located by integer tile coordinates xLoc and yLoc.
 */
public class LevelView extends View {

	static int GRID_X_DIM = 8;
	static int GRID_Y_DIM = 10;
	/**
	 * Pixel size of one tile; the diagonal end modifier is half of a tile's diagonal, so with 60
	 * it comes to sqrt(2*3600)/2, about 42.4.
	 */
	public int GRID_SQUARE_SIZE = 60;
	private float gridRatio = 1.0F;
	private boolean alreadyBeat = false;
	private ArrayList<LaserInstance> LaserArray = new ArrayList<LaserInstance>();
	private ArrayList<CollisionObject> SwitchArray = new ArrayList<CollisionObject>();
	private ArrayList<CollisionObject> DoorArray = new ArrayList<CollisionObject>();
	private ArrayList<CollisionObject> WallArray = new ArrayList<CollisionObject>();
	private ArrayList<CollisionObject> PortalArray = new ArrayList<CollisionObject>();
	private ArrayList<CollisionObject> ObjectArray = new ArrayList<CollisionObject>();
	/**
	 * Scratch list that laserCalcCollision clears before each door trace on a prism hit.
	 */
	private ArrayList<CollisionObject> traceDoorPrisms = new ArrayList<CollisionObject>();
	/**
	 * Prisms currently being traced further up the recursion; a prism in here is not split again,
	 * which stops a loop of prisms from recursing without end.
	 */
	private ArrayList<CollisionObject> tempPrismStack = new ArrayList<CollisionObject>();

	/*
	 * Walks a laser across the grid, records the doors it passes, finds the first
	 * collider it meets and applies the effect of that collider (mirror, prism,
	 * checkpoint, switch, door, portal or emitter).
	 */
	private void laserCalcCollision(LaserInstance tempLaser, boolean Output) {
		if (tempLaser == null)
			return;
		//Removes any passed doors recorded for this instance of the laser
		tempLaser.passedDoors.removeAll(tempLaser.induvidualPassedDoors);

		if (tempLaser.child != null) {
			CollisionObject child = tempLaser.child;
		}

		// Cleared here and set back to true only when a mirror, prism or combined output actually
		// makes a child laser.
		tempLaser.hasChild = false;

		Log.d("Refraction","LaserCalcCollision on " + CalcTools.colorMap(tempLaser.color) + " laser");

		double angle = tempLaser.angle;

		//Step count
		int xCur = tempLaser.startX;
		int yCur = tempLaser.startY;
		int color = tempLaser.color;

		int xInc = 0;
		int yInc = 0;
		int xCap = -1;
		int yCap = -1;

		//Determines the x and y increments for each of the eight directions
		if (angle == 0) {
			xInc = 1;
			yInc = 0;
		}
		else if (angle == 45) {
			xInc = 1;
			yInc = -1;
		}
		else if (angle == 90) {
			xInc = 0;
			yInc = -1;
		}
		else if (angle == 135) {
			xInc = -1;
			yInc = -1;
		}
		else if (angle == 180) {
			xInc = -1;
			yInc = 0;
		}
		else if (angle == 225) {
			xInc = -1;
			yInc = 1;
		}
		else if (angle == 270) {
			xInc = 0;
			yInc = 1;
		}
		else if (angle == 315) {
			xInc = 1;
			yInc = 1;
		}

		//This code will run if an invalid angle is somehow passed in
		else {
			xInc = 1;
			yInc = 0;
		}

		//Resets current x to original value
		xCur = tempLaser.startX;
		yCur = tempLaser.startY;

		//Sets proper X or Y caps based on whether incrementing up the grid or down the grid
		if (xInc > 0)
			xCap = GRID_X_DIM + 1;
		else
			xCap = -1;

		// A yInc of 0 also takes cap -1, which the loop's y check never reaches because yCur stays
		// fixed and yCap + yInc stays -1.
		if (yInc > 0)
			yCap = GRID_Y_DIM + 1;
		else
			yCap = -1;

		//Prepares CollisionObject for calculating hit detection
		CollisionObject collider = new Dummy();

		//Prepares remaining variable for detecting and suspending with hit objects
		int endX = tempLaser.startX;
		int endY = tempLaser.startY;
		boolean dobreak = false;
		boolean upper = false;
		boolean lower = false;
		boolean upperBack = false;
		boolean lowerBack = false;
		boolean upperDoorOpen = false;
		boolean lowerDoorOpen = false;
		boolean upperBackDoorOpen = false;
		boolean lowerBackDoorOpen = false;
		Door upperDoor = null;
		Door lowerDoor = null;
		Door upperBackDoor = null;
		Door lowerBackDoor = null;

		//Iterates for potential collision with different objects - only breaks when it finds an object or runs an off screen test - code can sometimes check two objects in one run to check for wall collision
		while(yCur != yCap + yInc && xCur != xCap + xInc && !dobreak) {

			//Steps to the next tile
			xCur = xCur + xInc;
			yCur = yCur + yInc;

			// A diagonal laser squeezes between the two tiles beside its path; upper and lower
			// look at the tiles ahead, upperBack and lowerBack at the tiles behind.
			for (CollisionObject w : WallArray) {
				//don't run if the laser is cardinal
				if (xInc == 0 || yInc == 0)
					break;

				//first tests for collision parallel
				if (xCur + xInc == w.xLoc && yCur == w.yLoc)
					upper = true;
				else if (xCur == w.xLoc && yCur + yInc == w.yLoc)
					lower = true;
				else if (xCur - xInc == w.xLoc && yCur == w.yLoc)
					upperBack = true;
				else if (xCur == w.xLoc && yCur - yInc == w.yLoc)
					lowerBack = true;

				//Stops once walls block both sides
				if (upper && lower)
					dobreak = true;
				else if (upperBack && lowerBack)
					dobreak = true;
			}

			//Scan for any found DoorArray that match up
			if (!upper || !lower || !upperBack || !lowerBack)
				for (CollisionObject d : DoorArray) {
					//skips to the passed door test if laser cardinal
					if (xInc != 0 && yInc != 0) {
						//tests for collision forward back
						if (xCur + xInc == d.xLoc && yCur == d.yLoc) {
							//sets triple door trial for checking
							if (ObjectArray.contains(d))
								upper = true;
							upperDoorOpen = true;
							upperDoor = (Door)d;
							//if there is a match of upper and lower - break with the door as collider
							if (upper && lower || upperBack && lowerBack) {
								collider = d;
								break;
							}
						}
						else if (xCur == d.xLoc && yCur + yInc == d.yLoc) {
							//sets triple door trial for checking
							if (ObjectArray.contains(d))
								lower = true;
							lowerDoorOpen = true;
							lowerDoor = (Door)d;
							if (upper && lower || upperBack && lowerBack) {
								collider = d;
								break;
							}
						}
						else if (xCur - xInc == d.xLoc && yCur == d.yLoc) {
							//sets triple door trial for checking
							if (ObjectArray.contains(d))
								upperBack = true;
							upperBackDoorOpen = true;
							upperBackDoor = (Door)d;
							if (upper && lower || upperBack && lowerBack) {
								collider = d;
								break;
							}
						}
						else if (xCur == d.xLoc && yCur - yInc == d.yLoc) {
							//sets triple door trial for checking
							if (ObjectArray.contains(d))
								lowerBack = true;
							lowerBackDoorOpen = true;
							lowerBackDoor = (Door)d;
							if (upper && lower || upperBack && lowerBack) {
								collider = d;
								break;
							}
						}
					}

					// A door on the laser's own tile is always passed. The laser also inherits
					// every door passed by any laser that ends on a switch of that door's colour,
					// so a closed door opened by that switch is tied to the lasers that opened it.
					if ((d.xLoc == xCur && d.yLoc == yCur)) {
						Door passedDoor = (Door)d;
						tempLaser.passedDoors.add(passedDoor);
						tempLaser.induvidualPassedDoors.add(passedDoor);
						Log.d("Refraction","Added " + CalcTools.colorMap(passedDoor.color) + " door to " + CalcTools.colorMap(tempLaser.color) + " laser's passedDoors");
						ArrayList<Door> tempDoorsPassed = (ArrayList<Door>) tempLaser.passedDoors.clone();
						for (CollisionObject s : SwitchArray) {
							Switch switchS = (Switch)s;
							//If the switch being hit has the same color as the door it goes through
							if (switchS.color == passedDoor.color)
								//Looks for a laser that hits the switch
								for (LaserInstance l : LaserArray)
									//If the laser being tested is the correct color
									if (l.color == switchS.color)
										//If the laser being tested hits the switch's location
										if (l.endX == switchS.xLoc && l.endY == switchS.yLoc) {
											//Adds all doors passed by that laser to the new laser
											for (Door passedDoor2 : l.passedDoors)
												if (!tempDoorsPassed.contains(passedDoor2))
													tempDoorsPassed.add(passedDoor2);
											tempLaser.passedDoors = (ArrayList<Door>) tempDoorsPassed;
										}
						}
					}
				}
			//if there is a match of upper and lower - break and assign a new snap endpoint
			if (upper && lower)
				dobreak = true;			
			else if (upperBack && lowerBack)
				dobreak = true;

			//Scans for any door overrides
			if (upperBack && lowerBackDoorOpen) {
				tempLaser.passedDoors.add(lowerBackDoor);
				tempLaser.induvidualPassedDoors.add(lowerBackDoor);
				Log.d("Refraction","Added " + CalcTools.colorMap(lowerBackDoor.color) + " door to " + CalcTools.colorMap(tempLaser.color) + " laser's passedDoors");
				ArrayList<Door> tempDoorsPassed = (ArrayList<Door>) tempLaser.passedDoors.clone();
				for (CollisionObject s : SwitchArray) {
					Switch switchS = (Switch)s;
					//If the switch being hit has the same color as the door it goes through
					if (switchS.color == lowerBackDoor.color)
						//Looks for a laser that hits the switch
						for (LaserInstance l : LaserArray)
							//If the laser being tested is the correct color
							if (l.color == switchS.color)
								//If the laser being tested hits the switch's location
								if (l.endX == switchS.xLoc && l.endY == switchS.yLoc) {
									//Adds all doors passed by that laser to the new laser
									for (Door passedDoor2 : l.passedDoors)
										if (!tempDoorsPassed.contains(passedDoor2))
											tempDoorsPassed.add(passedDoor2);
									tempLaser.passedDoors = (ArrayList<Door>) tempDoorsPassed;
								}
				}
			}
			//Scans for any door overrides
			else if (upperBackDoorOpen && lowerBack) {
				tempLaser.passedDoors.add(upperBackDoor);
				tempLaser.induvidualPassedDoors.add(upperBackDoor);
				ArrayList<Door> tempDoorsPassed = (ArrayList<Door>) tempLaser.passedDoors.clone();
				Log.d("Refraction","Added " + CalcTools.colorMap(upperBackDoor.color) + " door to " + CalcTools.colorMap(tempLaser.color) + " laser's passedDoors");
				for (CollisionObject s : SwitchArray) {
					Switch switchS = (Switch)s;
					//If the switch being hit has the same color as the door it goes through
					if (switchS.color == upperBackDoor.color)
						//Looks for a laser that hits the switch
						for (LaserInstance l : LaserArray)
							//If the laser being tested is the correct color
							if (l.color == switchS.color)
								//If the laser being tested hits the switch's location
								if (l.endX == switchS.xLoc && l.endY == switchS.yLoc) {
									//Adds all doors passed by that laser to the new laser
									for (Door passedDoor2 : l.passedDoors)
										if (!tempDoorsPassed.contains(passedDoor2))
											tempDoorsPassed.add(passedDoor2);
									tempLaser.passedDoors = (ArrayList<Door>) tempDoorsPassed;
								}
				}
			}

			//Scans for any door overrides
			else if (upper && lowerDoorOpen) {
				tempLaser.passedDoors.add(lowerDoor);
				tempLaser.induvidualPassedDoors.add(lowerDoor);
				ArrayList<Door> tempDoorsPassed = (ArrayList<Door>) tempLaser.passedDoors.clone();
				Log.d("Refraction","Added " + CalcTools.colorMap(lowerDoor.color) + " door to " + CalcTools.colorMap(tempLaser.color) + " laser's passedDoors");
				for (CollisionObject s : SwitchArray) {
					Switch switchS = (Switch)s;
					//If the switch being hit has the same color as the door it goes through
					if (switchS.color == lowerDoor.color)
						//Looks for a laser that hits the switch
						for (LaserInstance l : LaserArray)
							//If the laser being tested is the correct color
							if (l.color == switchS.color)
								//If the laser being tested hits the switch's location
								if (l.endX == switchS.xLoc && l.endY == switchS.yLoc) {
									//Adds all doors passed by that laser to the new laser
									for (Door passedDoor2 : l.passedDoors)
										if (!tempDoorsPassed.contains(passedDoor2))
											tempDoorsPassed.add(passedDoor2);
									tempLaser.passedDoors = (ArrayList<Door>) tempDoorsPassed;
								}
				}
			}

			//Scans for any door overrides
			else if (upperDoorOpen && lower) {
				tempLaser.passedDoors.add(upperDoor);
				tempLaser.induvidualPassedDoors.add(upperDoor);
				ArrayList<Door> tempDoorsPassed = (ArrayList<Door>) tempLaser.passedDoors.clone();
				Log.d("Refraction","Added " + CalcTools.colorMap(upperDoor.color) + " door to " + CalcTools.colorMap(tempLaser.color) + " laser's passedDoors");
				for (CollisionObject s : SwitchArray) {
					Switch switchS = (Switch)s;
					//If the switch being hit has the same color as the door it goes through
					if (switchS.color == upperDoor.color)
						//Looks for a laser that hits the switch
						for (LaserInstance l : LaserArray)
							//If the laser being tested is the correct color
							if (l.color == switchS.color)
								//If the laser being tested hits the switch's location
								if (l.endX == switchS.xLoc && l.endY == switchS.yLoc) {
									//Adds all doors passed by that laser to the new laser
									for (Door passedDoor2 : l.passedDoors)
										if (!tempDoorsPassed.contains(passedDoor2))
											tempDoorsPassed.add(passedDoor2);
									tempLaser.passedDoors = (ArrayList<Door>) tempDoorsPassed;
								}
				}
			}


			//Scans for any found object that match up - don't complete if laser is already verified as parallel to wall
			if (!upperBack || !lowerBack) {

				for (CollisionObject o : ObjectArray) {
					if (o.xLoc == xCur && o.yLoc == yCur) {
						//Takes back the side doors, as the laser stops on this object instead of passing them
						if (upper) {
							tempLaser.passedDoors.remove(upperDoor);
							tempLaser.induvidualPassedDoors.remove(upperDoor);
						}
						if (lower) {
							tempLaser.passedDoors.remove(lowerDoor);
							tempLaser.induvidualPassedDoors.remove(lowerDoor);
						}
						collider = o;
						dobreak = true;
						break;
					}
				}

			}

			//Does this every incrementation in the event of a mirror or door hit.
			endX = xCur;
			endY = yCur;

			if (!dobreak) {
				//Checks if it's an end tile - either X or Y = 0
				if (endX == 0)
				{
					endX -= xInc;
					endY -= yInc;
				}
				else if (endY == 0)
				{
					endX -= xInc;
					endY -= yInc;
				}
			}

			//If both back sides are blocked - steps the end point back
			if (upperBack && lowerBack) {
				tempLaser.endMod = Math.sqrt(2*Math.pow(GRID_SQUARE_SIZE,2))/2;
				endX -= xInc;
				endY -= yInc;
			}

			//If lasers hits opposite walls
			if (upper && lower) {
				tempLaser.endMod = Math.sqrt(2*Math.pow(GRID_SQUARE_SIZE,2))/2;
			}

			//Resets hit detection
			upperBack = false;
			lowerBack = false;
			upper = false;
			lower = false;
		}

		//Sets end points of laser (the frontmost point) using endX and endY
		tempLaser.setEnd((int) endX, (int) endY);

		//Sets reference to collider to the laser for use in calling back once the child is eliminated
		tempLaser.setChild(collider);

		//If this is a prism, it will run TraceDoor on each passed door and fail the check if any trace returns true
		boolean passedDoorsCheck = true;
		// A prism hit fails if tracedDoor returns true for any door the laser passed; that check
		// is one of the conditions for splitting at the prism.
		if (collider.type == 2)
			for (Door curPass : tempLaser.passedDoors) {
				traceDoorPrisms.clear();
				Log.d("Refraction","Running TraceDoor on " + CalcTools.colorMap(tempLaser.color) + " Laser");
				if (tracedDoor(curPass, tempLaser)) {
					Log.d("Refraction","FAILED TRACEDOOR on " + CalcTools.colorMap(tempLaser.color) + " Laser");
					passedDoorsCheck = false;
					traceDoorPrisms.clear();
					break;
				}
			}

		//Logs the checks that decide whether the prism gets a new child
		if (collider.type == 2) {
			Log.d("Refraction",CalcTools.colorMap(tempLaser.color) + " Laser: " + !(tempLaser.parentPrisms.contains(collider)) + " " + passedDoorsCheck + " " + !tempPrismStack.contains(collider) + " " + Output);
		}
		// Type 1 is a mirror, 2 a prism, 3 a checkpoint, 4 a switch, 5 a door, 6 a portal and 7 an
		// emitter.
		if (collider.type == 1)
		{
			//Laser ends on mirror
			tempLaser.endMod = 0;

			//Sets array of accepted angles
			double[] acceptibleAngle = new double[7];
			// The seven accepted incoming angles lie in steps of 22.5 degrees on one side of the
			// mirror's angle. A laser arriving from the other side, or exactly along the mirror's
			// plane, is not bounced.
			acceptibleAngle[0] = CalcTools.angleCorrect(collider.angle - 22.5);
			acceptibleAngle[1] = CalcTools.angleCorrect(collider.angle - 45);
			acceptibleAngle[2] = CalcTools.angleCorrect(collider.angle - 67.5);
			acceptibleAngle[3] = CalcTools.angleCorrect(collider.angle - 90);
			acceptibleAngle[4] = CalcTools.angleCorrect(collider.angle - 112.5);
			acceptibleAngle[5] = CalcTools.angleCorrect(collider.angle - 135);
			acceptibleAngle[6] = CalcTools.angleCorrect(collider.angle - 157.5);

			//Converts CollisionObject to Mirror for calculations
			Mirror MirrorCollider = (Mirror)collider;

			//Checks if the incoming laser comes in at one of the accepted angles
			if (tempLaser.angle == acceptibleAngle[0] || tempLaser.angle == acceptibleAngle[1] ||  tempLaser.angle == acceptibleAngle[2] ||  tempLaser.angle == acceptibleAngle[3] || tempLaser.angle == acceptibleAngle[4] || tempLaser.angle == acceptibleAngle[5] || tempLaser.angle == acceptibleAngle[6])
			{
				//Checks if the mirror has already output a laser on this level reset
				if (!MirrorCollider.isActive)
				{
					//Determines the new angle of the bounced laser
					double newAngle = 0;

					//Determines the perpendicular angle to the "mirror plane"
					double perpAngle = CalcTools.angleCorrect(collider.angle + 90);

					// Keeps the normal in the 180 to 359 range, so a laser arriving straight along
					// it is sent straight back.
					if (perpAngle < 180)
						perpAngle += 180;

					//Determines the angle difference between the incoming laser's angle and the mirror's angle
					double diffAngle = Math.abs(tempLaser.angle - collider.angle);

					// Folds the difference into 0 to 180; for example a laser at 350 on a mirror
					// at 10 gives 20, not 340.
					if (diffAngle > 180)
						diffAngle = 360 - diffAngle;

					//Turns back along the perpendicular, otherwise adds double the angle difference
					if (tempLaser.angle == perpAngle) {
						newAngle = CalcTools.angleCorrect(perpAngle + 180);
					} else {
						newAngle = CalcTools.angleCorrect(tempLaser.angle + (2*diffAngle)); 
					}

					//Cancels the laser's output if the bounced laser would run along the perpendicular
					if (newAngle == perpAngle || newAngle == CalcTools.angleCorrect(perpAngle - 180)) {
					} else {
						//Sets this mirror as in use
						MirrorCollider.isActive = true;

						//Creates a new output laser instance
						LaserInstance mirrorOutLaser = new LaserInstance(MirrorCollider.xLoc, MirrorCollider.yLoc, newAngle, color, (ArrayList<Prism>) tempLaser.parentPrisms.clone(), (ArrayList<Door>) tempLaser.passedDoors.clone());

						//Adds the new laser to the laser array
						LaserArray.add(mirrorOutLaser);

						//Sets mirror's output child
						MirrorCollider.laserOut = mirrorOutLaser;
						MirrorCollider.laserIn = tempLaser;

						//Runs calcs on this laser
						laserCalcCollision(mirrorOutLaser, true);

						//Sets laser as having a valid child
						tempLaser.hasChild = true;
					}
				}
			}
		}
		else if (collider.type == 2 && !(tempLaser.parentPrisms.contains(collider)) && passedDoorsCheck && !tempPrismStack.contains(collider) ) {
			//splitColor uses the color of the laser to determine how it is split, and outputAngle provides the necessary angles through the same style

			//Laser ends on a prism
			tempLaser.endMod = 0;

			Prism colliderPrism = (Prism)collider;

			//Marks this prism as being traced
			tempPrismStack.add(collider);

			//Sets laser parent prisms to a clone of the original variable
			ArrayList<Prism> newParentPrisms = (ArrayList<Prism>)tempLaser.parentPrisms.clone();
			//Adds this specific prism as a parent
			newParentPrisms.add((Prism)collider);

			//If no beams currently pass through this prism, create some new ones
			if (colliderPrism.slotsCheck[0] == 0 && colliderPrism.slotsCheck[1] == 0 && colliderPrism.slotsCheck[2] == 0) {
				// An idle prism: slot 0 takes the incoming laser (state 1 marks a slot that holds
				// an input) and slots 1 and 2 are marked 2 as outputs.
				colliderPrism.slots[0] = tempLaser;
				colliderPrism.slotsCheck[0] = 1;
				LaserInstance[] newLasers = new LaserInstance[2];
				int[] colorOut = CalcTools.splitColor(color);
				int offset = 0;	//required for when the first and second outputs need to be switched

				//Uses the generic output angles when no angles are stored
				if (colliderPrism.storedAngles[1][1] == 7) {
					double[] outputAngle = CalcTools.prismOutputAngle(tempLaser);

					newLasers[0] = new LaserInstance(endX, endY, outputAngle[0], colorOut[0], newParentPrisms, (ArrayList<Door>) tempLaser.passedDoors.clone());
					colliderPrism.slotsCheck[1] = 2;
					newLasers[1] = new LaserInstance(endX, endY, outputAngle[1], colorOut[1], newParentPrisms, (ArrayList<Door>) tempLaser.passedDoors.clone());
					colliderPrism.slotsCheck[2] = 2;
				}
				else
					//If the stored output colors match the split colors of the new laser
					if (colorOut[0] == colliderPrism.storedAngles[1][1] && colorOut[1] == colliderPrism.storedAngles[2][1] || colorOut[1] == colliderPrism.storedAngles[1][1] && colorOut[0] == colliderPrism.storedAngles[2][1]) {
						//Checks for the offset that is required for the switch
						if (colorOut[0] == colliderPrism.storedAngles[1][1]) {
							newLasers[0] = new LaserInstance(endX, endY, colliderPrism.storedAngles[1][0], colliderPrism.storedAngles[1][1], newParentPrisms, (ArrayList<Door>) tempLaser.passedDoors.clone());
							colliderPrism.slotsCheck[1] = 2;
							offset = 2;
						}
						else if (colorOut[0] == colliderPrism.storedAngles[2][1]) {
							newLasers[0] = new LaserInstance(endX, endY, colliderPrism.storedAngles[2][0], colliderPrism.storedAngles[2][1], newParentPrisms, (ArrayList<Door>) tempLaser.passedDoors.clone());
							colliderPrism.slotsCheck[1] = 2;
							offset = 1;
						}

						//The second output uses the other stored angle
						newLasers[1] = new LaserInstance(endX, endY, colliderPrism.storedAngles[offset][0], colliderPrism.storedAngles[offset][1], newParentPrisms, (ArrayList<Door>) tempLaser.passedDoors.clone());
						colliderPrism.slotsCheck[2] = 2;
					} else {
						//Create the two new output lasers using the mostly generic outputAngle code
						double[] outputAngle = CalcTools.prismOutputAngle(tempLaser);

						newLasers[0] = new LaserInstance(endX, endY, outputAngle[0], colorOut[0], newParentPrisms, (ArrayList<Door>) tempLaser.passedDoors.clone());
						colliderPrism.slotsCheck[1] = 2;
						newLasers[1] = new LaserInstance(endX, endY, outputAngle[1], colorOut[1], newParentPrisms, (ArrayList<Door>) tempLaser.passedDoors.clone());
						colliderPrism.slotsCheck[2] = 2;
					}

				//Outputs two finished lasers
				if (Output) {
					//Sets the prism's lasers to these two lasers
					colliderPrism.slots[1] = newLasers[0];
					colliderPrism.slots[2] = newLasers[1];

					//Adds these new lasers to the array
					LaserArray.add(newLasers[0]);
					LaserArray.add(newLasers[1]);

					//Prepares these new lasers to take on the world
					laserCalcCollision(newLasers[0], true);
					laserCalcCollision(newLasers[1], true);
				}

				//Valid laser
				tempLaser.hasChild = true;
			}

			//If no two slots already hold incoming lasers
			else
				if ((colliderPrism.slotsCheck[0] != 1 || colliderPrism.slotsCheck[1] != 1) && (colliderPrism.slotsCheck[0] != 1 || colliderPrism.slotsCheck[2] != 1) && (colliderPrism.slotsCheck[1] != 1 || colliderPrism.slotsCheck[2] != 1)) {
					//Runs through the code to check all of the child prisms of the prism that this laser hits
					boolean childAffectsParent = false;
					for (int x = 0; x < 3; x++) {
						if (colliderPrism.slotsCheck[x] == 2) {
							// An empty slot or a laser with no child throws here; that slot is
							// skipped rather than stopping the scan.
							try {
								//If this prism affects any children that it passes through the slots of, it will trip the check and fail
								if ((tempLaser.parentPrisms.contains(colliderPrism.slots[x].child) || tempPrismStack.contains(colliderPrism.slots[x].child)) && colliderPrism.slots[x].child.type == 2)
									if (((Prism)colliderPrism.slots[x].child).slots[0] == colliderPrism.slots[x] || ((Prism)colliderPrism.slots[x].child).slots[1] == colliderPrism.slots[x] || ((Prism)colliderPrism.slots[x].child).slots[2] == colliderPrism.slots[x]) {
										childAffectsParent = true;
										break;
									}
							}
							catch (NullPointerException n) {
								continue;
							}
						}
					}

					// A second input merges the two lasers into one output. The old outputs are
					// killed, the new input takes an output slot, and the remaining output laser's
					// colour and angle become the second input.
					if (!childAffectsParent)
					{
						//An array with the colors and angles that define a laser's state (as a backup)
						int[] colorIn = new int[2];
						double[] angleIn = new double[2];
						int slotOld = 0;
						LaserInstance outLaserB = null;
						boolean setOriginalLaser = false;

						//Sets the initial angles at the base of all situations, for use in whatever change is made
						colorIn[0] = tempLaser.color;
						angleIn[0] = tempLaser.angle;

						//Simply sets the main laser in, or the first. If the first already is set, it instead sets the second
						if (colliderPrism.slotsCheck[0] == 2) {

							//The new output goes into slot 0
							slotOld = 0;

							//Kills the old laser, if it exists
							killLaserInstance(colliderPrism.slots[0]);

							//Checks if BOTH other lasers are set
							if (colliderPrism.slotsCheck[1] == 2) {	//If both are set already
								slotOld = 0;

								//Kills the second laser, set previous two laser's states in the event the 2nd laser needs to be reconstructed
								killLaserInstance(colliderPrism.slots[1]);

								colliderPrism.slotsCheck[1] = 1;
								colliderPrism.slots[1] = tempLaser;
								colorIn[1] = colliderPrism.slots[2].color;
								angleIn[1] = colliderPrism.slots[2].angle;
								outLaserB = colliderPrism.slots[2];
							} else {
								//If one or less currently exists
								slotOld = 0;

								killLaserInstance(colliderPrism.slots[2]);

								colliderPrism.slotsCheck[2] = 1;
								colliderPrism.slots[2] = tempLaser;

								//If other color is available
								if (colliderPrism.slots[1] != null) {
									colorIn[1] = colliderPrism.slots[1].color;
									angleIn[1] = colliderPrism.slots[1].angle;
									outLaserB = colliderPrism.slots[1];
								} else
									setOriginalLaser = true;
							}

						} else if (colliderPrism.slotsCheck[1] == 2) {

							//The new output goes into slot 1
							slotOld = 1;

							killLaserInstance(colliderPrism.slots[1]);

							//Checks if BOTH other lasers are set
							if (colliderPrism.slotsCheck[0] == 2) {
								slotOld = 1;

								killLaserInstance(colliderPrism.slots[0]);

								colliderPrism.slotsCheck[0] = 1;
								colliderPrism.slots[0] = tempLaser;
								colorIn[1] = colliderPrism.slots[2].color;
								angleIn[1] = colliderPrism.slots[2].angle;
								outLaserB = colliderPrism.slots[2];
							} else {
								slotOld = 1;

								killLaserInstance(colliderPrism.slots[2]);

								colliderPrism.slotsCheck[2] = 1;
								colliderPrism.slots[2] = tempLaser;

								//If other colorIn is available
								if (colliderPrism.slots[0] != null) {
									colorIn[1] = colliderPrism.slots[0].color;
									angleIn[1] = colliderPrism.slots[0].angle;
									outLaserB = colliderPrism.slots[0];
								} else
									setOriginalLaser = true;
							}
						}

						//Splits the laser again when there is no second incoming laser
						if (setOriginalLaser) {
							LaserInstance[] newLasers = new LaserInstance[2];
							int[] colorOut = CalcTools.splitColor(color);
							int offset = 0;	//required for when the first and second outputs need to be switched

							if (colliderPrism.storedAngles[1][1] == 7) {
								double[] outputAngle = CalcTools.prismOutputAngle(tempLaser);

								newLasers[0] = new LaserInstance(endX, endY, outputAngle[0], colorOut[0], newParentPrisms, (ArrayList<Door>) tempLaser.passedDoors.clone());
								colliderPrism.slotsCheck[1] = 2;
								newLasers[1] = new LaserInstance(endX, endY, outputAngle[1], colorOut[1], newParentPrisms, (ArrayList<Door>) tempLaser.passedDoors.clone());
								colliderPrism.slotsCheck[2] = 2;
							}
							else
								//If the stored output colors match the split colors of the new laser
								if (colorOut[0] == colliderPrism.storedAngles[1][1] && colorOut[1] == colliderPrism.storedAngles[2][1] || colorOut[1] == colliderPrism.storedAngles[1][1] && colorOut[0] == colliderPrism.storedAngles[2][1]) {
									//Checks for the offset that is required for the switch
									if (colorOut[0] == colliderPrism.storedAngles[1][1]) {
										newLasers[0] = new LaserInstance(endX, endY, colliderPrism.storedAngles[1][0], colliderPrism.storedAngles[1][1], newParentPrisms, (ArrayList<Door>) tempLaser.passedDoors.clone());
										colliderPrism.slotsCheck[1] = 2;
										offset = 2;
									}
									else if (colorOut[0] == colliderPrism.storedAngles[2][1]) {
										newLasers[0] = new LaserInstance(endX, endY, colliderPrism.storedAngles[2][0], colliderPrism.storedAngles[2][1], newParentPrisms, (ArrayList<Door>) tempLaser.passedDoors.clone());
										colliderPrism.slotsCheck[1] = 2;
										offset = 1;
									}

									//The second output uses the other stored angle
									newLasers[1] = new LaserInstance(endX, endY, colliderPrism.storedAngles[offset][0], colliderPrism.storedAngles[offset][1], newParentPrisms, (ArrayList<Door>) tempLaser.passedDoors.clone());
									colliderPrism.slotsCheck[2] = 2;
								} else {
									//Create the two new output lasers using the mostly generic outputAngle code
									double[] outputAngle = CalcTools.prismOutputAngle(tempLaser);

									newLasers[0] = new LaserInstance(endX, endY, outputAngle[0], colorOut[0], newParentPrisms, (ArrayList<Door>) tempLaser.passedDoors.clone());
									colliderPrism.slotsCheck[1] = 2;
									newLasers[1] = new LaserInstance(endX, endY, outputAngle[1], colorOut[1], newParentPrisms, (ArrayList<Door>) tempLaser.passedDoors.clone());
									colliderPrism.slotsCheck[2] = 2;
								}

							//Outputs two finished lasers
							if (Output) {
								//Sets the prism's lasers to these two lasers
								colliderPrism.slots[1] = newLasers[0];
								colliderPrism.slots[2] = newLasers[1];

								//Adds these new lasers to the array
								LaserArray.add(newLasers[0]);
								LaserArray.add(newLasers[1]);

								//Prepares these new lasers to take on the world
								laserCalcCollision(newLasers[0], true);
								laserCalcCollision(newLasers[1], true);
							}
						} else {

							//Calculates the single output angle from both incoming angles
							double angleToUse = CalcTools.prismOutputAngle(tempLaser, angleIn[1]);

							//Switches it to the STORED single angle if this prism has been correctly used before
							if (colliderPrism.storedSingleAngle != 360)
								angleToUse = colliderPrism.storedSingleAngle;


							//Adds a single laser in the correct slot, combining both lasers' passedDoors
							ArrayList<Door> doorListCombined = (ArrayList<Door>) tempLaser.passedDoors.clone();
							//Adds only if second laser exists
							if (outLaserB != null)
								doorListCombined.addAll((ArrayList<Door>) outLaserB.passedDoors.clone());
							if (outLaserB != null)
								newParentPrisms.addAll((ArrayList<Prism>) outLaserB.parentPrisms.clone());
							LaserInstance singleOutput = new LaserInstance(endX, endY, angleToUse, CalcTools.combineColor(colorIn) , newParentPrisms,  doorListCombined);

							//Adds this new laser to the arraylist
							LaserArray.add(singleOutput);

							//sets output laser in correct slot in prism
							colliderPrism.slots[slotOld] = singleOutput;
							colliderPrism.slotsCheck[slotOld] = 2;

							//Sends it into the void
							laserCalcCollision(singleOutput, true);

							// Stored after the trace as an int, so a fractional angle loses its
							// fraction when it is reused.
							colliderPrism.storedSingleAngle = (int)angleToUse;

							//Marks the laser as having a valid child
							tempLaser.hasChild = true;
						}
					} else
						Log.d("Refraction",CalcTools.colorMap(tempLaser.color) + " Laser failed child parent check");
				}

			// Removed only after all child traces are done, so the prism stays blocked for the
			// whole recursion below it.
			tempPrismStack.remove(collider);
		} 

		//Checks whether or not it must end on current checkpoint and attempts to beat some goals
		else if (collider.type == 3) {
			//Pulls the laser's end back from the checkpoint
			tempLaser.endMod = -15 * gridRatio;

			Checkpoint colliderCheckpoint = (Checkpoint)collider;

			// Only a laser of the checkpoint's own colour marks it checked; others just end there.
			if (tempLaser.color == colliderCheckpoint.color) {
				//sets the collider to checked - only 1 laser is allowed per checkpoint
				colliderCheckpoint.checked = 1;
				colliderCheckpoint.inLaser = tempLaser;
				alreadyBeat = false;
			}
		}

		//Checks whether or not it must end on current switch
		else if (collider.type == 4) {

			//Pulls the laser's end back from the switch
			tempLaser.endMod = -10 * gridRatio;

			Log.d("Refraction","LASER HIT SWITCH");
			// The child was set to the switch just above, so this logs type 4.
			Log.d("Refraction","Laser has child of type: " + tempLaser.child.type);

			toggleSwitch(collider, tempLaser);
		}

		else if (collider.type == 5) {

			// The door keeps a reference to the laser that stops on it.
			Door colliderDoor = (Door)collider;
			colliderDoor.inLaser = tempLaser;
		}
		else if (collider.type == 6) {

			//no end modifier
			tempLaser.endMod = 0;

			Portal colliderPortal = (Portal)collider;
			// Angles are turned into one of eight direction slots by flooring to 45 degrees; for
			// example an angle of 135 gives slot 3 and its opposite, 315, gives slot 7.
			int laserIndex = (int)(tempLaser.angle % 360) / 45;
			int laserIndexOpposite = (int)((tempLaser.angle + 180) % 360) / 45;	//Assumes that laser angles are correct, flooring them to nearest 45deg
			Portal outputPortal;

			//Checks if already has a laser in the direction the new laser came from - doesn't break because the collider portal makes no sense to link itself to
			if (colliderPortal.laser[laserIndex] == null) {
				colliderPortal.laser[laserIndex] = tempLaser;

				for (CollisionObject p : PortalArray) {
					if (p != colliderPortal) {
						outputPortal = (Portal)p;
						LaserInstance tempPortalLaser = new LaserInstance(outputPortal.xLoc, outputPortal.yLoc, tempLaser.angle, tempLaser.color, (ArrayList<Prism>)tempLaser.parentPrisms.clone(), (ArrayList<Door>)tempLaser.passedDoors.clone());   
						outputPortal.laser[laserIndexOpposite] = tempPortalLaser;
						LaserArray.add(tempPortalLaser);
						laserCalcCollision(tempPortalLaser, true);
						for (Door curPass : tempLaser.passedDoors)
							Log.d("Refraction","LOOP: " + CalcTools.colorMap(tempLaser.color) + " Laser has passed " + CalcTools.colorMap(curPass.color) + " door.");
					}
				}
			}


		}

		else if (collider.type == 7) {
			tempLaser.endMod = 0;
			Emitter colliderEmitter = (Emitter)collider;

			//If the colliderEmitter is a reactor
			if (colliderEmitter.color == 0) {
				//Activates the reactor
				activateReactor(colliderEmitter, tempLaser.color);
			}

		}
	}

}
