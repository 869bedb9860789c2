package com.syvinix.refractionlite;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;

/** This is the view in which the opening menu of the game will reside. */
public class MenuViewBackup extends View
{
    private Context context;
    private Paint paint; //Paint container for orbs, background, and text
    private Paint laserpaint; //Paint container for laser
    private Paint textPaint; //Paint container for text
    private Bitmap laserBitmap; //Laser image.
    public int height; //Height of view
    private int width; //Width of view
    private static final int ORIG_Y_DIM = 12;
    private static final int GRID_X_DIM = 8;
    private int GRID_Y_DIM = 12;
    private static final int ORIGINAL_GRID_SIZE = 59; //Just a constant.
    public int GRID_SQUARE_SIZE = ORIGINAL_GRID_SIZE; //Size of each grid square.
    public float gridRatio = 1; //Ratio when scaling images.
    private int x1; //First (top) laser point x
    private int y1; //First (top) laser point y
    private boolean initialize = true; //Executes on the first onDraw() call, so all views have had their size determined.
    private Bitmap orbBlue; //Big Blue Orb thing.
    private Bitmap orbGreen; //Big Green Orb thing.
    private Bitmap orbRed; //Big Red Orb thing.
    private Bitmap orbOrange; //Big Orange Orb thing.
    private Bitmap orbPurple; //Big Purple Orb thing.
    private Bitmap orbYellow; //Big Yellow Orb thing.
    private Bitmap starBack; //Background Star thing.
    private Bitmap starMid; //Midground Star thing.
    private Bitmap starFore; //Foreground Star thing.
    private Bitmap startGame; //"Start Game" text
    private Bitmap options; //"Options" text
    private Bitmap about; //"About" text
    private Bitmap titleText; //"Refraction" title text
    private Bitmap upsell; //Upsell text
    private Bitmap levelSelect; //"Level Select" text
    private ArrayList<LaserInstance> LaserArray = new ArrayList<LaserInstance>(); //Array that stores the lasers.
    private ArrayList<Orb> OrbArray = new ArrayList<Orb>(); //Array that stores the orbs.

    private Matrix matrix; //Context for transformations of images.
    private Typeface xirod; //Font for Title Page
    private boolean drawStars; //Whether the stars are drawn.
    private SharedPreferences preferences;
    private StarSystem starsBackground;
    private StarSystem starsMidground;
    private StarSystem starsForeground;

    /** Constructor.
     *
     * @param context - The context for the view.
     */
    public MenuViewBackup(Context context)
    {
        super(context);
        this.context = context;
        paint = new Paint();
        laserpaint = new Paint();
        textPaint = new Paint();
        laserBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.blue_laser);
        orbBlue = BitmapFactory.decodeResource(getResources(), R.drawable.chk_blue_lit);
        orbGreen = BitmapFactory.decodeResource(getResources(), R.drawable.chk_green_lit);
        orbRed = BitmapFactory.decodeResource(getResources(), R.drawable.chk_red_lit);
        orbYellow = BitmapFactory.decodeResource(getResources(), R.drawable.chk_yellow_lit);

        preferences = PreferenceManager.getDefaultSharedPreferences(this.getContext());
        drawStars = preferences.getBoolean("Stars", true);
        if (drawStars)
        {
            starBack = BitmapFactory.decodeResource(getResources(), R.drawable.star1px);
            starMid = BitmapFactory.decodeResource(getResources(), R.drawable.star3px);
            starFore = BitmapFactory.decodeResource(getResources(), R.drawable.star5px);
        }

        startGame = BitmapFactory.decodeResource(getResources(), R.drawable.startgame_text);
        levelSelect = BitmapFactory.decodeResource(getResources(), R.drawable.levelselect_text);
        options = BitmapFactory.decodeResource(getResources(), R.drawable.options_text);
        about = BitmapFactory.decodeResource(getResources(), R.drawable.about_text);
        upsell = BitmapFactory.decodeResource(getResources(), R.drawable.upsell_text);
        titleText = BitmapFactory.decodeResource(getResources(), R.drawable.title_text);

        xirod = Typeface.createFromAsset(getContext().getAssets(), "fonts/xirod.otf");
        paint.setTypeface(xirod);

