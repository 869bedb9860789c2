package com.syvinix.refractionlite;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.View;
import java.util.ArrayList;

public class LevelView extends View
{
	static int GRID_X_DIM = 8;
	static int GRID_Y_DIM = 10;
	private Bitmap curLevel, curSector;
	private int gridXStart, gridYStart, toolsetXStart, toolsetYStart, spaceForGrid;
	public int helpBackButtonEdge, helpPreviousButtonEdge, helpNextButtonEdge, helpNextTop, helpNextBottom;
	private float gridRatio = 1, toolbarRatio = 1, screenRatio;
	
	boolean isFullVersion = false;
	
	private boolean alreadyBeat = false;
	private int screenWidth = 0, screenHeight = 0;
	private boolean tutorialPrefsOn = true, smallerScreen = false;
	
	//menu overlay stuff
	public boolean displayMenuOverlay = false, displayTutorialOverlay = false;
	private long menuOverlayStartup = 0, menuOverlayTimePassed = 0;
	private int menuOverlayTextStart, menuOverlayTextIncrement;
	
	public int GRID_SQUARE_SIZE = 60;
	
	private ArrayList<LaserInstance> LaserArray = new ArrayList<LaserInstance>();
	 private ArrayList<CollisionObject> PrismArray = new ArrayList<CollisionObject>();
	 private ArrayList<CollisionObject> PortalArray = new ArrayList<CollisionObject>();
	 private ArrayList<CollisionObject> ObjectArray = new ArrayList<CollisionObject>();
	 
	 //these are the object's max numbers (index 0 is not scaled)
	 private Bitmap[] maxObjectBitmap = new Bitmap[21];
	 
	private Bitmap[] levelNumberBitmap = new Bitmap[21];	
	private Bitmap[] levelSectorBitmap = new Bitmap[9];	
	private Bitmap[] laserBitmaps = new Bitmap[7];
	private Bitmap[] selectedLaserBitmaps = new Bitmap[7];
	private Bitmap[] emitter = new Bitmap[7];
	private Bitmap[][] checkBitmaps;
	private Bitmap[][] switchBitmaps;
	private Bitmap[][] completeTextColor;
	private Bitmap[] coloredArrows;
	private Bitmap[] coloredArrowsSelected;
	private Bitmap[] doors;
	private Bitmap[] overlayButtons;

	private int levelNumber;
	int levelNumPassed;
	int levelSector;
	private Rect newRect, orig;
	private Bitmap menuOverlayBackground;
	private boolean initialize, viewSolutionOnly;
	Context contextActivityReference;
	
	private boolean forceTopToolbar, drawStars;
	
	private StarSystem starsBackground, starsMidground, starsForeground;
	 
	 private Paint paint;
	 private Paint laserpaint;
	 private Typeface xirod;
	 
	 private Bitmap prism, portal, whiteglow, wall, mirrorBit, deleteBit, toggle, overlay, redoverlay,
	 		delete_text, toggle_text, mirror_text, prism_text, triangleEmitter, 
	 		rotate_right, rotate_left, rotate_text;
	 private Bitmap wormholeBase, wormholeRing, wormholeTop;
	 private Bitmap check_holder, menuButton, nextButton, screenshotButton;
	 private Bitmap helpTitle, helpNextButton, helpPreviousButton, helpBackButton, questionMark;
	 private Bitmap starBack, starMid, starFore, titleBG, toolsetBG;
	 
