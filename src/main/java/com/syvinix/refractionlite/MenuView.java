/*
 * Draws the main menu as a self-repeating animation: three star layers, a faint grid, the title
 * and five item images. On its first draw it scales the bitmaps to the view width and computes the
 * grid and menu layout. Along with that layout, it publishes menuLeftBounds, menuRightBounds,
 * itemTop and itemBottom, which Menu's touch listener reads for hit testing. Each onDraw pads
 * itself to about 41 ms and then invalidates, so drawing never stops while the view is shown.
 */
package com.syvinix.refractionlite;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.preference.PreferenceManager;
import android.view.View;

public class MenuView extends View {

	/**
	 * This is the reference width the bitmaps were made for. The scale is width/480, so a
	 * 720-pixel-wide view gives 1.5.
	 */
	private final int ORIGINAL_SCREEN_WIDTH = 480;
	
	private Bitmap refractionTitle;
	private Bitmap refractionTitleBG;
	private Bitmap startgame;
	private Bitmap help;
	private Bitmap options;
	private Bitmap about;
	private Bitmap levelselect;
	
	private Paint paint;
	
	private int screenHeight;
	private int screenWidth;
	
	private final int GRID_X_DIM = 8;
	private final int GRID_Y_DIM = 10;
	private int gridSquareSize;

	public int menuLeftBounds;
	public int menuRightBounds;
	
	private int gridXStart;
	private int gridYStart;
	private int gridXEnd;
	private int gridYEnd;
	
	private int spaceForGrid;

	private float toolbarRatio;	
	
	private StarSystem starsBackground;
	private StarSystem starsMidground;
	private StarSystem starsForeground;
	
	private Bitmap starBack;
	private Bitmap starMid;
	private Bitmap starFore;
	
	private Boolean initialize = true;
	
	private long startDraw, endDraw;
	
	/**
	 * Indexes run in drawing order: 0 start game, 1 level select, 2 options, 3 help, 4 about. The
	 * values stay 0 until initializeGraphics runs.
	 */
	public int[] itemTop = new int[5];
	public int[] itemBottom = new int[5];
	
	private SharedPreferences preferences;
	/**
	 * This is read once, here. When it is false, the star bitmaps and StarSystem fields stay null,
	 * and every use of them checks this flag.
	 */
	private Boolean drawStars;
	
	public MenuView(Context context) {
		super(context);
		
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
	    drawStars = preferences.getBoolean("Stars", true);
	    setKeepScreenOn(preferences.getBoolean("screenLock", false));
	    
	    paint = new Paint();
	    
	    levelselect = BitmapFactory.decodeResource(this.getResources(), R.drawable.levelselect_text);
	   	startgame = BitmapFactory.decodeResource(this.getResources(), R.drawable.startgame_text);
	    about = BitmapFactory.decodeResource(this.getResources(), R.drawable.about_text);
	    help = BitmapFactory.decodeResource(this.getResources(), R.drawable.help_menu_button);
	    options = BitmapFactory.decodeResource(this.getResources(), R.drawable.options_text);
	   	refractionTitle = BitmapFactory.decodeResource(this.getResources(), R.drawable.refraction_title);
	    refractionTitleBG = BitmapFactory.decodeResource(this.getResources(), R.drawable.refraction_title_bg);
	    
		if (drawStars) {
		   	starBack = BitmapFactory.decodeResource(this.getResources(), R.drawable.star1px);
			starMid = BitmapFactory.decodeResource(this.getResources(), R.drawable.star3px);
			starFore = BitmapFactory.decodeResource(this.getResources(), R.drawable.star5px);
		}
	}
		
