/*
 * Draws the credits image over three layers of moving stars and keeps redrawing itself. The first
 * onDraw reads the view's size, sets the grid square to one eighth of the width and sets the row
 * count from the height. It then rescales every bitmap against the 59-pixel design size and builds
 * the three StarSystem layers. Every frame after that advances the stars when the "Stars"
 * preference is on, which is the default, and draws the text image. It then sleeps to fill out the
 * frame time and calls invalidate to schedule the next frame.
 */
package com.syvinix.refractionlite;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;

public class CreditsView extends View {
	
	private static final int GRID_X_DIM = 8;
	private static final int ORIGINAL_GRID_SIZE = 59;
	private static final int ORIG_Y_DIM = 12;
	private static int GRID_Y_DIM = ORIG_Y_DIM;
	public int GRID_SQUARE_SIZE = ORIGINAL_GRID_SIZE;

	private StarSystem starsBackground;
	private StarSystem starsMidground;
	private StarSystem starsForeground;
	
	private float gridRatio = 1;
	
	private boolean initialize = true;
	
	private ArrayList<LaserInstance> LaserArray = new ArrayList<LaserInstance>();
	private ArrayList<Orb> OrbArray = new ArrayList<Orb>();
	
    private Paint paint = new Paint();
    private Paint textPaint = new Paint();
    private Paint laserpaint;
    
	private Bitmap starBack = BitmapFactory.decodeResource(getResources(), R.drawable.star1px);
	private	Bitmap starMid = BitmapFactory.decodeResource(getResources(), R.drawable.star3px);
	private	Bitmap starFore = BitmapFactory.decodeResource(getResources(), R.drawable.star5px);
	private Bitmap aboutText = BitmapFactory.decodeResource(getResources(), R.drawable.credits_text);
	
    private SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this.getContext());

    public CreditsView(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {     	

    	if (initialize) {
			int xSize = getWidth();
			int ySize = getHeight();
			
			// For example, a width of 480 gives 60-pixel squares and a scale ratio of about 1.017,
			// and a height of 800 then gives 13 rows.
			GRID_SQUARE_SIZE = xSize / GRID_X_DIM;
			Log.d("PHAZE","Height: "+ySize);
			GRID_Y_DIM = ySize / GRID_SQUARE_SIZE;
			Log.d("PHAZE", "" + GRID_Y_DIM);
			
			// Bitmaps are rescaled only when the square differs from the 59-pixel design size, so
			// at that size they are drawn as decoded.
			if (GRID_SQUARE_SIZE != ORIGINAL_GRID_SIZE) {
				gridRatio = (float) GRID_SQUARE_SIZE/ORIGINAL_GRID_SIZE;
				starBack = CalcTools.scaleBitmap(gridRatio, starBack);
		    	starMid = CalcTools.scaleBitmap(gridRatio, starMid);
		    	starFore = CalcTools.scaleBitmap(gridRatio, starFore);
		    	aboutText = CalcTools.scaleBitmap(gridRatio, aboutText);
		    }
			
	    	starsBackground = new StarSystem(canvas, 1, 1, starBack, paint, xSize, ySize);
	    	starsMidground = new StarSystem(canvas, 1, 2, starMid, paint, xSize, ySize);
	    	starsForeground = new StarSystem(canvas, 1, 3, starFore, paint, xSize, ySize);
	    	
	    	// Stars are seeded only when the preference is on at the first draw, but the same
	    	// preference is read again on every frame below.
	    	if (preferences.getBoolean("Stars", true)) {
		    	starsBackground.populateInitialStars();
		    	starsMidground.populateInitialStars();
		    	starsForeground.populateInitialStars();
	    	}
	    	
	    	initialize = false;
    	
    	} 
        
    	long startDraw = System.currentTimeMillis();
        
        if (preferences.getBoolean("Stars", true)) {
        	starsBackground.updateSystem();
        	starsMidground.updateSystem();
        	starsForeground.updateSystem();
        }
        
    	// The image is placed half a square from the left and two squares down, so its position
    	// follows the grid size.
    	canvas.drawBitmap(aboutText, GRID_SQUARE_SIZE/2, GRID_SQUARE_SIZE*2, textPaint);
        
    	long endDraw = System.currentTimeMillis();
    	
    	// Keep the frame time at about 41 ms before redrawing
    	if ((endDraw - startDraw) < 41) {
    		// For example, a frame that took 10 ms to draw sleeps for 31 ms.
    		long delay = 41 - (endDraw - startDraw);
    		try {
    			Thread.sleep(delay);
    		} catch (InterruptedException e) {}
    		// invalidate is called in both branches, so the view asks for a new frame after every
    		// draw.
    		invalidate(); 
    	} else {
    		invalidate();
    	}
    }
}
