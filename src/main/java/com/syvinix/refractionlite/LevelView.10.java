package com.syvinix.refractionlite;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.database.CursorIndexOutOfBoundsException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Editable;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class LevelView extends View{
	
	static int GRID_X_DIM = 8;//define the grid dimensional setup
	static int GRID_Y_DIM = 10;
	public int GRID_SQUARE_SIZE = 60;//this is both width and height of each square in the grid
	
	private int gridXStart;//used to offset the grid drawing on its respective element
	private int gridYStart;
	private float gridRatio = 1;
	private float toolbarRatio = 1;
	private boolean isReset = false;//when set, loadLevel skips placing the solution objects
	private boolean forceNew = false;//flag to force the creation of a new solution entry
	private boolean alreadyBeat = false;//flag to prevent prompting for tutorial image each time the user solutions a level
	private int screenWidth = 0;//holds the device's current screen width in pixels
	private int screenHeight = 0;//holds the device's current screen height in pixels
	private Bitmap[] tutorialImage = null;//holds the bitmaps of the images used in a level's tutorial
	private long timer;//holds the time in seconds that the method for building the tutorial is called
	private boolean hasTutorial = false;//flag used by loading method to allow tutorial rendering
	private boolean tutorialPrefsOn = true;//flag used to hold the value of the preference to view tutorials
	private String viewSolutionData;//a reference to the solution string data being passed to be viewed
	private boolean viewSolutionOnly;//flag to indicate viewing solutions mode
	private long levelStartTime;//the start time of the level based on milliseconds since epoch
	private CollisionObject killOutputPrism;//the prism loaded from a single-angle solution whose output is disabled
	
	//Limits set on the maximum number of mirrors/prisms to be played on the board
	private int maxPrism = 20;//overwritten by the level data file
	private int curPrism = 0;
	private int maxMirror = 20;
	private int curMirror = 0;
	
	//the Rect coordinates of the new and origin tutorial display areas
	private Rect orig;
	private Rect newRect;
	private Bitmap menuOverlayBackground;//holds the bitmap used for the background of tutorial helpers and other menu alternate modes
	//buttons for browsing the tutorial slides
	private Bitmap helpTitle;
	private Bitmap helpNextButton;
	private Bitmap helpPreviousButton;
	private Bitmap helpBackButton;
	public boolean displayTutorialOverlay = false;//flag for customizing onDraw to show the tutorial help

	boolean levelBeaten;//set when the current level has been solved
	boolean canRotateAngle = true;
	
	private ArrayList<LaserInstance> LaserArray = new ArrayList();
	private ArrayList<CollisionObject> MirrorArray = new ArrayList();
	private ArrayList<CollisionObject> PrismArray = new ArrayList();
	private ArrayList<CollisionObject> CheckpointArray = new ArrayList();
	private ArrayList<CollisionObject> SwitchArray = new ArrayList();
	private ArrayList<CollisionObject> DoorArray = new ArrayList();
	private ArrayList<CollisionObject> WallArray = new ArrayList();
	private ArrayList<CollisionObject> EmitterArray = new ArrayList();
	private ArrayList<CollisionObject> PortalArray = new ArrayList();
	/**
	 * Every add or remove on a type list must be mirrored here, as in the prism placement in
	 * loadLevel.
	 */
	private ArrayList<CollisionObject> ObjectArray = new ArrayList();//designed to hold all objects in level, so it MUST be updated when add/removing objects from the board
	/**
	 * Objects go in here in placement order only, so a later step can reverse or replay them in
	 * that order.
	 */
	private ArrayList<CollisionObject> orderPlaceArray = new ArrayList();//necessary to flip state of response objects in order of placement
	
	//Temporary placeholder for object while player drags it
	public CollisionObject tempSelected = null;

	//These variables will open up the database and associate it for reading and writing of files
	private SharedPreferences preferences;
	private AlertDialog.Builder newSolutionDiag;//will hold the popup for creating a new solution entry
	int solutionID;
	DBAdapter dbadapter;
	private Paint paint;//paint used for drawing
	/**
	 * There are 21 slots so indices 1-20 map directly to in-sector level numbers; slot 0 is not
	 * used by loadNew.
	 */
	private Bitmap[] levelNumberBitmap = new Bitmap[21];
	private Bitmap[] levelSectorBitmap = new Bitmap[9];
	private Bitmap curLevel;
	private Bitmap curSector;
	
	//Variables to be populated by parsing the level data file
	private int levelNumber;
	int levelNumPassed;
	int levelSector;
	private int currentHelpImageIndex;
	Context contextActivityReference;
	
	private void loadLevel(int levelNum){
		
		//check the shared preference before we even begin loading the level
		boolean alwaysNewSolution = Integer.parseInt(preferences.getString("levelLoadStyle", "1")) == 1 ? false : true;
		boolean promptSolutionName = preferences.getBoolean("namePrompt", false);
		boolean loadSolution = false;//boolean to indicate a solution was retrieved
		String[] objectsToPlace = (String[]) null;//array to hold the object strings retrieved from solution string data
	
		if(viewSolutionOnly == true){
			//we need to split the contents of the solution data and pass them to the array to build the objects in the board
			objectsToPlace = viewSolutionData.split("\\;");//split each object string up for local solution loading
			loadSolution = true;//set to true to indicate that objectsToPlace should be used
			
			//The next few branches will check the value of the preference, then if any of the appropriate getsolution method diagnostics return true
		}else if(forceNew){//if true, then we should force the creation of a new solution entry
				// The dialog is asynchronous: show() returns at once and loadLevel carries on with
				// loadSolution still false. solutionID is only assigned when the user presses Ok,
				// so until then it keeps its previous value.
				if(promptSolutionName){//then we display a popup dialog for naming the solution
		    		newSolutionDiag = new AlertDialog.Builder(getContext());
		    	
		        	newSolutionDiag.setTitle("New Solution");
		        	newSolutionDiag.setMessage("Enter Solution Name");

		        	// Set an EditText view to get user input 
		        	final EditText input = new EditText(getContext());
		        	input.setText(levelSector + "-" + levelNumber + " Solution " + (dbadapter.getSolutionCount(levelNum) + 1));
		        	newSolutionDiag.setView(input);
		        	newSolutionDiag.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
		        	public void onClick(DialogInterface dialog, int whichButton) {
		        	  Editable value = input.getText();
		        	  solutionID = dbadapter.newSolution(levelNum, value.toString());//use solutionID as a tracker for which solution id to call for saving
		        	  }
		        	});

		        	newSolutionDiag.show(); 
		    	}else{//we'll create a systematic name if preferences are not set
		    		solutionID = dbadapter.newSolution(levelNum, levelSector + "-" + levelNumber + " Solution " + (dbadapter.getSolutionCount(levelNum) + 1));
		    	}
		}else{
			if(solutionID == -1){//then we have not selected a solution and have stayed in editing mode
				if(alwaysNewSolution){//then the user has checked to always create a new solution with the matching puzzle
					if(promptSolutionName){//then we display a popup dialog for naming the solution
			    		newSolutionDiag = new AlertDialog.Builder(getContext());
			    	
			        	newSolutionDiag.setTitle("New Solution");
			        	newSolutionDiag.setMessage("Enter Solution Name");

			        	// Set an EditText view to get user input 
			        	final EditText input = new EditText(getContext());
			        	input.setText(levelSector + "-" + levelNumber + " Solution " + (dbadapter.getSolutionCount(levelNum) + 1));
			        	newSolutionDiag.setView(input);
			        	newSolutionDiag.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			        	public void onClick(DialogInterface dialog, int whichButton) {
			        	  Editable value = input.getText();
			        	  solutionID = dbadapter.newSolution(levelNum, value.toString());//use solutionID as a tracker for which solution id to call for saving
			        	  }
			        	});

			        	newSolutionDiag.show(); 
			    	}else{//we'll create a systematic name if preferences are not set
			    		solutionID = dbadapter.newSolution(levelNum, levelSector + "-" + levelNumber + " Solution " + (dbadapter.getSolutionCount(levelNum) + 1));
			    	}
				}else{//then load the latest solution within this puzzle, if solutions exist
					if(dbadapter.solutionExists(levelNum)){//if there are solutions for this puzzle, then get data from the most recent solution by default
						try{
							// With -1 the adapter returns the newest solution as [object string,
							// solution id]. The id is read back so later saves go to that entry.
							String[] solutionData = dbadapter.loadSolution(levelNumPassed, -1);//pass -1 for the most recent solution, just as a note that it is not an actual solution ID
							objectsToPlace = solutionData[0].split("\\;");
							solutionID = Integer.parseInt(solutionData[1]);
							loadSolution = true;//we got objects to put down anyways, so we will iterate through objectsToPlace
						}catch(CursorIndexOutOfBoundsException error){
							//there was an error getting solution
							//just throw up a popup diag for entering a new name
							if(promptSolutionName){//then we display a popup dialog for naming the solution
					    		newSolutionDiag = new AlertDialog.Builder(getContext());
					    	
					        	newSolutionDiag.setTitle("New Solution");
					        	newSolutionDiag.setMessage("Enter Solution Name");

					        	// Set an EditText view to get user input 
					        	final EditText input = new EditText(getContext());
					        	input.setText(levelSector + "-" + levelNumber + " Solution " + (dbadapter.getSolutionCount(levelNum) + 1));
					        	newSolutionDiag.setView(input);
					        	newSolutionDiag.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					        	public void onClick(DialogInterface dialog, int whichButton) {
					        	  Editable value = input.getText();
					        	  solutionID = dbadapter.newSolution(levelNum, value.toString());//use solutionID as a tracker for which solution id to call for saving
					        	  }
					        	});

					        	newSolutionDiag.show(); 
					    	}else{//we'll create a systematic name if preferences are not set
					    		solutionID = dbadapter.newSolution(levelNum, levelSector + "-" + levelNumber + " Solution " + (dbadapter.getSolutionCount(levelNum) + 1));
					    	}
						}
					}else{//no solutions exist, prompt new solution creation
						if(promptSolutionName){//then we display a popup dialog for naming the solution
				    		newSolutionDiag = new AlertDialog.Builder(getContext());
				    	
				        	newSolutionDiag.setTitle("New Solution");
				        	newSolutionDiag.setMessage("Enter Solution Name");

				        	// Set an EditText view to get user input 
				        	final EditText input = new EditText(getContext());
				        	input.setText(levelSector + "-" + levelNumber + " Solution " + (dbadapter.getSolutionCount(levelNum) + 1));
				        	newSolutionDiag.setView(input);
				        	newSolutionDiag.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				        	public void onClick(DialogInterface dialog, int whichButton) {
				        	  Editable value = input.getText();
				        	  solutionID = dbadapter.newSolution(levelNum, value.toString());//use solutionID as a tracker for which solution id to call for saving
				        	  }
				        	});

				        	newSolutionDiag.show(); 
				    	}else{//we'll create a systematic name if preferences are not set
				    		solutionID = dbadapter.newSolution(levelNum, levelSector + "-" + levelNumber + " Solution " + (dbadapter.getSolutionCount(levelNum) + 1));
				    	}
					}
				}
				
			}else{//we get the solution data only with the selected solution id
				objectsToPlace = dbadapter.loadSolution(levelNumPassed, solutionID)[0].split("\\;");//need to pass the raw level value and the specific solution ID
				loadSolution = true;//we got objects to put down anyways, so we will iterate through objectsToPlace
			}
			
		}
		
		//before parsing the actual level data file, make note of the last played level in preferences, then save
		SharedPreferences.Editor editor = preferences.edit();
    	// The last played level is saved before the level asset is parsed, so it is already stored
    	// even if parsing throws.
    	editor.putInt("LastPlayedLevel", levelNum);// value to store
    	editor.commit();

		//First lets load the level data from the appropriate file using the level number as the name of the data file
		String levelData = loadStringFromFile("level" + levelNum);
		// The level asset is a ';'-separated list. Entry 0 is "maxMirror,maxPrism", and each later
		// entry is "x,y,type,angle,color" with the type given as a name or a number.
		String[] levelArray = levelData.split("\\;");
		
		//the first entry holds the object limits for the board
		String[] objectArray = levelArray[0].split("\\,");
		
		this.maxMirror = Integer.parseInt(objectArray[0]);//now we know what the max number of mirrors/prisms is allowed on this puzzle board
		this.maxPrism = Integer.parseInt(objectArray[1]);
		
		//we skip the first object in the array now, as it has been used for initialization
		//each entry: x,y,type(name or number),angle,color
		for(int i = 1; i < levelArray.length; i++){
			objectArray = levelArray[i].split("\\,");//by default we split the string into parts by commas
			int objectNumber;
			try{
				// A type given as a name parses to 0, which matches no numeric branch below, so
				// the string comparison alone decides the object. Types 9 and 10 exist only in
				// numeric form.
				objectNumber = Integer.parseInt(objectArray[2]);
			}catch(NumberFormatException e){
				objectNumber = 0;
			}
			
			if(objectArray[2].equals("wall") || objectNumber == 8){//wall
				//wall objects only need x and y values
				int x, y;
				x = Integer.parseInt(objectArray[0]);
				y = Integer.parseInt(objectArray[1]);
				
					newWall(x, y);
		
			}else if(objectArray[2].equals("laser") || objectNumber == 7){//laser/emitter
				int x, y, color;
				double angle;
				x = Integer.parseInt(objectArray[0]);
				y = Integer.parseInt(objectArray[1]);
				angle = Double.valueOf(objectArray[3]);//index 3 is for the angle
				color = Integer.parseInt(objectArray[4]);
				
					newEmitter(x, y, color, angle);
		
			}else if(objectArray[2].equals("checkpoint") || objectNumber == 3){//checkpoint
				int x, y, color;
				x = Integer.parseInt(objectArray[0]);
				y = Integer.parseInt(objectArray[1]);
				color = Integer.parseInt(objectArray[4]);
				
					newCheckpoint(x, y, color);
		
			}else if(objectArray[2].equals("mirror") || objectNumber == 1){//mirror
				int x, y;
				double angle;
				x = Integer.parseInt(objectArray[0]);
				y = Integer.parseInt(objectArray[1]);
				angle = Double.valueOf(objectArray[3]);
				
					newMirror(x, y, angle);
		
			}else if(objectArray[2].equals("prism") || objectNumber == 2){//prism
				int x, y;
				double angle;
				x = Integer.parseInt(objectArray[0]);
				y = Integer.parseInt(objectArray[1]);
				angle = Double.valueOf(objectArray[3]);
				
					newPrism(x, y, angle);//we pass x,y, and angle, as the prism class will take care internally for any colors or angle changes
		
			}else if(objectArray[2].equals("switch") || objectNumber == 4){//switch
				int x, y, color;
				x = Integer.parseInt(objectArray[0]);
				y = Integer.parseInt(objectArray[1]);
				color = Integer.parseInt(objectArray[4]);
				
				newSwitch(x, y, color);//we pass x, y, and color
		
			}else if(objectArray[2].equals("door") || objectNumber == 5){//door
				int x, y, color;
				x = Integer.parseInt(objectArray[0]);
				y = Integer.parseInt(objectArray[1]);
				color = Integer.parseInt(objectArray[4]);
				
				// Type 5 doors start in state 0 and type 10 doors in state 1; apart from that the
				// two are loaded the same way.
				newDoor(x, y, color, 0);//we pass only x, y, color, and start state;
		
			}else if(objectArray[2].equals("portal") || objectNumber == 6){//portal
				int x, y;
				x = Integer.parseInt(objectArray[0]);
				y = Integer.parseInt(objectArray[1]);
				
					newPortal(x, y);
		
			}else if(objectNumber == 9){//reactor
				int x, y;
				double angle;
				
				x = Integer.parseInt(objectArray[0]);
				y = Integer.parseInt(objectArray[1]);
				angle = Double.valueOf(objectArray[3]);
				
				newReactor(x, y, angle);
				
			}else if(objectNumber == 10){//door with start state 1
				int x, y, color;
				x = Integer.parseInt(objectArray[0]);
				y = Integer.parseInt(objectArray[1]);
				color = Integer.parseInt(objectArray[4]);
				newDoor(x, y, color, 1);

			}
		}

		for(CollisionObject emit: EmitterArray){//now we need to seek out the emitters and fire the lasers from their location
		    			Emitter eTemp = (Emitter)emit;
		    			
		    			// Emitters with colour 0 fire no laser. The lasers are traced here, before
		    			// the saved objects are placed, and each placed object starts its own
		    			// laser calculation afterwards.
		    			if(eTemp.color != 0){
		    				LaserInstance emitterLaser = new LaserInstance(eTemp.xLoc, eTemp.yLoc, eTemp.angle, eTemp.color, new ArrayList<>(), new ArrayList<>());
			    			LaserArray.add(emitterLaser);
			    			laserCalcCollision(emitterLaser, true);
		    			}
		    }
		
		// Reached on a reset or whenever no saved solution was read, including when the naming
		// dialog is still open. Only the puzzle's fixed objects and emitter lasers are on the
		// board at that point. isReset is cleared here so the next load places saved objects
		// again.
		if((isReset == true) || (loadSolution == false)){ //user objects are skipped rather than drawn
			isReset = false;
			return;
		}
		
		//After finishing the placement of the level data, we will start parsing objectsToPlace and create colliding objects as needed
		//This will in turn call the laser calculation method directly to tell the laser ray where to go
		for(String objectString: objectsToPlace){
			objectArray = objectString.split("\\,");
			
			// Any entry whose first field is not a number keeps the value 2. Only 0 (prism) and 1
			// (mirror) are placed, so such entries are ignored.
			int objectType = 2;//assume neither prism nor mirror by default
			try{
				objectType = Integer.parseInt(objectArray[0]);
			}catch(NumberFormatException e){
			}
			
			if(objectType == 0){//Prism
				try{
				//(x,y,currentAngle), currentColor/Angle will be changed based on the case switching from array
				CollisionObject tempObject = new Prism(Integer.parseInt(objectArray[1]), Integer.parseInt(objectArray[2]), 0);
				boolean killOutput = false;
				
				// Prism entries are "0,x,y,color,angle[,color,angle]". Fewer than seven fields
				// means one stored angle at index 4; otherwise the colour/angle pairs at indices
				// 3-4 and 5-6 fill storedAngles rows 1 and 2.
				if(objectArray.length < 7){//only a single angle is stored
					int angleToStore = (int)Double.parseDouble(objectArray[4]);
					((Prism)tempObject).storedSingleAngle = angleToStore;
					
					killOutput = true;
					//whenever this branch is called, we need to disable the prisms responsive laser generation in laserSearch
					killOutputPrism = (Prism)tempObject;
					
				}else{
					//the angles and their colors are stored in the string at indices 3 to 6
					((Prism)tempObject).storedAngles[1][0] = (int)Double.parseDouble(objectArray[4]);
					((Prism)tempObject).storedAngles[1][1] = Integer.parseInt(objectArray[3]);
					
					((Prism)tempObject).storedAngles[2][0] = (int)Double.parseDouble(objectArray[6]);
					((Prism)tempObject).storedAngles[2][1] = Integer.parseInt(objectArray[5]);
				}
								
				PrismArray.add(tempObject);//add the colored prism object to the array
				ObjectArray.add(tempObject);//place the object in the main array
				orderPlaceArray.add(tempObject);//store the object in order of placement in this array
								
				laserSearch(tempObject, killOutput);//this method will setup laser calculation for the placed prism
				
				curPrism++;
				}catch(ArrayIndexOutOfBoundsException eek){
				}
				
				//if object type is 1 that is interpreted to be a mirror regardless of color/angle
			}else if(objectType == 1){//for this branch, we just assume it is a mirror
				// Mirror entries are "1,x,y,angle". curMirror is counted here, next to newMirror,
				// while prisms above are counted inside the try block.
				newMirror(Integer.parseInt(objectArray[1]), Integer.parseInt(objectArray[2]), Double.parseDouble(objectArray[3]));
				curMirror++;
			}
		}
	}
	
	public void reset(){
		
		ObjectArray.clear();
		PrismArray.clear();
		MirrorArray.clear();
		WallArray.clear();
		CheckpointArray.clear();
		LaserArray.clear();
		PortalArray.clear();
		DoorArray.clear();
		SwitchArray.clear();
		EmitterArray.clear();
		orderPlaceArray.clear();
		tempSelected = null;
		levelBeaten = false;
		alreadyBeat = false;//at the reset case, reset the flag for tutorial images to allow display
		curPrism = 0;
		curMirror = 0;
		
		// The order matters: all lists and counters must be empty before loadLevel adds objects
		// again, and tutorialInit runs last so it sees alreadyBeat already cleared and can show
		// the overlay again.
		loadLevel(levelNumPassed);
		
		tutorialInit();
	}
	
	public int getXDim(){
		return GRID_X_DIM;
	}
	
	public int getYDim(){
		return GRID_Y_DIM;
	}
	
	public boolean getLevelBeaten(){
		return levelBeaten;
	}
	
	public void loadNew(){
		// levelNumber steps within its sector and wraps through the modulo below, so 20 becomes 21
		// and then 1.
		levelNumber++;
		levelNumPassed++;
		this.solutionID = -1;//no solution selected for the new level yet
		// For example, levelNumPassed 21 gives sector ceil(21/20) = 2 and in-sector number 21 % 20
		// = 1, while 40 gives sector 2 and number 20. The index ranges of the bitmap arrays (1-20
		// for levels, up to 8 for sectors) bound how far this can go.
		levelSector = (int)Math.ceil((double)levelNumPassed/20);//find out what sector to flip the level bitmap asset to
		levelNumber = levelNumber%20;//will give the proper level number for in sector placement
		if(levelNumber == 0){//then the modulo has reset and is the 20th in the level set
			levelNumber = 20;
		}
		
		this.curLevel = CalcTools.scaleBitmap(toolbarRatio, levelNumberBitmap[levelNumber]);
		this.curSector = CalcTools.scaleBitmap(toolbarRatio, levelSectorBitmap[levelSector]);
		
		//When a level is commenced be sure to roll over the current time to track how long it took to solution the puzzle
		levelStartTime = System.currentTimeMillis();
		//notify the activity that a level has been started
		((LevelActivity)contextActivityReference).startLevelEvent(levelNumPassed);
		reset();
		canRotateAngle = true;
	}
	
	public boolean buttonIsCovered(int x){
		
		if(!(tempSelected == null)){
			// Only a dragged object on row 10 can cover a button. Its covering span runs from two
			// squares left of its x cell to one square right of it, in pixels.
			if(tempSelected.yLoc == 10){//if button's y coordinate will be on the last row, do a broad range of the available button space
				// For example, with a square size of 60, gridXStart 0 and xLoc 3, touches at x 60
				// to 240 count as covered.
				if(x < tempSelected.xLoc*GRID_SQUARE_SIZE-(2*GRID_SQUARE_SIZE) + gridXStart){
					return false;
				}else if(x <= (tempSelected.xLoc*GRID_SQUARE_SIZE + GRID_SQUARE_SIZE + gridXStart)){
					return true;
					
				}else{
					return false;
				}
				
			}else{
				return false;
			}
			

		}else{
			return false;
		}
	}
		
	private String loadStringFromFile(String fileName){
		AssetManager assets = getContext().getAssets();
		InputStream fetchedData = null;
		
		try {
			fetchedData = assets.open(fileName);
		} catch (IOException e) {
			Log.e("Refraction", e.getMessage());
		}
		
		ByteArrayOutputStream arrayBuffer = new ByteArrayOutputStream();
		// The asset is read in 1024-byte chunks, and the buffer is turned into a String with the
		// platform default charset.
		byte[] temp = new byte[1024];
		int i;
		try {
			while((i = fetchedData.read(temp)) != -1){
				arrayBuffer.write(temp, 0, i);
			}
			
			arrayBuffer.close();
			fetchedData.close();
		} catch (IOException e) {
			Log.e("Refraction", e.getMessage());
		}
		return arrayBuffer.toString();
	}
	
	//checks whether a .tut file exists for the level and loads its images
	private void tutorialInit(){
		AssetManager assets = this.getContext().getAssets();
		hasTutorial = false;
		// This is stored in whole seconds, not milliseconds like levelStartTime.
		timer = System.currentTimeMillis()/1000;//now we have the seconds value representing the time at the start of a level
		String imagePath = "tutorials";
		currentHelpImageIndex = 0;
		String[] tutorialArray;
		
		try{
			String[] list = assets.list(imagePath);

	        for(String s : list){
	            if(s.equals("level" + levelNumPassed + ".tut")){//if the file exists, then we can set the tutorial array to fill in from it
	            	// hasTutorial is set even when the tutorial preference is off. Images are
	            	// loaded below only when both flags are true.
	            	hasTutorial = true;//flag as true to allow the tutorial rendering to be drawn
	            	
	                    //display the helper images if the level was not already beaten
	                    if(!alreadyBeat){
	                    	displayTutorialOverlay = true;
	                    }
	            }
	        }
		}catch(IOException e){
			e.printStackTrace();
			this.hasTutorial = false;
		}
		
		if((hasTutorial) && (tutorialPrefsOn)){//we need a second check for the tutorial's preference
		
			String tempString = this.loadStringFromFile(imagePath + "/level" + this.levelNumPassed + ".tut");
			// The .tut file lists image file names separated by ';', relative to the tutorials
			// folder. The order of the names sets the slide order.
			tutorialArray = tempString.split("\\;");
			this.tutorialImage = new Bitmap[tutorialArray.length];
			for(int x = 0; x < tutorialArray.length; x++){
				InputStream tutorialStream;
				try {
					tutorialStream = assets.open(imagePath + "/" + tutorialArray[x]);
					this.tutorialImage[x] = BitmapFactory.decodeStream(tutorialStream);
					// Slides are scaled by gridRatio, not toolbarRatio, so they match the board's
					// scale.
					tutorialImage[x] = CalcTools.scaleBitmap(gridRatio, tutorialImage[x]);
					tutorialStream.close();
				} catch (IOException e) {
					// An image that fails to open leaves a null slot in tutorialImage while the
					// array length still counts it.
					e.printStackTrace();
				}
			}
		}
	}
	
	private void tutorialDraw(Canvas screen){
			// These centred positions are computed from the first slide's size but are not used in
			// drawing.
			int tutorialEndX = (screenWidth/2 - tutorialImage[0].getWidth()/2);
			int tutorialEndY = screenHeight/2 - tutorialImage[0].getHeight()/2;
			paint.setAlpha(200);
			screen.drawBitmap(menuOverlayBackground, orig , newRect, paint);
			
			//align the title, slide counter and current slide in the center of the view
			paint.setAlpha(235);
			screen.drawBitmap(helpTitle, (this.getWidth()/2 - helpTitle.getWidth()/2), gridYStart, paint);
			// The height below gridYStart is split into sevenths: the counter sits at 1.5/7, the
			// slide at 2/7 and the arrows at 3/7. For example, a height of 800 with gridYStart 100
			// gives 700/7 = 100, so these land at 250, 300 and 400.
			screen.drawText(this.currentHelpImageIndex + 1+ "/" + this.tutorialImage.length, (this.getWidth()/2 - 15*toolbarRatio), gridYStart + (float)((this.getHeight() - gridYStart)/7*1.5), paint);
			screen.drawBitmap(this.tutorialImage[this.currentHelpImageIndex], (this.getWidth()/2 - this.tutorialImage[this.currentHelpImageIndex].getWidth()/2), gridYStart+(((int)this.getHeight() - gridYStart)/7)*2, paint);
			
			screen.drawBitmap(helpBackButton, (int)this.getWidth()/2 - helpBackButton.getWidth()/2, (int)this.getHeight() - helpBackButton.getHeight(), paint);
			
			// When more slides follow, the alpha stays at 235 from the slide drawing above.
			if(!canIncrementHelpImageIndex()){//dim the next button when there are no more tutorial slides to advance to
				paint.setAlpha(128);
			}
			
			screen.drawBitmap(helpNextButton, (int)this.getWidth() - helpNextButton.getWidth(), gridYStart+(((int)this.getHeight() - gridYStart)/7)*3, paint);
			
			if(!canDecrementHelpImageIndex()){//dim the previous button when there are no more tutorial slides to back up to
				paint.setAlpha(128);
			}else{
				// The alpha is set again here because the next button may have lowered it to 128.
				paint.setAlpha(235);
			}
			
			screen.drawBitmap(helpPreviousButton, (int)0, gridYStart+(((int)this.getHeight() - gridYStart)/7)*3, paint);
			// paint is shared with the rest of the drawing, so full opacity is restored before
			// returning.
			paint.setAlpha(255);
			
	}
	
	public boolean canIncrementHelpImageIndex(){
		if(this.currentHelpImageIndex < tutorialImage.length - 1){
			return true;
		}else{
			return false;
		}
	}

	public boolean canDecrementHelpImageIndex() {
		if(this.currentHelpImageIndex > 0){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * This does not clamp the index; callers check canIncrementHelpImageIndex first.
	 */
	public void incrementHelpImageIndex(){
		currentHelpImageIndex++;
	}
	
	/**
	 * This does not clamp the index; callers check canDecrementHelpImageIndex first so it never
	 * goes below 0.
	 */
	public void decrementHelpImageIndex(){
		currentHelpImageIndex--;
	}
	}
