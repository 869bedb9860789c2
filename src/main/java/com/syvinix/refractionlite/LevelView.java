package com.syvinix.refractionlite;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Deprecation warnings are suppressed for the whole class, so calls to deprecated platform APIs
 * anywhere in it will compile silently.
 */
@SuppressWarnings("deprecation")
//Controller Class built to primarily interact with the user as well as fulfill the Viewer
public class LevelView extends View {

	/**
	 * The owning Activity is fixed for the lifetime of this view, which is why it is declared
	 * final.
	 */
	final Activity myActivity;
	Context contextActivityReference;

	// Whether this is the full or the lite version
	boolean isFullVersion = false;

	public static final String LAST_PLAYED = "LastPlayedLevel";

	/**
	 * These grid dimensions are static and not final, so a change made through one instance is
	 * seen by every LevelView.
	 */
	static int GRID_X_DIM = 8;
	static int GRID_Y_DIM = 10;

	/**
	 * The layout is designed around a 480-pixel-wide screen: 8 columns (GRID_X_DIM) of 60-pixel
	 * squares gives 8 * 60 = 480.
	 */
	static final int ORIGINAL_SCREEN_WIDTH = 480;
	static final int ORIGINAL_GRID_SIZE = 60;
	/**
	 * This starts at the design size of 60. If it is rescaled, gridRatio must be kept in step so
	 * that GRID_SQUARE_SIZE = ORIGINAL_GRID_SIZE * gridRatio still holds. For example, a ratio of
	 * 1.5 gives 90 pixels.
	 */
	public int GRID_SQUARE_SIZE = ORIGINAL_GRID_SIZE;
	// gridRatio is used to multiply by ORIGINAL_GRID_SIZE to obtain the
	// current GRID_SQUARE_SIZE (and vice versa)
	private float gridRatio = 1.0f;
	private float toolbarRatio = 1.0f;
	private float screenRatio;
	private long startPause;

	/**
	 * LEFT and RIGHT have opposite signs, so negating one direction gives the other. Keep them as
	 * a +1/-1 pair.
	 */
	static final int LEFT = 1;
	static final int RIGHT = -1;

	private boolean isReset = false;
	private boolean forceNew = false;
	/**
	 * This flag marks whether the level timer is paused. startPause holds the moment the pause
	 * began.
	 */
	private boolean pauseLevelTime = false;
	private boolean alreadyBeat = false;



	// starBackground is always presumed to move slowest
	private StarSystem starsBackground;
	private StarSystem starsMidground;
	private StarSystem starsForeground;

	private CollisionObject killOutputPrism;
	private int spaceForGrid;
	private int wh_angle;
	private Rect newRect;
	private Rect orig;

	/**
	 * These stay at 0 until real screen dimensions are assigned. Any ratio computed from them
	 * before then would divide by or multiply by zero.
	 */
	private int screenWidth = 0;
	private int screenHeight = 0;

	private String[][] tutorial = null;

	private Bitmap[] tutorialImage = null;

	private boolean hasTutorial = false;

	// User preferences for the tutorial. Shouldn't be modified.
	private boolean tutorialPrefsOn = true;

	private SharedPreferences preferences;

	/**
	 * These are upper limits on the number of prisms and mirrors the user may hold. The cur values
	 * count up from 0 toward them.
	 */
	private int maxPrism = 20;
	private int curPrism = 0;
	private int maxMirror = 20;
	private int curMirror = 0;

	// The two angle slots in use
	private int storedAngleSlot = 1;
	/**
	 * These two slot numbers start out different, 1 and 2, so that two separate angles can be
	 * held.
	 */
	private int secondStoredAngleSlot = 2;

	private boolean smallerScreen = false;

	// Used to determine length to beat a level to view an overlay of
	// notifications
	private long menuOverlayStartup = 0;
	// Used to determine how much time has elapsed
	private long menuOverlayTimePassed = 0;

	/**
	 * This pairs with alreadyBeatTimer to track time after a level has already been beaten.
	 */
	boolean alreadyBeatTimerFlag = false;
	boolean canRotateAngle = true;

	// View that displays the grid
	View myView = this;

	


	// These are used to determine whether or not an entire line has been swiped
	long lastTouch;
	/**
	 * This array holds two positions for the last touch, used together with lastTouch.
	 */
	long[] lastTouchLoc = new long[2];

	// The laser, prism, and mirror which are in possession of the user
	private ArrayList<LaserInstance> LaserArray = new ArrayList<LaserInstance>();
	private ArrayList<CollisionObject> MirrorArray = new ArrayList<CollisionObject>();
	private ArrayList<CollisionObject> PrismArray = new ArrayList<CollisionObject>();

	// The checkpoints, switches, doors, and obstacles in the level
	private ArrayList<CollisionObject> CheckpointArray = new ArrayList<CollisionObject>();
	private ArrayList<CollisionObject> SwitchArray = new ArrayList<CollisionObject>();
	private ArrayList<CollisionObject> DoorArray = new ArrayList<CollisionObject>();

	private ArrayList<CollisionObject> WallArray = new ArrayList<CollisionObject>();
	private ArrayList<CollisionObject> EmitterArray = new ArrayList<CollisionObject>();
	private ArrayList<CollisionObject> PortalArray = new ArrayList<CollisionObject>();

	private ArrayList<CollisionObject> ObjectArray = new ArrayList<CollisionObject>();

	// Used to trace each prism that is required by a door
	private ArrayList<CollisionObject> traceDoorPrisms = new ArrayList<CollisionObject>();


	// For solution purpose
	// var orderPlaceArray stores drawing order
	// tempPrismStack is used to temporarily store prisms placed to link doors
	private ArrayList<CollisionObject> orderPlaceArray = new ArrayList<CollisionObject>();
	private ArrayList<CollisionObject> tempPrismStack = new ArrayList<CollisionObject>();

	// Used to pop up a question when the prism touches a mirror (delete or put
	// onto grid?)
	CollisionObject tempHolder = null;

	// Holder for when trying to move preexisting object on grid, for deletion
	// purpose
	// Could be used to determine other purposes such as pointing to the object
	// selected
	public CollisionObject tempSelected = null;
	/**
	 * These are two-element positions for the selected object and for the object pending deletion.
	 */
	private int[] tempObjectLoc = new int[2];
	private int[] inDeleteObjLoc = new int[2];

	// Holder for when a new laser is available to be angled
	LaserInstance laserToAngle = null;
	LaserInstance previousLaserToAngle = null;

	// Loading bitmaps into memory
	// add extra bit for zero level, level 1 will always be the empty one though
	private Bitmap[] levelNumberBitmap = new Bitmap[21];
	/**
	 * With 21 entries, indices 0 through 20 are available. That covers every count from zero up to
	 * maxPrism and maxMirror, which are both 20. Raising either limit needs a larger array.
	 */
	private Bitmap[] maxObjectBitmap = new Bitmap[21];
	/**
	 * With 9 entries, only indices 0 through 8 are valid for a sector bitmap.
	 */
	private Bitmap[] levelSectorBitmap = new Bitmap[9];
	/**
	 * laserBitmaps, selectedLaserBitmaps and emitter all have 7 entries. Any index used for one of
	 * them must stay within 0 to 6 for all three.
	 */
	private Bitmap[] laserBitmaps = new Bitmap[7];
	private Bitmap[] selectedLaserBitmaps = new Bitmap[7];
	private Bitmap[] emitter = new Bitmap[7];

	private Bitmap[][] checkBitmaps = new Bitmap[7][2];
	private Bitmap[][] switchBitmaps = new Bitmap[7][2];
	private Bitmap[][] completeTextColor = new Bitmap[7][2];
	private Bitmap[] coloredArrows = new Bitmap[7];
	private Bitmap[] coloredArrowsSelected = new Bitmap[7];
	private Bitmap[] doors = new Bitmap[7];
	private Bitmap[] overlayButtons = new Bitmap[2];

	private boolean initialize = true;

	Map<String, String> values = new HashMap<String, String>();

	// A timer which records the time passed since this activity has started.
	long alreadyBeatTimer;

	// Preferences holding the completed levels
	private SharedPreferences levelPrefs;

	// The x and y starts have to be subtracted in the event that a square in
	// the grid can
	// be selected. Used to find cell position
	private int gridXStart;
	private int gridYStart;
	private int toolsetXStart;
	private int toolsetYStart;

	int solutionID;
	int levelSector;
	int levelNumPassed;
	private long timer;
	private long levelStartTime;
	/**
	 * levelBeaten records completion of the current level, while alreadyBeat covers a level that
	 * was completed previously.
	 */
	boolean levelBeaten;
	private long elapsedFlashTime;
	DBAdapter dbadapter;
	private String viewSolutionData;
	private boolean viewSolutionOnly;
	private Bitmap curLevel;
	private Bitmap curSector;
	private Bitmap completedText;

	private int levelNumber;

	// Paint used to clear out canvas and redraw. Paint used to draw laser. Font
	// used for title
	private Paint paint;
	private Paint laserpaint;
	private Typeface xirod;

	// The bitmaps used for the screen and the layout of the objects on the
	// toolbar
	// Bitmap using one square for it's objects
	private Bitmap prism;
	private Bitmap portal;
	private Bitmap whiteglow;
	private Bitmap wall;
	private Bitmap mirrorBit;
	private Bitmap deleteBit;
	private Bitmap toggle;
	private Bitmap overlay;
	private Bitmap redoverlay;
	private Bitmap toolsetBG;

	private Bitmap delete_text;
	private Bitmap toggle_text;
	private Bitmap mirror_text;
	private Bitmap prism_text;
	private Bitmap triangleEmitter;
	private Bitmap rotate_right;
	private Bitmap rotate_left;
	private Bitmap rotate_text;
	// Bitmap using two squares for it's objects
	private Bitmap wormholeBase;
	private Bitmap wormholeRing;
	private Bitmap wormholeTop;

	private Bitmap check_holder;
	private Bitmap menuButton;
	private Bitmap nextButton;
	private Bitmap screenshotButton;

	// help screen buttons and overlay
	private Bitmap helpTitle;
	private Bitmap helpNextButton;
	private Bitmap helpPreviousButton;
	private Bitmap helpBackButton;
	private Bitmap questionMark;
	private int currentHelpImageIndex;
	public int helpBackButtonEdge;
	public int helpNextButtonEdge;
	public int helpPreviousButtonEdge;
	public int helpNextTop;
	public int helpNextBottom;

	// star background images/objects
	private Bitmap starBack;
	private Bitmap starMid;
	private Bitmap starFore;
	private boolean drawStars;

	// Bitmap for start screen title
	private Bitmap titleBG;

	// the menu overlay (pixel) start and its increments
	private int menuOverlayTextStart;
	private int menuOverlayTextIncrement;
	private Bitmap menuOverlayBackground;

	// two flags to determine whether or not to display the overlay (phone
	// version)
	// or teacher dialog (tablet version)
	public boolean displayMenuOverlay = false;
	public boolean displayTutorialOverlay = false;

	// The dialog boxes
	AlertDialog.Builder resetDialog;
	private AlertDialog.Builder newSolutionDiag;
	private AlertDialog.Builder sectorUnlock;

	// Preferences - users set preferences to indicate
	// button and speed width for quality
	private boolean rotateButtonsOn;
	private boolean forceTopToolbar;
	private float rotationSensitivity;

	// preference setting whether or not to allow tap to enable/disable laser
	public boolean tapToToggleLaser;
	private int angleSteps;

	// initial point for movements - used for laser rotation
	float initAngleX;
	float initAngleY;


