package com.syvinix.refractionlite;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.View;
import java.util.ArrayList;

/*
 * A view that draws a level's grid, its objects, and the toolbar controls.
 */
public class LevelView extends View{

	/*LEVEL AND SECTOR IDENTIFIERS AS BITMAPS*/
	private Bitmap curSector, curLevel;

	boolean isFullVersion = false;

	/*DRAWING PARAMETERS*/
	private int gridXStart, gridYStart;
	private int screenWidth = 0;
	
	public int GRID_SQUARE_SIZE = 60;
	private int wh_angle;
	private int toolsetXStart,toolsetYStart;
	private float gridRatio=1, toolbarRatio=1;
	
	/*GAME ASSETS*/
	private int maxPrism = 20, maxMirror = 20, curPrism = 0, curMirror = 0;
	private boolean viewSolutionOnly;
	private boolean smallerScreen = false;
	private boolean rotateButtonsOn;
	private boolean forceTopToolbar;
	
	
	/*All the objects that we need to keep track of in the view editor*/
	private ArrayList<LaserInstance> LaserArray = new ArrayList<LaserInstance>();
	private ArrayList<CollisionObject> MirrorArray = new ArrayList<CollisionObject>();
	private ArrayList<CollisionObject> PrismArray = new ArrayList<CollisionObject>();
	private ArrayList<CollisionObject> CheckpointArray = new ArrayList<CollisionObject>();
	private ArrayList<CollisionObject> SwitchArray = new ArrayList<CollisionObject>();
	private ArrayList <CollisionObject> DoorArray= new ArrayList <CollisionObject>();
	private ArrayList <CollisionObject> WallArray= new ArrayList <CollisionObject>();
	private ArrayList <CollisionObject> EmitterArray= new ArrayList <CollisionObject>();
	private ArrayList <CollisionObject> PortalArray= new ArrayList <CollisionObject>();
	
	CollisionObject tempHolder = null;
	private int tempObjectLoc[] = new int[2];
	public CollisionObject tempSelected = null;
	LaserInstance laserToAngle = null;
	
	/*BITMAPS FOR ASSETS*/
	private Paint paint;
	private Paint laserpaint;
	private Bitmap mirrorBit, prism, overlay, redoverlay, whiteglow, toggle, wall;
	private Bitmap emitter[] = new Bitmap[7];
	private Bitmap maxObjectBitmap[] = new Bitmap[21];
	private Bitmap laserBitmaps[]=new Bitmap[7];
	private Bitmap selectedLaserBitmaps[]=new Bitmap[7];
	private Bitmap checkBitmaps[][];
	private Bitmap switchBitmaps[][];
	private Bitmap completeTextColor[][];
	private Bitmap coloredArrows[];
	private Bitmap coloredArrowsSelected[];
	private Bitmap doors[];
	private Bitmap deleteBit;
	private Bitmap triangleEmitter, rotate_right, rotate_left; 
	private Bitmap titleBG, toolsetBG;
	private Bitmap wormholeBase, wormholeRing, wormholeTop;
	private Bitmap delete_text, toggle_text, mirror_text, prism_text, rotate_text;
	private Bitmap check_holder;
	
