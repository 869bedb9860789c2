package com.syvinix.refractionlite;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.view.View;
import java.util.ArrayList;
import java.util.Iterator;

public class LevelView extends View {
	
	boolean isFullVersion = false;

	public int GRID_SQUARE_SIZE = 60;

	private int gridXStart;
	private int gridYStart;
	private int toolsetXStart;
	private int toolsetYStart;
	
	boolean levelBeaten;
	private boolean alreadyBeat = false;

	private int maxPrism = 20;
	private int curPrism = 0;
	private int maxMirror = 20;
	private int curMirror = 0;
	public boolean displayMenuOverlay = false;
	private long menuOverlayTimePassed = 0;
	
	private ArrayList<LaserInstance> LaserArray = new ArrayList<LaserInstance>();
	private ArrayList<CollisionObject> MirrorArray = new ArrayList<CollisionObject>();
	private ArrayList<CollisionObject> PrismArray = new ArrayList<CollisionObject>();
	private ArrayList<CollisionObject> CheckpointArray = new ArrayList<CollisionObject>();
	private ArrayList<CollisionObject> SwitchArray = new ArrayList<CollisionObject>();
	private ArrayList<CollisionObject> DoorArray = new ArrayList<CollisionObject>();
	private ArrayList<CollisionObject> WallArray = new ArrayList<CollisionObject>();
	private ArrayList<CollisionObject> EmitterArray = new ArrayList<CollisionObject>();
	private ArrayList<CollisionObject> PortalArray = new ArrayList<CollisionObject>();
	private ArrayList<CollisionObject> ObjectArray = new ArrayList<CollisionObject>();
	private ArrayList<CollisionObject> traceDoorPrisms = new ArrayList<CollisionObject>();
	
	private ArrayList<CollisionObject> orderPlaceArray = new ArrayList<CollisionObject>();
	
	CollisionObject tempHolder = null;
	public CollisionObject tempSelected = null;
	private CollisionObject killOutputPrism;
	private int[] tempObjectLoc = new int[2];
	
	LaserInstance laserToAngle = null;
	
	private boolean viewSolutionOnly;
	DBAdapter dbadapter;
	
	private int levelNumber;
	int levelNumPassed;
	int levelSector;
	final Activity myActivity;
	
	Context contextActivityReference;
	
	private AlertDialog.Builder sectorUnlock;
	
	private boolean rotateButtonsOn;
	
	private void checkForVictory(){
		
		if (viewSolutionOnly == false){
		
			levelBeaten = true;
			
			for (CollisionObject check : CheckpointArray){
				Checkpoint checkCast = (Checkpoint)check;
				if (checkCast.checked == 0){
					levelBeaten = false;
				}
			}
			
			if ( levelBeaten == true ){
				storeSolution();
				
				int[] bestScores;
				bestScores = dbadapter.getLevelBestScore(levelNumPassed);
				
				// A stored total of 0 means no score yet; otherwise the new total of prisms,
				// mirrors and laser length replaces it when it is lower or equal.
				if ( bestScores[3] == 0 || bestScores[3] >= curPrism + curMirror + laserDistance()){
					dbadapter.setLevelBestScore(levelNumPassed, curMirror, curPrism, laserDistance());
				}
				
				alreadyBeat = true;
				tempSelected = null;
				laserToAngle = null;
				
				int current;
				current = dbadapter.getBeatSectorLevels(levelSector - 1);
				
				// The index is one less than levelNumPassed, the same offset used for
				// updateCurrentLevel.
				Cursor levelStateCur = dbadapter.checkLevelStatus(levelNumPassed-1);
				levelStateCur.moveToFirst();
				int levelState = levelStateCur.getInt(0);
				
				dbadapter.updateCurrentLevel(levelNumPassed-1);
				
				((LevelActivity) contextActivityReference).beatLevelEvent(levelNumPassed);
	
				if (isFullVersion == true){
					// Shown when the sector count reaches 17 before this win is counted, outside
					// sector 6, and only when levelState is not 2.
					if (current == 17 && levelSector != 6 && levelState != 2){
						sectorUnlock.show();
					}
				}
				myActivity.openOptionsMenu();
			}
		} else {
			alreadyBeat = true;
			tempSelected = null;
			laserToAngle = null;
		}
	}
	
