package com.syvinix.refractionlite;

import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import java.util.ArrayList;

public class LevelView extends View
{
	static int GRID_X_DIM = 8;
	static int GRID_Y_DIM = 10;
	public int GRID_SQUARE_SIZE = 60;
	long lastTouch;                                                         //time of last touch
	private int curPrism = 0;
	private int curMirror = 0;
	private int storedAngleSlot = 1;
	private int secondStoredAngleSlot = 2;
	boolean canRotateAngle = true;                                          //determines if the angle can be rotated 
	long[] lastTouchLoc = new long[2];                                      //last touch position
	private ArrayList<LaserInstance> LaserArray = new ArrayList<LaserInstance>();
	private ArrayList<CollisionObject> MirrorArray = new ArrayList<CollisionObject>();
	private ArrayList<CollisionObject> PrismArray = new ArrayList<CollisionObject>();
	private ArrayList<CollisionObject> ObjectArray = new ArrayList<CollisionObject>();
	private ArrayList<CollisionObject> orderPlaceArray = new ArrayList<CollisionObject>();  //keeps track of placement order
	private ArrayList<CollisionObject> tempPrismStack = new ArrayList<CollisionObject>();   //detects prism recursions
	CollisionObject tempHolder = null;                                      //previews colliders when placing
	public CollisionObject tempSelected = null;                             //tracks the collision object that has been selected, if any. Rotating and placing laser shares this one variable
	private int[] tempObjectLoc = new int[2];                               //screen coordinates of currently set collider
	LaserInstance laserToAngle = null;                                      //laser that is being rotated
	LaserInstance previousLaserToAngle = null;                              //previous laser that was being rotated
	private SharedPreferences preferences;                                  //application preferences instance
	private float rotationSensitivity;                                      //1 is expected, 2 is twice as sensitive, .5 is half as sensitive
	float initAngleX, initAngleY;                                           //Starting coords to reference for angle rotations
	private int angleSteps;                                                 //how many steps to take for the next prism laser rotation
	
	
	public void placeTemp(int xLoc, int yLoc)
	{
		if (tempHolder != null) //if is holding
		{
			if (xLoc != tempHolder.xLoc || yLoc != tempHolder.yLoc)
			{
				if (tempHolder.type == 2)  //if new prism created, make sure it knows this
				{
					tempHolder = new Prism(0,0,0.0);
					
				}
				laserToAngle = null;
			}
			if (tempHolder.type == 2)
			{
				curPrism++;
				PrismArray.add(tempHolder);
				orderPlaceArray.add(tempHolder);
				if (preferences.getBoolean("Sound", true))
				{
					if (preferences.getBoolean("Sound", true))
						SoundManager.playSound(3, 1);
				}
			}
			else if(tempHolder.type == 1)
			{
				curMirror++;
				MirrorArray.add(tempHolder);
				orderPlaceArray.add(tempHolder);
				if (preferences.getBoolean("Sound", true))
				{
					if (preferences.getBoolean("Sound", true))
						SoundManager.playSound(3, 1);
				}
			}
			// Grid cells are 1-based. Coordinates are clamped to 1..GRID_X_DIM and 1..GRID_Y_DIM.
			if (xLoc > GRID_X_DIM)
				xLoc = GRID_X_DIM;
			if (yLoc > GRID_Y_DIM)
				yLoc = GRID_Y_DIM;
			if (yLoc < 1)
				yLoc = 1;
			if (xLoc < 1)
				xLoc = 1;
					
			tempHolder.xLoc = xLoc;
			tempHolder.yLoc = yLoc;
			// Moving the preview location off-screen hides it once the object is placed.
			tempObjectLoc[0] = -100;
			tempObjectLoc[1] = -100;
			
			ObjectArray.add(tempHolder);
			
			// Lasers are traced against the new object before it becomes the selection, so
			// calcLaserToAngle can see its lit outputs.
			laserSearch(tempHolder, false);

			tempSelected = tempHolder;
			calcLaserToAngle();  //sets prism laser to rotate to lit upon creation
			tempHolder = null;
		}
	}
	
	//sets the lasertoangle if a prism is placed or selected. So if there are two lit lasers out of the prism it'll pick the first lit laser
	private void calcLaserToAngle()
	{
		if (tempSelected == null || tempSelected.type != 2)
			return;
		
		Prism tempPrism = (Prism)tempSelected;
		// The lowest slot with state 2 (output) is chosen. If none exists, laserToAngle is left
		// unchanged.
		for (int x = 0; x < 3; x++)
		{
			if (tempPrism.slotsCheck[x] == 2)
			{
				laserToAngle = tempPrism.slots[x];
				return;
			}
		}
	}
	
