package com.syvinix.refractionlite;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.Random;

/**
 * Class StarSystem
 * 
 * Represents a starfield in the background of a level at a particular depth or layer.
 */
public class StarSystem {
	private int density;
	private int depth;	//Represents this starfield's layer or depth. A 7 would scroll faster than a 6.
	private Bitmap icon;
	private Paint sPaint;	//Contains information for colouring
	private ArrayList<Star> starArray = new ArrayList<Star>();	//The list containing all the Star objects on the system
	private Canvas c = null;	//Provides access to the canvas for the objects on the system so they can be drawn
	private double speed; 	//Represents how far to the right the stars should be shifted with each update. Derived from depth.
	private int speedVariance = 50;	//Varies the speed of stars by up to 0.5
	Random random = new Random();
	private int width;
	private int height;
	long lastTimeRender = System.currentTimeMillis();

	public StarSystem(Canvas c, int density, int depth, Bitmap icon, Paint sPaint, int width, int height) {
		super();
		this.c = c;
		this.density = density;
		this.depth = depth;
		this.icon = icon;
		this.sPaint = sPaint;
		this.width = width;
		this.height = height;
		// Depth 6 gives a speed of 2.0 pixels per update, and depth 7 gives about 2.33.
		speed = depth / 3.0;
		// Alpha must stay within 0 to 255, so depth 9 gives 245. render() replaces this value
		// every frame.
		sPaint.setAlpha(20*depth + 65);
	}

	//Creates new stars and moves all the stars already added over slightly. 
	public void updateSystem(){ 
		// Stars move and spawn at most once every 50 ms, but they are drawn on every call, so
		// drift speed does not depend on frame rate.
		if (System.currentTimeMillis() - lastTimeRender > 50) {
			generateStars();
			updatePositions();
			lastTimeRender = System.currentTimeMillis();
		}
		render();
	}

	private void generateStars() {
		int randomLocation; //The y location at which the star will be placed
		double variance;	//A range between 0 and 0.5 by which the speed of the star can vary from the standard value
		
		// There is a one-in-ten chance per tick that exactly two new stars spawn.
		int maxSpawn = random.nextInt(10);
		
		if(maxSpawn == 2 ){
			for(int x = 0; x < maxSpawn; x++) {
				randomLocation = random.nextInt(height);
				// nextInt(50)/100.0 gives a value from 0.00 to 0.49.
				variance = random.nextInt(speedVariance) / 100.0;
				Star newStar = new Star(randomLocation, variance);
				starArray.add(newStar);
			}
		}
	}
	
	/**
	 * Allocates an initial amount of stars on the starfield.
	 */
	public void populateInitialStars() { 
		// This uses integer division and throws ArithmeticException when depth is 0. Depth 7 gives
		// 85 stars.
		for(int i = 0; i < 600/depth; i++) { //Creates 600/depth initial stars. 
			int xCoord = random.nextInt(width);
			int yCoord = random.nextInt(height);
			double variance =  random.nextInt(speedVariance) / 100.0;
			Star star = new Star(xCoord, yCoord, variance);
			starArray.add(star);
		}
	}
		
	private void updatePositions() {
		ArrayList<Star> starsToRemove = new ArrayList<Star>();	//A list of stars that are off the screen and need to be removed from the array
		
		for(Star s : starArray) {
			// A star's net step is speed minus its variance, so at depth 6 it moves between 1.51
			// and 2.0 pixels.
			s.setHorizontalLoc(s.getHorizontalLoc() + speed - s.variance);
			
			if(s.getHorizontalLoc() > width) {	//If star has gone off screen
				starsToRemove.add(s);	//Then put into list of stars to be removed
			}
		}
		// Stars are removed after the loop, because removing them inside the for-each would throw
		// ConcurrentModificationException.
		starArray.removeAll(starsToRemove);
	}
	
	private void render() {
		// Deeper layers get a higher alpha, so depth 1 is 65 and depth 5 is 145.
		sPaint.setAlpha(20*depth + 45); //Deeper layers are drawn more opaque
		for (Star s : starArray) {
			c.drawBitmap(icon, (float) s.getHorizontalLoc(), s.getVertLoc(), sPaint);
		}	
	}	

}
