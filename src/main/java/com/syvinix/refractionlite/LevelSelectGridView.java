package com.syvinix.refractionlite;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

/**
 * Grid view of levels with an animated three-layer starfield behind it; each item click is passed
 * on by position to the registered Listener.
 */
public class LevelSelectGridView extends GridView implements AdapterView.OnItemClickListener {
    private static final int GRID_X_DIM = 8; // General grid width, used for scaling
    private static final int ORIG_Y_DIM = 12; // General grid height
    /**
     * Not final and never changed here, so it always equals ORIG_Y_DIM.
     */
    private static int GRID_Y_DIM = ORIG_Y_DIM;
    private static final int ORIGINAL_GRID_SIZE = 59; // The original size of the grid boxes

    private boolean initialize = true; // Whether to do first-time initialization

    /**
     * Box size in pixels, recomputed from the view width on the first draw; 59 until then.
     */
    public int GRID_SQUARE_SIZE = ORIGINAL_GRID_SIZE;
    private float gridRatio = 1;

    private StarSystem starsBackground, starsMidground, starsForeground;
    private Bitmap starBack, starMid, starFore;

    private float screenRatio;

    private Paint paint;
    private boolean smallerScreen = false;

    public interface Listener {
        void onClick(int position);
    }

    private Listener mListener;

    private SharedPreferences preferences;

    public LevelSelectGridView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setOnItemClickListener(this);

        preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        if (preferences.getBoolean("Stars", true)) {
            starBack = BitmapFactory.decodeResource(this.getResources(), R.drawable.star1px);
            starMid = BitmapFactory.decodeResource(this.getResources(), R.drawable.star3px);
            starFore = BitmapFactory.decodeResource(this.getResources(), R.drawable.star5px);
        }

        paint = new Paint();
    }

    @Override
    public void onItemClick(AdapterView parent, View v, int position, long id) {
        if (mListener != null) {
            mListener.onClick(position);
        }
    }

    public void setListener(Listener l) {
        mListener = l;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Setup runs on the first draw rather than in the constructor because the view has no size
        // until it is laid out.
        if (initialize) {
            int width = this.getWidth();
            int height = this.getHeight();
            screenRatio = (float) height / width;

            // Integer division: a 480-pixel width gives 480 / 8 = 60, so gridRatio becomes 60 /
            // 59, about 1.017.
            GRID_SQUARE_SIZE = width / GRID_X_DIM; // Figure out the size of the grid box
            if (GRID_SQUARE_SIZE != ORIGINAL_GRID_SIZE) { // Generate a scale ratio if the box size does not equal the original box size
                gridRatio = (float)GRID_SQUARE_SIZE/ORIGINAL_GRID_SIZE;
                // The star bitmaps are only decoded when "Stars" is on, so scaling them with the
                // preference off would pass null bitmaps.
                if (preferences.getBoolean("Stars", true)) { // Scale the stars as well, but only if they are enabled
                    starBack = CalcTools.scaleBitmap(gridRatio, starBack);
                    starMid = CalcTools.scaleBitmap(gridRatio, starMid);
                    starFore = CalcTools.scaleBitmap(gridRatio, starFore);
                }
            }

            screenRatio = (float) height / width;
            if (screenRatio < 1.6) {
                smallerScreen = true;
            }

            // The star systems are built even when stars are off, so that the fields are not null;
            // they are only populated and updated when the preference is on.
            starsBackground = new StarSystem(canvas, 1, 1, starBack, paint, width, height); // Initialize our star
            starsMidground = new StarSystem(canvas, 1, 2, starMid, paint, width, height); // objects.
            starsForeground = new StarSystem(canvas, 1, 3, starFore, paint, width, height);

            if (preferences.getBoolean("Stars", true)) { // Do some initial star population for the starfield, but only if enabled
                starsBackground.populateInitialStars();
                starsMidground.populateInitialStars();
                starsForeground.populateInitialStars();
            }

            initialize = false;
        }

        // Only the star update is timed; anything drawn by the grid itself is outside this
        // measurement.
        long startDraw = System.currentTimeMillis();

        if (preferences.getBoolean("Stars", true)) {
            starsBackground.updateSystem();
            starsMidground.updateSystem();
            starsForeground.updateSystem();
        }

        long endDraw = System.currentTimeMillis();

        // Holds the loop to about 24 frames per second: a 10 ms update sleeps 31 ms so each frame
        // takes 41 ms.
        if (endDraw - startDraw < 41) { // Sleep if we're going too fast and have the time.
            long delay = 41 - (endDraw - startDraw);
            try {
                Thread.sleep(delay);
            } catch (InterruptedException e) {
                // Ignored; the frame is just drawn sooner
            }
            // Requesting another draw from inside onDraw keeps the starfield animating
            // continuously.
            invalidate();
        } else {
            invalidate();
        }
    }
}