	/*Draws and rotates all the active game objects*/
	private void drawGameObjects(Canvas canvas){
        Matrix m = new Matrix();
		int xLoc,yLoc,xLoc2,yLoc2;
		
		/*Sets the offsets for getting everything into the middle of the grid squares*/
		int getObjectInMiddleX = (gridXStart-GRID_SQUARE_SIZE/2);
		int getObjectInMiddleY = (gridYStart-GRID_SQUARE_SIZE/2);
		
		// Open doors are drawn before the lasers and closed doors after them. A laser passing
		// through an open door stays visible, and a closed door covers the laser that stops at it.
		for (CollisionObject d : DoorArray){
			xLoc=(d.xLoc)*GRID_SQUARE_SIZE+getObjectInMiddleX;
			yLoc=(d.yLoc)*GRID_SQUARE_SIZE+getObjectInMiddleY;
			Door tempDoor=(Door) d;
			
			/*If the door is open, make it transparent*/
			Bitmap doorImage=doors[tempDoor.color];
			if (tempDoor.isOpen()){
				// The paint is shared by every draw call, so the alpha is always set back to 255
				// after a translucent draw.
				paint.setAlpha(75);
				canvas.drawBitmap(doorImage, xLoc-doorImage.getWidth()/2, yLoc-doorImage.getHeight()/2, paint);
				paint.setAlpha(255);
			}
		}

		/*Draw the wormholes (without the tops) so they don't block laser color*/
		for (CollisionObject p : PortalArray){
			xLoc = p.xLoc*GRID_SQUARE_SIZE + getObjectInMiddleX;
			yLoc = p.yLoc*GRID_SQUARE_SIZE + getObjectInMiddleY;
			
			// Only the ring is drawn through the matrix. The base is drawn unrotated at the same
			// centered spot.
			m.reset();
			m.postTranslate(xLoc-wormholeBase.getWidth()/2, yLoc-wormholeBase.getHeight()/2);
			// Taking the angle modulo 360 keeps the rotation within one turn while wh_angle keeps
			// counting up.
			m.postRotate((wh_angle) % (360.0f), xLoc, yLoc);
			canvas.drawBitmap(wormholeBase, xLoc-wormholeBase.getWidth()/2, yLoc-wormholeBase.getHeight()/2, paint);
			canvas.drawBitmap(wormholeRing, m, laserpaint);

		}
		// The angle advances once per draw, so the ring spins only as fast as the view is redrawn.
		this.wh_angle++;
		
		double length;
		
		// The width of laserBitmaps[1] is used for every color, so all laser bitmaps are expected
		// to share one width.
		int laserBitSize = laserBitmaps[1].getWidth();
		
		for (LaserInstance i: LaserArray){
			xLoc=(i.startX)*GRID_SQUARE_SIZE+getObjectInMiddleX;
			yLoc=(i.startY)*GRID_SQUARE_SIZE+getObjectInMiddleY;
			
			xLoc2=(i.endX)*GRID_SQUARE_SIZE+getObjectInMiddleX;
			yLoc2=(i.endY)*GRID_SQUARE_SIZE+getObjectInMiddleY;
			
			length=Math.sqrt(Math.abs(yLoc2-yLoc)*Math.abs(yLoc2-yLoc)
					+Math.abs(xLoc2-xLoc)*Math.abs(xLoc2-xLoc));
			// Turns the pixel distance between the laser's endpoints, plus endMod, into a
			// horizontal scale factor for the laser bitmap. Example: a 180 px span with endMod 0
			// and a 60 px wide bitmap gives a scale of 3.
			length = ((length+i.endMod)*(1.0f/(laserBitSize)));
		
			// The order matters. The laser is stretched first, then its left edge is placed on the
			// start point, vertically centered, and then it is rotated about that start point so
			// it reaches toward the end point.
			m.reset();
			m.postScale((float)length, 1.0f);
			if(laserToAngle != i){
				m.postTranslate(xLoc, yLoc-laserBitmaps[1].getHeight()/2);
			}
			else{
				m.postTranslate(xLoc, yLoc-selectedLaserBitmaps[1].getHeight()/2);
			}

			// The angle is negated because a positive canvas rotation turns clockwise on the
			// y-down screen, and the object angles count the other way. The emitter, mirror and
			// arrow rotations below use the same sign rule.
			m.postRotate((float) -i.angle,xLoc, yLoc);
			
			if(laserToAngle == i){
				canvas.drawBitmap(selectedLaserBitmaps[i.color], m, laserpaint);
			}
			else{
				canvas.drawBitmap(laserBitmaps[i.color], m, laserpaint);
			}
		}

		/*Draw the wormhole tops so they cover up the laser*/
		for (CollisionObject p : PortalArray){
			xLoc = p.xLoc*GRID_SQUARE_SIZE + getObjectInMiddleX;
			yLoc = p.yLoc*GRID_SQUARE_SIZE + getObjectInMiddleY;
			
			canvas.drawBitmap(wormholeTop, xLoc-wormholeTop.getWidth()/2, yLoc-wormholeTop.getHeight()/2, paint);

		}
		
		
		/*Draw the emitter*/
		for (CollisionObject e : EmitterArray){
			Emitter m2 = (Emitter) e;
			xLoc = e.xLoc*GRID_SQUARE_SIZE + getObjectInMiddleX;
			yLoc = e.yLoc*GRID_SQUARE_SIZE + getObjectInMiddleY;
			
			m.reset();
			m.postTranslate(xLoc-triangleEmitter.getWidth()/2, yLoc-triangleEmitter.getHeight()/2);
			// The 90 degree offset lines up the emitter bitmap's own orientation with the emitter
			// angle.
			m.postRotate((float) (-e.angle+90.0),xLoc, yLoc);
			canvas.drawBitmap(emitter[m2.color], m, paint);

		}
		

		/*Draw the mirrors*/
		paint.setColor(Color.GRAY);
		for (CollisionObject c : MirrorArray){
			xLoc=(c.xLoc)*GRID_SQUARE_SIZE+getObjectInMiddleX;
			yLoc=(c.yLoc)*GRID_SQUARE_SIZE+getObjectInMiddleY;
			
			m.reset();
			m.postTranslate(xLoc-mirrorBit.getWidth()/2, yLoc-mirrorBit.getHeight()/2);
			// The 135 degree offset lines up the mirror bitmap's own orientation with the mirror
			// angle. The dragged mirror at the end of this view uses the same offset.
			m.postRotate((float) -c.angle+135.0f,xLoc, yLoc);
			canvas.drawBitmap(mirrorBit, m, paint);
		}
		
		
		/*Draw the prisms*/
		for (CollisionObject c : PrismArray){
			xLoc=(c.xLoc)*GRID_SQUARE_SIZE+getObjectInMiddleX;
			yLoc=(c.yLoc)*GRID_SQUARE_SIZE+getObjectInMiddleY;
			
			Prism tempPrism=(Prism) c;
			
			/*If the first slot is filled, put a white glow around the prism*/
			if (tempPrism.slotsCheck[0]==1 || tempPrism.slotsCheck[0]==2){
				canvas.drawBitmap(whiteglow, xLoc-whiteglow.getWidth()/2, yLoc-whiteglow.getHeight()/2, laserpaint);
			}
			canvas.drawBitmap(prism, xLoc-prism.getWidth()/2, yLoc-prism.getHeight()/2, paint);
		}
		
		/*Draw the checkpoints*/
		for (CollisionObject c : CheckpointArray){
			xLoc=(c.xLoc)*GRID_SQUARE_SIZE+getObjectInMiddleX;
			yLoc=(c.yLoc)*GRID_SQUARE_SIZE+getObjectInMiddleY;
			
			Checkpoint tempCheck=(Checkpoint) c;
			Bitmap checkImage=checkBitmaps[tempCheck.color][tempCheck.checked];
			
			/*If checkpoint is made, draw it with the laser paint*/
			if (tempCheck.checked==1){
				canvas.drawBitmap(checkImage, xLoc-checkImage.getWidth()/2, yLoc-checkImage.getHeight()/2, laserpaint);
			}
			/*Otherwise draw it with the regular paint*/
			else{
				canvas.drawBitmap(checkImage, xLoc-checkImage.getWidth()/2, yLoc-checkImage.getHeight()/2, paint);
			}
		}
		
		/*Draw the switches*/
		for (CollisionObject s : SwitchArray){
			xLoc=(s.xLoc)*GRID_SQUARE_SIZE+getObjectInMiddleX;
			yLoc=(s.yLoc)*GRID_SQUARE_SIZE+getObjectInMiddleY;
			
			Switch tempSwitch=(Switch) s;
			Bitmap switchImage=switchBitmaps[tempSwitch.color][tempSwitch.checked];
			
			/*If switch is on, make it opaque*/
			if (tempSwitch.checked==1){
				canvas.drawBitmap(switchImage, xLoc-switchImage.getWidth()/2, yLoc-switchImage.getHeight()/2, paint);
			}
			/*If switch is off, make it transparent*/
			else{
				paint.setAlpha(225);
				canvas.drawBitmap(switchImage, xLoc-switchImage.getWidth()/2, yLoc-switchImage.getHeight()/2, paint);
				paint.setAlpha(255);
			}
		}
		
		/*Draw the closed doors*/
		for (CollisionObject d : DoorArray){
			xLoc=(d.xLoc)*GRID_SQUARE_SIZE+getObjectInMiddleX;
			yLoc=(d.yLoc)*GRID_SQUARE_SIZE+getObjectInMiddleY;
			Door tempDoor=(Door) d;
			
			Bitmap doorImage=doors[tempDoor.color];
			if (tempDoor.isClosed()){
				canvas.drawBitmap(doorImage, xLoc-doorImage.getWidth()/2, yLoc-doorImage.getHeight()/2, paint);
			}
		}
		
		/*Draw the walls.*/
		for (CollisionObject c : WallArray){
			xLoc=(c.xLoc)*GRID_SQUARE_SIZE+getObjectInMiddleX;
			yLoc=(c.yLoc)*GRID_SQUARE_SIZE+getObjectInMiddleY;
			
			canvas.drawBitmap(wall, xLoc-wall.getWidth()/2, yLoc-wall.getHeight()/2, paint);
		}
	}
	