	boolean levelBeaten;
	 
@Override
protected void onDraw(Canvas canvas) {
	long startDraw = System.currentTimeMillis();

	//1)handle garbage collection
	garbageCollect();
	
	//2a)check for victory if the level has not been beaten yet
	if (levelBeaten == false && alreadyBeat == false)
		checkForVictory();
	
	//2)the following calls will only run once, upon startup: 
	if (initialize)
		initializeGraphics(canvas);
	
	//3)draw and process additional effects
	if (drawStars){
		starsBackground.updateSystem();
		starsMidground.updateSystem();
		starsForeground.updateSystem();
	}
		
	//update pulsing game piece brightness:
	laserpaint.setAlpha((int) (205.0 + Math.sin(System.currentTimeMillis()/200.0) * 50.0));
			
	//2)draw static stuff
	drawGridLines(canvas);
	
	//3)draw object list
	drawGameObjects(canvas);
	
	//4)draw all interact controls
	drawInteractionControls(canvas);
	
		// help button on selected levels
			if (viewSolutionOnly){
			}
			else if (isFullVersion){
		 //levels whose first page shows a ? to touch
	 	 		if (levelNumPassed == 1 ||
	 	 				levelNumPassed == 2 ||
	 	 				levelNumPassed == 3 ||
	 	 				levelNumPassed == 4 ||
	 	 				levelNumPassed == 21 ||
	 	 				levelNumPassed == 41 )
	 	 			canvas.drawBitmap(questionMark, gridXStart, gridYStart, paint);
			}
	 	else{
				// normal levels
		 		if (levelNumPassed == 1 ||
		 				levelNumPassed == 2 ||
		 				levelNumPassed == 3 ||
		 				levelNumPassed == 4 ||
		 				levelNumPassed == 6 ||
		 				levelNumPassed == 12 )
		 			canvas.drawBitmap(questionMark, gridXStart, gridYStart, paint);
			}
	//draw tutorial?
	 	if (tutorialPrefsOn && displayTutorialOverlay && !viewSolutionOnly)
	 	{
	 		tutorialDraw(canvas);
	 	}
	
	// The overlay keeps drawing for 500 ms after menuOverlayStartup even once displayMenuOverlay
	// is false, so closing the menu can finish its animation.
	menuOverlayTimePassed = System.currentTimeMillis() - menuOverlayStartup;
	//draw menu overlay? if there
	if (displayMenuOverlay || menuOverlayTimePassed < 500) //extra 500msec passthrough for animation effect
		drawOverlay(canvas);
	
	long endDraw = System.currentTimeMillis();
	
	// Caps a frame at about 41 ms, roughly 24 frames per second: a frame that drew in 10 ms sleeps
	// 31 ms before the next invalidate. A frame slower than 41 ms is not sleeping at all.
	if (endDraw - startDraw < 41)
	{
		long delay = 41 - (endDraw - startDraw);

		try {
			Thread.sleep(delay);
		} catch (InterruptedException e) {
		}
	}
	
	// Requesting a redraw at the end of every onDraw keeps the view animating continuously;
	// without it the stars, pulsing alpha and overlay fade would freeze after one frame.
	this.invalidate();
}

/**
 * Runs before drawing each frame so that only lasers still tied to an object, a prism slot, or a
 * matching portal pair get drawn.
 */
private void garbageCollect() {
	//GARBAGE COLLECTION
	//Erase lasers that no longer belong to an object or slot
	ArrayList<LaserInstance> toKill = new ArrayList<LaserInstance>();
	boolean hasParent;
	 
	//first, kill any 'orphan' lasers - lasers that have no corresponding object
	for (LaserInstance laser : LaserArray)
	{
		hasParent = false;
		
		for (CollisionObject spawn : ObjectArray){
			 // A laser counts as owned when its start point matches an object's location exactly;
			 // a laser whose object was moved or deleted no longer matches and is removed.
			 if (laser.startX == spawn.xLoc && laser.startY == spawn.yLoc){
				 hasParent = true;}
		 }
		
		 if (!hasParent){
			 toKill.add(laser);}
	}
	
	// Kills are collected first and applied after the loop, because removing from LaserArray while
	// iterating it would throw a ConcurrentModificationException.
	for (LaserInstance lKill : toKill)
		killLaserInstance(lKill);
	
	toKill.clear();
	
	for (CollisionObject c : PrismArray)
	{
		//for each laser...
		for (LaserInstance laser : LaserArray)
		{
			//see if the laser starts at this prism
			if (laser.startX == c.xLoc && laser.startY == c.yLoc)
			{			// if laser originates at this corner but is not one of the 3 slots,
				Prism cPrism = (Prism) c; 
				// A laser starting on a prism's corner survives only if it is the very object held
				// in one of the prism's three slots; identity comparison, not equality, is what
				// decides this.
				if (laser != cPrism.slots[0] && laser != cPrism.slots[1] && laser != cPrism.slots[2])
				{
					toKill.add(laser); //and mark it for death
				}
			}
		}
	}
	
	for (CollisionObject c : PortalArray)
	{
		//for each laser...
		for (LaserInstance laser : LaserArray)
		{
			//see if the laser starts at this portal
			if (laser.startX == c.xLoc && laser.startY == c.yLoc)
			{	//if laser originates at this portal,
				Portal cPortal = (Portal) c; 
					//and search for matching portal
					for (CollisionObject c2 : PortalArray){
					Portal cPortal2 = (Portal) c2; 
							//only other portal can have inverse
							if (cPortal2 != cPortal)
							{
								// Maps the laser angle onto one of 8 slots of 45 degrees each: an
								// angle of 405 becomes 45 and then index 1. A negative angle would
								// give a negative index here.
								int laserIndexOpposite = (int) (laser.angle % 360.0) / 45;
								//laser does not have inverse angle
								if (cPortal2.laser[laserIndexOpposite] == null ||
										//or it does, but not laser's color
										laser.color != cPortal2.laser[laserIndexOpposite].color)
								{	
									//then kill this laser as well
									//but don't double add one that loops back on itself
									if (! toKill.contains(laser))
										toKill.add(laser);
								}
							}
					}
			}
		}
	}
	// Second pass covers prism and portal lasers; the same laser can be added only once because of
	// the contains check above.
	for (LaserInstance lKill : toKill)
		killLaserInstance(lKill);
}