	@Override
	protected void onDraw(Canvas canvas) {
		startDraw = System.currentTimeMillis();
		
		// Layout waits for the first draw, when getWidth and getHeight hold the real size.
		if (initialize) {
			initializeGraphics(canvas);
		}
		
		if (drawStars) {
			starsBackground.updateSystem();
			starsMidground.updateSystem();
			starsForeground.updateSystem();
		}
		
		drawGridLines(canvas);
		
		paint.setAlpha(255);
		
		// The title background sits so its bottom edge meets the top of the grid.
		canvas.drawBitmap(refractionTitleBG, 0, (gridYStart) - refractionTitleBG.getHeight(), paint);
		
		paint.setAlpha(255);
		
		// The title is centred horizontally and in the band above the grid.
		canvas.drawBitmap(refractionTitle, (getWidth() / 2) - (refractionTitle.getWidth() / 2), (gridYStart / 2) - (refractionTitle.getHeight() / 2), paint);
		
		paint.setAlpha(255);
		
		canvas.drawBitmap(startgame, (getWidth() / 2) - (startgame.getWidth() / 2), itemTop[0], paint);
		canvas.drawBitmap(levelselect, (getWidth() / 2) - (levelselect.getWidth() / 2), itemTop[1], paint);
		canvas.drawBitmap(options, (getWidth() / 2) - (options.getWidth() / 2), itemTop[2], paint);
		canvas.drawBitmap(help, (getWidth() / 2) - (help.getWidth() / 2), itemTop[3], paint);
		canvas.drawBitmap(about, (getWidth() / 2) - (about.getWidth() / 2), itemTop[4], paint);
		
		endDraw = System.currentTimeMillis();
		long sleepTime;
				
		// A frame shorter than 41 ms sleeps for the remainder, giving about 24 frames per second.
		// For example, a 10 ms frame sleeps 31 ms.
		if (endDraw - startDraw < 41) {
			sleepTime = 41 - (endDraw - startDraw);
		
			try {
				Thread.sleep(sleepTime);
			} catch (InterruptedException e) {
				// Ignored; the frame is just drawn sooner
			}
		}
		
		// Requesting another draw right away keeps the stars moving.
		invalidate();
	}
	
	/**
	 * Layout is only built on the first draw, so a size change after that keeps the old values.
	 */
	@Override
	public void onSizeChanged (int w, int h, int oldw, int oldh){
		
	}
	