	public CollisionObject newMirror(int X, int Y, double angle){
		CollisionObject tempMirror = new Mirror(X,Y,angle);
		MirrorArray.add(tempMirror);
		ObjectArray.add(tempMirror);
		
		// Only player-placed mirrors and prisms go into orderPlaceArray.
		orderPlaceArray.add(tempMirror);
		
		laserSearch(tempMirror, false);
		return tempMirror;
	}
	
	private CollisionObject newCheckpoint(int x, int y, int color) {
		CollisionObject tempCheck = new Checkpoint(x,y,color);
		ObjectArray.add(tempCheck);
		CheckpointArray.add(tempCheck);
		laserSearch(tempCheck, false);
		return tempCheck;
	}
	
	private CollisionObject newSwitch(int x, int y, int color) {
		CollisionObject tempSwitch = new Switch(x,y,color);
		ObjectArray.add(tempSwitch);
		SwitchArray.add(tempSwitch);
		laserSearch(tempSwitch, false);
		return tempSwitch;
	}
	
	private CollisionObject newDoor(int x, int y, int color, int doorOpen) {
		CollisionObject tempDoor = new Door(x,y,color,doorOpen);
		// An open door is kept only in DoorArray so it does not block lasers or occupy the grid.
		if ( doorOpen == 0){
			ObjectArray.add(tempDoor);}
		DoorArray.add(tempDoor);
		laserSearch(tempDoor, false);
		return tempDoor;
	}
	
	private CollisionObject newWall(int x, int y) {
		CollisionObject tempWall = new Wall(x,y);
		ObjectArray.add(tempWall);
		WallArray.add(tempWall);
		laserSearch(tempWall, false);
		return tempWall;
	}
	
	private CollisionObject newEmitter(int x, int y, int color, double angle) {
		CollisionObject tempEmitter = new Emitter(x,y,angle,color);
		ObjectArray.add(tempEmitter);
		EmitterArray.add(tempEmitter);
		laserSearch(tempEmitter, false);
		return tempEmitter;
	}
	
	private CollisionObject newPortal(int x, int y) {
		CollisionObject tempPortal = new Portal(x,y);
		ObjectArray.add(tempPortal);
		PortalArray.add(tempPortal);
		laserSearch(tempPortal, false);
		return tempPortal;
	}
	
	public CollisionObject newPrism(int X, int Y, double angle){
		CollisionObject tempPrism = new Prism(X,Y,angle);
		PrismArray.add(tempPrism);
		ObjectArray.add(tempPrism);
		
		orderPlaceArray.add(tempPrism);
		
		laserSearch(tempPrism, false);
		return tempPrism;
	}
	
	public CollisionObject newReactor(int x, int y, double angle) {
		CollisionObject tempEmitter = new Emitter(x,y,angle,0);
		ObjectArray.add(tempEmitter);
		EmitterArray.add(tempEmitter);
		laserSearch(tempEmitter, false);
		return tempEmitter;
	}
	
	public int getGridSquareSize(){
		return GRID_SQUARE_SIZE;
	}
	
	public int getToolsetYStart(){
		return toolsetYStart;
	}
	
	public int getToolsetXStart() {
		return toolsetXStart;
	}
	
	public int getGridYStart(){
		return gridYStart;
	}
	
	public int getGridXStart(){
		return gridXStart;
	}
	