	private void initializeGraphics(Canvas canvas) {
		
		screenWidth = getWidth();
		screenHeight = getHeight();
		
		paint.setTypeface(xirod);
		
		
		// Object count bitmaps are shrunk to 35% here, and again by gridRatio below when the grid
		// is not 60 px; index 0 is skipped both times.
		for (int i = 1; i < maxObjectBitmap.length; i++)
				maxObjectBitmap[i] = CalcTools.scaleBitmap(0.35f, maxObjectBitmap[i]);
			
			
		//figure out bitmap dimensions, and compute scaling from 60 (base bitmap px) to the actual grid size
		curLevel = levelNumberBitmap[levelNumber];
		curSector = levelSectorBitmap[levelSector];
		 
		 //if not the 480px-wide base layout
		 if (screenWidth != 480)
		 {
			//scale toolbar graphics to the screen width
			toolbarRatio = screenWidth / 480f;
		 	
		 	for (int i = 0; i < overlayButtons.length; i++)
		 		overlayButtons[i] = CalcTools.scaleBitmap(toolbarRatio, overlayButtons[i]);
		 	
		 	//toolbar title scales (index 0 is not scaled)
		 	for (int i = 1; i < completeTextColor.length; i++)
		 		for (int j = 0; j < completeTextColor[i].length; j++)
		 			completeTextColor[i][j] = CalcTools.scaleBitmap(toolbarRatio, completeTextColor[i][j]);
		 	
		 	//scale starfield if appropriate
		 	if (drawStars){
			 	starBack  = CalcTools.scaleBitmap(toolbarRatio, starBack);
			 	starMid   = CalcTools.scaleBitmap(toolbarRatio, starMid);
			 	starFore  = CalcTools.scaleBitmap(toolbarRatio, starFore);
		 	}		
		 	
		 	//scale objects and level numbers
		 	curLevel = CalcTools.scaleBitmap(toolbarRatio, levelNumberBitmap[levelNumber]);	
		 	curSector = CalcTools.scaleBitmap(toolbarRatio, levelSectorBitmap[levelSector]);	
		 	
		 	titleBG = CalcTools.scaleBitmap(toolbarRatio, titleBG);	
		 	check_holder = CalcTools.scaleBitmap(toolbarRatio, check_holder);
		 	toolsetBG = CalcTools.scaleBitmap(toolbarRatio, toolsetBG);
		 	nextButton = CalcTools.scaleBitmap(toolbarRatio, nextButton);
		 	menuButton = CalcTools.scaleBitmap(toolbarRatio, menuButton);
		 	screenshotButton = CalcTools.scaleBitmap(toolbarRatio, screenshotButton);
		 	rotate_right = CalcTools.scaleBitmap(toolbarRatio, rotate_right);
		 	rotate_left = CalcTools.scaleBitmap(toolbarRatio, rotate_left);
		 	delete_text = CalcTools.scaleBitmap(toolbarRatio, delete_text);
		 	toggle_text = CalcTools.scaleBitmap(toolbarRatio, toggle_text);
		 	mirror_text = CalcTools.scaleBitmap(toolbarRatio, mirror_text);
		 	prism_text = CalcTools.scaleBitmap(toolbarRatio, prism_text);
		 	rotate_text = CalcTools.scaleBitmap(toolbarRatio, rotate_text);
		 	deleteBit = CalcTools.scaleBitmap(toolbarRatio, deleteBit);
		 	toggle = CalcTools.scaleBitmap(toolbarRatio, toggle);
		 	
		 	//help pages ui as well
		 	questionMark = CalcTools.scaleBitmap(toolbarRatio, questionMark);
		 	helpTitle = CalcTools.scaleBitmap(toolbarRatio, helpTitle);
		 	helpNextButton = CalcTools.scaleBitmap(toolbarRatio, helpNextButton);
		 	helpPreviousButton = CalcTools.scaleBitmap(toolbarRatio, helpPreviousButton);
		 	helpBackButton = CalcTools.scaleBitmap(toolbarRatio, helpBackButton);
		 }
		 
			//1x1 black background stretched over the screen by the menu overlay
			menuOverlayBackground = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
			menuOverlayBackground.eraseColor(0xFF000000);
			orig = new Rect(0,0,1,1);
			newRect = new Rect(0, 0, screenWidth, screenHeight);

		//responsive layout decisions
		
		//determine whether grid uses whole screen, or whole screen except for top and bottom toolbars
		//1)check grid square size vs. total screen
		spaceForGrid = screenHeight - toolsetBG.getHeight() - titleBG.getHeight() - 1;
		// Grid starts right below the title bar by default; the wide-screen branch and the
		// centering step below may move it.
		gridYStart = titleBG.getHeight() - 0;
		screenRatio = screenHeight / (float) screenWidth;
		
		//wide screens drop the top toolbar unless it is forced
		if (screenRatio < 1.5f)
		{
			smallerScreen = true;
			if (!forceTopToolbar){
				spaceForGrid = screenHeight - toolsetBG.getHeight() - 1;
				gridYStart = 1;
			}
		}
		
		//final grid size decision
		GRID_SQUARE_SIZE = CalcTools.returnSmallerNumber(screenWidth / GRID_X_DIM,
														spaceForGrid / GRID_Y_DIM);
		
		//2)if smaller or equal, fine, whole grid will draw w/in menu boundaries
		// else equal amounts cut top
		if (spaceForGrid != GRID_Y_DIM * GRID_SQUARE_SIZE)
		{
			int spaceCut = spaceForGrid - (GRID_Y_DIM * GRID_SQUARE_SIZE);
			
			//handles both cases
			gridYStart += (spaceCut / 2);
		}
		
		//3) gridXStart and toolset x start
		gridXStart = (screenWidth - (GRID_X_DIM * GRID_SQUARE_SIZE)) / 2;
		 
		//toolset tools are always at same height,not vertically centered, with border
		toolsetXStart = 1;
		toolsetYStart = screenHeight - toolsetBG.getHeight();
 
		 //if cannot fit original canvas, need to scale everything down
		 if (GRID_SQUARE_SIZE != 60)
		 {
			 // Gameplay bitmaps are authored for 60 px squares; a 45 px square gives a ratio of
			 // 0.75.
			 gridRatio = GRID_SQUARE_SIZE / 60f;
			 
				//laserbitmaps
			 for (int i = 0; i < laserBitmaps.length; i++)
			 	laserBitmaps[i] = CalcTools.scaleBitmap(gridRatio, laserBitmaps[i]);
			//selected laserbitmaps
			 for (int i = 0; i < selectedLaserBitmaps.length; i++)
				 selectedLaserBitmaps[i] = CalcTools.scaleBitmap(gridRatio, selectedLaserBitmaps[i]);
				
			 for (int i = 0; i < coloredArrows.length; i++)
		 		coloredArrows[i] = CalcTools.scaleBitmap(gridRatio, coloredArrows[i]);
			 for (int i = 0; i < coloredArrowsSelected.length; i++)
				 coloredArrowsSelected[i] = CalcTools.scaleBitmap(gridRatio, coloredArrowsSelected[i]);		 	

			 // Index 0 of emitter, doors, checkBitmaps and switchBitmaps is left unscaled, as in
			 // the other arrays above.
			 for (int i = 1; i < emitter.length; i++)
				 emitter[i] = CalcTools.scaleBitmap(gridRatio, emitter[i]);	 	
			 
			 for (int i = 1; i < doors.length; i++)
					 doors[i] = CalcTools.scaleBitmap(gridRatio, doors[i]);

			 for (int i = 1; i < maxObjectBitmap.length; i++)
				 maxObjectBitmap[i] = CalcTools.scaleBitmap(gridRatio, maxObjectBitmap[i]);
			 	
			 for (int i = 1; i < checkBitmaps.length; i++)
			 			for (int j = 0; j < checkBitmaps[i].length; j++)
			 				checkBitmaps[i][j] = CalcTools.scaleBitmap(gridRatio, checkBitmaps[i][j]);
			 	
			 for (int i = 1; i < switchBitmaps.length; i++)
			 			for (int j = 0; j < switchBitmaps[i].length; j++)
			 				switchBitmaps[i][j] = CalcTools.scaleBitmap(gridRatio, switchBitmaps[i][j]);

			 prism = CalcTools.scaleBitmap(gridRatio, prism);
			 portal = CalcTools.scaleBitmap(gridRatio, portal);
			 triangleEmitter = CalcTools.scaleBitmap(gridRatio, triangleEmitter);
			 whiteglow = CalcTools.scaleBitmap(gridRatio, whiteglow);
			 wall = CalcTools.scaleBitmap(gridRatio, wall);
			 mirrorBit = CalcTools.scaleBitmap(gridRatio, mirrorBit);
			 overlay = CalcTools.scaleBitmap(gridRatio, overlay);
			 redoverlay = CalcTools.scaleBitmap(gridRatio, redoverlay);

			 wormholeBase = CalcTools.scaleBitmap(gridRatio, wormholeBase);
			 wormholeRing = CalcTools.scaleBitmap(gridRatio, wormholeRing);
			 wormholeTop = CalcTools.scaleBitmap(gridRatio, wormholeTop);

		 }
		 
		if (drawStars){
			starsBackground = new StarSystem(canvas, 1, 1, starBack, paint, screenWidth, screenHeight);
			starsMidground = new StarSystem(canvas, 1, 2, starMid, paint, screenWidth, screenHeight);
			starsForeground = new StarSystem(canvas, 1, 3, starFore, paint, screenWidth, screenHeight);
		
			starsBackground.populateInitialStars();
			starsMidground.populateInitialStars();
			starsForeground.populateInitialStars();
		}
			
			//menu overlay text layout
			menuOverlayTextStart = GRID_SQUARE_SIZE;
			
				if (forceTopToolbar)
				menuOverlayTextIncrement = (spaceForGrid - screenshotButton.getHeight())/7;
			else
				menuOverlayTextIncrement = (spaceForGrid - titleBG.getHeight() - screenshotButton.getHeight())/7;
				
								
				// notify the activity that the level has started
				((LevelActivity) contextActivityReference).startLevelEvent (levelNumPassed);
				
				// help page button edges
				helpNextTop = gridYStart + ((getHeight() - gridYStart) / 7) * 2;
				helpNextBottom = gridYStart + ((getHeight() - gridYStart) / 7) * 5;
				helpBackButtonEdge = getHeight() - helpBackButton.getHeight();

				helpPreviousButtonEdge = helpPreviousButton.getWidth() * 2;
				helpNextButtonEdge = getWidth() - (helpNextButton.getWidth() * 2);
				
				
				//tutorial/help overlay :: add new stuff to tutorialInit
				tutorialInit();
			
			// Cleared last so that every scaling step runs only once; scaling again on a later
			// frame would shrink or grow the bitmaps repeatedly.
			initialize = false;
	}
	
