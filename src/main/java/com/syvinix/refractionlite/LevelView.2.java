package com.syvinix.refractionlite;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import java.util.HashMap;
import java.util.Map;

public class LevelView extends View {

    boolean isFullVersion = false;
    private boolean isReset = false;

    // Information Variables
    private boolean forceNew = false;
    private boolean tutorialPrefsOn = true;
    private int[] tempObjectLoc = new int[2];


    // Graphics Variables
    private Bitmap[] levelNumberBitmap = new Bitmap[21];
    private Bitmap[] maxObjectBitmap = new Bitmap[21];
    private Bitmap[] levelSectorBitmap = new Bitmap[9];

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

    // Solution/New Variables
    private boolean initialize = true;
    Map<String, String> values = new HashMap<String, String>();
    private String viewSolutionData;
    private boolean viewSolutionOnly;
    int solutionID;

    private int currentHelpImageIndex;

    DBAdapter dbadapter;

    private int levelNumber;
    int levelNumPassed;
    int levelSector;

    private long levelStartTime;

    private SharedPreferences preferences;

    final Activity myActivity;
    Context contextActivityReference;
    private float rotationSensitivity;

    private boolean rotateButtonsOn;
    private boolean forceTopToolbar;
    public boolean tapToToggleLaser;
    private boolean drawStars;

    private Paint paint;
    private Paint laserpaint;
    private Typeface xirod;
    private Bitmap prism;
    private Bitmap portal;
    private Bitmap whiteglow;
    private Bitmap wall;
    private Bitmap mirrorBit;
    private Bitmap deleteBit;
    private Bitmap toggle;
    private Bitmap overlay;
    private Bitmap redoverlay;

    private Bitmap delete_text;
    private Bitmap toggle_text;
    private Bitmap mirror_text;
    private Bitmap prism_text;


    private Bitmap triangleEmitter;

    private Bitmap rotate_right;
    private Bitmap rotate_left;
    private Bitmap rotate_text;
    private Bitmap wormholeBase;
    private Bitmap wormholeRing;
    private Bitmap wormholeTop;

    private Bitmap check_holder;

    private Bitmap menuButton;
    private Bitmap nextButton;
    private Bitmap screenshotButton;

    private Bitmap helpTitle;

    private Bitmap helpNextButton;
    private Bitmap helpPreviousButton;
    private Bitmap helpBackButton;

    private Bitmap questionMark;


    private Bitmap starBack;
    private Bitmap starMid;
    private Bitmap starFore;

    private Bitmap titleBG;
    private Bitmap toolsetBG;


    AlertDialog.Builder resetDialog;
    private AlertDialog.Builder newSolutionDiag;
    private AlertDialog.Builder sectorUnlock;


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

}