	private void initializeGraphics(Canvas canvas) {
		screenWidth = getWidth();
		screenHeight = getHeight();
		
		toolbarRatio = 1;
		// At exactly 480 pixels wide, the ratio stays 1 and no bitmap is rescaled.
		if (screenWidth != ORIGINAL_SCREEN_WIDTH) { // Scale toolbar graphics to the screen
			toolbarRatio = (float)screenWidth/ORIGINAL_SCREEN_WIDTH;
			levelselect = CalcTools.scaleBitmap(toolbarRatio, levelselect);
            startgame = CalcTools.scaleBitmap(toolbarRatio, startgame);
			about = CalcTools.scaleBitmap(toolbarRatio, about);
			help = CalcTools.scaleBitmap(toolbarRatio, help);
			options = CalcTools.scaleBitmap(toolbarRatio, options);
			refractionTitle = CalcTools.scaleBitmap(toolbarRatio, refractionTitle);
		    refractionTitleBG = CalcTools.scaleBitmap(toolbarRatio, refractionTitleBG);
		    
			if (drawStars) {
				starBack = CalcTools.scaleBitmap(toolbarRatio, starBack);
				starMid = CalcTools.scaleBitmap(toolbarRatio, starMid);
				starFore = CalcTools.scaleBitmap(toolbarRatio, starFore);
			}
		}
		
		// For example, a title 100 pixels high on an 800-pixel-tall view leaves 800 - 150 = 650.
		spaceForGrid = screenHeight - ((int)((refractionTitle.getHeight()) * 1.5)); // Leave room for the title plus half its height

		// Cells are the smaller of width/8 and space/10. With 480 and 650, that is min(60, 65) =
		// 60.
		gridSquareSize = CalcTools.returnSmallerNumber((screenWidth / GRID_X_DIM), (spaceForGrid / GRID_Y_DIM));
		
		// gridYStart starts at 0 and this runs once, so the grid is bottom-aligned. For example,
		// 800 - 60*10 = 200, and with the width 480 - 480 gives gridXStart 0.
		gridYStart += screenHeight - (gridSquareSize * GRID_Y_DIM);
		gridXStart = (screenWidth - (gridSquareSize * GRID_X_DIM)) / 2;
				
		//Initialize star backgrounds
		if (drawStars) {
			starsBackground = new StarSystem(canvas, 1, 1, starBack, paint, screenWidth, screenHeight);
			starsMidground = new StarSystem(canvas, 1, 2, starMid, paint, screenWidth, screenHeight);
			starsForeground = new StarSystem(canvas, 1, 3, starFore, paint, screenWidth, screenHeight);
			
			starsBackground.populateInitialStars();
			starsMidground.populateInitialStars();
			starsForeground.populateInitialStars();
		}
		
		// The bounds cover the middle two-thirds of the title width. A 300-pixel title on a
		// 480-pixel view gives left 90 + 50 = 140 and right 90 + 249 = 339.
		menuLeftBounds	= getWidth() / 2 - refractionTitle.getWidth() / 2 + (int)(refractionTitle.getWidth() * .167);
		menuRightBounds = getWidth() / 2 - refractionTitle.getWidth() / 2 + (int)(refractionTitle.getWidth() * .833);
		
		// The area below gridYStart is cut into sevenths, and item k ends at (k+2) sevenths.
		// Integer division comes first, so with gridYStart 200 and height 800 the step is 600/7 =
		// 85 and item 0 ends at 370. Every row uses startgame's height.
		itemTop[0]		= ( gridYStart + ((getHeight() - gridYStart) / 7 * 2) - startgame.getHeight());
		itemBottom[0]	= ((gridYStart + ((getHeight() - gridYStart) / 7 * 2) - startgame.getHeight()) + startgame.getHeight());
		itemTop[1]		= ( gridYStart + ((getHeight() - gridYStart) / 7 * 3) - startgame.getHeight());
		itemBottom[1]	= ((gridYStart + ((getHeight() - gridYStart) / 7 * 3) - startgame.getHeight()) + startgame.getHeight());
		itemTop[2]		= ( gridYStart + ((getHeight() - gridYStart) / 7 * 4) - startgame.getHeight());
		itemBottom[2]	= ((gridYStart + ((getHeight() - gridYStart) / 7 * 4) - startgame.getHeight()) + startgame.getHeight());
		itemTop[3]		= ( gridYStart + ((getHeight() - gridYStart) / 7 * 5) - startgame.getHeight());
		itemBottom[3]	= ((gridYStart + ((getHeight() - gridYStart) / 7 * 5) - startgame.getHeight()) + startgame.getHeight());
		itemTop[4]		= ( gridYStart + ((getHeight() - gridYStart) / 7 * 6) - startgame.getHeight());
		itemBottom[4]	= ((gridYStart + ((getHeight() - gridYStart) / 7 * 6) - startgame.getHeight()) + startgame.getHeight());
		
		initialize = false;
	}
	
	private void drawGridLines(Canvas canvas) {
		// The grid is grey at alpha 60. Alpha is set back to 255 at the end so the bitmaps drawn
		// after it are opaque.
		paint.setColor(Color.rgb(128, 128, 128));
		paint.setAlpha(60);
		gridXEnd = gridXStart + (gridSquareSize * GRID_X_DIM);
		gridYEnd = gridYStart + (gridSquareSize * GRID_Y_DIM);
		//Draw the grid
		for (int x=0; x <= GRID_X_DIM; x++) {
			canvas.drawLine((gridSquareSize * x) + gridXStart, gridYStart, (gridSquareSize * x) + gridXStart, gridYEnd, paint);
		}
		for (int y=0; y <= GRID_Y_DIM; y++) {
			canvas.drawLine(gridXStart, (gridSquareSize * y) + gridYStart, gridXEnd, (gridSquareSize * y) + gridYStart, paint);
		}
		paint.setAlpha(255);
	}
}