	public void killTemp()
	{
		// Like placeTemp, this moves the preview off-screen, but it discards the held object
		// without placing it.
		tempObjectLoc[0] = -50; //both of these sets it offscreen
		tempObjectLoc[1] = -50;
		tempHolder = null;
	}
	
	public void selectAt(int xLoc, int yLoc)
	{
		// A second tap on the same cell within 300 ms, while something is selected, deletes the
		// selection instead of selecting again.
		if (System.currentTimeMillis() - lastTouch < 300 && (xLoc == lastTouchLoc[0] && yLoc == lastTouchLoc[1]) && tempSelected != null)
		{
			killCollObject(tempSelected);
			tempSelected = null;
			return;
		}

		for (CollisionObject tempObject : ObjectArray)
		{
			if (tempObject.yLoc == yLoc && tempObject.xLoc == xLoc)
			{
				// Touching a fixed object, meaning anything other than a mirror or prism, clears
				// both the selection and the laser being rotated.
				if (tempObject.type != 1 && tempObject.type != 2)
				{
					laserToAngle = null;
					tempSelected = null;
					return;
				}
				// Tapping the already-selected prism while rListPref is 0 switches between its
				// outputs instead of reselecting.
				if (tempSelected == tempObject && Integer.parseInt(preferences.getString("rListPref", "0")) == 0)
				{ 
					toggleSelectedLaser(); //switch to the prism's other output laser
					return;
				}
				tempSelected = tempObject;
				calcLaserToAngle();
				return;
			}
		}
	}
	
	private void toggleSelectedLaser()
	{
		if(tempSelected == null || tempSelected.type != 2)
			return;
		Prism tempSelectedPrism = (Prism)tempSelected;
		int outputCount = 0;
		for (int x = 0; x < 3; x++)
		{
			if (tempSelectedPrism.slotsCheck[x] == 2)
			{
				outputCount++;
			}
		}
		
		// With one output, that output is used. With two, the output that is not current is used.
		// With zero or three, nothing changes.
		if (outputCount == 1)
		{
			for (int x = 0; x < 3; x++)
			{
				if (tempSelectedPrism.slotsCheck[x] == 2)
				{
					laserToAngle = tempSelectedPrism.slots[x];
				}
			}
		}
		else if(outputCount == 2)
		{
			for (int x = 0; x < 3; x++)
			{
				if (tempSelectedPrism.slotsCheck[x] == 2 && laserToAngle != tempSelectedPrism.slots[x])
				{
					laserToAngle = tempSelectedPrism.slots[x];
					return;
				}
			}
		}
		else 
			return;		
	}
	
	
	public void moveSelectTemp()
	{	
		if (tempSelected != null)
		{
			// The selected object becomes the held preview and is removed from the level, so it
			// can be dropped elsewhere with placeTemp.
			tempHolder = tempSelected;
			killCollObject(tempSelected);
			tempSelected = null;
			if(tempHolder.type == 2)
			{
				Prism tempHolderPrism = (Prism)tempHolder;
				for (int x = 0; x < 3; x++)
				{
					// Slots are cleared so the prism is lit from scratch when it is placed again.
					tempHolderPrism.slots[x] = null;
					tempHolderPrism.slotsCheck[x] = 0;
				}
			}
			else if (tempHolder.type == 1)
			{
				Mirror tempHolderMirror = (Mirror)tempHolder;
				// The mirror's laser links are dropped so that, once re-placed, it starts unlit.
				tempHolderMirror.isActive = false;
				tempHolderMirror.laserIn = null;
				tempHolderMirror.laserOut = null;
			}
		}
	}
	
	private int gridXStart, gridYStart; //screen coordinates of top-left square
	
	public boolean isNearSelected(int x, int y)
	{
		if (tempSelected != null)
		{
			// True only for the eight cells around the selection, not the selected cell itself.
			if ((x == tempSelected.xLoc + 1 || x == tempSelected.xLoc - 1 || x == tempSelected.xLoc) && (y == tempSelected.yLoc + 1 || y == tempSelected.yLoc - 1 || y == tempSelected.yLoc) && (y != tempSelected.yLoc || x != tempSelected.xLoc))
			return true;
		}
		return false;
	}
	