    public LevelView(Context context, int levelNumberPassed, Activity newActivity, int sID, boolean forceNew, boolean solutionOnly, String solutionData) {
        super(context);


        // The build variant comes from a string resource. Any value other than exactly "Full"
        // leaves isFullVersion false.
        if (context.getString(R.string.version).equals("Full")) isFullVersion = true;


        viewSolutionData = solutionData;
        viewSolutionOnly = solutionOnly;
        this.forceNew = forceNew;
        solutionID = sID;

        currentHelpImageIndex = 0;
        // DBAdapter is given the view's own context, which is the same context passed to super.
        dbadapter = new DBAdapter(getContext());

        // Levels are grouped into sectors of 20
        levelNumber = levelNumberPassed;
        // This keeps the unsplit level number, because levelNumber is rewritten into a per-sector
        // position just below.
        levelNumPassed = levelNumberPassed;
        // Levels are split into sectors of twenty. For example, level 41 gives ceil(41 / 20.0) =
        // 3, so sector 3, and level 40 gives sector 2. Dividing by 20.0 rather than 20 matters:
        // integer division would truncate before Math.ceil runs, and every level except the first
        // of a sector would land one sector low.
        levelSector = (int) Math.ceil(levelNumber / 20.0);
        // This turns the overall level number into its position inside the sector. Level 41
        // becomes 1 and level 40 becomes 0, and the next line maps 0 to 20. The original overall
        // number is kept in levelNumPassed.
        levelNumber = levelNumber % 20;

        // Multiples of twenty leave a remainder of zero. Mapping that to 20 keeps levelNumber in
        // the range 1 to 20, which matches the filled slots of levelNumberBitmap and
        // maxObjectBitmap, where index 0 is never loaded.
        if (levelNumber == 0) levelNumber = 20;

        // The start time is captured here, before the level is loaded and the bitmaps are decoded.
        // Any elapsed time measured from it therefore includes all of that setup work.
        levelStartTime = System.currentTimeMillis();
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        myActivity = newActivity;
        // loadLevel runs before contextActivityReference and the preference-driven settings below
        // are assigned. Anything it reads from those fields at this point still holds its default
        // value.
        loadLevel(levelNumberPassed);
        contextActivityReference = context;

        // The preference is stored as a string and parsed here. A value that is not a whole number
        // throws NumberFormatException and the constructor fails. Halving afterwards scales the
        // stored setting, so the default "2" gives a sensitivity of 1.0.
        rotationSensitivity = Integer.parseInt(preferences.getString("listPref", "2"));
        // rotationSensitivity is a float, so this division keeps fractions: a stored "1" gives 0.5
        // and "3" gives 1.5.
        rotationSensitivity /= 2;

        tutorialPrefsOn = preferences.getBoolean("Hints", true);
        rotateButtonsOn = preferences.getBoolean("Rotate", true);
        forceTopToolbar = preferences.getBoolean("TopToolbar", false);

        // Only the value "0", which is also the default when nothing is stored, turns
        // tap-to-toggle on. Any other number leaves tapToToggleLaser at its field default of
        // false. A non-numeric string throws NumberFormatException here.
        if (Integer.parseInt(preferences.getString("rListPref", "0")) == 0) {
            tapToToggleLaser = true;
        }

        drawStars = preferences.getBoolean("Stars", true);
        // This keeps the screen awake only while this view is attached. The preference defaults to
        // letting the screen sleep.
        setKeepScreenOn(preferences.getBoolean("screenLock", false));

        // These coordinates start off-screen so that no temporary object is drawn over the board
        // before the player picks one up.
        tempObjectLoc[0] = -100;
        tempObjectLoc[1] = -100;

        paint = new Paint();
        laserpaint = new Paint();
        // Any colour style other than "Pigment" uses the light palette for colours 2, 4 and 5
        boolean light = (preferences.getString("colorStyle", "Pigment").equals("Pigment") ? false : true);


        overlayButtons[0] = BitmapFactory.decodeResource(getResources(), R.drawable.overlay_buttons);
        overlayButtons[1] = BitmapFactory.decodeResource(getResources(), R.drawable.overlay_buttons_w_next);


        // The font file is read from the assets directory. Typeface.createFromAsset throws if the
        // file is missing, so the asset path must match the packaged font.
        xirod = Typeface.createFromAsset(getContext().getAssets(), "fonts/xirod.otf");


        // Index 0 is left empty so that levelSector, which starts at 1, can index this array
        // directly. Only sectors 1 to 8 have an image. Sectors 7 and 8 reuse the sector 5 and
        // sector 6 images. A sector above 8 would index past the end of the array.
        levelSectorBitmap[1] = BitmapFactory.decodeResource(getResources(), R.drawable.sector1s);
        levelSectorBitmap[2] = BitmapFactory.decodeResource(getResources(), R.drawable.sector2s);
        levelSectorBitmap[3] = BitmapFactory.decodeResource(getResources(), R.drawable.sector3s);
        levelSectorBitmap[4] = BitmapFactory.decodeResource(getResources(), R.drawable.sector4s);
        levelSectorBitmap[5] = BitmapFactory.decodeResource(getResources(), R.drawable.sector5s);
        levelSectorBitmap[6] = BitmapFactory.decodeResource(getResources(), R.drawable.sector6s);
        // These two slots deliberately point at the same drawables as slots 5 and 6. Any change to
        // those images therefore also shows up for sectors 7 and 8.
        levelSectorBitmap[7] = BitmapFactory.decodeResource(getResources(), R.drawable.sector5s);
        levelSectorBitmap[8] = BitmapFactory.decodeResource(getResources(), R.drawable.sector6s);


        // Colour indices are shared by every per-colour array: doors, emitter, laserBitmaps,
        // selectedLaserBitmaps, coloredArrows, coloredArrowsSelected, checkBitmaps, switchBitmaps
        // and completeTextColor. Slots 1, 3 and 6 are the same in both palettes. Slots 2, 4 and 5
        // depend on the light flag. Slot 0 is filled only in the laser and arrow arrays, so
        // indexing doors, emitter, checkBitmaps, switchBitmaps or completeTextColor with 0 returns
        // null.
        doors[1] = BitmapFactory.decodeResource(getResources(), R.drawable.blue_wall);
        doors[3] = BitmapFactory.decodeResource(getResources(), R.drawable.red_wall);
        doors[6] = BitmapFactory.decodeResource(getResources(), R.drawable.purple_wall);

        // In the light palette, colour 2 is green, 4 is teal and 5 is yellow. Otherwise colour 2
        // is yellow, 4 is green and 5 is orange. Each colour-indexed array below repeats this same
        // mapping so the pieces of one colour match.
        if (light) {
            doors[2] = BitmapFactory.decodeResource(getResources(), R.drawable.green_wall);
            doors[4] = BitmapFactory.decodeResource(getResources(), R.drawable.teal_wall);
            doors[5] = BitmapFactory.decodeResource(getResources(), R.drawable.yellow_wall);
        } else {
            doors[2] = BitmapFactory.decodeResource(getResources(), R.drawable.yellow_wall);
            doors[4] = BitmapFactory.decodeResource(getResources(), R.drawable.green_wall);
            doors[5] = BitmapFactory.decodeResource(getResources(), R.drawable.orange_wall);
        }





        emitter[1] = BitmapFactory.decodeResource(getResources(), R.drawable.emitter_blue);
        emitter[3] = BitmapFactory.decodeResource(getResources(), R.drawable.emitter_red);
        emitter[6] = BitmapFactory.decodeResource(getResources(), R.drawable.emitter_purple);

        if (light) {
            emitter[2] = BitmapFactory.decodeResource(getResources(), R.drawable.emitter_green);
            emitter[4] = BitmapFactory.decodeResource(getResources(), R.drawable.emitter_teal);
            emitter[5] = BitmapFactory.decodeResource(getResources(), R.drawable.emitter_yellow);
        } else {
            emitter[2] = BitmapFactory.decodeResource(getResources(), R.drawable.emitter_yellow);
            emitter[4] = BitmapFactory.decodeResource(getResources(), R.drawable.emitter_green);
            emitter[5] = BitmapFactory.decodeResource(getResources(), R.drawable.emitter_orange);
        }


        // Index 0 stays null in this array and in maxObjectBitmap, since levelNumber is always
        // mapped into the range 1 to 20 above.
        levelNumberBitmap[1] = BitmapFactory.decodeResource(getResources(), R.drawable.level01);
        levelNumberBitmap[2] = BitmapFactory.decodeResource(getResources(), R.drawable.level02);
        levelNumberBitmap[3] = BitmapFactory.decodeResource(getResources(), R.drawable.level03);
        levelNumberBitmap[4] = BitmapFactory.decodeResource(getResources(), R.drawable.level04);
        levelNumberBitmap[5] = BitmapFactory.decodeResource(getResources(), R.drawable.level05);
        levelNumberBitmap[6] = BitmapFactory.decodeResource(getResources(), R.drawable.level06);
        levelNumberBitmap[7] = BitmapFactory.decodeResource(getResources(), R.drawable.level07);
        levelNumberBitmap[8] = BitmapFactory.decodeResource(getResources(), R.drawable.level08);
        levelNumberBitmap[9] = BitmapFactory.decodeResource(getResources(), R.drawable.level09);
        levelNumberBitmap[10] = BitmapFactory.decodeResource(getResources(), R.drawable.level10);
        levelNumberBitmap[11] = BitmapFactory.decodeResource(getResources(), R.drawable.level11);
        levelNumberBitmap[12] = BitmapFactory.decodeResource(getResources(), R.drawable.level12);
        levelNumberBitmap[13] = BitmapFactory.decodeResource(getResources(), R.drawable.level13);
        levelNumberBitmap[14] = BitmapFactory.decodeResource(getResources(), R.drawable.level14);
        levelNumberBitmap[15] = BitmapFactory.decodeResource(getResources(), R.drawable.level15);
        levelNumberBitmap[16] = BitmapFactory.decodeResource(getResources(), R.drawable.level16);
        levelNumberBitmap[17] = BitmapFactory.decodeResource(getResources(), R.drawable.level17);
        levelNumberBitmap[18] = BitmapFactory.decodeResource(getResources(), R.drawable.level18);
        levelNumberBitmap[19] = BitmapFactory.decodeResource(getResources(), R.drawable.level19);
        levelNumberBitmap[20] = BitmapFactory.decodeResource(getResources(), R.drawable.level20);

        maxObjectBitmap[1] = BitmapFactory.decodeResource(getResources(), R.drawable.notcompleted_lvl1);
        maxObjectBitmap[2] = BitmapFactory.decodeResource(getResources(), R.drawable.notcompleted_lvl2);
        maxObjectBitmap[3] = BitmapFactory.decodeResource(getResources(), R.drawable.notcompleted_lvl3);
        maxObjectBitmap[4] = BitmapFactory.decodeResource(getResources(), R.drawable.notcompleted_lvl4);
        maxObjectBitmap[5] = BitmapFactory.decodeResource(getResources(), R.drawable.notcompleted_lvl5);
        maxObjectBitmap[6] = BitmapFactory.decodeResource(getResources(), R.drawable.notcompleted_lvl6);
        maxObjectBitmap[7] = BitmapFactory.decodeResource(getResources(), R.drawable.notcompleted_lvl7);
        maxObjectBitmap[8] = BitmapFactory.decodeResource(getResources(), R.drawable.notcompleted_lvl8);
        maxObjectBitmap[9] = BitmapFactory.decodeResource(getResources(), R.drawable.notcompleted_lvl9);
        maxObjectBitmap[10] = BitmapFactory.decodeResource(getResources(), R.drawable.notcompleted_lvl10);
        maxObjectBitmap[11] = BitmapFactory.decodeResource(getResources(), R.drawable.notcompleted_lvl11);
        maxObjectBitmap[12] = BitmapFactory.decodeResource(getResources(), R.drawable.notcompleted_lvl12);
        maxObjectBitmap[13] = BitmapFactory.decodeResource(getResources(), R.drawable.notcompleted_lvl13);
        maxObjectBitmap[14] = BitmapFactory.decodeResource(getResources(), R.drawable.notcompleted_lvl14);
        maxObjectBitmap[15] = BitmapFactory.decodeResource(getResources(), R.drawable.notcompleted_lvl15);
        maxObjectBitmap[16] = BitmapFactory.decodeResource(getResources(), R.drawable.notcompleted_lvl16);
        maxObjectBitmap[17] = BitmapFactory.decodeResource(getResources(), R.drawable.notcompleted_lvl17);
        maxObjectBitmap[18] = BitmapFactory.decodeResource(getResources(), R.drawable.notcompleted_lvl18);
        maxObjectBitmap[19] = BitmapFactory.decodeResource(getResources(), R.drawable.notcompleted_lvl19);
        maxObjectBitmap[20] = BitmapFactory.decodeResource(getResources(), R.drawable.notcompleted_lvl20);

        laserBitmaps[0] = BitmapFactory.decodeResource(getResources(), R.drawable.white_laser);
        laserBitmaps[1] = BitmapFactory.decodeResource(getResources(), R.drawable.blue_laser);
        laserBitmaps[3] = BitmapFactory.decodeResource(getResources(), R.drawable.red_laser);
        laserBitmaps[6] = BitmapFactory.decodeResource(getResources(), R.drawable.purple_laser);

        if (light) {
            laserBitmaps[2] = BitmapFactory.decodeResource(getResources(), R.drawable.green_laser);
            laserBitmaps[4] = BitmapFactory.decodeResource(getResources(), R.drawable.teal_laser);
            laserBitmaps[5] = BitmapFactory.decodeResource(getResources(), R.drawable.yellow_laser);
        } else {
            laserBitmaps[2] = BitmapFactory.decodeResource(getResources(), R.drawable.yellow_laser);
            laserBitmaps[4] = BitmapFactory.decodeResource(getResources(), R.drawable.green_laser);
            laserBitmaps[5] = BitmapFactory.decodeResource(getResources(), R.drawable.orange_laser);
        }

        // All seven selected-laser slots are loaded with the dark-palette colours first. The
        // light/dark block that follows overwrites slots 2, 4 and 5, so the first assignments to
        // those slots are replaced in either palette.
        selectedLaserBitmaps[0] = BitmapFactory.decodeResource(getResources(), R.drawable.white_laser_selected);
        selectedLaserBitmaps[1] = BitmapFactory.decodeResource(getResources(), R.drawable.blue_laser_selected);
        selectedLaserBitmaps[2] = BitmapFactory.decodeResource(getResources(), R.drawable.yellow_laser_selected);
        selectedLaserBitmaps[3] = BitmapFactory.decodeResource(getResources(), R.drawable.red_laser_selected);
        selectedLaserBitmaps[4] = BitmapFactory.decodeResource(getResources(), R.drawable.green_laser_selected);
        selectedLaserBitmaps[5] = BitmapFactory.decodeResource(getResources(), R.drawable.orange_laser_selected);
        selectedLaserBitmaps[6] = BitmapFactory.decodeResource(getResources(), R.drawable.purple_laser_selected);

        if (light) {
            selectedLaserBitmaps[2] = BitmapFactory.decodeResource(getResources(), R.drawable.green_laser_selected);
            selectedLaserBitmaps[4] = BitmapFactory.decodeResource(getResources(), R.drawable.teal_laser_selected);
            selectedLaserBitmaps[5] = BitmapFactory.decodeResource(getResources(), R.drawable.yellow_laser_selected);
        } else {
            selectedLaserBitmaps[2] = BitmapFactory.decodeResource(getResources(), R.drawable.yellow_laser_selected);
            selectedLaserBitmaps[4] = BitmapFactory.decodeResource(getResources(), R.drawable.green_laser_selected);
            selectedLaserBitmaps[5] = BitmapFactory.decodeResource(getResources(), R.drawable.orange_laser_selected);
        }


        coloredArrows[1] = BitmapFactory.decodeResource(getResources(), R.drawable.arrowblue);
        coloredArrows[3] = BitmapFactory.decodeResource(getResources(), R.drawable.arrowred);
        coloredArrows[6] = BitmapFactory.decodeResource(getResources(), R.drawable.arrowpurple);
        coloredArrows[0] = BitmapFactory.decodeResource(getResources(), R.drawable.arrowwhite);

        if (light) {
            coloredArrows[2] = BitmapFactory.decodeResource(getResources(), R.drawable.arrowgreen);
            coloredArrows[4] = BitmapFactory.decodeResource(getResources(), R.drawable.arrowteal);
            coloredArrows[5] = BitmapFactory.decodeResource(getResources(), R.drawable.arrowyellow);
        } else {
            coloredArrows[2] = BitmapFactory.decodeResource(getResources(), R.drawable.arrowyellow);
            coloredArrows[4] = BitmapFactory.decodeResource(getResources(), R.drawable.arrowgreen);
            coloredArrows[5] = BitmapFactory.decodeResource(getResources(), R.drawable.arroworange);
        }

        // As with the selected lasers, slots 2, 4 and 5 set here are overwritten by the palette
        // block below.
        coloredArrowsSelected[1] = BitmapFactory.decodeResource(getResources(), R.drawable.arrowblueselected);
        coloredArrowsSelected[2] = BitmapFactory.decodeResource(getResources(), R.drawable.arrowyellowselected);
        coloredArrowsSelected[3] = BitmapFactory.decodeResource(getResources(), R.drawable.arrowredselected);
        coloredArrowsSelected[4] = BitmapFactory.decodeResource(getResources(), R.drawable.arrowgreenselected);
        coloredArrowsSelected[5] = BitmapFactory.decodeResource(getResources(), R.drawable.arroworangeselected);
        coloredArrowsSelected[6] = BitmapFactory.decodeResource(getResources(), R.drawable.arrowpurpleselected);
        coloredArrowsSelected[0] = BitmapFactory.decodeResource(getResources(), R.drawable.arrowwhiteselected);

        if (light) {
            coloredArrowsSelected[2] = BitmapFactory.decodeResource(getResources(), R.drawable.arrowgreenselected);
            coloredArrowsSelected[4] = BitmapFactory.decodeResource(getResources(), R.drawable.arrowtealselected);
            coloredArrowsSelected[5] = BitmapFactory.decodeResource(getResources(), R.drawable.arrowyellowselected);
        } else {
            coloredArrowsSelected[2] = BitmapFactory.decodeResource(getResources(), R.drawable.arrowyellowselected);
            coloredArrowsSelected[4] = BitmapFactory.decodeResource(getResources(), R.drawable.arrowgreenselected);
            coloredArrowsSelected[5] = BitmapFactory.decodeResource(getResources(), R.drawable.arroworangeselected);
        }


        // The second index holds two states: 0 is the unlit image and 1 is the lit image. The same
        // convention applies to switchBitmaps, where 0 is off and 1 is on, and to
        // completeTextColor, again 0 off and 1 on.
        checkBitmaps[1][0] = BitmapFactory.decodeResource(getResources(), R.drawable.chk_blue_unlit);
        checkBitmaps[1][1] = BitmapFactory.decodeResource(getResources(), R.drawable.chk_blue_lit);
        checkBitmaps[3][0] = BitmapFactory.decodeResource(getResources(), R.drawable.chk_red_unlit);
        checkBitmaps[3][1] = BitmapFactory.decodeResource(getResources(), R.drawable.chk_red_lit);
        checkBitmaps[6][0] = BitmapFactory.decodeResource(getResources(), R.drawable.chk_purple_unlit);
        checkBitmaps[6][1] = BitmapFactory.decodeResource(getResources(), R.drawable.chk_purple_lit);
        if (light) {
            checkBitmaps[2][0] = BitmapFactory.decodeResource(getResources(), R.drawable.chk_green_unlit);
            checkBitmaps[2][1] = BitmapFactory.decodeResource(getResources(), R.drawable.chk_green_lit);
            checkBitmaps[4][0] = BitmapFactory.decodeResource(getResources(), R.drawable.chk_teal_unlit);
            checkBitmaps[4][1] = BitmapFactory.decodeResource(getResources(), R.drawable.chk_teal_lit);
            checkBitmaps[5][0] = BitmapFactory.decodeResource(getResources(), R.drawable.chk_yellow_unlit);
            checkBitmaps[5][1] = BitmapFactory.decodeResource(getResources(), R.drawable.chk_yellow_lit);
        } else {
            checkBitmaps[2][0] = BitmapFactory.decodeResource(getResources(), R.drawable.chk_yellow_unlit);
            checkBitmaps[2][1] = BitmapFactory.decodeResource(getResources(), R.drawable.chk_yellow_lit);
            checkBitmaps[4][0] = BitmapFactory.decodeResource(getResources(), R.drawable.chk_green_unlit);
            checkBitmaps[4][1] = BitmapFactory.decodeResource(getResources(), R.drawable.chk_green_lit);
            checkBitmaps[5][0] = BitmapFactory.decodeResource(getResources(), R.drawable.chk_orange_unlit);
            checkBitmaps[5][1] = BitmapFactory.decodeResource(getResources(), R.drawable.chk_orange_lit);
        }


        switchBitmaps[1][0] = BitmapFactory.decodeResource(getResources(), R.drawable.blue_switch_off);
        switchBitmaps[1][1] = BitmapFactory.decodeResource(getResources(), R.drawable.blue_switch_on);
        switchBitmaps[3][0] = BitmapFactory.decodeResource(getResources(), R.drawable.red_switch_off);
        switchBitmaps[3][1] = BitmapFactory.decodeResource(getResources(), R.drawable.red_switch_on);
        switchBitmaps[6][0] = BitmapFactory.decodeResource(getResources(), R.drawable.purple_switch_off);
        switchBitmaps[6][1] = BitmapFactory.decodeResource(getResources(), R.drawable.purple_switch_on);
        if (light) {
            switchBitmaps[2][0] = BitmapFactory.decodeResource(getResources(), R.drawable.green_switch_off);
            switchBitmaps[2][1] = BitmapFactory.decodeResource(getResources(), R.drawable.green_switch_on);
            switchBitmaps[4][0] = BitmapFactory.decodeResource(getResources(), R.drawable.teal_switch_off);
            switchBitmaps[4][1] = BitmapFactory.decodeResource(getResources(), R.drawable.teal_switch_on);
            switchBitmaps[5][0] = BitmapFactory.decodeResource(getResources(), R.drawable.yellow_switch_off);
            switchBitmaps[5][1] = BitmapFactory.decodeResource(getResources(), R.drawable.yellow_switch_on);
        } else {
            switchBitmaps[2][0] = BitmapFactory.decodeResource(getResources(), R.drawable.yellow_switch_off);
            switchBitmaps[2][1] = BitmapFactory.decodeResource(getResources(), R.drawable.yellow_switch_on);
            switchBitmaps[4][0] = BitmapFactory.decodeResource(getResources(), R.drawable.green_switch_off);
            switchBitmaps[4][1] = BitmapFactory.decodeResource(getResources(), R.drawable.green_switch_on);
            switchBitmaps[5][0] = BitmapFactory.decodeResource(getResources(), R.drawable.orange_switch_off);
            switchBitmaps[5][1] = BitmapFactory.decodeResource(getResources(), R.drawable.orange_switch_on);
        }


        completeTextColor[1][0] = BitmapFactory.decodeResource(getResources(), R.drawable.bluetext_off);
        completeTextColor[1][1] = BitmapFactory.decodeResource(getResources(), R.drawable.bluetext_on);
        completeTextColor[3][0] = BitmapFactory.decodeResource(getResources(), R.drawable.redtext_off);
        completeTextColor[3][1] = BitmapFactory.decodeResource(getResources(), R.drawable.redtext_on);
        completeTextColor[6][0] = BitmapFactory.decodeResource(getResources(), R.drawable.purpletext_off);
        completeTextColor[6][1] = BitmapFactory.decodeResource(getResources(), R.drawable.purpletext_on);
        if (light) {
            completeTextColor[2][0] = BitmapFactory.decodeResource(getResources(), R.drawable.greentext_off);
            completeTextColor[2][1] = BitmapFactory.decodeResource(getResources(), R.drawable.greentext_on);
            completeTextColor[4][0] = BitmapFactory.decodeResource(getResources(), R.drawable.tealtext_off);
            completeTextColor[4][1] = BitmapFactory.decodeResource(getResources(), R.drawable.tealtext_on);
            completeTextColor[5][0] = BitmapFactory.decodeResource(getResources(), R.drawable.yellowtext_off);
            completeTextColor[5][1] = BitmapFactory.decodeResource(getResources(), R.drawable.yellowtext_on);
        } else {
            completeTextColor[2][0] = BitmapFactory.decodeResource(getResources(), R.drawable.yellowtext_off);
            completeTextColor[2][1] = BitmapFactory.decodeResource(getResources(), R.drawable.yellowtext_on);
            completeTextColor[4][0] = BitmapFactory.decodeResource(getResources(), R.drawable.greentext_off);
            completeTextColor[4][1] = BitmapFactory.decodeResource(getResources(), R.drawable.greentext_on);
            completeTextColor[5][0] = BitmapFactory.decodeResource(getResources(), R.drawable.orangetext_off);
            completeTextColor[5][1] = BitmapFactory.decodeResource(getResources(), R.drawable.orangetext_on);
        }

        prism = BitmapFactory.decodeResource(getResources(), R.drawable.prism);
        // portal is decoded from the same prism drawable, so it draws with the prism image.
        portal = BitmapFactory.decodeResource(getResources(), R.drawable.prism);

        whiteglow = BitmapFactory.decodeResource(getResources(), R.drawable.whiteglow);
        wall = BitmapFactory.decodeResource(getResources(), R.drawable.wall);
        mirrorBit = BitmapFactory.decodeResource(getResources(), R.drawable.mirror);
        deleteBit = BitmapFactory.decodeResource(getResources(), R.drawable.delete);
        toggle = BitmapFactory.decodeResource(getResources(), R.drawable.rotatetoggle);
        overlay = BitmapFactory.decodeResource(getResources(), R.drawable.rotate_overlay);
        redoverlay = BitmapFactory.decodeResource(getResources(), R.drawable.rotate_overlay_red);

        delete_text = BitmapFactory.decodeResource(getResources(), R.drawable.delete_txt);
        toggle_text = BitmapFactory.decodeResource(getResources(), R.drawable.toggle_txt);
        mirror_text = BitmapFactory.decodeResource(getResources(), R.drawable.mirror_txt);
        prism_text = BitmapFactory.decodeResource(getResources(), R.drawable.prism_txt);


        triangleEmitter = BitmapFactory.decodeResource(getResources(), R.drawable.triangle);
        rotate_right = BitmapFactory.decodeResource(getResources(), R.drawable.rightrotate);
        rotate_left = BitmapFactory.decodeResource(getResources(), R.drawable.leftrotate);
        rotate_text = BitmapFactory.decodeResource(getResources(), R.drawable.rotate_txt);

        wormholeBase = BitmapFactory.decodeResource(getResources(), R.drawable.wormhole_base);
        wormholeRing = BitmapFactory.decodeResource(getResources(), R.drawable.wormhole_ring);
        wormholeTop = BitmapFactory.decodeResource(getResources(), R.drawable.wormhole_top);


        check_holder = BitmapFactory.decodeResource(getResources(), R.drawable.check_holder);


        menuButton = BitmapFactory.decodeResource(getResources(), R.drawable.menubutton);
        nextButton = BitmapFactory.decodeResource(getResources(), R.drawable.nextbutton);
        screenshotButton = BitmapFactory.decodeResource(getResources(), R.drawable.screenshot_button);

        helpTitle = BitmapFactory.decodeResource(getResources(), R.drawable.help_title);

        helpNextButton = BitmapFactory.decodeResource(getResources(), R.drawable.help_arrow_right);
        helpPreviousButton = BitmapFactory.decodeResource(getResources(), R.drawable.help_arrow_left);
        helpBackButton = BitmapFactory.decodeResource(getResources(), R.drawable.dismiss);

        questionMark = BitmapFactory.decodeResource(getResources(), R.drawable.question_mark);

        // The star layers are decoded only when stars are enabled. If drawStars is false,
        // starBack, starMid and starFore stay null, so any code that draws them has to check
        // drawStars first.
        if (drawStars) {
            starBack = BitmapFactory.decodeResource(getResources(), R.drawable.star1px);
            starMid = BitmapFactory.decodeResource(getResources(), R.drawable.star3px);
            starFore = BitmapFactory.decodeResource(getResources(), R.drawable.star5px);
        }

        titleBG = BitmapFactory.decodeResource(getResources(), R.drawable.title_bg);
        toolsetBG = BitmapFactory.decodeResource(getResources(), R.drawable.toolset_bg);


        resetDialog = new AlertDialog.Builder(getContext());
        resetDialog.setTitle("Reset Level");
        resetDialog.setIcon(R.drawable.refresh);
        resetDialog.setMessage("Are you sure?");

        // Setting isReset before calling reset() lets reset() and any code it triggers tell a
        // user-confirmed reset apart from other calls.
        resetDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                isReset = true;
                reset();
            }
        });

        resetDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                dialog.dismiss();
            }
        });


        newSolutionDiag = new AlertDialog.Builder(getContext());

        newSolutionDiag.setTitle("Title");
        newSolutionDiag.setMessage("Message");

        // The EditText is final so the anonymous click listener below can capture it.
        final EditText input = new EditText(getContext());
        input.setText("New Solution x");
        newSolutionDiag.setView(input);

        newSolutionDiag.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

                input.getText();
            }
        });


        sectorUnlock = new AlertDialog.Builder(getContext());
        sectorUnlock.setTitle("Sector Unlocked!");
        // The message is built once, from the sector worked out at construction time. For example,
        // sector 2 reads "You have unlocked Sector 3".
        sectorUnlock.setMessage("You have unlocked Sector " + (levelSector + 1));

        sectorUnlock.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                dialog.dismiss();

            }
        });
    }
	 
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
		 if (screenWidth != ORIGINAL_SCREEN_WIDTH)
		 {
			//scale toolbar graphics to the screen width
			toolbarRatio = screenWidth / (float) ORIGINAL_SCREEN_WIDTH;
		 	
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
		gridYStart = titleBG.getHeight();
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
		 if (GRID_SQUARE_SIZE != ORIGINAL_GRID_SIZE)
		 {
			 // Gameplay bitmaps are authored for 60 px squares; a 45 px square gives a ratio of
			 // 0.75.
			 gridRatio = GRID_SQUARE_SIZE / (float) ORIGINAL_GRID_SIZE;
			 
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
			Emitter tempEmitter = (Emitter) e;
			xLoc = e.xLoc*GRID_SQUARE_SIZE + getObjectInMiddleX;
			yLoc = e.yLoc*GRID_SQUARE_SIZE + getObjectInMiddleY;
			
			m.reset();
			m.postTranslate(xLoc-triangleEmitter.getWidth()/2, yLoc-triangleEmitter.getHeight()/2);
			// The 90 degree offset lines up the emitter bitmap's own orientation with the emitter
			// angle.
			m.postRotate((float) (-e.angle+90.0),xLoc, yLoc);
			canvas.drawBitmap(emitter[tempEmitter.color], m, paint);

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
			if(tempSelected.type==CollisionObject.PRISM){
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
			} else if(tempSelected.type==CollisionObject.MIRROR){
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
				
				// Only a prism gets the toggle button. The delete button is always shown for any
				// selected object.
				if(tempSelected.type == CollisionObject.PRISM){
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
			if (tempHolder.type==CollisionObject.PRISM){
				canvas.drawBitmap(prism, tempObjectLoc[0]-25*gridRatio, tempObjectLoc[1]-25*gridRatio, paint);
			}
			else if (tempHolder.type==CollisionObject.MIRROR){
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


  public void takeScreenshot() {

    /*
     * This function takes a screenshot of the current game state. It can be
     * called from the menu overlay option, and draws all of the objects and
     * controls to a temporary full version of the screen. Then it takes it, and
     * saves it as a PNG on the device's SD card
     */
    Bitmap screenshot = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_8888);
    // The screenshot is drawn off-screen on its own bitmap in the same order as the live view, so
    // later layers cover earlier ones.
    Canvas screenShotCanvas = new Canvas(screenshot);
    paint.setAlpha(255);

    // Background
    screenShotCanvas.drawBitmap(menuOverlayBackground, orig, newRect, paint);

    // Stars (after updating the system)
    if (drawStars) {
      // Fresh star systems are seeded and stepped once, so the stars in the image are new and not
      // the ones on screen.
      StarSystem starsInBack = new StarSystem(screenShotCanvas, 1, 1, starBack, paint, screenWidth, screenHeight);
      StarSystem starsInMid = new StarSystem(screenShotCanvas, 1, 2, starMid, paint, screenWidth, screenHeight);
      StarSystem starsInFront = new StarSystem(screenShotCanvas, 1, 3, starFore, paint, screenWidth, screenHeight);

      starsInBack.populateInitialStars();
      starsInMid.populateInitialStars();
      starsInFront.populateInitialStars();
      starsInBack.updateSystem();
      starsInMid.updateSystem();
      starsInFront.updateSystem();
    }
    // grid
    drawGridLines(screenShotCanvas);
    // Prisms/mirrors
    drawGameObjects(screenShotCanvas);
    // Draw interaction controls, like the prism/mirror popups
    drawInteractionControls(screenShotCanvas);

    // Save the temporary bitmap to SD Card if it is there

    if (sdCardAvailable()) {
      Calendar cal = new GregorianCalendar();
      int hours = cal.get(Calendar.HOUR_OF_DAY);
      int minutes = cal.get(Calendar.MINUTE);
      int seconds = cal.get(Calendar.SECOND);
      String stamp = String.format("%tF_%02d%02d%02d", cal, hours, minutes, seconds);
      FileOutputStream out = null;
      try {
        File folder = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Refraction");
        String filename;
        folder.mkdirs();
        // The file name holds the date and the zero-padded hour, minute and second.
        if (isFullVersion)
          filename = "full_sector" + levelSector + "_level" + levelNumber + "_" + stamp + ".png";
        else
          filename = "lite_level" + levelNumber + "_" + stamp + ".png";

        out = new FileOutputStream(folder + File.separator + filename);

        screenshot.compress(Bitmap.CompressFormat.PNG, 90, out);
        out.flush();
        out.close();

        Toast.makeText(super.getContext(), "Saved to SDCard/Pictures/Refraction/", Toast.LENGTH_SHORT).show();
      } catch (Exception e) {
        // A failure while saving is printed and told to the player instead of the success toast.
        e.printStackTrace();
        Toast.makeText(super.getContext(), "Screenshot could not be saved", Toast.LENGTH_SHORT).show();
      } finally {
        try {
          if (out != null)
            out.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    } else {
      Toast.makeText(super.getContext(), "No SD Card Present", Toast.LENGTH_SHORT).show();
    }
  }

  public void drawOverlay(Canvas menuOverlayCan) {
    // Indices 0 and 1 are added as the object record, 2 is the laser distance record and 3 the
    // combined record; the array needs at least four entries.
    int[] bestScores = dbadapter.getLevelBestScore(levelNumPassed);

    paint.setTextAlign(Paint.Align.CENTER);
    paint.setTextSize(28 * toolbarRatio);
    menuOverlayBackground.eraseColor(Color.BLACK);

    // The first 500ms after a toggle animate the overlay; the branch below handles fading in when
    // it is shown and fading out when it was just hidden.
    if (menuOverlayTimePassed < 500) {
      if (displayMenuOverlay) {

        // Fade in: alpha grows linearly with elapsed time, e.g. 250ms gives (250/500)*180 = 90 for
        // the backdrop and 127 for text.
        paint.setAlpha((int) ((menuOverlayTimePassed / 500.0f) * 180)); // fade in up to alpha 180 over 500ms
        menuOverlayCan.drawBitmap(menuOverlayBackground, orig, newRect, paint);

        if (!levelBeaten && !alreadyBeat) {
          paint.setColor(Color.GRAY);
          paint.setAlpha((int) ((menuOverlayTimePassed / 500.0f) * 255));
          menuOverlayCan.drawText("Paused", screenWidth / 2, menuOverlayTextStart + menuOverlayTextIncrement * 2, paint);
        } else {
          paint.setColor(Color.GREEN);
          paint.setAlpha((int) ((menuOverlayTimePassed / 500.0f) * 255));
          menuOverlayCan.drawText("Completed!", screenWidth / 2, menuOverlayTextStart + menuOverlayTextIncrement * 2, paint);
        }
        // Objects used, laser distance and combined score, colored by
        // comparison with the records

        paint.setTextSize(18 * toolbarRatio);
        // Green when the count is at or below the record, red when worse; lower is better for all
        // three scores.
        if (curMirror + curPrism <= bestScores[0] + bestScores[1])
          paint.setColor(Color.rgb(34, 139, 34));
        else
          paint.setColor(Color.rgb(178, 34, 34));
        paint.setAlpha((int) ((menuOverlayTimePassed / 500.0f) * 255));
        menuOverlayCan.drawText((curMirror + curPrism) + "", screenWidth * 3 / 4, menuOverlayTextStart + menuOverlayTextIncrement * 4, paint);

        if (laserDistance() <= bestScores[2])
          paint.setColor(Color.rgb(34, 139, 34));
        else
          paint.setColor(Color.rgb(178, 34, 34));
        paint.setAlpha((int) ((menuOverlayTimePassed / 500.0f) * 255));
        menuOverlayCan.drawText(laserDistance() + "", screenWidth * 3 / 4, menuOverlayTextStart + menuOverlayTextIncrement * 5, paint);

        if (curMirror + curPrism + laserDistance() <= bestScores[3])
          paint.setColor(Color.rgb(34, 139, 34));
        else
          paint.setColor(Color.rgb(178, 34, 34));
        paint.setAlpha((int) ((menuOverlayTimePassed / 500.0f) * 255));
        menuOverlayCan.drawText((curMirror + curPrism + laserDistance()) + "", screenWidth * 3 / 4, menuOverlayTextStart + menuOverlayTextIncrement
            * 6, paint);

        // Draw items to compare this to
        paint.setColor(Color.GRAY);
        paint.setAlpha((int) ((menuOverlayTimePassed / 500.0f) * 255));
        paint.setTextSize(15 * toolbarRatio);
        paint.setTextAlign(Paint.Align.RIGHT);
        menuOverlayCan.drawText("Record:", 11 * screenWidth / 16, menuOverlayTextStart + menuOverlayTextIncrement * 4 + toolbarRatio * 20, paint);
        menuOverlayCan.drawText("Record:", 11 * screenWidth / 16, menuOverlayTextStart + menuOverlayTextIncrement * 5 + toolbarRatio * 20, paint);
        menuOverlayCan.drawText("Record:", 11 * screenWidth / 16, menuOverlayTextStart + menuOverlayTextIncrement * 6 + toolbarRatio * 20, paint);

        paint.setTextAlign(Paint.Align.CENTER);
        // Reset text color
        paint.setColor(Color.LTGRAY);
        paint.setAlpha((int) ((menuOverlayTimePassed / 500.0f) * 255));

      } else {
        // Fade out mirrors the fade in, e.g. 100ms gives (1 - 0.2)*180 = 144.
        paint.setAlpha((int) ((1.0f - (menuOverlayTimePassed / 500.0f)) * 180));
        menuOverlayCan.drawBitmap(menuOverlayBackground, orig, newRect, paint);

        if (!levelBeaten && !alreadyBeat) {
          paint.setColor(Color.GRAY);
          paint.setAlpha((int) ((1.0f - (menuOverlayTimePassed / 500.0f)) * 255));
          menuOverlayCan.drawText("Paused", screenWidth / 2, menuOverlayTextStart + menuOverlayTextIncrement * 2, paint);
        } else {
          paint.setColor(Color.GREEN);
          paint.setAlpha((int) ((1.0f - (menuOverlayTimePassed / 500.0f)) * 255));
          menuOverlayCan.drawText("Completed!", screenWidth / 2, menuOverlayTextStart + menuOverlayTextIncrement * 2, paint);
        }
        // Objects used, laser distance and combined score, colored by
        // comparison with the records

        paint.setTextSize(18 * toolbarRatio);
        if (curMirror + curPrism <= bestScores[0] + bestScores[1])
          paint.setColor(Color.rgb(34, 139, 34));
        else
          paint.setColor(Color.rgb(178, 34, 34));
        paint.setAlpha((int) ((1.0f - (menuOverlayTimePassed / 500.0f)) * 255));
        menuOverlayCan.drawText((curMirror + curPrism) + "", screenWidth * 3 / 4, menuOverlayTextStart + menuOverlayTextIncrement * 4, paint);

        if (laserDistance() <= bestScores[2])
          paint.setColor(Color.rgb(34, 139, 34));
        else
          paint.setColor(Color.rgb(178, 34, 34));
        paint.setAlpha((int) ((1.0f - (menuOverlayTimePassed / 500.0f)) * 255));
        menuOverlayCan.drawText(laserDistance() + "", screenWidth * 3 / 4, menuOverlayTextStart + menuOverlayTextIncrement * 5, paint);

        if (curMirror + curPrism + laserDistance() <= bestScores[3])
          paint.setColor(Color.rgb(34, 139, 34));
        else
          paint.setColor(Color.rgb(178, 34, 34));
        paint.setAlpha((int) ((1.0f - (menuOverlayTimePassed / 500.0f)) * 255));
        menuOverlayCan.drawText((curMirror + curPrism + laserDistance()) + "", screenWidth * 3 / 4,
            menuOverlayTextStart + menuOverlayTextIncrement * 6, paint);

        // Draw items to compare this to
        paint.setColor(Color.GRAY);
        paint.setAlpha((int) ((1.0f - (menuOverlayTimePassed / 500.0f)) * 255));
        paint.setTextSize(15 * toolbarRatio);
        paint.setTextAlign(Paint.Align.RIGHT);
        menuOverlayCan.drawText("Record:", 11 * screenWidth / 16, menuOverlayTextStart + menuOverlayTextIncrement * 4 + toolbarRatio * 20, paint);
        menuOverlayCan.drawText("Record:", 11 * screenWidth / 16, menuOverlayTextStart + menuOverlayTextIncrement * 5 + toolbarRatio * 20, paint);
        menuOverlayCan.drawText("Record:", 11 * screenWidth / 16, menuOverlayTextStart + menuOverlayTextIncrement * 6 + toolbarRatio * 20, paint);

        paint.setTextAlign(Paint.Align.CENTER);
        // Reset text color
        paint.setColor(Color.LTGRAY);
        paint.setAlpha((int) ((1.0f - (menuOverlayTimePassed / 500.0f)) * 255));
      }
    } else {
      // After the fade, the overlay stays at a fixed backdrop alpha of 180 and the text keeps the
      // alpha left on the paint.
      paint.setAlpha(180);
      menuOverlayCan.drawBitmap(menuOverlayBackground, orig, newRect, paint);

      if (!levelBeaten && !alreadyBeat) {
        paint.setColor(Color.GRAY);
        menuOverlayCan.drawText("Paused", screenWidth / 2, menuOverlayTextStart + menuOverlayTextIncrement * 2, paint);
      } else {
        paint.setColor(Color.GREEN);
        menuOverlayCan.drawText("Completed!", screenWidth / 2, menuOverlayTextStart + menuOverlayTextIncrement * 2, paint);
      }
      // Objects used, laser distance and combined score, colored by
      // comparison with the records

      paint.setTextSize(18 * toolbarRatio);
      if (curMirror + curPrism <= bestScores[0] + bestScores[1])
        paint.setColor(Color.rgb(34, 139, 34));
      else
        paint.setColor(Color.rgb(178, 34, 34));
      menuOverlayCan.drawText((curMirror + curPrism) + "", screenWidth * 3 / 4, menuOverlayTextStart + menuOverlayTextIncrement * 4, paint);

      if (laserDistance() <= bestScores[2])
        paint.setColor(Color.rgb(34, 139, 34));
      else
        paint.setColor(Color.rgb(178, 34, 34));
      menuOverlayCan.drawText(laserDistance() + "", screenWidth * 3 / 4, menuOverlayTextStart + menuOverlayTextIncrement * 5, paint);

      if (curMirror + curPrism + laserDistance() <= bestScores[3])
        paint.setColor(Color.rgb(34, 139, 34));
      else
        paint.setColor(Color.rgb(178, 34, 34));
      menuOverlayCan.drawText((curMirror + curPrism + laserDistance()) + "", screenWidth * 3 / 4,
          menuOverlayTextStart + menuOverlayTextIncrement * 6, paint);

      // Draw items to compare this to
      paint.setColor(Color.GRAY);
      paint.setTextSize(15 * toolbarRatio);
      paint.setTextAlign(Paint.Align.RIGHT);
      menuOverlayCan.drawText("Record:", 11 * screenWidth / 16, menuOverlayTextStart + menuOverlayTextIncrement * 4 + toolbarRatio * 20, paint);
      menuOverlayCan.drawText("Record:", 11 * screenWidth / 16, menuOverlayTextStart + menuOverlayTextIncrement * 5 + toolbarRatio * 20, paint);
      menuOverlayCan.drawText("Record:", 11 * screenWidth / 16, menuOverlayTextStart + menuOverlayTextIncrement * 6 + toolbarRatio * 20, paint);

      paint.setTextAlign(Paint.Align.CENTER);
      // Reset text color
      paint.setColor(Color.LTGRAY);
    }

    // Indication of Level number
    if (isFullVersion)
      menuOverlayCan.drawText("Sector " + levelSector + " - Level " + levelNumber, screenWidth / 2, menuOverlayTextStart + menuOverlayTextIncrement
          * 2 - 30 * toolbarRatio, paint);
    else
      menuOverlayCan.drawText("Level " + levelNumPassed, screenWidth / 2, menuOverlayTextStart + menuOverlayTextIncrement * 2 - 30 * toolbarRatio,
          paint);

    // Text Size Reset

    paint.setTextSize(16 * toolbarRatio);
    // The second call wins, so label text is drawn at 18 * toolbarRatio.
    paint.setTextSize(18 * toolbarRatio);

    paint.setTextAlign(Paint.Align.RIGHT);
    menuOverlayCan.drawText("Objects Used:", 11 * screenWidth / 16, menuOverlayTextStart + menuOverlayTextIncrement * 4, paint);
    menuOverlayCan.drawText("Laser DIstance:", 11 * screenWidth / 16, menuOverlayTextStart + menuOverlayTextIncrement * 5, paint);
    menuOverlayCan.drawText("CombIned Score:", 11 * screenWidth / 16, menuOverlayTextStart + menuOverlayTextIncrement * 6, paint);

    paint.setTextAlign(Paint.Align.CENTER);
    menuOverlayCan.drawText((bestScores[0] + bestScores[1]) + "", screenWidth * 3 / 4, menuOverlayTextStart + menuOverlayTextIncrement * 4 + toolbarRatio
        * 20, paint); // combined Object Count
    menuOverlayCan.drawText("" + bestScores[2], screenWidth * 3 / 4, menuOverlayTextStart + menuOverlayTextIncrement * 5 + toolbarRatio * 20, paint); // Laser
                                                                                                                                                   // Distance
    menuOverlayCan.drawText("" + bestScores[3], screenWidth * 3 / 4, menuOverlayTextStart + menuOverlayTextIncrement * 6 + toolbarRatio * 20, paint); // Combined
                                                                                                                                                   // score

    // Overlay buttons over the toolbar: the one with "next" when button 4 would load a next level
    if (levelNumPassed != getResources().getInteger(R.integer.level_count) && (levelNumber != 20
        || dbadapter.getBeatSectorLevels(levelSector - 1) >= 18)) {
      menuOverlayCan.drawBitmap(overlayButtons[1], toolsetXStart, toolsetYStart, paint);
    } else {
      menuOverlayCan.drawBitmap(overlayButtons[0], toolsetXStart, toolsetYStart, paint);
    }
  }
  
  
  /*
   * Flips the menu overlay and restarts its fade timer
   */
  public void toggleOverlay(){
    // Restarting the timer makes drawOverlay run the 500ms fade for the new state.
    menuOverlayStartup = System.currentTimeMillis();
    
    if (displayMenuOverlay) {
      displayMenuOverlay = false;
      // Closing the overlay clears levelBeaten, so the next open shows "Paused" unless alreadyBeat
      // is set.
      levelBeaten = false;
    } else {
      displayMenuOverlay = true;
      // Opening the menu overlay hides the tutorial overlay so the two are never shown together.
      displayTutorialOverlay = false;
    }
  }
  
  
  /**
   * Same as toggleOverlay() but sets the state directly; the timer restarts even if the value does
   * not change.
   */
  public void toggleOverlay(boolean desiredValue){
    menuOverlayStartup = System.currentTimeMillis();
    displayMenuOverlay = desiredValue;
    
    if (desiredValue){
      displayTutorialOverlay = false;
    }
    else {
      levelBeaten = false;
    }
  }
  

  public void toggleTutorialOverlay() {
    if (displayTutorialOverlay) {
      displayTutorialOverlay = false;
      return;
    } else {
      displayTutorialOverlay = true;
      return;
    }
  }

  /**
   * Follows a laser from its child object onward and reports whether the path reaches a switch of
   * the same color as startDoor and of the laser itself. Recursion ends on a null laser, a null
   * child, a prism with no inputs, or an object type not handled here.
   */
  private boolean tracedDoor(CollisionObject startDoor, LaserInstance curLaser) {

    boolean returnBoolean = false;
    if (curLaser != null) {
      Log.d("Refraction", CalcTools.colorMap(curLaser.color) + " TRACE DOOR LASER NOT NULL");
      if (curLaser.child != null) {
        Log.d("Refraction", CalcTools.colorMap(curLaser.color) + " TRACE DOOR LASER.CHILD NOT NULL");
        if (curLaser.child.type == CollisionObject.MIRROR) {
          Mirror hitMirror = (Mirror) curLaser.child;

          // Only the mirror's own incoming beam is passed through; a beam that hits the mirror
          // without being its laserIn ends the trace as false.
          if (hitMirror.laserIn == curLaser) {
            Log.d("Refraction", "tracedDoor got to Mirror check");
            returnBoolean = tracedDoor(startDoor, hitMirror.laserOut);
          }

        } else if (curLaser.child.type == CollisionObject.PRISM) {
          Prism hitPrism = (Prism) curLaser.child;
          Log.d("Refraction", "tracedDoor got to Prism check");
          // prism has 3 slots, need to decide what to do with the laser
          int inputNum = 0;
          for (int i = 0; i < 3; i++) {
            if (hitPrism.slotsCheck[i] == 1) {
              inputNum++;
            }
          }

          Log.d("Refraction", "Input count: " + inputNum);
          Log.d("Refraction", "if checks: " + !curLaser.parentPrisms.contains(hitPrism) + " " + !traceDoorPrisms.contains(hitPrism));

          // trace door prisms is an array containing the prisms that have already been traversed.. if they are not
          // included in the path, they should not be included in a future trace.

          if (inputNum == 0) {
            // A prism with no slot marked as input cannot pass light on, so the trace stops here.
            return false;
          } else if (inputNum == 2 && !traceDoorPrisms.contains(hitPrism) && !curLaser.parentPrisms.contains(hitPrism)) {
            // two inputs: follow the output slot
            traceDoorPrisms.add(hitPrism); // check only when entering this prism, so that the hits arent all counted
                                           // mult times
            for (int i = 0; i < 3; i++) {
              if (hitPrism.slotsCheck[i] == 2) {
                // If several slots were marked 2, only the last one's result would be kept.
                returnBoolean = tracedDoor(startDoor, hitPrism.slots[i]);
              }
            }
          } else if (!curLaser.parentPrisms.contains(hitPrism) && !traceDoorPrisms.contains(hitPrism)) {
            // Recorded before recursing so that the branches below do not re-enter this prism.
            traceDoorPrisms.add(hitPrism); // check only when entering this prism, so that the hits arent all counted
                                           // mult times
            Log.d("Refraction", "tracedDoor hit a valid prism");
            boolean fromLaserA = false;
            boolean fromLaserB = false;

            // follow the two slots other than the input one
            if (hitPrism.slotsCheck[0] == 1) {
              Log.d("Refraction", "tracedDoor got to Prism check slot 0 with a " + CalcTools.colorMap(curLaser.color) + " laser");
              fromLaserA = tracedDoor(startDoor, hitPrism.slots[1]);
              fromLaserB = tracedDoor(startDoor, hitPrism.slots[2]);
            } else if (hitPrism.slotsCheck[1] == 1) {
              Log.d("Refraction", "tracedDoor got to Prism check slot 1");
              fromLaserA = tracedDoor(startDoor, hitPrism.slots[0]);
              fromLaserB = tracedDoor(startDoor, hitPrism.slots[2]);
            } else if (hitPrism.slotsCheck[2] == 1) {
              Log.d("Refraction", "tracedDoor got to Prism check slot 2");
              fromLaserA = tracedDoor(startDoor, hitPrism.slots[0]);
              fromLaserB = tracedDoor(startDoor, hitPrism.slots[1]);
            }

            if (fromLaserA || fromLaserB) {
              returnBoolean = true;
            }

          }

        } else if (curLaser.child.type == CollisionObject.PORTAL) {
          Portal parPortal = (Portal) curLaser.child;
          // output laser index comes from the opposite of the incoming angle, in 45 degree steps
          int lasNum = (int) ((curLaser.angle + 180.0) % 360.0) / 45;

          // Every portal other than the one that was hit is followed, and each result overwrites
          // returnBoolean, so only the last other portal in PortalArray decides the outcome.
          for (CollisionObject child : PortalArray) {
            if (child != parPortal) {
              Portal childPortal = (Portal) child;
              returnBoolean = tracedDoor(startDoor, childPortal.laser[lasNum]);
            }
          }

        } else if (curLaser.child.type == CollisionObject.SWITCH) {
          Log.d("Refraction", "tracedDoor got to Switch check");
          Switch curSwitch = (Switch) curLaser.child;
          // startDoor is cast without a type check, so callers must pass a Door.
          Door compareDoor = (Door) startDoor;

          Log.d("Refraction", "startDoor: " + compareDoor.toString());
          Log.d("Refraction", "childSwitch: " + CalcTools.colorMap(curSwitch.color));

          // The switch must match both the door color and the color of the beam that reached it; a
          // beam changed in color by a prism does not open the door.
          if ((curSwitch.color == compareDoor.color) && (curSwitch.color == curLaser.color)) {
            returnBoolean = true;
            Log.d("Refraction", "tracedDoor got to Switch check and connected to the Door");
          } else
            returnBoolean = false;

        } else {
          returnBoolean = false;
          Log.d("Refraction", "Laser had child of type " + curLaser.child.type);
        }
      } else
        return false;
    }
    return returnBoolean;
  }

    // Removes a mirror or prism from the level, kills the lasers coming out of it,
    // then recalculates every laser that ended at the removed object's location.

    private void killCollObject(CollisionObject collObj) {
        ArrayList<LaserInstance> toCalc = new ArrayList<>();


        int xLoc = 0, yLoc = 0;

        // Objects other than mirrors and prisms fall through with the location left at 0,0.
        if (collObj.type == CollisionObject.MIRROR) {
            curMirror -= 1;

            Mirror MirrorObject = (Mirror) collObj;

            xLoc = MirrorObject.xLoc;
            yLoc = MirrorObject.yLoc;

            ObjectArray.remove(MirrorObject);
            orderPlaceArray.remove(MirrorObject);

            if (MirrorObject.isActive) {
                killLaserInstance(MirrorObject.laserOut);

                // Recasting the mirror's incoming laser after removal lets it continue past the
                // now-empty cell.
                laserCalcCollision(MirrorObject.laserIn, true);


                MirrorObject.laserIn = null;
                MirrorObject.laserOut = null;
            }

            MirrorArray.remove(MirrorObject);

        } else if (collObj.type == CollisionObject.PRISM){


            // The location is held while the prism's output lasers are killed, then reset to 0
            // once they are gone.
            inDeleteObjLoc[0] = collObj.xLoc;
            inDeleteObjLoc[1] = collObj.yLoc;

            curPrism -= 1;

            Prism PrismObject = (Prism) collObj;

            xLoc = PrismObject.xLoc;
            yLoc = PrismObject.yLoc;

            PrismArray.remove(PrismObject);
            ObjectArray.remove(PrismObject);

            orderPlaceArray.remove(PrismObject);


            // Only output slots (state 2) are killed. Input lasers stay and are recast below,
            // because they ended at this location.
            for (int x = 0; x < 3; x++) {
                if (PrismObject.slotsCheck[x] == 2){
                    killLaserInstance(PrismObject.slots[x]);
                }
            }

            inDeleteObjLoc[0] = 0;
            inDeleteObjLoc[1] = 0;

        }

        // These are collected first and recalculated afterwards, since recalculation changes
        // LaserArray and would break this iteration.
        for (LaserInstance l : LaserArray) {

            if (l.endX == xLoc && l.endY == yLoc) {
                toCalc.add(l);
            }

        }

        // Recalculate the lasers that ended at the removed object
        for (LaserInstance l : toCalc) {
            // Skip any laser removed by an earlier recalculation in this loop.
            if (LaserArray.contains(l)) {
                laserCalcCollision(l, true);
            }
        }
    }

    // Removes a laser (unless it comes straight from an emitter) and undoes its effect on the object it hit
    private void killLaserInstance(LaserInstance laser) {

        boolean notEmitterLaser = true;

        if (laser != null) {

            for (CollisionObject e : EmitterArray) {

                Emitter emitter = (Emitter) e;

                // A laser that starts at an emitter with the same colour and angle is the
                // emitter's own beam. It is never removed here; only lasers produced by objects
                // are.
                if ((emitter.color == laser.color) && (emitter.xLoc == laser.startX) && (emitter.yLoc == laser.startY) && emitter.angle == (laser.angle)){

                    notEmitterLaser = false;

                }

            }

        }

        if (laser != null && notEmitterLaser) {

            Log.d("Refraction", "killLaserInstance on " + CalcTools.colorMap(laser.color) + " laser");

            boolean laserHitSwitch = false;

            CollisionObject childObject = null;

            if (laser != null) {

                childObject = laser.child;

                if (childObject != null && childObject.type == CollisionObject.MIRROR) {

                    Mirror MirrorObject = (Mirror) childObject;
                    // Only the incoming laser of an active mirror carries its reflection. The
                    // mirror is deactivated before the recursive kill so the chain is not walked
                    // twice.
                    if (MirrorObject.isActive && laser == MirrorObject.laserIn) {
                        LaserInstance recurLaser = MirrorObject.laserOut;
                        MirrorObject.laserOut = null;
                        MirrorObject.laserIn = null;
                        MirrorObject.isActive = false;
                        killLaserInstance(recurLaser);
                        laserHitSwitch = true;
                    }
                } else if (childObject != null && childObject.type == CollisionObject.PRISM) {
                    // Kill output laser
                    Prism PrismObject = (Prism) childObject;
                    boolean slotFound = false;

                    // if 2 or more are yes
                    if ((PrismObject.slotsCheck[0] == 1 && PrismObject.slotsCheck[1] == 1) ||
                            (PrismObject.slotsCheck[0] == 1 && PrismObject.slotsCheck[2] == 1) ||
                            (PrismObject.slotsCheck[2] == 1 && PrismObject.slotsCheck[1] == 1)) {

                        int existingOutput = 0;
                        int laserToReCalc = 0;

                        if (laser == PrismObject.slots[0]) {

                            // Slot state 2 marks the output slot. Of the two slots other than the
                            // killed input, whichever holds state 2 is the output and the other is
                            // the input to recalculate.
                            if (PrismObject.slotsCheck[1] == 2) {

                                existingOutput = 1;
                                laserToReCalc = 2;

                            } else {

                                existingOutput = 2;
                                laserToReCalc = 1;

                            }

                            slotFound = true;

                        } else if (laser == PrismObject.slots[1]) {

                            if (PrismObject.slotsCheck[0] == 2) {

                                existingOutput = 0;
                                laserToReCalc = 2;

                            } else {

                                existingOutput = 2;
                                laserToReCalc = 0;

                            }

                            slotFound = true;

                        } else if (laser == PrismObject.slots[2]) {

                            if (PrismObject.slotsCheck[0] == 2) {

                                existingOutput = 0;
                                laserToReCalc = 1;

                            } else {

                                existingOutput = 1;
                                laserToReCalc = 0;

                            }

                            slotFound = true;
                        }

                        if (slotFound) {

                            // Keep the surviving input laser before the reset below nulls every
                            // slot, so it can be recast after the old output is gone.
                            LaserInstance tempReference = PrismObject.slots[laserToReCalc];
                            killLaserInstance(PrismObject.slots[existingOutput]);

                            for (int x = 0; x < 3; x++) {

                                PrismObject.slotsCheck[x] = 0;
                                PrismObject.slots[x] = null;

                            }

                            laserCalcCollision(tempReference, true);

                        }

                    } else {

                        // Fewer than two inputs: the killed laser was the single input, so every
                        // other slot is output fed by it and goes too.
                        LaserInstance[] slotsToKill = new LaserInstance[2];

                        if (laser == PrismObject.slots[0]) {

                            slotsToKill[0] = PrismObject.slots[1];
                            slotsToKill[1] = PrismObject.slots[2];

                            slotFound = true;

                        } else if (laser == PrismObject.slots[1]) {

                            slotsToKill[0] = PrismObject.slots[0];
                            slotsToKill[1] = PrismObject.slots[2];

                            slotFound = true;

                        } else if (laser == PrismObject.slots[2]) {

                            slotsToKill[0] = PrismObject.slots[0];
                            slotsToKill[1] = PrismObject.slots[1];

                            slotFound = true;

                        }

                        if (slotFound) {

                            // Slots are cleared before the recursive kills, so a re-entrant call
                            // on this prism finds no matching slot and does nothing.
                            for (int x = 0; x < 3; x++) {

                                PrismObject.slotsCheck[x] = 0;
                                PrismObject.slots[x] = null;

                            }

                            killLaserInstance(slotsToKill[0]);
                            killLaserInstance(slotsToKill[1]);

                        }


                    }
                } else if (childObject != null && childObject.type == CollisionObject.CHECKPOINT) {
                    // Reset the checkpoint
                    Checkpoint colliderCheckpoint = (Checkpoint) childObject;
                    colliderCheckpoint.checked = 0;
                    colliderCheckpoint.inLaser = null;

                    laserHitSwitch = true;

                } else if (childObject != null && childObject.type == CollisionObject.SWITCH) {

                    // Unlink the switch before toggling so it no longer counts this laser as
                    // hitting it.
                    laser.child = null;

                    laserHitSwitch = toggleSwitch(childObject, laser);

                } else if (childObject != null && childObject.type == CollisionObject.PORTAL) {

                    Portal colliderPortal = (Portal) childObject;
                    // Portal lasers are stored by direction in 45-degree buckets; an angle of 90
                    // gives index 2. The matching exit laser on another portal sits at the
                    // opposite bucket, angle plus 180, so 90 maps to 270 and index 6.
                    int laserIndexOrig = ((int) (laser.angle % 360.0)) / 45;

                    for (CollisionObject p : PortalArray) {

                        if (p != colliderPortal) {

                            Portal outputPortal = (Portal) p;
                            int laserIndex = ((int) ((laser.angle + 180.0) % 360.0)) / 45;

                            if (outputPortal.laser[laserIndex] != null) {

                                if (laser.color == outputPortal.laser[laserIndex].color) {

                                    colliderPortal.laser[laserIndexOrig] = null;

                                    killLaserInstance(outputPortal.laser[laserIndex]);

                                    outputPortal.laser[laserIndex] = null;

                                }

                            }

                        }

                    }

                }
            }

            // The laser leaves the list only after its child has been undone. Lasers already
            // killed through recursion are simply absent here.
            LaserArray.remove(laser);

            // A freed checkpoint or a toggled switch can change which lasers get through, so
            // lasers near the child object are searched again.
            if (laserHitSwitch) {
                laserSearch(childObject, false);
            }

        }

    }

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
											tempLaser.passedDoors = tempDoorsPassed;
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
									tempLaser.passedDoors = tempDoorsPassed;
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
									tempLaser.passedDoors = tempDoorsPassed;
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
									tempLaser.passedDoors = tempDoorsPassed;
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
									tempLaser.passedDoors = tempDoorsPassed;
								}
				}
			}


			//Scans for any found object that match up - don't complete if laser is already verified as parallel to wall
			if (!upperBack || !lowerBack) {

				for (CollisionObject o : ObjectArray) {
					if (o.xLoc == xCur && o.yLoc == yCur) {
						//Takes back the side doors, as the laser stops on this object instead of passing them;
						//a blocked side added the door on the opposite side
						if (upper) {
							tempLaser.passedDoors.remove(lowerDoor);
							tempLaser.induvidualPassedDoors.remove(lowerDoor);
						}
						if (lower) {
							tempLaser.passedDoors.remove(upperDoor);
							tempLaser.induvidualPassedDoors.remove(upperDoor);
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
			upperDoorOpen = false;
			lowerDoorOpen = false;
			upperBackDoorOpen = false;
			lowerBackDoorOpen = false;
			upperDoor = null;
			lowerDoor = null;
			upperBackDoor = null;
			lowerBackDoor = null;
		}

		//Sets end points of laser (the frontmost point) using endX and endY
		tempLaser.setEnd(endX, endY);

		//Sets reference to collider to the laser for use in calling back once the child is eliminated
		tempLaser.setChild(collider);

		//If this is a prism, it will run TraceDoor on each passed door and fail the check if any trace returns true
		boolean passedDoorsCheck = true;
		// A prism hit fails if tracedDoor returns true for any door the laser passed; that check
		// is one of the conditions for splitting at the prism.
		if (collider.type == CollisionObject.PRISM)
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
		if (collider.type == CollisionObject.PRISM) {
			Log.d("Refraction",CalcTools.colorMap(tempLaser.color) + " Laser: " + !(tempLaser.parentPrisms.contains(collider)) + " " + passedDoorsCheck + " " + !tempPrismStack.contains(collider) + " " + Output);
		}
		if (collider.type == CollisionObject.MIRROR)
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
		else if (collider.type == CollisionObject.PRISM && !(tempLaser.parentPrisms.contains(collider)) && passedDoorsCheck && !tempPrismStack.contains(collider) ) {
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
								if ((tempLaser.parentPrisms.contains(colliderPrism.slots[x].child) || tempPrismStack.contains(colliderPrism.slots[x].child)) && colliderPrism.slots[x].child.type == CollisionObject.PRISM)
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
		else if (collider.type == CollisionObject.CHECKPOINT) {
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
		else if (collider.type == CollisionObject.SWITCH) {

			//Pulls the laser's end back from the switch
			tempLaser.endMod = -10 * gridRatio;

			Log.d("Refraction","LASER HIT SWITCH");
			// The child was set to the switch just above, so this logs the SWITCH type.
			Log.d("Refraction","Laser has child of type: " + tempLaser.child.type);

			toggleSwitch(collider, tempLaser);
		}

		else if (collider.type == CollisionObject.DOOR) {

			// The door keeps a reference to the laser that stops on it.
			Door colliderDoor = (Door)collider;
			colliderDoor.inLaser = tempLaser;
		}
		else if (collider.type == CollisionObject.PORTAL) {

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

		else if (collider.type == CollisionObject.EMITTER) {
			tempLaser.endMod = 0;
			Emitter colliderEmitter = (Emitter)collider;

			//If the colliderEmitter is a reactor
			if (colliderEmitter.color == Emitter.EMPTY) {
				//Activates the reactor
				activateReactor(colliderEmitter, tempLaser.color);
			}

		}
	}
	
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
				levelStateCur.close();
				
				dbadapter.updateCurrentLevel(levelNumPassed-1);
				
				((LevelActivity) contextActivityReference).beatLevelEvent(levelNumPassed);
	
				if (isFullVersion == true){
					// Shown when the sector count reaches 17 before this win is counted, outside
					// sector 6, and only when levelState is not 2.
					if (current == 17 && levelSector != 6 && levelState != 2){
						sectorUnlock.show();
					}
				}
				if (isFullVersion == false)
					((LevelActivity) contextActivityReference).showAd();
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
		if ( doorOpen == Door.CLOSED){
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
		CollisionObject tempEmitter = new Emitter(x,y,angle,Emitter.EMPTY);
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
				endX = l.endX;
			}
			if ( l.endY != -1 ){
				endY = l.endY;
			}
			endX = l.endX;
			endY = l.endY;
			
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
			if (collider.type == CollisionObject.DOOR && l.startX != l.endX){
				lSlope = -1*(endY-l.startY)/(endX-l.startX);
				Door doorCollider = (Door) collider;
				
				if (doorCollider.isClosed() == true){
					// Walls are cloned before closed doors are appended so that WallArray itself
					// is never mixed with doors.
					ArrayList<CollisionObject> tempWallDoorArray = (ArrayList<CollisionObject>) WallArray.clone();
					tempWallDoorArray.addAll(DoorArray);
					for (CollisionObject w : tempWallDoorArray){
						boolean canCheck = true;
						
						if (w.type == CollisionObject.DOOR ){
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
				
				if (lr.child != null && lr.child.type == CollisionObject.PRISM) {
					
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
					if (lr.child != null && lr.child.type == CollisionObject.MIRROR) {
					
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
					if ( lr.child != null && lr.child.type == CollisionObject.CHECKPOINT ){
					
					Checkpoint checkObject = (Checkpoint) lr.child;
					
					// A checkpoint is unchecked only if this is the laser that lit it.
					if ( checkObject.inLaser == lr ){
						checkObject.inLaser = null;
						checkObject.checked = 0;
					}
					
				} else 
					if ( lr.child != null && lr.child.type == CollisionObject.SWITCH ){
						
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
								// A closed door blocks lasers from ObjectArray; an open one leaves it.
								if (tempDoor.isOpen())
									ObjectArray.remove(d);
								else
									ObjectArray.add(d);
								for (Iterator<CollisionObject> im = ObjectArray.iterator(); im.hasNext();) {
									m = im.next();
									if ((m.type == CollisionObject.PRISM || m.type == CollisionObject.MIRROR) && (m.xLoc == tempDoor.xLoc && m.yLoc == tempDoor.yLoc)){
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
					if (lr.child != null && lr.child.type == CollisionObject.PORTAL) {
					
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
	}                                                 //how many steps to take for the next prism laser rotation
	
	
	public void placeTemp(int xLoc, int yLoc)
	{
		if (tempHolder != null) //if is holding
		{
			if (xLoc != tempHolder.xLoc || yLoc != tempHolder.yLoc)
			{
				if (tempHolder.type == CollisionObject.PRISM)  //if new prism created, make sure it knows this
				{
					tempHolder = new Prism(0,0,0.0);
					
				}
				laserToAngle = null;
			}
			if (tempHolder.type == CollisionObject.PRISM)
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
			else if(tempHolder.type == CollisionObject.MIRROR)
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
		if (tempSelected == null || tempSelected.type != CollisionObject.PRISM)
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
				if (tempObject.type != CollisionObject.MIRROR && tempObject.type != CollisionObject.PRISM)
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
		if(tempSelected == null || tempSelected.type != CollisionObject.PRISM)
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
			if(tempHolder.type == CollisionObject.PRISM)
			{
				Prism tempHolderPrism = (Prism)tempHolder;
				for (int x = 0; x < 3; x++)
				{
					// Slots are cleared so the prism is lit from scratch when it is placed again.
					tempHolderPrism.slots[x] = null;
					tempHolderPrism.slotsCheck[x] = 0;
				}
			}
			else if (tempHolder.type == CollisionObject.MIRROR)
			{
				Mirror tempHolderMirror = (Mirror)tempHolder;
				// The mirror's laser links are dropped so that, once re-placed, it starts unlit.
				tempHolderMirror.isActive = false;
				tempHolderMirror.laserIn = null;
				tempHolderMirror.laserOut = null;
			}
		}
	} //screen coordinates of top-left square
	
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

		if (tempSelected == null || tempSelected.type != CollisionObject.PRISM)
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
		
		// Shifting values beyond ±180 by 360 keeps a drag that crosses the ±180 seam small. For
		// example, a start of 170° and a current of -170° gives 340, which becomes -20.
		if (angle < -180)
		{
			angle += 360;
		}
		if (angle > 180)
		{
			angle -= 360;
		}
		

		if(tempSelected.type == CollisionObject.MIRROR && canRotateAngle)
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
		
		else if (tempSelected.type == CollisionObject.PRISM && laserToAngle != null && canRotateAngle) //laser is not null and its prism is selected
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
					ArrayList<Door> newDoorPassed = (ArrayList<Door>) laserToAngle.passedDoors.clone();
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
    	editor.putInt(LAST_PLAYED, levelNum);// value to store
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
				newDoor(x, y, color, Door.CLOSED);//we pass only x, y, color, and start state;
		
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
				newDoor(x, y, color, Door.OPEN);

			}
		}

		for(CollisionObject emit: EmitterArray){//now we need to seek out the emitters and fire the lasers from their location
		    			Emitter eTemp = (Emitter)emit;
		    			
		    			// Emitters with colour 0 fire no laser. The lasers are traced here, before
		    			// the saved objects are placed, and each placed object starts its own
		    			// laser calculation afterwards.
		    			if(eTemp.color != Emitter.EMPTY){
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
			screen.drawBitmap(this.tutorialImage[this.currentHelpImageIndex], (this.getWidth()/2 - this.tutorialImage[this.currentHelpImageIndex].getWidth()/2), gridYStart+((this.getHeight() - gridYStart)/7)*2, paint);
			
			screen.drawBitmap(helpBackButton, this.getWidth()/2 - helpBackButton.getWidth()/2, this.getHeight() - helpBackButton.getHeight(), paint);
			
			// When more slides follow, the alpha stays at 235 from the slide drawing above.
			if(!canIncrementHelpImageIndex()){//dim the next button when there are no more tutorial slides to advance to
				paint.setAlpha(128);
			}
			
			screen.drawBitmap(helpNextButton, this.getWidth() - helpNextButton.getWidth(), gridYStart+((this.getHeight() - gridYStart)/7)*3, paint);
			
			if(!canDecrementHelpImageIndex()){//dim the previous button when there are no more tutorial slides to back up to
				paint.setAlpha(128);
			}else{
				// The alpha is set again here because the next button may have lowered it to 128.
				paint.setAlpha(235);
			}
			
			screen.drawBitmap(helpPreviousButton, 0, gridYStart+((this.getHeight() - gridYStart)/7)*3, paint);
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

    /**
     * Sum of the Euclidean lengths of all laser segments, rounded once at the end; segments of
     * length 3 and 4.5 give 8.
     */
    private int laserDistance() {
        double distanceD = 0;
        for (LaserInstance l : LaserArray) {
            distanceD = distanceD
                    + Math.sqrt(Math.pow(l.startX - l.endX, 2)
                    + Math.pow(l.startY - l.endY, 2));
        }
        return (int) Math.round(distanceD);
    }


    private void rotateOutput(int direction) {
        // Mirrors turn in 22.5-degree steps and prism outputs in 45-degree steps; direction sets
        // the sign. CalcTools.angleCorrect wraps the sum, so 337.5 + 22.5 is expected to come back
        // to 0.
        if (tempSelected.type == CollisionObject.MIRROR && canRotateAngle) {
            double nextStep = 22.5d * direction;
            Mirror tempMirror = (Mirror) tempSelected;
            int xLoc = tempMirror.xLoc;
            int yLoc = tempMirror.yLoc;
            double oldAngle = tempMirror.angle;
            // The mirror is rebuilt at the same cell rather than edited in place, and the rotation
            // counts as one more mirror move in curMirror.
            killCollObject(tempMirror);
            tempSelected = newMirror(xLoc, yLoc, CalcTools.angleCorrect(oldAngle
                    + nextStep));
            curMirror++;
            if (preferences.getBoolean("Sound", true)) {
                SoundManager.playSound(1, 1);
            }
        } else if ((tempSelected.type == CollisionObject.PRISM && laserToAngle != null)
                && canRotateAngle) {
            double nextStep = 45d * direction;
            Prism tempPrism = (Prism) tempSelected;
            int xLoc = tempPrism.xLoc;
            int yLoc = tempPrism.yLoc;
            int color = laserToAngle.color;
            double oldAngle = laserToAngle.angle;
            // The parent lists are cloned so that killing the old laser below leaves the new
            // beam's lists untouched.
            ArrayList<Prism> prisms = (ArrayList<Prism>) laserToAngle.parentPrisms
                    .clone();
            ArrayList<Door> doors = (ArrayList<Door>) laserToAngle.passedDoors
                    .clone();
            // Doors this beam passed individually are dropped, so the new beam inherits only the
            // doors passed by its parents.
            doors.removeAll(laserToAngle.induvidualPassedDoors);
            double newAngle = CalcTools.angleCorrect(oldAngle + nextStep);
            LaserInstance laserToKill = laserToAngle;
            int slot = 0;
            int otherSlot = 0;
            int outputCount = 0;
            // Slots whose check is 2 are outputs; the one holding laserToAngle is rotated, and
            // otherSlot records the last other output seen.
            for (int i = 0; i < 3; i++) {
                if (tempPrism.slotsCheck[i] == 2) {
                    if (tempPrism.slots[i] == laserToAngle) {
                        slot = i;
                    } else {
                        otherSlot = i;
                    }
                    outputCount++;
                }
            }
            boolean notValidAngle = true;
            // With 45-degree steps there are only eight headings, and at most three slots can be
            // occupied, so a free heading exists and the loop ends.
            while (notValidAngle) {
                boolean conflict = false;
                // Search for an output angle that clashes with no slot: an input laser arriving
                // from the opposite direction, or another output at the same angle. Each clash
                // advances another step, so from 90 with direction 1 and 135 taken the result is
                // 180.
                for (int x = 0; x < 3; x++) {
                    if (tempPrism.slotsCheck[x] == 1) {
                        if (tempPrism.slots[x].angle == CalcTools
                                .angleCorrect(180d + newAngle)) {
                            conflict = true;
                        }
                    } else if (tempPrism.slotsCheck[x] == 2) {
                        if (tempPrism.slots[x].angle == newAngle) {
                            conflict = true;
                        }
                    }
                }
                if (conflict) {
                    newAngle = CalcTools.angleCorrect(newAngle + nextStep);
                } else {
                    notValidAngle = false;
                }
            }
            if (outputCount == 1) {
                tempPrism.storedSingleAngle = (int) newAngle;
            } else if (outputCount == 2) {
                // 361 marks an empty stored angle entry
                if (tempPrism.storedAngles[1][0] != 361
                        && (oldAngle != tempPrism.storedAngles[1][0] || color != tempPrism.storedAngles[1][1])) {
                    if (tempPrism.storedAngles[2][0] == 361
                            || (oldAngle == tempPrism.storedAngles[2][0] && color == tempPrism.storedAngles[2][1])) {
                        tempPrism.storedAngles[2][0] = (int) newAngle;
                        tempPrism.storedAngles[2][1] = color;
                        // Entry 1 is refreshed from the other output so both entries describe the
                        // prism's current pair of outputs.
                        tempPrism.storedAngles[1][0] = (int) tempPrism.slots[otherSlot].angle;
                        tempPrism.storedAngles[1][1] = tempPrism.slots[otherSlot].color;
                    }
                } else {
                    tempPrism.storedAngles[1][0] = (int) newAngle;
                    tempPrism.storedAngles[1][1] = color;
                    tempPrism.storedAngles[2][0] = (int) tempPrism.slots[otherSlot].angle;
                    tempPrism.storedAngles[2][1] = tempPrism.slots[otherSlot].color;
                }
            }
            // The new beam is added and traced before the old one is killed, and laserToAngle is
            // pointed at it so later rotations follow the live laser.
            LaserInstance tempLaser = new LaserInstance(xLoc, yLoc, newAngle,
                    color, prisms, doors);
            LaserArray.add(tempLaser);
            tempPrism.slots[slot] = tempLaser;
            laserCalcCollision(tempLaser, true);
            laserToAngle = tempPrism.slots[slot];
            previousLaserToAngle = laserToAngle;
            killLaserInstance(laserToKill);

            if (preferences.getBoolean("Sound", true)) {
                SoundManager.playSound(1, 1);
            }

            return;
        }
    }

    public boolean toggleSwitch(CollisionObject obj, LaserInstance laser) {
        Log.d("TOGGLE CALLED", "T");
        boolean laserHitSwitch = false;
        Switch colliderSwitch = (Switch) obj;
        if (laser.color == colliderSwitch.color) {

            // If another laser of this color already feeds the switch, it becomes the switch's
            // input and nothing is toggled, so one switch cannot be flipped twice by two beams.
            boolean noOtherLasers = true;
            for (LaserInstance i : LaserArray) {
                if (i.child == colliderSwitch && i.color == colliderSwitch.color) {
                    if (i != laser) {
                        noOtherLasers = false;
                        colliderSwitch.inLaser = i;
                    }
                }
            }
            if (noOtherLasers) {
                colliderSwitch.toggleOnOrOff(laser);
                for (CollisionObject d1 : DoorArray) {
                    Door tempDoor = (Door) d1;
                    if (tempDoor.color == colliderSwitch.color) {

                        // An open door is about to close, so it joins ObjectArray as an obstacle;
                        // a mirror or prism on the door's cell is removed, and the selection is
                        // cleared if it was that object.
                        if (tempDoor.isOpen()) {
                            Log.d("RefractionNEW", "Door added to array");
                            ObjectArray.add(d1);
                            boolean killTemp = false;
                            CollisionObject temp = null;
                            for (CollisionObject m : ObjectArray) {
                                if (((m.type == CollisionObject.PRISM) || (m.type == CollisionObject.MIRROR))
                                        && ((m.xLoc == tempDoor.xLoc && m.yLoc == tempDoor.yLoc))) {
                                    temp = m;
                                    killTemp = true;
                                }
                            }
                            if (killTemp) {
                                if (tempSelected == temp) {
                                    tempSelected = null;
                                }
                                killCollObject(temp);
                            } else {
                                // A hit is reported only when no object was removed and the door
                                // is not at the cell currently being deleted.
                                if (!(inDeleteObjLoc[0] == tempDoor.xLoc && inDeleteObjLoc[1] == tempDoor.yLoc)) {
                                    laserHitSwitch = true;
                                }
                            }
                        } else {
                            ObjectArray.remove(d1);

                            Log.d("RefractionNEW", "Door removed from array");
                        }

                        tempDoor.toggleOpenOrClosed();
                        // Door membership in ObjectArray changes before toggling and before
                        // retracing the lasers through it, so the retrace sees the new door state.
                        laserSearch(tempDoor, false);

                    }
                }
            }
        }
        return laserHitSwitch;
    }

    private void activateReactor(Emitter reactor, int color) {
        // The reactor takes the color of the beam that activates it and fires a fresh beam with no
        // parent prisms or passed doors.
        reactor.color = color;
        LaserInstance reactorLaser = new LaserInstance(reactor.xLoc,
                reactor.yLoc, reactor.angle, reactor.color, new ArrayList<Prism>(),
                new ArrayList<Door>());
        LaserArray.add(reactorLaser);
        laserCalcCollision(reactorLaser, true);
    }

    public void promptColorBlind() {
        // Describes the touched item only when the long-press description setting is on. Doors are
        // checked first, then switches, then checkpoints, then lasers.
        if (preferences.getBoolean("longPressDesc", false)) {
            CollisionObject foundObject = null;
            for (CollisionObject d : DoorArray) {
                if (d.xLoc == lastTouchLoc[0] && d.yLoc == lastTouchLoc[1]) {
                    foundObject = d;
                    break;
                }
            }
            if (foundObject == null) {
                for (CollisionObject s : SwitchArray) {
                    if (s.xLoc == lastTouchLoc[0] && s.yLoc == lastTouchLoc[1]) {
                        foundObject = s;
                        break;
                    }
                }
            }
            if (foundObject == null) {
                for (CollisionObject c : CheckpointArray) {
                    if (c.xLoc == lastTouchLoc[0] && c.yLoc == lastTouchLoc[1]) {
                        foundObject = c;
                        break;
                    }
                }
            }
            Toast n;
            int cX = (int) lastTouchLoc[0];
            int cY = (int) lastTouchLoc[1];
            LaserInstance foundLaser = null;
            if (foundObject == null) {
                for (LaserInstance l : LaserArray) {
                    int lSlope;
                    int endX = l.endX, endY = l.endY;
                    if (l.endX != -1) {
                        endX = l.endX;
                    }
                    if (l.endY != -1) {
                        endY = l.endY;
                    }
                    endX = l.endX;
                    endY = l.endY;
                    // For a non-vertical laser, the touch counts only if it lies on the line with
                    // integer slope (y negated for screen coordinates) and inside the segment's
                    // box. Vertical lasers are tested separately to avoid dividing by zero.
                    if (l.startX != l.endX) {
                        // Integer division truncates the slope, so only exact lines such as 0 or 1
                        // are matched; a slope of 1/2 becomes 0.
                        lSlope = (int) ((endY - l.startY) * -1 / (endX - l.startX));
                        if ((cY - l.startY) * -1 == (cX - l.startX) * lSlope
                                && CalcTools.inBetween(cX, l.startX, endX)
                                && CalcTools.inBetween(cY, l.startY, endY)) {
                            foundLaser = l;
                            break;
                        }
                    } else {
                        if (cX == l.startX
                                && CalcTools.inBetween(cY, l.startY, endY)) {
                            foundLaser = l;
                            break;
                        }
                    }
                }
            }

            if (foundObject != null) {

                if (foundObject.type == CollisionObject.DOOR) {
                    Door d = (Door) foundObject;
                    n = Toast
                            .makeText(
                                    getContext(),
                                    CalcTools.colorMap(d.color)
                                            + " Door",
                                    Toast.LENGTH_SHORT);
                    n.show();
                } else if (foundObject.type == CollisionObject.SWITCH) {
                    Switch s = (Switch) foundObject;
                    n = Toast.makeText(getContext(), CalcTools.colorMap(s.color)
                            + " Switch", Toast.LENGTH_SHORT);
                    n.show();
                } else if (foundObject.type == CollisionObject.CHECKPOINT) {
                    Checkpoint c = (Checkpoint) foundObject;
                    n = Toast
                            .makeText(
                                    getContext(),
                                    CalcTools.colorMap(c.color)
                                            + " Checkpoint",
                                    Toast.LENGTH_SHORT);
                    n.show();
                }

            } else if (foundLaser != null) {
                n = Toast.makeText(getContext(),
                        CalcTools.colorMap(foundLaser.color) + " Laser",
                        Toast.LENGTH_SHORT);
                n.show();
            }
        }

    }

    public static boolean sdCardAvailable() {
        String status = Environment.getExternalStorageState();
        return status.equals(Environment.MEDIA_MOUNTED);
    }

    public void storeSolution() {
        // Solutions are never stored while a solution is only being viewed.
        if (viewSolutionOnly == false) {
            String solutionString = "";
            // Each placed object is written in placement order as one entry ending in ';'. A prism
            // gives "0,x,y" followed by color and angle for each output slot, and a mirror gives
            // "1,x,y,angle".
            for (CollisionObject c : orderPlaceArray) {
                if (c.type == CollisionObject.PRISM) {
                    Prism p = (Prism) c;
                    solutionString = solutionString + "0," + p.xLoc + ","
                            + p.yLoc;
                    for (int i = 0; i < 3; i++) {
                        if (p.slotsCheck[i] == 2
                                && p.slots[i] != null) {
                            solutionString = solutionString + "," + p.slots[i].color + "," + p.slots[i].angle;
                        }
                    }

                } else if (c.type == CollisionObject.MIRROR) {
                    Mirror m = (Mirror) c;
                    solutionString = solutionString + "1," + m.xLoc + ","
                            + m.yLoc + "," + m.angle;
                }
                solutionString = solutionString + ";";
            }
            int isLevelbeat;
            // A level that was beaten earlier stays marked beaten even if the current layout does
            // not solve it.
            if (levelBeaten || alreadyBeat) {
                isLevelbeat = 1;
            } else {
                isLevelbeat = 0;
            }
            // The move count adds mirror and prism moves together, and the laser length comes from
            // laserDistance.
            dbadapter.setSolution(solutionString, solutionID, levelNumPassed, curMirror + curPrism, laserDistance(), isLevelbeat);
        }
    }
}
