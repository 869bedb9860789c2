package com.syvinix.refractionlite;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.View;
import java.util.ArrayList;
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

	private Bitmap[][] checkBitmaps;
	private Bitmap[][] switchBitmaps;
	private Bitmap[][] completeTextColor;
	private Bitmap[] coloredArrows;
	private Bitmap[] coloredArrowsSelected;
	private Bitmap[] doors;
	private Bitmap[] overlayButtons;

	private boolean initialize;

	Map<String, String> values;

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
}
