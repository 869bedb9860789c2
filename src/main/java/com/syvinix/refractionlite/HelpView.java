/*
 * Shows a paged help screen. On the first draw it scales its bitmaps from a 480-pixel-wide layout
 * to the real width, lays out a grid, optionally sets up three star layers and loads the tutorial
 * images named in an asset index file. Each onDraw then draws the grid, title, page counter,
 * current image, arrow buttons and back button, sleeps to hold about 24 frames per second, and
 * invalidates itself so drawing keeps going. Paging goes through the can/increment/decrement
 * methods, which share currentImageIndex with onDraw, and the public touch-region fields are
 * filled during that first draw.
 */
package com.syvinix.refractionlite;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class HelpView extends View{

	/*
	 * Default screen dimensions
	 */
	private final int ORIGINAL_SCREEN_WIDTH = 480;
	private int screenWidth, screenHeight;
	
	/*
	 * Background star layers
	 */
	private StarSystem starsBackground;
	private StarSystem starsMidground;
	private StarSystem starsForeground;
	
	/*
	 * Screen scale ratio
	 */
	private float toolbarRatio;
	
	/*
	 * Grid layout values
	 */
	private int spaceForGrid, gridYStart, gridYEnd, gridSquareSize, gridXStart, gridXEnd;
	
	/*
	 * Grid dimensions
	 */
	private final int GRID_X_DIM = 8;
	private final int GRID_Y_DIM = 10;
	
	/*
	 * Draw/timer
	 */
	private long startDraw, endDraw;
	
	/*
	 * Boolean used to detect if setup needs to be completed
	 */
	private Boolean initialize;
	
	/*
	 * Touch regions
	 */
	public int[] itemTop = new int[2];
	public int[] itemBottom = new int[2];
	public int previousButtonEdge, nextButtonEdge;

	/*
	 * Tutorial images
	 */
	private Bitmap[] tutorialImage;
	
	/*
	 * Whether background stars are drawn
	 */
	private Boolean drawStars;

	/**
	 * Zero-based index into tutorialImage; onDraw shows it one-based, so index 0 of 5 images reads
	 * "1/5".
	 */
	private int currentImageIndex = 0;
	
	/*
	 * Preferences
	 */
	private SharedPreferences preferences;
	
	/*
	 * Paint object for graphics
	 */
	private Paint paint;
	
	/*
	 * Static icons
	 */
	private Bitmap refractionTitleBG, helpTitle, nextButton, previousButton;
	
	private Bitmap backButton;
	
	/*
	 * Star icons
	 */
	private Bitmap starBack, starMid, starFore;
	
	public HelpView(Context context){
		super(context);
		
		initialize = true;

		preferences = PreferenceManager.getDefaultSharedPreferences(context);
		// When a preference was never saved, "Stars" defaults to true and "screenLock" to false,
		// and keep-screen-on follows screenLock.
		drawStars = preferences.getBoolean("Stars", true);
		setKeepScreenOn(preferences.getBoolean("screenLock", false));

		paint = new Paint();
		
		refractionTitleBG = BitmapFactory.decodeResource(getResources(), R.drawable.refraction_title_bg);
		helpTitle = BitmapFactory.decodeResource(getResources(), R.drawable.help_title);
		
		nextButton = BitmapFactory.decodeResource(getResources(), R.drawable.help_arrow_right);
		previousButton = BitmapFactory.decodeResource(getResources(), R.drawable.help_arrow_left);
		
		backButton = BitmapFactory.decodeResource(getResources(), R.drawable.dismiss);
		
		// Star bitmaps are decoded only when stars are enabled, so otherwise they stay null, and
		// each later use of them is guarded by drawStars.
		if(drawStars){
			starBack = BitmapFactory.decodeResource(getResources(), R.drawable.star1px); 
			starMid = BitmapFactory.decodeResource(getResources(), R.drawable.star3px);
			starFore = BitmapFactory.decodeResource(getResources(), R.drawable.star5px);
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {

		startDraw = System.currentTimeMillis(); 
		paint.setTextSize(20f); //Create a smaller font to indicate imagePos
		paint.setColor(Color.WHITE);
		
		// Setup waits for the first draw because getWidth and getHeight only hold the real size
		// once the view is laid out; initializeGraphics clears the flag so it runs once.
		if(initialize)
			this.initializeGraphics(canvas);

		if(drawStars){
			starsBackground.updateSystem();
			starsMidground.updateSystem();
			starsForeground.updateSystem();
		}
		
		this.drawGridLines(canvas);
		
		canvas.drawBitmap(refractionTitleBG, 0f, gridYStart - refractionTitleBG.getHeight(), paint);
		
		//Draw title
		canvas.drawBitmap(helpTitle, (getWidth() / 2) - (helpTitle.getWidth() / 2), ((gridYStart / 2) - (helpTitle.getHeight() / 2)), paint);

		paint.setColor(Color.WHITE); // drawGridLines left the paint grey
		// Positions below gridYStart use sevenths of the remaining height, with integer division
		// first: with height 1280 and gridYStart 280, 1000 / 7 = 142, halved to 71, so the counter
		// sits at y 351, the image at 422 and the arrows at 635.
		canvas.drawText((currentImageIndex + 1) + "/" + tutorialImage.length,
				(getWidth() / 2) - (toolbarRatio * 20), (float) gridYStart + (float)((getHeight() - gridYStart) / 7 * .5), paint);

		//Draw instructions
		canvas.drawBitmap(tutorialImage[currentImageIndex], (getWidth() / 2) - (tutorialImage[currentImageIndex].getWidth() / 2), gridYStart + ((getHeight() - gridYStart) / 7), paint);

		//Draw back button
		canvas.drawBitmap(backButton, (getWidth() / 2) - (backButton.getWidth() / 2), getHeight() - backButton.getHeight(), paint);

		//Draw next button
		if(!canIncrementImageIndex()) 
			paint.setAlpha(128);
		// The next arrow is drawn at half alpha on the last page; otherwise it keeps the full
		// alpha from the white color set above.
		canvas.drawBitmap(nextButton, getWidth() - nextButton.getWidth() , (float) gridYStart + (float)((getHeight() - gridYStart) / 7 * 2.5), paint);

		//Draw previous button
		if(!canDecrementImageIndex()) 
			paint.setAlpha(128);
		else
			paint.setAlpha(255);
		// The previous arrow sets its alpha in both cases because the next-arrow branch may have
		// left it at 128.
		canvas.drawBitmap(previousButton, 0 , (float) gridYStart + (float)((getHeight() - gridYStart) / 7 * 2.5), paint);

		paint.setAlpha(255);
		
		endDraw = System.currentTimeMillis();
		
		//Limit frame rate to roughly 24 frames per second
		if((endDraw - startDraw) < 41L){
			// Pads each frame to 41 ms, so a 15 ms draw sleeps 26 ms, and a draw of 41 ms or more
			// does not sleep; an interrupt just ends the sleep early.
			long sleepTime = 41L - (endDraw - startDraw);
			try {
				Thread.sleep(sleepTime);
			} catch (InterruptedException e) {
			}
		}
		
		// Requesting another draw from inside onDraw keeps the animation looping.
		invalidate();
	}

	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh){

	}

	private void initializeGraphics(Canvas canvas){

		//Establish screen dimensions and calculate scale relative to default
		//resolution resources are created for
		screenWidth = getWidth();
		screenHeight = getHeight();

		// At 720 pixels wide the ratio is 1.5 and every bitmap is rescaled by it; at exactly 480
		// the bitmaps keep their decoded size.
		toolbarRatio = 1f;

		if(screenWidth != ORIGINAL_SCREEN_WIDTH){
			toolbarRatio = (float) screenWidth / ORIGINAL_SCREEN_WIDTH;
			refractionTitleBG = CalcTools.scaleBitmap(toolbarRatio, refractionTitleBG);
			helpTitle = CalcTools.scaleBitmap(toolbarRatio, helpTitle);
			nextButton = CalcTools.scaleBitmap(toolbarRatio, nextButton);
			previousButton = CalcTools.scaleBitmap(toolbarRatio, previousButton);
			backButton = CalcTools.scaleBitmap(toolbarRatio, backButton);
			
			if(drawStars){
				starBack = CalcTools.scaleBitmap(toolbarRatio, starBack);
				starMid = CalcTools.scaleBitmap(toolbarRatio, starMid);
				starFore = CalcTools.scaleBitmap(toolbarRatio, starFore);
			}
		}

		//Create grid system
		spaceForGrid = (screenHeight - (int) (helpTitle.getHeight() * 1.5));
		gridSquareSize = CalcTools.returnSmallerNumber((screenWidth/GRID_X_DIM), (spaceForGrid/GRID_Y_DIM));
		// gridYStart starts at zero, so this puts the grid's bottom edge on the screen bottom;
		// gridXStart centres it, for example (720 - 90 * 8) / 2 = 0.
		gridYStart += screenHeight - (gridSquareSize * GRID_Y_DIM);
		gridXStart = ((screenWidth) - (gridSquareSize * GRID_X_DIM))/2;

		//Initialize stars
		if(drawStars){
			// The star layers are built after scaling so they receive the final star bitmaps and
			// screen size.
			starsBackground = new StarSystem(canvas, 1, 1, 
					starBack, paint, screenWidth, screenHeight);
			starsMidground = new StarSystem(canvas, 1, 2, 
					starMid, paint, screenWidth, screenHeight);
			starsForeground = new StarSystem(canvas, 1, 3, 
					starFore, paint, screenWidth, screenHeight);
			
			starsBackground.populateInitialStars();
			starsMidground.populateInitialStars();
			starsForeground.populateInitialStars();
		}
		
		// Index 0 is the band from two to five sevenths below gridYStart that holds the arrows;
		// index 1 is the bottom strip as tall as the back button.
		itemTop[0] = gridYStart + ((getHeight() - gridYStart) / 7 * 2);
		itemBottom[0] = gridYStart + ((getHeight() - gridYStart) / 7 * 5);
		itemTop[1] = getHeight() - backButton.getHeight();
		itemBottom[1] = getHeight();

		// Each arrow's tap zone reaches twice the arrow's width in from its side edge.
		previousButtonEdge = previousButton.getWidth() * 2;
		nextButtonEdge = getWidth() - (nextButton.getWidth() * 2);
		
		// Runs after toolbarRatio is set because each tutorial image is scaled by it.
		this.tutorialInit();
		
		initialize = false;
	}

	private void drawGridLines(Canvas canvas){
		// setColor resets alpha, so the faint alpha of 60 is applied after the grey color.
		paint.setColor(Color.rgb(128, 128, 128));
		paint.setAlpha(60);

		//Draw grid lines
		gridXEnd = gridXStart + (gridSquareSize * GRID_X_DIM);
		gridYEnd = gridYStart + (gridSquareSize * GRID_Y_DIM);

		// Loops are inclusive, giving 9 vertical and 11 horizontal lines around 8 by 10 squares.
		for(int i = 0; i <= GRID_X_DIM; i++)
			canvas.drawLine(gridXStart + (gridSquareSize * i), gridYStart, 
					gridXStart + (gridSquareSize * i), gridYEnd, paint);

		for(int i = 0; i <= GRID_Y_DIM; i++)
			canvas.drawLine(gridXStart, gridYStart + (gridSquareSize * i), 
					gridXEnd, gridYStart + (gridSquareSize * i), paint);

		paint.setAlpha(255);
	}

	private void tutorialInit(){
		AssetManager assets = this.getContext().getAssets();
		
		String path = "tutorials";
		// The index file lists image names separated by semicolons, so "a.png;b.png" gives two
		// pages; String.split drops a trailing empty entry, so a closing semicolon adds no page.
		String masterTutorialFile = loadStringFromFile(path + "/master.tut");
		String[] tutorialFiles = masterTutorialFile.split("\\;");
		
		tutorialImage = new Bitmap[tutorialFiles.length];
		InputStream stream;
		
		for (int i = 0; i < tutorialFiles.length; i++){
			try {
				// If an image fails to open, its slot stays null and the loop moves on to the next
				// file.
				stream = assets.open(path + "/" + tutorialFiles[i]);
				tutorialImage[i] = BitmapFactory.decodeStream(stream);
				tutorialImage[i] = CalcTools.scaleBitmap(toolbarRatio, tutorialImage[i]);
				stream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Reads a whole asset in 1024-byte chunks and decodes the bytes with the platform default
	 * charset; read errors are logged under the "Refraction" tag and whatever was read so far is
	 * returned.
	 */
	private String loadStringFromFile(String fileName){
		AssetManager assets = this.getContext().getAssets();
		InputStream stream = null;
		
		try {
			stream = assets.open(fileName);
		} catch (IOException e) {
			Log.e("Refraction", e.getMessage());
		}
		
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int length;
        
        try {
			while ((length = stream.read(buffer)) != -1) {
			    outputStream.write(buffer, 0, length);
			}
			
			outputStream.close();
			stream.close();
		} catch (IOException e) {
			Log.e("Refraction", e.getMessage());
		}
        
        return outputStream.toString();
	}

	/**
	 * True while a later page exists, so with 5 images only indexes 0 to 3 qualify.
	 */
	public boolean canIncrementImageIndex(){
		if (currentImageIndex < tutorialImage.length - 1) return true;
		return false;
	}
	
	public boolean canDecrementImageIndex(){
		if (currentImageIndex > 0) return true;
		return false;
	}
	
	/**
	 * There is no bound check here; callers test canIncrementImageIndex first to keep the index
	 * inside tutorialImage for onDraw.
	 */
	public void incrementImageIndex(){
		currentImageIndex++;
	}
	
	/**
	 * Likewise unchecked; canDecrementImageIndex keeps the index from dropping below zero.
	 */
	public void decrementImageIndex(){
		currentImageIndex--;
	}
}