	public void angleSetCoor(float x, float y)
	{
		// Adding xLoc * size to gridStart minus half a square gives the centre of a 1-based cell.
		// With size 60, gridXStart 100 and xLoc 1, that is 130.
		int getObjectInMiddleX = gridXStart - GRID_SQUARE_SIZE / 2;     //center selected objects on grid
		int getObjectInMiddleY = gridYStart - GRID_SQUARE_SIZE / 2;
		initAngleX = x;
		initAngleY = y;

		if (tempSelected == null || tempSelected.type != 2)
			return;
		
		double closestAngle = 0;
		double tempDot = 0;
		int numOutputLasers = 0;
		Prism PrismObject = (Prism)tempSelected;
		ArrayList<LaserInstance> outputLasers = new ArrayList<LaserInstance>();

		for (int i = 0; i < 3; i++) //add lasers
		{
			if (PrismObject.slotsCheck[i] == 2)
			{
				outputLasers.add(PrismObject.slots[i]);
				numOutputLasers++;
			}
		}

		// With one output, that output is rotated. With two, the touch vector is compared to each
		// laser's end vector by the angle between them.
		if (numOutputLasers == 1)
			laserToAngle = outputLasers.get(0);
		else if (numOutputLasers == 2)
		{
			double primeX, primeY;
		
			primeX = x - (tempSelected.xLoc * GRID_SQUARE_SIZE + getObjectInMiddleX);
			// Screen y grows downward, so it is negated to get a normal math vector.
			primeY = -1 * (y - (tempSelected.yLoc * GRID_SQUARE_SIZE + getObjectInMiddleY));
			double secX, secY;
			double absPrimeVec, absSecVec;
			
			for(LaserInstance i : outputLasers) //traverse through lasers...check if none, calculate
			{
				if(i != null)
				{
					//calculate vector from the selected object to the laser's end
					secX = (i.endX * GRID_SQUARE_SIZE) + 1 - GRID_SQUARE_SIZE / 2 - ((tempSelected.xLoc * GRID_SQUARE_SIZE) + getObjectInMiddleX);
					secY = ((i.endY * GRID_SQUARE_SIZE) + 1 - GRID_SQUARE_SIZE / 2 - ((tempSelected.yLoc * GRID_SQUARE_SIZE) + getObjectInMiddleY)) * -1;
					absPrimeVec = Math.sqrt(primeX * primeX + primeY * primeY);
					absSecVec = Math.sqrt(secX * secX + secY * secY);
					tempDot = (secX * primeX + secY * primeY) / (absSecVec * absPrimeVec); //dot product/absolute values of both
					tempDot = Math.acos(tempDot); //inverse cosine 
					tempDot = 180 * tempDot / Math.PI; //change to degrees
					
					if (closestAngle == 0)
					{
						closestAngle = Math.abs(tempDot);
						laserToAngle = i;
					}
					else
					{
						if(Math.abs(tempDot) < closestAngle)
						{
							laserToAngle = i;
						}
					}
				}
			}
		}		
		if (laserToAngle != null)
		{
			// storedAngleSlot is chosen by whether the chosen laser matches storedAngles[1][0].
			// The other output then uses the remaining pair slot.
			if (laserToAngle.angle == PrismObject.storedAngles[1][0])
			{
				storedAngleSlot = 1;
				secondStoredAngleSlot = 2;
			}
			else
			{
				storedAngleSlot = 2;
				secondStoredAngleSlot = 1;
			}
		}
	}
	