        matrix = new Matrix();
    } //End Constructor

    /** This method draws our background, our background items, and any colored orbs involved. */
	protected void onDraw(Canvas canvas)
    {
        // Sizing runs here rather than in the constructor because getWidth() and getHeight() are
        // zero until layout has happened.
        if (initialize)
        {
            width = getWidth();
            height = getHeight();
            // Grid squares are sized so eight columns fit the width with a pixel to spare; a
            // 480-wide view gives 480/8 - 1 = 59, which equals ORIGINAL_GRID_SIZE and skips
            // scaling.
            GRID_SQUARE_SIZE = (width / GRID_X_DIM) - 1;
            // Row count follows from the height, so a taller screen gets more rows of the same
            // square size; with 800 high and 59 squares that is 13.
            GRID_Y_DIM = height / GRID_SQUARE_SIZE;

            //Add lasers.
            newLaserInstance(1, 1, GRID_Y_DIM, 1, 270, 1);
            // The four lasers trace the border of the grid, joining the four corner orbs added
            // below.
            newLaserInstance(1, 1, 1, GRID_X_DIM, 0, 1);
            newLaserInstance(1, GRID_Y_DIM, GRID_X_DIM, GRID_Y_DIM, 0, 1);
            newLaserInstance(GRID_X_DIM, 1, GRID_X_DIM, GRID_Y_DIM, 270, 1);

            //Add orbs.
            newOrb(1, 1, "blue");
            newOrb(GRID_X_DIM, 1, "blue");
            newOrb(1, GRID_Y_DIM, "blue");
            newOrb(GRID_X_DIM, GRID_Y_DIM, "blue");

            // Bitmaps are only rescaled when the computed square differs from the 59-pixel size
            // the images were drawn for; gridRatio stays 1 otherwise.
            if (GRID_SQUARE_SIZE != ORIGINAL_GRID_SIZE)
            {
                gridRatio = (float)GRID_SQUARE_SIZE / ORIGINAL_GRID_SIZE;
                laserBitmap = CalcTools.scaleBitmap(gridRatio, laserBitmap);
                orbBlue = CalcTools.scaleBitmap(gridRatio, orbBlue);
                orbGreen = CalcTools.scaleBitmap(gridRatio, orbGreen);
                orbRed = CalcTools.scaleBitmap(gridRatio, orbRed);
                orbYellow = CalcTools.scaleBitmap(gridRatio, orbYellow);
                startGame = CalcTools.scaleBitmap(gridRatio, startGame);
                levelSelect = CalcTools.scaleBitmap(gridRatio, levelSelect);
                options = CalcTools.scaleBitmap(gridRatio, options);
                about = CalcTools.scaleBitmap(gridRatio, about);
                titleText = CalcTools.scaleBitmap(gridRatio, titleText);
                upsell = CalcTools.scaleBitmap(gridRatio, upsell);

                // Star bitmaps are only decoded when the preference is on, so scaling them
                // otherwise would act on null fields.
                if (drawStars)
                {
                    starBack = CalcTools.scaleBitmap(gridRatio, starBack);
                    starMid = CalcTools.scaleBitmap(gridRatio, starMid);
                    starFore = CalcTools.scaleBitmap(gridRatio, starFore);
                }//End if
            }//End if
            else
                Log.d("refraction", "gridRatio=" + gridRatio);
            //Create/Assign our StarSystems.

            if (drawStars)
            {
                starsBackground = new StarSystem(canvas, 1, 1, starBack, paint, width, height);
                starsMidground = new StarSystem(canvas, 1, 2, starMid, paint, width, height);
                starsForeground = new StarSystem(canvas, 1, 3, starFore, paint, width, height);
                starsBackground.populateInitialStars();
                starsMidground.populateInitialStars();
                starsForeground.populateInitialStars();
            }

            // Cleared last so that the sizing, lasers and orbs are added only once, not on every
            // frame.
            initialize = false;
        }//End if

        // Start time of the frame, used below to pace drawing to roughly 41 ms per frame.
        long startDraw = System.currentTimeMillis();

        // The star systems exist only when drawStars was true at the first draw, so this guard
        // must match the one that created them.
        if (drawStars)
        {
            starsBackground.updateSystem();
            starsMidground.updateSystem();
            starsForeground.updateSystem();
        }

        /*  Laser Section  */
		//Draw some lasers.
		
		//Find opacity for laser.
		laserpaint.setAlpha((int)(205 + (50 * Math.sin(System.currentTimeMillis()/200.0))));
		
		//Prep laser angle stuff.
        LaserInstance laser;
        int laserWidth = laserBitmap.getWidth();
		
		for (Iterator<LaserInstance> it = LaserArray.iterator(); it.hasNext();)
		{ //Draw each of the lasers in the LaserArray.
			laser = it.next();

            // Grid coordinates are 1-based; subtracting half a square puts the point at the centre
            // of the cell, so cell 1 with size 59 maps to 59 - 29 = 30.
            x1 = (laser.startX * GRID_SQUARE_SIZE) - (GRID_SQUARE_SIZE / 2);
            y1 = (laser.startY * GRID_SQUARE_SIZE) - (GRID_SQUARE_SIZE / 2);
            int x2 = (laser.endX * GRID_SQUARE_SIZE) - (GRID_SQUARE_SIZE / 2);
            int y2 = (laser.endY * GRID_SQUARE_SIZE) - (GRID_SQUARE_SIZE / 2);
            // Length is measured in multiples of the laser bitmap width, because it becomes the
            // horizontal scale factor of that bitmap.
            double length = ((1f / laserWidth) * Math.sqrt((Math.abs(y2-y1) * Math.abs(y2-y1)) + (Math.abs(x2-x1) * Math.abs(x2-x1))));

            matrix.reset();
            // Order matters: scale first, then translate to the start point, then rotate about
            // that start point, so the beam grows out from its origin.
            matrix.postScale((float)(length + laser.endMod) + 2, 1);
            // The vertical offset of 10 scaled pixels centres the beam image on the line between
            // the two points.
            matrix.postTranslate(x1, y1 - 10 * gridRatio);
            // Angle is negated because canvas rotation is clockwise while laser angles count
            // counter-clockwise; 270 therefore points down the screen.
            matrix.postRotate((float)(-laser.angle), x1, y1);
            canvas.drawBitmap(laserBitmap, matrix, laserpaint);
		}//End for
		
		/*  End Laser Section  */
		
		//Draw orbs.
	
		paint.setColor(Color.GRAY); //Set the paintbrush to gray.
		Orb tmpOrb;
        Matrix textMatrix;
		for (Iterator<Orb> it = OrbArray.iterator(); it.hasNext();)
		{
			tmpOrb = it.next();

			//Set position (so we draw at the center of the block, not haphazardly)
			x1 = (tmpOrb.xCoord * GRID_SQUARE_SIZE) - (GRID_SQUARE_SIZE / 2);
			y1 = (tmpOrb.yCoord * GRID_SQUARE_SIZE) - (GRID_SQUARE_SIZE / 2);

            //Matrix for position.
            matrix.reset();
            matrix.postTranslate(x1, y1);

            textMatrix = new Matrix();
            textMatrix.postTranslate(x1 + 20, y1 - 15);
			
			//Only blue orbs are drawn here.
			if (tmpOrb.color.equals("blue"))
			{
				// Orb bitmaps are offset by half their size so they are centred on the cell
				// centre.
				canvas.drawBitmap(orbBlue, x1 - (orbBlue.getWidth()/2), y1 - (orbBlue.getHeight()/2), laserpaint);
			}
		}//end for
		
		//Draw background items
        //Orbs
        canvas.drawBitmap(orbBlue, (40 * gridRatio), (height / ORIG_Y_DIM) * 3, laserpaint);
        canvas.drawBitmap(orbGreen, (40 * gridRatio), (height / ORIG_Y_DIM) * 5, laserpaint);
        canvas.drawBitmap(orbYellow, (40 * gridRatio), (height / ORIG_Y_DIM) * 7, laserpaint);
        canvas.drawBitmap(orbRed, (40 * gridRatio), (height / ORIG_Y_DIM) * 9, laserpaint);

        //Title
        canvas.drawBitmap(titleText, (55 * gridRatio), (height / ORIG_Y_DIM) * 1, paint);

        //Text
        //Start Game
        canvas.drawBitmap(startGame, (120 * gridRatio), (((height / ORIG_Y_DIM) * 3) + (20 * gridRatio)), paint);
        //Level Select
        canvas.drawBitmap(levelSelect, (120 * gridRatio), (((height / ORIG_Y_DIM) * 5) + (20 * gridRatio)), paint);
        //Options
        canvas.drawBitmap(options, (120 * gridRatio), (((height / ORIG_Y_DIM) * 7) + (20 * gridRatio)), paint);
        //About (or Upsell, for Lite versions)
        if (context.getString(R.string.version).equals("Lite"))
            canvas.drawBitmap(upsell, (120 * gridRatio), (((height / ORIG_Y_DIM) * 9) + (20 * gridRatio)), paint);
        else
            canvas.drawBitmap(about, (120 * gridRatio), (((height / ORIG_Y_DIM) * 9) + (20 * gridRatio)), paint);

        long endDraw = System.currentTimeMillis();

        // 41 ms per frame caps drawing at about 24 frames per second; slower frames skip the
        // sleep.
        if ((endDraw - startDraw) < 41)
        {
            long delay = 41 - (endDraw - startDraw);
            try
            {
                // This sleeps on the UI thread, so the whole frame time blocks input for up to 41
                // ms.
                Thread.sleep(delay);
            } catch (InterruptedException ex)
            {
                //Noop.
            }//End catch

            // Invalidating from onDraw keeps the menu redrawing continuously for the animation.
            invalidate();
        }//End if
        else
            invalidate();
	}//End onDraw()

    /** This method creates a new laser and initiates it.
     *
     * @param startX - Initial x location.
     * @param startY - Initial y location.
     * @param endX - Final x location.
     * @param endY - Final y location.
     * @param angle - Angle at which the laser is fired.
     * @param color - laser color. Default is 1 (blue)
     * @return returns the laser.
     */
    private LaserInstance newLaserInstance(int startX, int startY, int endX, int endY, double angle, int color)
    {
        // The laser is added to the list before its end is set; the same object is stored, so
        // setEnd still applies to the drawn laser.
        LaserInstance tempLaser = new LaserInstance(startX, startY, angle, color, new ArrayList<Prism>(), new ArrayList<Door>());
        LaserArray.add(tempLaser);
        tempLaser.setEnd(endX, endY);

        return tempLaser;
    }//End newLaserInstance()

    /**
     * Orb colour must be "blue" for onDraw to draw it; other colours are stored but not drawn by
     * the loop.
     */
    public void newOrb (int x, int y, String color)
    {
        Orb tempOrb = new Orb(x, y, color);
        OrbArray.add(tempOrb);
    }//End newOrb()
}