	/**
	 * Only objects in ObjectArray count, so open doors do not occupy their cell.
	 */
	public boolean gridOccupied(int x, int y) {
		
		for (CollisionObject temp : ObjectArray){
			if (temp.yLoc== y && temp.xLoc == x){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Removes the first object found on the cell and stops.
	 */
	public boolean deleteObject(int x, int y) {
		
		for (CollisionObject temp : ObjectArray){
			if (temp.yLoc== y && temp.xLoc == x){
				killCollObject(temp);
				return true;
			}
		}
		return false;
	}
	
	// Recalculates every laser that passes through, ends at, or slips diagonally past the given object.
	private void laserSearch(CollisionObject collider, boolean killOutput){ 
		int cX, cY;
		
		cX = collider.xLoc;
		cY = collider.yLoc;
		
		ArrayList<LaserInstance> toCalc = new ArrayList<LaserInstance>();
		
		for (LaserInstance l : LaserArray){
			
			int endX, endY, lSlope;
			
			if ( l.endX != -1 ){
				endX = (int) l.endX;
			}
			if ( l.endY != -1 ){
				endY = (int) l.endY;
			}
			endX = (int) l.endX;
			endY = (int) l.endY;
			
			if ( l.startX != l.endX){
			
				// Slope is integer division with y negated for screen coordinates, so only 0, 45
				// and 90 degree style paths compare exactly; e.g. start (2,5), end (6,1) gives
				// -1*(1-5)/(6-2) = 1.
				lSlope = -1*(endY-l.startY)/(endX-l.startX);
			
				// The object lies on this laser when it satisfies the line equation and sits
				// inside the laser's bounding box between start and end.
				if ((-1*(cY-l.startY) == lSlope*(cX-l.startX))
						&& CalcTools.inBetween(cX, l.startX, endX)
						&& CalcTools.inBetween(cY, l.startY, endY)) {
					toCalc.add(l);
				} 
			} else 
				if ( cX == l.startX && CalcTools.inBetween(cY, l.startY, endY)){
					toCalc.add(l);
				}
			
			// A laser that ends at this object is recalculated even if the segment test missed it,
			// since its child is what changed.
			if (l.child==collider && !toCalc.contains(l)) {
				toCalc.add(l);
			}
			
			// A door next to a closed wall or closed door on the diagonal can close a gap that a
			// diagonal laser was slipping through between the two cells.
			if (collider.type == 5 && l.startX != l.endX){
				lSlope = -1*(endY-l.startY)/(endX-l.startX);
				Door doorCollider = (Door) collider;
				
				if (doorCollider.isClosed() == true){
					// Walls are cloned before closed doors are appended so that WallArray itself
					// is never mixed with doors.
					ArrayList<CollisionObject> tempWallDoorArray = (ArrayList<CollisionObject>) WallArray.clone();
					tempWallDoorArray.addAll(DoorArray);
					for (CollisionObject w : tempWallDoorArray){
						boolean canCheck = true;
						
						if (w.type == 5 ){
							Door testDoor = (Door) w;
							// Open doors do not block, and the door is not tested against itself.
							if (!testDoor.isClosed() || testDoor == doorCollider){
								canCheck = false;
							}
						}
						
						if (canCheck){
							
							// Both corner cells of the gap must lie on the laser's line and inside
							// its span for the laser to be affected.
							if ( doorCollider.xLoc + 1 == w.xLoc && doorCollider.yLoc + 1 == w.yLoc 
									&& (-1*(cY+1-l.startY) == lSlope*(cX-l.startX))
									&& CalcTools.inBetween(cX, l.startX, endX)
									&& CalcTools.inBetween(cY+1, l.startY, endY)
									&& (-1*(cY-l.startY) == lSlope*(cX+1-l.startX))
									&& CalcTools.inBetween(cX+1, l.startX, endX)
									&& CalcTools.inBetween(cY, l.startY, endY)
									&& !toCalc.contains(l)){
								toCalc.add(l);
							}		
							if ( doorCollider.xLoc - 1 == w.xLoc && doorCollider.yLoc - 1 == w.yLoc 
									&& (-1*(cY-1-l.startY) == lSlope*(cX-l.startX))
									&& CalcTools.inBetween(cX, l.startX, endX)
									&& CalcTools.inBetween(cY-1, l.startY, endY)
									&& (-1*(cY-l.startY) == lSlope*(cX-1-l.startX))
									&& CalcTools.inBetween(cX-1, l.startX, endX)
									&& CalcTools.inBetween(cY, l.startY, endY)
									&& !toCalc.contains(l)){
								toCalc.add(l);
							}
							if ( doorCollider.xLoc + 1 == w.xLoc && doorCollider.yLoc - 1 == w.yLoc 
									&& (-1*(cY-1-l.startY) == lSlope*(cX-l.startX))
									&& CalcTools.inBetween(cX, l.startX, endX)
									&& CalcTools.inBetween(cY-1, l.startY, endY)
									&& (-1*(cY-l.startY) == lSlope*(cX+1-l.startX))
									&& CalcTools.inBetween(cX+1, l.startX, endX)
									&& CalcTools.inBetween(cY, l.startY, endY)
									&& !toCalc.contains(l)){
								toCalc.add(l);
							}
							if ( doorCollider.xLoc - 1 == w.xLoc && doorCollider.yLoc + 1 == w.yLoc 
									&& (-1*(cY+1-l.startY) == lSlope*(cX-l.startX))
									&& CalcTools.inBetween(cX, l.startX, endX)
									&& CalcTools.inBetween(cY+1, l.startY, endY)
									&& (-1*(cY-l.startY) == lSlope*(cX-1-l.startX))
									&& CalcTools.inBetween(cX-1, l.startX, endX)
									&& CalcTools.inBetween(cY, l.startY, endY)
									&& !toCalc.contains(l)){
								toCalc.add(l);
							}
						}
					}
				}
			}
		}
		
		// toCalc can be changed by killLaserInstance during this loop only through LaserArray, so
		// each entry is rechecked as still alive before use.
		for (LaserInstance lr : toCalc){
			if (LaserArray.contains(lr)){
				boolean produceOutput = false;
				
				// Only the first affected laser, when more than one is affected, may keep its
				// output; it does so when it traces back to a door passed by the second laser.
				if ( toCalc.size() > 1 && toCalc.lastIndexOf(lr) == 0){
					for (Door d2 : toCalc.get(1).passedDoors){
						traceDoorPrisms.clear();
						if (tracedDoor(d2, lr)){
							produceOutput = true;
							traceDoorPrisms.clear();
							break;
						}
					}
				}
				
				if (lr.child != null && lr.child.type == 2) {
					
					Prism PrismObject = (Prism) lr.child;
					
					// Two filled input slots mean the prism was merging lasers; the input that
					// stays is recalculated and the output is killed.
					if ( (PrismObject.slotsCheck[0] == 1 && PrismObject.slotsCheck[1] == 1) || ( PrismObject.slotsCheck[0] == 1 && PrismObject.slotsCheck[2] == 1) || ( PrismObject.slotsCheck[1] == 1 && PrismObject.slotsCheck[2] == 1) ) {
						
						int laserToKill = 0;
						int laserToCalc = 0;
						boolean doCalc = false;
						
						if ( PrismObject.slots[0] == lr){
							if ( PrismObject.slotsCheck[1] == 1 ){
								laserToKill = 2;
								laserToCalc = 1;
							} else {
								laserToKill = 1;
								laserToCalc = 2;
							}
							doCalc = true;
						} else if ( PrismObject.slots[1] == lr){
								if ( PrismObject.slotsCheck[0] == 1){
								laserToKill = 2;
								laserToCalc = 0;
							} else {
								laserToKill = 0;
								laserToCalc = 2;
							}
							doCalc = true;
						} else if ( PrismObject.slots[2] == lr){
							if ( PrismObject.slotsCheck[0] == 1){
								laserToKill = 1;
								laserToCalc = 0;
							} else {
								laserToKill = 0;
								laserToCalc = 1;
							}
							doCalc = true;
						}

						// Read before the slots are cleared below, so the surviving laser is kept
						// even after all three slots are reset.
						LaserInstance tempLaser = PrismObject.slots[laserToCalc];
						
						if ( doCalc == true ) {
							killLaserInstance(PrismObject.slots[laserToKill]);
							
							for (int x = 0; x < 3; x++) {
								PrismObject.slots[x] = null;
								PrismObject.slotsCheck[x] = 0;
							}
						}
						
						// With killOutput set, the prism named by killOutputPrism keeps its output
						// suppressed while any other prism is allowed to emit.
						if ( toCalc.get(0) == lr && killOutput){
							if (killOutputPrism != null){
								if ( PrismObject == killOutputPrism ){
									laserCalcCollision(tempLaser, false);
								} else {
									laserCalcCollision(tempLaser, true);
								}
							} else {
								laserCalcCollision(tempLaser, false);
							}
						} else {
							laserCalcCollision(tempLaser, true);
						}
					} else 
						if (lr == PrismObject.slots[0] || lr == PrismObject.slots[1] || lr == PrismObject.slots[2]) {
						
						ArrayList<LaserInstance> lasersToKill = new ArrayList<LaserInstance>();
						
						// They are gathered first and killed after the loop so the slots array is
						// fully reset before any kill can look at this prism again.
						for (int x = 0; x < 3; x++) {
							if ( PrismObject.slotsCheck[x] == 2 ){
								lasersToKill.add(PrismObject.slots[x]);
							}
							
							PrismObject.slotsCheck[x] = 0;
							PrismObject.slots[x] = null;
						}
						
						for (LaserInstance l : lasersToKill) {
							killLaserInstance(l);
						}
					}
				} else 
					if (lr.child != null && lr.child.type == 1) {
					
					Mirror MirrorObject = (Mirror) lr.child;
					
					// Only the incoming laser clears the mirror; a laser that merely ends on the
					// mirror from another side leaves it active.
					if ( lr == MirrorObject.laserIn ){ 
						killLaserInstance(MirrorObject.laserOut);
						MirrorObject.laserOut = null;
						MirrorObject.laserIn = null;
						MirrorObject.isActive = false;
					}
				} else 
					if ( lr.child != null && lr.child.type == 3 ){
					
					Checkpoint checkObject = (Checkpoint) lr.child;
					
					// A checkpoint is unchecked only if this is the laser that lit it.
					if ( checkObject.inLaser == lr ){
						checkObject.inLaser = null;
						checkObject.checked = 0;
					}
					
				} else 
					if ( lr.child != null && lr.child.type == 4 ){
						
					Switch switchObject = (Switch) lr.child;
					
					// Losing the switch's laser toggles every door of the same color back, and any
					// mirror or prism standing on that door's cell is removed.
					if ( switchObject.inLaser == lr ){
						switchObject.inLaser = null;
						switchObject.checked = 0;
						CollisionObject d, m;
						Door tempDoor;
						CollisionObject temp;
						boolean killTemp;
						for (Iterator<CollisionObject> it = DoorArray.iterator(); it.hasNext();) {
							d = it.next();
							temp = new Dummy();
							killTemp = false;
							tempDoor = (Door) d;
							if ( tempDoor.color == switchObject.color ){
								
								// A laser that went through a door now being toggled is killed,
								// with its child cleared first so the kill does not recurse into
								// it.
								if ( lr.passedDoors.contains(d)){
									for (Door door : lr.induvidualPassedDoors) {}
									lr.child = null;
									killLaserInstance(lr);
								}
								
								tempDoor.toggleOpenOrClosed();
								// The door is added to ObjectArray again on toggling, whether it
								// is now open or closed.
								ObjectArray.add(d);
								for (Iterator<CollisionObject> im = ObjectArray.iterator(); im.hasNext();) {
									m = im.next();
									if ((m.type == 2 || m.type == 1) && (m.xLoc == tempDoor.xLoc && m.yLoc == tempDoor.yLoc)){
										temp = m;
										killTemp = true;
									}
								}
							
								if (killTemp == true){
									killCollObject(temp);
									if (tempSelected == temp){
										tempSelected = null;
									}
								}
								// Each toggled door starts its own recursive search so lasers
								// crossing its cell are recalculated.
								laserSearch(tempDoor, false);
							}
						}
					}
				} else 
					if (lr.child != null && lr.child.type == 6) {
					
					Portal portalObject = (Portal) lr.child;
					Portal outputPortal;
					CollisionObject p;
					int laserIndex;
					
					for (Iterator<CollisionObject> ip = PortalArray.iterator(); ip.hasNext();) {
						p = ip.next();
						
						if ( p != portalObject ){
							outputPortal = (Portal) p;
							// Portal slots are indexed by 45-degree direction; e.g. a laser at
							// angle 90 clears slot (270/45) = 6 on the other portal and slot 2 on
							// this one.
							laserIndex = (int)((lr.angle+180.0)%360)/45;
							killLaserInstance(outputPortal.laser[laserIndex]);
							outputPortal.laser[laserIndex] = null;
							laserIndex = (int)(lr.angle%360)/45;
							portalObject.laser[laserIndex] = null;
						}
					}
				}
				
				// Door records are purged before recalculating so the new path rebuilds them from
				// scratch.
				lr.purgeCurPassedDoors();	
				// Checked again because the handling above may have killed this laser.
				if (LaserArray.contains(lr)){
					if (toCalc.size()>1 && toCalc.lastIndexOf(lr) == 0){
						laserCalcCollision(lr, produceOutput);
					} else {
						laserCalcCollision(lr, true);
					}
				}
			}
		}
	}
	
	@Override
	public void onSizeChanged(int w, int h, int oldW, int oldH){
	}
	
	public void buttonPressed( int buttonNum ) {
		if ( !displayMenuOverlay ) {
			// With rotate buttons on, buttons 1 and 2 rotate the selected object's output instead
			// of picking a new piece.
			if ( tempSelected != null && rotateButtonsOn ) {
				if ( buttonNum == 1 ) {
					rotateOutput(1);
				} else if ( buttonNum == 2 ) {
					rotateOutput(-1);
				} else if ( buttonNum == 3 ) {
					toggleSelectedLaser();
				} else if ( buttonNum == 4 ) {
					killCollObject(tempSelected);
					tempSelected = null;
				}
			} else if ( tempSelected != null ) {
				// Picking a piece only creates a held object at (0,0); it is added to the level
				// elsewhere when placed, limited by the current count against the maximum.
				if ( buttonNum == 1 && curPrism < maxPrism){
					
					CollisionObject tempPrism = new Prism(0,0,0);
					
					tempHolder = tempPrism;
					
				} else if ( buttonNum == 2 && curMirror < maxMirror){
					CollisionObject tempMirror = new Mirror(0,0,135);
					
					tempHolder = tempMirror;
					
				} else if ( buttonNum == 3 ) {
					toggleSelectedLaser();
				} else if ( buttonNum == 4 ) {
					killCollObject(tempSelected);
					tempSelected = null;
				}
				
			} else {
			
				if ( buttonNum == 1 && curPrism < maxPrism){
					
					CollisionObject tempPrism = new Prism(0,0,0);
					
					tempHolder = tempPrism;
					
				} else if ( buttonNum == 2 && curMirror < maxMirror){
					CollisionObject tempMirror = new Mirror(0,0,135);
					
					tempHolder = tempMirror;
					
				} else if ( buttonNum == 3 && tempSelected != null) {
					toggleSelectedLaser();
				} else if ( buttonNum == 4 && tempSelected != null) {
					killCollObject(tempSelected);
					tempSelected = null;
				}
			
			}
		} else {
			// Leaving is ignored until the overlay has been shown for more than 1000 ms.
			if ( buttonNum == 1 && menuOverlayTimePassed > 1000){

				myActivity.finish();
				
			} else if (buttonNum == 2 || buttonNum == 3){
				toggleOverlay();
			} else if (buttonNum == 4 && levelNumPassed != getResources().getInteger(R.integer.level_count)){
				// Level 20 of a sector loads the next one only after 18 levels of that sector are
				// beaten.
				if ( levelNumber == 20 ){
					if (dbadapter.getBeatSectorLevels(levelSector - 1) >= 18){
						displayMenuOverlay = false;
						if (isFullVersion == false){
						((LevelActivity) contextActivityReference).hideAd();
						}
						loadNew();
					}
				} else {
					displayMenuOverlay = false;
					if (isFullVersion == false){
						((LevelActivity) contextActivityReference).hideAd();
					}
					loadNew();
				}
			}
		}
	}
	
	public void moveTemp(int x, int y){
		tempObjectLoc[0] = x;
		tempObjectLoc[1] = y;
	}
}