	public void rotateAngle(float x, float y)      //rotates the selected object's laser from a starting point
	{
		int getObjectInMiddleX = gridXStart - GRID_SQUARE_SIZE / 2;     //center selected objects on grid
		int getObjectInMiddleY = gridYStart - GRID_SQUARE_SIZE / 2;
		ArrayList<Prism> tempParentPrisms;

		if (tempSelected == null)
			return;

		double primeX, primeY, secX, secY;

		primeX = initAngleX - (tempSelected.xLoc * GRID_SQUARE_SIZE + getObjectInMiddleX); //account for touch from top-left of grid
		primeY = -1 * (initAngleY - (tempSelected.yLoc * GRID_SQUARE_SIZE + getObjectInMiddleY));

		secX = x - (tempSelected.xLoc * GRID_SQUARE_SIZE + getObjectInMiddleX);
		secY = -1 * (y - (tempSelected.yLoc * GRID_SQUARE_SIZE + getObjectInMiddleY)); // -1  makes the vector not mirror across the x-axis

		// This is the start-drag angle minus the current-drag angle. Because y is flipped, a
		// clockwise drag gives a positive value.
		double angle = Math.atan2(primeY, primeX) - Math.atan2(secY, secX);
		angle = 180 * angle / Math.PI; //in degrees
		
		
		Log.d("Refraction", "Angle: " + angle);
		
		// Shifting values beyond ±135 by 360 keeps a drag that crosses the ±180 seam small. For
		// example, a start of 170° and a current of -170° gives 340, which becomes -20.
		if (angle < -135)
		{
			angle += 360;
		}
		if (angle > 135)
		{
			angle -= 360;
		}
		

		if(tempSelected.type == 1 && canRotateAngle)
		{
			double nextStep = -22.5;    //22.5 degree steps
			Mirror tempMirror = (Mirror) tempSelected;      //make object type Mirror, so we can do stuff only that object can do

			//find recursive prism laser input
			tempParentPrisms = new ArrayList<Prism>();
						
			// The parent prisms of every laser that hits this mirror are pushed onto
			// tempPrismStack while the mirror is rebuilt, so prism recursion checks see them. They
			// are removed again afterwards.
			for(LaserInstance l : LaserArray)
			{
				if(l.child == tempMirror)
				{
					tempParentPrisms = l.parentPrisms;
					tempPrismStack.addAll(tempParentPrisms);
				}
			}

			// A step fires only once the drag exceeds step/sensitivity. With a 22.5 step and
			// sensitivity 2, 11.25 degrees of drag is enough. A negative drag flips nextStep to
			// positive.
			if (Math.abs(angle) > Math.abs(nextStep/rotationSensitivity )) //checks rotation against the emulated rotation
			{
				if (angle < 0)
				{
					nextStep = nextStep * -1;
				}

				int xLoc = tempMirror.xLoc;
				int yLoc = tempMirror.yLoc;
				double oldAngle = tempMirror.angle;
				// The drag origin is reset, so the next step is measured from here rather than
				// from the first touch.
				initAngleX = x;
				initAngleY = y;

				// The mirror is rotated by removing it and creating a new one in the same cell at
				// the stepped angle. tempSelected must be pointed at the new object.
				killCollObject(tempMirror);
				tempSelected = newMirror(xLoc, yLoc, CalcTools.angleCorrect(oldAngle + nextStep));
				curMirror++;

				if (preferences.getBoolean("Sound", true))
					SoundManager.playSound(1, 1);
			}
			if(tempParentPrisms.size() != 0)
				tempPrismStack.removeAll(tempParentPrisms);
		}
		
		else if (tempSelected.type == 2 && laserToAngle != null && canRotateAngle) //laser is not null and its prism is selected
		{
			double nextStep = -45;                      //45 degree steps
			boolean validAngle = true;
			Prism tempPrism = (Prism)tempSelected;      //make object type Prism, so we can do stuff only that object can do

			if (Math.abs(angle) > Math.abs(nextStep/rotationSensitivity )) //checks rotation against the emulated rotation
			{
				if (angle < 0)
				{
					nextStep = nextStep * -1;
				}

				int xLoc = tempPrism.xLoc;
				int yLoc = tempPrism.yLoc;
				double oldAngle = laserToAngle.angle;
				int color = laserToAngle.color;
				int slot = 3;
				initAngleX = x;
				initAngleY = y;

				//check if angle conflicts with another laser
				for(int i = 0; i < 3; i++)   //traverse through lasers attached to prism
				{
					if (tempPrism.slotsCheck[i] == 2)
					{
						if (tempPrism.slots[i] == laserToAngle)
						{
							slot = i;       //set output slot to move
						}
						else if(CalcTools.angleCorrect(nextStep * angleSteps + oldAngle) == tempPrism.slots[i].angle)
						{
							validAngle = false;
						}
					}
					else if (tempPrism.slotsCheck[i] == 1 && (CalcTools.angleCorrect(nextStep * angleSteps + oldAngle) == CalcTools.angleCorrect(tempPrism.slots[i].angle + 180)))
					{
						validAngle = false;
					}
				}

				// Slot 3 means laserToAngle is not one of this prism's outputs, so nothing is
				// rotated.
				if (slot == 3 || tempPrism.slotsCheck[0] == 0) //slot 3 means it hasn't detected the current laser
				{
					return;
				}
				
				if (validAngle)
				{
					tempPrismStack.add(tempPrism);
					LaserInstance laserToKill = laserToAngle;
					if (preferences.getBoolean("Sound", true))
						SoundManager.playSound(1, 1);
					
					//store last angle added
					if ((tempPrism.slotsCheck[0] == 1 && tempPrism.slotsCheck[1] == 1) || (tempPrism.slotsCheck[0] == 1 && tempPrism.slotsCheck[2] == 1) || (tempPrism.slotsCheck[1] == 1 && tempPrism.slotsCheck[2] == 1))
					{
						tempPrism.storedSingleAngle = (int)CalcTools.angleCorrect(nextStep * angleSteps + oldAngle);
					}
					else
					{
						tempPrism.storedAngles[storedAngleSlot][0] = (int)CalcTools.angleCorrect(nextStep * angleSteps + oldAngle);
						tempPrism.storedAngles[storedAngleSlot][1] = color;

						//store the other output laser's angle and color
						if (slot == 0)
						{
							if (tempPrism.slotsCheck[1] == 2)
							{
								tempPrism.storedAngles[secondStoredAngleSlot][1] = tempPrism.slots[1].color;
								tempPrism.storedAngles[secondStoredAngleSlot][0] = (int)tempPrism.slots[1].angle;
							}
							else if(tempPrism.slotsCheck[2] == 2)
							{
								tempPrism.storedAngles[secondStoredAngleSlot][1] = tempPrism.slots[2].color;
								tempPrism.storedAngles[secondStoredAngleSlot][0] = (int)tempPrism.slots[2].angle;
							}
						}
						else if (slot == 1)
						{
							if (tempPrism.slotsCheck[0] == 2)
							{
								tempPrism.storedAngles[secondStoredAngleSlot][1] = tempPrism.slots[0].color;
								tempPrism.storedAngles[secondStoredAngleSlot][0] = (int)tempPrism.slots[0].angle;
							}
							else if (tempPrism.slotsCheck[2] == 2)
							{
								tempPrism.storedAngles[secondStoredAngleSlot][1] = tempPrism.slots[2].color;
								tempPrism.storedAngles[secondStoredAngleSlot][0] = (int)tempPrism.slots[2].angle;
							}
						}
						else if (slot == 2)
						{
							if (tempPrism.slotsCheck[0] == 2)
							{
								tempPrism.storedAngles[secondStoredAngleSlot][1] = tempPrism.slots[0].color;
								tempPrism.storedAngles[secondStoredAngleSlot][0] = (int)tempPrism.slots[0].angle;
							}
							else if (tempPrism.slotsCheck[1] == 2)
							{
								tempPrism.storedAngles[secondStoredAngleSlot][1] = tempPrism.slots[1].color;
								tempPrism.storedAngles[secondStoredAngleSlot][0] = (int)tempPrism.slots[1].angle;
							}
						}							
					}

					
					// The new laser inherits the parent's passed doors minus the ones this laser
					// passed itself.
					@SuppressWarnings("unchecked")
					ArrayList<Door> newDoorPassed = (ArrayList<Door>)((ArrayList<Door>)laserToAngle.passedDoors).clone();
					//remove any laser info inherent to parent
					newDoorPassed.removeAll(laserToAngle.induvidualPassedDoors);
											
					LaserInstance tempLaser = new LaserInstance(xLoc, yLoc, CalcTools.angleCorrect(nextStep * angleSteps + oldAngle), color, (ArrayList<Prism>)laserToAngle.parentPrisms.clone(), newDoorPassed);
					LaserArray.add(tempLaser);
																				
					// The new laser goes into the slot before collisions are computed, and the old
					// laser is killed only afterwards. laserToAngle is then read back from the
					// slot.
					tempPrism.slots[slot] = tempLaser;
					
					laserCalcCollision(tempLaser, true);
					laserToAngle = tempPrism.slots[slot];
					previousLaserToAngle = laserToAngle;
					killLaserInstance(laserToKill);
					
					// After a successful step, the skip count returns to a single step.
					angleSteps = 1;
					
					tempPrismStack.remove(tempPrism);
				}
				else
				{					
					angleSteps++; //if not valid degrees, skip and check again
				}
			}
		}
	}
}