	private void drawGridLines(Canvas canvas) {
		//draw all grid squares starting at gridXStart and gridYStart size gridSquareSize
		paint.setColor(Color.rgb(128, 128, 128)); //grey
		paint.setAlpha(60);
		// Grid end points come from the square size rather than the screen size, so the lines
		// cover only the computed grid.
		int gridXEnd = gridXStart + (GRID_X_DIM * GRID_SQUARE_SIZE);
		int gridYEnd = gridYStart + (GRID_Y_DIM * GRID_SQUARE_SIZE);
		
		// Uses <= so both outer borders are drawn: 9 vertical lines for 8 columns and 11
		// horizontal lines for 10 rows.
		for (int x = 0; x <= GRID_X_DIM; x++)
				canvas.drawLine((GRID_SQUARE_SIZE * x) + gridXStart, gridYStart,
						(GRID_SQUARE_SIZE * x) +gridXStart, gridYEnd, paint);
				
		for (int y = 0; y <= GRID_Y_DIM; y++)
				canvas.drawLine(gridXStart, (GRID_SQUARE_SIZE * y) + gridYStart, gridXEnd,
						(GRID_SQUARE_SIZE * y) + gridYStart, paint);		

		// Restores full opacity because paint is shared with the other drawing calls.
		paint.setAlpha(255);
	}
	
}