	/*All of the buttons that won't be a part of the level object */
	private void drawInteractionControls(Canvas canvas){
		int xLoc,yLoc;
		
		/*Sets the offsets for getting everything into the middle of the grid squares*/
		int getObjectInMiddleX = (gridXStart-GRID_SQUARE_SIZE/2);
		int getObjectInMiddleY = (gridYStart-GRID_SQUARE_SIZE/2);
		
		Matrix m = new Matrix();
		
		// The title bar is drawn unless the screen is smaller, though forceTopToolbar can bring it
		// back.
		if(!smallerScreen || forceTopToolbar){
			canvas.drawBitmap(this.titleBG, 1, 1, paint);
			canvas.drawBitmap(check_holder, this.screenWidth-check_holder.getWidth(), 1, paint);
		
			if(this.CheckpointArray.size() != 0){
				// The check holder, minus 20 scaled pixels of margin, is split evenly among the
				// checkpoints. Example: a 300 px holder at ratio 1 with 4 checkpoints gives 70 px
				// each. This block only runs when there is at least one checkpoint, so the
				// division is never by zero.
				int spaceBetweenChecks = (int) ((check_holder.getWidth() - 20.0f*toolbarRatio)/this.CheckpointArray.size());
				int checkCount = 1;
				for(CollisionObject c : CheckpointArray){
					Checkpoint check = (Checkpoint) c;
					Bitmap completeTextDisplay = completeTextColor[check.color][check.checked];
					// Checkpoint labels are laid out leftward from the right edge of the screen,
					// each centered in its own space and shifted 10 scaled pixels in from the
					// edge.
					canvas.drawBitmap(
						completeTextDisplay, this.screenWidth+(spaceBetweenChecks/2-completeTextDisplay.getWidth()/2)-(spaceBetweenChecks*checkCount)-(int)(10.0f*this.toolbarRatio), (int)(21.0f*this.toolbarRatio), paint
					);
					checkCount++;
				}
			}
			
			paint.setAlpha(205);
			// When isFullVersion is set, the sector and level images are stacked. Otherwise only
			// the level image is drawn, placed between those two heights.
			if(this.isFullVersion){
				canvas.drawBitmap(curSector, (15*toolbarRatio), (11*toolbarRatio), paint);
				canvas.drawBitmap(curLevel, (15*toolbarRatio), (20*toolbarRatio), paint);
			}
			else{
				canvas.drawBitmap(curLevel, (15*toolbarRatio), (15*toolbarRatio), paint);
			}
			paint.setAlpha(255);
		}
		
		/* draw the halo around an object in the grid that is selected*/
		if(!viewSolutionOnly && tempSelected!=null){			
			//go to the right location on the grid
			xLoc=(tempSelected.xLoc)*GRID_SQUARE_SIZE+getObjectInMiddleX;
			yLoc=(tempSelected.yLoc)*GRID_SQUARE_SIZE+getObjectInMiddleY;
			//center the overlay image
			canvas.drawBitmap(overlay,xLoc-overlay.getWidth()/2,yLoc-overlay.getHeight()/2,paint);
			
			/*Draw laser arrows if a prism, or source/destination arrows if mirror*/
			if(tempSelected.type==2){
				Prism PrismObject = (Prism) tempSelected;
				// A prism has three slots, and empty slots (state 0) get no arrow. For state 1,
				// the arrow is first flipped about a point 68 scaled pixels above the center so it
				// points inward. Then every arrow is turned to its laser's angle about the prism
				// center.
				for (int x=0;x<3;x++){
					if (PrismObject.slotsCheck[x]==0){
						continue;
					}
					
					m.reset();
					int toMorph=0;
					m.postTranslate(xLoc-16*gridRatio, yLoc-84*gridRatio);
					if (PrismObject.slotsCheck[x]==1){
						toMorph=180;
						m.postRotate(-180, xLoc, yLoc-68*gridRatio);
					}
					if (PrismObject.slots[x] != null){
						m.postRotate((float) -PrismObject.slots[x].angle+90.0f+toMorph, xLoc, yLoc);
						// The laser being angled is drawn with the selected arrow, so the user can
						// see which one they are adjusting.
						if(laserToAngle == PrismObject.slots[x]){
							canvas.drawBitmap(coloredArrowsSelected[PrismObject.slots[x].color], m, laserpaint);
						}
						else{
							canvas.drawBitmap(coloredArrows[PrismObject.slots[x].color], m, laserpaint);
						}
					}
				}
			} else if(tempSelected.type==1){
				Mirror MirrorObject = (Mirror) tempSelected;
				// The in-arrow is flipped the same way as an incoming prism slot, while the
				// out-arrow points along the outgoing laser.
				if (MirrorObject.isActive){	
					m.reset();
					int toMorph=180;
					m.postTranslate(xLoc-16*gridRatio, yLoc-84*gridRatio);
					m.postRotate(-180, xLoc, yLoc-68*gridRatio);
					m.postRotate((float) -MirrorObject.laserIn.angle+90.0f+toMorph, xLoc, yLoc);
					canvas.drawBitmap(coloredArrows[MirrorObject.laserIn.color], m, laserpaint);
					
					m.reset();
					m.postTranslate(xLoc-16*gridRatio, yLoc-84*gridRatio);
					m.postRotate((float) -MirrorObject.laserOut.angle+90.0f, xLoc, yLoc);
					canvas.drawBitmap(coloredArrows[MirrorObject.laserOut.color], m, laserpaint);
				}
			}
		}
		
		/*Draw the interaction toolset*/
		canvas.drawBitmap(toolsetBG, this.toolsetXStart, this.toolsetYStart, paint);
		
		int prismToShow = 0, mirrorToShow = 0;
		prismToShow = maxPrism-curPrism;
		mirrorToShow = maxMirror-curMirror;
		if(!viewSolutionOnly){
			if(tempSelected != null){
				
				// While the rotate buttons are on, they take the place of the prism and mirror
				// buttons in the first two positions.
				if(rotateButtonsOn){
					// The toolbar buttons are centered at 1/8, 3/8, 5/8 and 7/8 of the screen
					// width.
					canvas.drawBitmap(rotate_left, screenWidth/8 - rotate_left.getWidth()/2, toolsetYStart+(15*toolbarRatio), paint);
					canvas.drawBitmap(rotate_text, screenWidth/8 - rotate_text.getWidth()/2, toolsetYStart+(65*toolbarRatio), paint);
					
					canvas.drawBitmap(rotate_right, screenWidth/8+(screenWidth*2/8) - rotate_right.getWidth()/2, toolsetYStart+(15*toolbarRatio), paint);
					canvas.drawBitmap(rotate_text, screenWidth/8+(screenWidth*2/8) - rotate_text.getWidth()/2, toolsetYStart+(65*toolbarRatio), paint);
				}
				else{
					// Once the count reaches the maximum, the button is drawn translucent but
					// still drawn.
					if(curPrism >= maxPrism){
						paint.setAlpha(100);	//make prism button translucent if no prisms remaining
					} 
					
					canvas.drawBitmap(prism, screenWidth/8 - prism.getWidth()/2, toolsetYStart+(15*toolbarRatio), paint);
					canvas.drawBitmap(prism_text, screenWidth/8 - prism_text.getWidth()/2, toolsetYStart+(65*toolbarRatio), paint);

					// The remaining count is drawn only while it is above zero. It indexes
					// maxObjectBitmap, which has 21 entries, so the count has to stay between 0
					// and 20.
					if (prismToShow > 0){
						canvas.drawBitmap(maxObjectBitmap[prismToShow], screenWidth/8 - maxObjectBitmap[prismToShow].getWidth()/2, toolsetYStart+(26*toolbarRatio), paint);
					}
					
					paint.setAlpha(255);

					if(curMirror >= maxMirror){
						paint.setAlpha(100);	//make mirror button translucent if no mirrors remaining
					}

					canvas.drawBitmap(mirrorBit, screenWidth/8+(screenWidth*2/8) - mirrorBit.getWidth()/2, toolsetYStart+(15*toolbarRatio), paint);
					canvas.drawBitmap(mirror_text, screenWidth/8+(screenWidth*2/8) - mirror_text.getWidth()/2, toolsetYStart+(65*toolbarRatio), paint);

					if (mirrorToShow > 0){
						canvas.drawBitmap(maxObjectBitmap[mirrorToShow], screenWidth/8+(screenWidth*2/8) - maxObjectBitmap[mirrorToShow].getWidth()/2, toolsetYStart+(26*toolbarRatio), paint);
					}
					
					paint.setAlpha(255);
				}
				
				// Type 2 is a prism, and only a prism gets the toggle button. The delete button is
				// always shown for any selected object.
				if(tempSelected.type == 2){
					canvas.drawBitmap(toggle, screenWidth/8+(screenWidth*4/8) - toggle.getWidth()/2, toolsetYStart+(15*toolbarRatio), paint);
					canvas.drawBitmap(toggle_text, screenWidth/8+(screenWidth*4/8) - toggle_text.getWidth()/2, toolsetYStart+(65*toolbarRatio), paint);
				}
				
				canvas.drawBitmap(deleteBit, screenWidth/8+(screenWidth*6/8) - deleteBit.getWidth()/2, toolsetYStart+(15*toolbarRatio), paint);
				canvas.drawBitmap(delete_text, screenWidth/8+(screenWidth*6/8) - delete_text.getWidth()/2, toolsetYStart+(65*toolbarRatio), paint);
			} else{
				if(curPrism >= maxPrism){
					paint.setAlpha(100);	//make prism button translucent if no prisms remaining
				} 
				
				canvas.drawBitmap(prism, screenWidth/8 - prism.getWidth()/2, toolsetYStart+(15*toolbarRatio), paint);
				canvas.drawBitmap(prism_text, screenWidth/8 - prism_text.getWidth()/2, toolsetYStart+(65*toolbarRatio), paint);

				if (prismToShow > 0){
					canvas.drawBitmap(maxObjectBitmap[prismToShow], screenWidth/8 - maxObjectBitmap[prismToShow].getWidth()/2, toolsetYStart+(26*toolbarRatio), paint);
				}
				
				paint.setAlpha(255);

				if(curMirror >= maxMirror){
					paint.setAlpha(100);	//make mirror button translucent if no mirrors remaining
				}

				canvas.drawBitmap(mirrorBit, screenWidth/8+(screenWidth*2/8) - mirrorBit.getWidth()/2, toolsetYStart+(15*toolbarRatio), paint);
				canvas.drawBitmap(mirror_text, screenWidth/8+(screenWidth*2/8) - mirror_text.getWidth()/2, toolsetYStart+(65*toolbarRatio), paint);

				if (mirrorToShow > 0){
					canvas.drawBitmap(maxObjectBitmap[mirrorToShow], screenWidth/8+(screenWidth*2/8) - maxObjectBitmap[mirrorToShow].getWidth()/2, toolsetYStart+(26*toolbarRatio), paint);
				}
				
				paint.setAlpha(255);
				
			}
		}
		
		// This draws the object currently being dragged from the toolbar at the touch point, with
		// a 25 scaled-pixel offset, followed by a placement overlay.
		if (tempHolder != null){
			if (tempHolder.type==2){
				canvas.drawBitmap(prism, tempObjectLoc[0]-25*gridRatio, tempObjectLoc[1]-25*gridRatio, paint);
			}
			else if (tempHolder.type==1){
				m.reset();
				m.postTranslate(tempObjectLoc[0]-25*gridRatio, tempObjectLoc[1]-25*gridRatio);
				m.postRotate((float) -tempHolder.angle+135.0f, tempObjectLoc[0], tempObjectLoc[1]);
				canvas.drawBitmap(mirrorBit, m, paint);
			}
			Bitmap overlayChooser = overlay;
			// Converts the dragged pixel position back to 1-based grid indices, matching the
			// centering offset used for drawing. Example: with GRID_SQUARE_SIZE 60 and gridXStart
			// 100, cell 2 is centered at 100-30+120 = 190 and covers 160..219, and (170-100)/60+1
			// = 2. The red overlay is shown when that cell is already taken.
			if(gridOccupied((tempObjectLoc[0] - gridXStart) / GRID_SQUARE_SIZE + 1, (tempObjectLoc[1] - gridYStart) / GRID_SQUARE_SIZE + 1)){
				overlayChooser = redoverlay;
			}
			canvas.drawBitmap(overlayChooser, tempObjectLoc[0]-overlay.getWidth()/2,tempObjectLoc[1]-overlay.getWidth()/2,paint);
		}
	}
}
