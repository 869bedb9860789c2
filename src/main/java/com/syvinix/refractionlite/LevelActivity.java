package com.syvinix.refractionlite;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.Localytics.android.LocalyticsSession;
import com.renvator.sdk.AdView;

import java.util.HashMap;
import java.util.Map;

/**
 * 
 * This class handles loading levels and managing all of the user interaction
 * during a level.
 * 
 */
public class LevelActivity extends Activity
{

	private LevelView level;

	private LocalyticsSession localyticsSession;

	private boolean canMove;

	SharedPreferences preferences;
	
	private boolean angleLaser = true;

	private int solutionID;

	private String solutionData;

	private boolean viewOnly;

	private int levelNumber;
	
	Activity myActivity = this;

	private float lastTouchDownX = 0;

	private float lastTouchDownY = 0;

	private boolean initialMove;

	private AdView adview;

	private boolean moveFlag;

	FrameLayout layoutnew;

	public LevelActivity()
	{
		canMove = false;
		initialMove = true;
		level = null;
		adview = null;
		moveFlag = false;
		layoutnew = null;
	}

	/**
	 * This method is called when a new intent comes to this activity (i.e. the
	 * level number changes)
	 * 
	 */
	@Override
	public void onNewIntent(final Intent intent)
	{
		super.onNewIntent(intent);
		setIntent(intent);
		loadLevel();
	}

	
	/**
	 * This method is called when the activity is first created, this calls 
	 * loadLevel to load the new level.
	 * 
	 */
	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		/* Initialize sound and load sounds */
		SoundManager.getInstance(); 
		SoundManager.initSounds(this);
		SoundManager.loadSounds();

		super.onCreate(savedInstanceState);
		loadLevel();
	}

	/**
	 * This method unpacks the data from the intent sent by the level select menu
	 * and loads the correct data into the level view for display and interaction.
	 */
	public void loadLevel()
	{
		/* Get intent and bundle */
		final Intent intent = getIntent();

		/* Get level num */
		levelNumber = intent.getIntExtra("levelNum", 0);

		/* Get solution and viewing parameters from intent */
		solutionID = intent.getIntExtra("solutionID", -1);
		viewOnly = intent.getBooleanExtra("viewOnly", false);
		solutionData = intent.getStringExtra("solutionData");
		final boolean forceNew = intent.getBooleanExtra("forceNew", false);

		/* Setup the layout manager */
		layoutnew = new FrameLayout(this);

		Log.d("Refraction", "d: " + solutionData);

		/* Load level view */
		level = new LevelView(this, levelNumber, myActivity, solutionID,
				forceNew, viewOnly, solutionData);

		/* Create ad view */
		adview = new AdView(myActivity);

		/* Put level view in layout and set content */
		layoutnew.addView(level);
		setContentView(layoutnew);

		/* Setup sounds to play */
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		/* Get preferences */
		preferences = PreferenceManager.getDefaultSharedPreferences(this);

		/* Starts Localytics session */
		localyticsSession = new LocalyticsSession(
				getApplicationContext(), getString(R.string.localytics_key));
		localyticsSession.open();
		localyticsSession.upload();

		/* If not view only load listeners */
		if (!viewOnly)
		{
			/*
			 * Long click starts the color blind mode dialog when not in a move
			 */
			level.setOnLongClickListener(new View.OnLongClickListener()
			{
				public boolean onLongClick(final View v)
				{
					if (level.tempHolder == null)
					{
						level.promptColorBlind();
				
					}
					return true;
				}
			});

			/* Add an on touch listener for click, long click and drag events */
			level.setOnTouchListener(new View.OnTouchListener()
			{
				public boolean onTouch(final View v, final MotionEvent event)
				{
					int x;
					int y;

					/* Check the current grid status */
					final int GRID_X_START = level.getGridXStart();
					final int GRID_Y_START = level.getGridYStart();
					final int GRID_SQUARE_SIZE = level.getGridSquareSize();

					/* Initially assume we havent moved */
					moveFlag = false;

					// Detect the press down of a touch event while a move is not going on
					if (event.getAction() == MotionEvent.ACTION_DOWN)
					{
					
						/* Get the x and y of the touch point */
						lastTouchDownX = event.getX();
						lastTouchDownY = event.getY();

						/* Convert to grid coordinates */
						x = (int) ((lastTouchDownX - GRID_X_START) / GRID_SQUARE_SIZE) + 1;
						// Grid cells are numbered from 1, so a touch at GRID_X_START itself maps
						// to column 1; touches left of or above the grid truncate toward zero and
						// can also give 1.
						y = (int) ((lastTouchDownY - GRID_Y_START) / GRID_SQUARE_SIZE) + 1;
				
						/* Set initial move */
						initialMove = true;

						final int toolsetYStart = level.getToolsetYStart();

						/*
						 * Check to see if the tutorial needs to be displayed
						 * before the user starts playing the level
						 */
						if (x == 1
								&& y == 1
								&& (getString(R.string.version).equals("Full")))
						{
							if ((level.levelNumPassed == 1)
									|| (level.levelNumPassed == 2)
									|| (level.levelNumPassed == 3)
									|| (level.levelNumPassed == 4)
									|| (level.levelNumPassed == 21)
									|| (level.levelNumPassed == 41))
							{
								/* Toggle the tutorial overlay */
								level.toggleTutorialOverlay();
							}
						}

						if (x == 1
								&& y == 1
								&& !(getString(R.string.version).equals("Full")))
						{
							if ((level.levelNumPassed == 1)
									|| (level.levelNumPassed == 2)
									|| (level.levelNumPassed == 3)
									|| (level.levelNumPassed == 4)
									|| (level.levelNumPassed == 6)
									|| (level.levelNumPassed == 12))
							{
								/* Toggle the tutorial overlay */
								level.toggleTutorialOverlay();
							}
						}

						/* Check to see if the tutorial overlay is shown */
						if (level.displayTutorialOverlay)
						{

							/* If they are below the back button then continue */
							if (event.getY() > level.helpBackButtonEdge)
							{
								/*
								 * Check to see if sound is enabled if so play
								 * sound for button
								 */
								if (preferences.getBoolean("Sound", true))
									SoundManager.playSound(2, 1f);
								
								level.toggleTutorialOverlay();
							}

							/* Check to see if the user touched the arrow buttons */
							else if (event.getY() > level.helpNextTop
									&& event.getY() < level.helpNextBottom)
							{
								if ((event.getX() < level.helpPreviousButtonEdge)
										&& (level.canDecrementHelpImageIndex()))
								{
									if (preferences.getBoolean("Sound", true))
										SoundManager.playSound(2, 1f);
									level.decrementHelpImageIndex();
								}
								else if ((event.getX() > level.helpNextButtonEdge)
										&& (level
												.canIncrementHelpImageIndex()))
								{
									if (preferences.getBoolean("Sound", true))
										SoundManager.playSound(2, 1f);
									level.incrementHelpImageIndex();
								}
							}
						}

						/* Check to see if they touched the toolset */
						else if (lastTouchDownY > toolsetYStart)
						{
							/*
							 * Calculate which button is pushed by the x
							 * location on the screen
							 */
							final int num = (int) Math.ceil(lastTouchDownX
									/ (level.getWidth() / 4));

							/* Notify level that the buttons was pressed */
							level.buttonPressed(num);

							// With the "Rotate" preference off, the first two buttons clear any
							// selection and laser angling so a new piece can be dragged straight
							// away.
							if (!preferences.getBoolean("Rotate", true)
									&& num < 3)
							{
								level.tempSelected = null;
								level.laserToAngle = null;
								canMove = true;
							}
							else if (level.tempSelected != null)
							{
								canMove = false;
							}
							else
							{
								canMove = true;
							}
							angleLaser = false;
						}

						/* Otherwise check to see what we should do next */
						else
						{
							/*
							 * If they havent already beat the level:
							 * 
							 * 1. Start moving a piece 2. Select an item 3. Set
							 * an angle 4. Nothing
							 */
							if (!level.getLevelBeaten())
							{

								// A touch above the grid is forced to row 0 so it is not treated
								// as row 1, which truncation would otherwise give.
								if (lastTouchDownY < GRID_Y_START)
								{
									y = 0;
								}

								/* Get occupied status of clicked square */
								final boolean occupiedStatus = level
										.gridOccupied(x, y);

								// Touching near the current selection starts angling the laser
								// rather than moving, so this test must come before the occupied
								// check.
								if (level.isNearSelected(x, y))
								{
									canMove = false;
									angleLaser = true;

									/*
									 * If the user has selected the angle over
									 * finger option set the corner to the finger
									 * touch point
									 */
									if (Integer
											.parseInt(preferences.getString(
													"rListPref", "0")) == 1)
									{
										level.angleSetCoor(lastTouchDownX,
												lastTouchDownY);
									} else
									{
										level.initAngleX = lastTouchDownX;
										level.initAngleY = lastTouchDownY;
									}

								}
								/* Just check to see if square is occupied */
								else if (occupiedStatus)
								{
									/* User has selected a piece */

									/*
									 * Set the selection in the view and set that
									 * the user can start moving this piece and
									 * not angling the laser
									 */
									level.selectAt(x, y);
									canMove = true;
									angleLaser = false;

									/*
									 * If the user has selected the angle over
									 * finger option set the corner to the finger
									 * touch point
									 */
									if (Integer
											.parseInt(preferences.getString(
													"rListPref", "0")) == 1)
									{
										level.angleSetCoor(lastTouchDownX,
												lastTouchDownY);
									}
								}
								/*
								 * No other screen touch type is detected so do
								 * nothing
								 */
								else
								{

									/* Deselect all of the selections */
									level.tempSelected = null;
									canMove = false;
									angleLaser = false;
									level.laserToAngle = null;
								}

								/* Store the timing and location of this touch */
								level.lastTouch = System.currentTimeMillis();
								level.lastTouchLoc[0] = x;
								level.lastTouchLoc[1] = y;
							}

						}
					}
					/*
					 * If the action is associated with dragging angle the laser
					 * is activated or if a move has started the move is
					 * continued. Otherwise just notify that a move is taking
					 * place.
					 */
					else if (event.getAction() == MotionEvent.ACTION_MOVE)
					{
						// angleLaser keeps its value from the last ACTION_DOWN, so a drag
						// continues whatever mode that touch chose.
						if (angleLaser == true)
						{
							level.rotateAngle(event.getX(), event.getY());
						}
						else
						{

							/* Compute the x and y distance moved */
							final double xDist = Math.abs(event.getX()
									- lastTouchDownX);
							final double yDist = Math.abs(event.getY()
									- lastTouchDownY);

							/*
							 * Compute the direct route distance the user as
							 * moved
							 */
							final double moveDist = Math.sqrt(Math.pow(xDist, 2)
									+ Math.pow(yDist, 2));

							/* Check if the user can move something */
							if (canMove == true)
							{
								/* If this is the first move (initialMove) */
								if (initialMove == true)
								{
									/*
									 * If the move distance is long enough move
									 * the selection remove it from the array and
									 * put it at the move coords
									 */
									if (moveDist > level.GRID_SQUARE_SIZE / 1.5)
									{
										level.moveSelectTemp();
										level.moveTemp((int) event.getX(),
												(int) event.getY());
										initialMove = false;
									}
								}

								/* This is not initial move so just keep moving */
								else
								{
									// After the first move only a piece actually held in
									// tempHolder follows the finger.
									if (level.tempHolder != null)
										level.moveTemp((int) event.getX(),
												(int) event.getY());
								}
							}
						}
						moveFlag = true;
					}
					/* If the action is the lifting of the touch, place the move */
					else if (event.getAction() == MotionEvent.ACTION_UP)
					{

						/* Convert movement to grid coordinates */
						x = (int) ((event.getX() - GRID_X_START) / GRID_SQUARE_SIZE) + 1;
						y = (int) ((event.getY() - GRID_Y_START) / GRID_SQUARE_SIZE) + 1;

						/* Check for occupied status of the new square */
						final boolean occupiedStatus = level.gridOccupied(x, y);

						/* If the square is available place move */
						if (!occupiedStatus && y <= level.getYDim())
						{
							level.placeTemp(x, y);
						}
						/*
						 * If square is not available delete the move and deselect
						 */
						else
						{
							level.killTemp();
						}
					}
					/* A cancelled touch discards the held piece like an unplaceable drop */
					else if (event.getAction() == MotionEvent.ACTION_CANCEL)
					{
						level.killTemp();
					}

					// Returning false lets the view's own handling still run, which the long click
					// listener needs.
					return false;
				}

			});
		}
	}

	/**
	 * This method generates an event if a level has been beat
	 * 
	 * @param levelNum
	 *            - Level number beat
	 */
	public void beatLevelEvent(final int levelNum)
	{
		final Map<String, String> LocalyticsData = new HashMap<String, String>();
		LocalyticsData.put("Beat Level", String.valueOf(levelNum));
		localyticsSession.tagEvent("Beat Level", LocalyticsData);
	}

	/**
	 * This method generates an event if a level is started
	 * 
	 * @param levelNum
	 *            - Level number started
	 */
	public void startLevelEvent(final int levelNum)
	{
		final Map<String, String> LocalyticsData = new HashMap<String, String>();
		LocalyticsData.put("Start Level", String.valueOf(levelNum));
		localyticsSession.tagEvent("Start Level", LocalyticsData);
	}

	/**
	 * This method launches the market place.
	 */
	public void launchMarket()
	{
		final Intent upsell = new Intent(Intent.ACTION_VIEW);
		upsell.setData(Uri.parse(getString(R.string.upsell_link)));
		startActivity(upsell);
	}

	/* Method which overrides the onPause method and stores the level solution */
	@Override
	protected void onPause()
	{
		// The session is closed before the solution is stored, and the solution is stored again in
		// onStop and onDestroy, so storeSolution must be safe to call repeatedly.
		localyticsSession.close();
		level.storeSolution();
		super.onPause();
	}

	/* Method which overrides the onResume method and reopens the session that onPause closed */
	@Override
	protected void onResume()
	{
		super.onResume();
		localyticsSession.open();
	}

	/* Method which overrides the onStop method and stores the level solution */
	@Override
	protected void onStop()
	{
		super.onStop();
		level.storeSolution();
	}

	/* Method which overrides the onRestart method and calls super */
	@Override
	protected void onRestart()
	{
		super.onRestart();
	}

	/* Method which overrides the onDestroy method and stores the level solution */
	@Override
	protected void onDestroy()
	{
		localyticsSession.upload();
		level.storeSolution();
		super.onDestroy();
	}

	/**
	 * This method overrides the back key. If there is a shown overlay it will
	 * go back to the game. If there is no overlay shown it finishes the
	 * activity; in a view only session it restarts the level instead.
	 */
	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			/* Check to see if this is a view only version */
			if (viewOnly)
			{
				/* Restart this activity with the default solution for this level */
				final Intent intent = new Intent(this, LevelActivity.class);
				intent.putExtra("levelNum", levelNumber);
				finish();
				startActivity(intent);
			}
			/* It is a normal game mode so check to see if menu or tutorial shown */
			else
			{
				/* If menu is displayed remove it and return true (handeled) */
				if (level.displayMenuOverlay)
				{
					level.toggleOverlay();
					return true;
				}

				/* If tutorial is displayed remove it */
				if (level.displayTutorialOverlay)
				{
					level.toggleTutorialOverlay();
					return true;
				}
				finish();
			}
		}
		// In view only mode, and after finish() in normal mode, the key still goes on to the
		// default handler.
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * This method adds a ad to the top of the level
	 */
	public void showAd()
	{
		// The ad view is added only while it has no parent: a level beaten again after a reset
		// keeps the view it has and fetches a new advert into it.
		if (adview.getParent() == null)
			layoutnew.addView(adview, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		adview.getAdvert();
	}

	/**
	 * This method removes the ad
	 */
	public void hideAd()
	{
		layoutnew.removeView(adview);
	}

	/**
	 * This method handles initially creating the pop-up option menu
	 */
	@Override
	public boolean onCreateOptionsMenu(final Menu menu)
	{
		getMenuInflater().inflate(R.xml.level_activity_menu, menu);
		return true;
	}

	/**
	 * This method is called when the option menu is opened and stores the
	 * solution, then calls super.
	 * */
	@Override
	public boolean onMenuOpened(int featureId, Menu menu)
	{		
		/*
		 * Set pause and show the menu when the menu is opened
		 */
		level.toggleOverlay(true);

		/* Store the solution since the phone will be in the paused state */
		level.storeSolution();
		
		return super.onMenuOpened(featureId, menu);
	}

	/**
	 * This method is called when the options menu is closed
	 * */
	@Override
	public void onOptionsMenuClosed(android.view.Menu menu)
	{
		/*
		 * Clear the pause variable and hide the menu
		 */
		level.toggleOverlay(false);
		super.onOptionsMenuClosed(menu);
	}

	/**
	 * This method handles when a menu item is pressed
	 */
	@Override
	public boolean onOptionsItemSelected(final MenuItem item)
	{
		boolean retval = true;
		switch (item.getItemId())
		{

		case R.id.nextlevel:
			if ((getString(R.string.version).equals("Full")))
			{
				if (level.levelNumPassed == 120)
				{
					final Toast toast = Toast.makeText(this,
							"You have reached the last level, Expect more levels soon.",
							Toast.LENGTH_SHORT);
					toast.show();
				}
				else if (level.levelNumPassed % 20 == 0)
				{
					if (level.dbadapter
							.getBeatSectorLevels(level.levelSector - 1) >= 18)
					{
						if (!level.isFullVersion)
							hideAd();
						level.toggleOverlay(false);
						level.loadNew();
					}
					else
					{
						final Toast toast = Toast.makeText(this, "Sector "
								+ (level.levelSector + 1) + " not unlocked.",
								Toast.LENGTH_SHORT);
						toast.show();
					}
				}
				else
				{
					if (!level.isFullVersion)
						hideAd();
					level.loadNew();
				}
			}
			else
			{
				Log.d("LEVEL NUMBER", "Level: " + level.levelNumPassed);
				// In the non-Full version level 20 is the last level, so going further only shows
				// the purchase message.
				if (level.levelNumPassed == 20)
				{
					final Toast toast = Toast
							.makeText(
									this,
									"For more levels purchase the full version of Refraction, Available on Android and Amazon Markets.",
									Toast.LENGTH_LONG);
					toast.show();
				}
				else
				{
					if (!level.isFullVersion)
						hideAd();
					level.loadNew();
				}
			}
			break;

		case R.id.resetlevel:
			level.resetDialog.show();
			break;

		case R.id.solutions:
			final Intent loadLevelIntent = new Intent(this,
					SolutionsActivity.class);
			final Bundle b = new Bundle();
			b.putInt("levelNum", level.levelNumPassed);
			b.putInt("solutionID", level.solutionID);
			loadLevelIntent.putExtras(b);
			startActivity(loadLevelIntent);

			break;

		case R.id.screenshot:
			level.takeScreenshot();
			break;

		case R.id.menu:
			finish();
			break;

		default:
			retval = super.onOptionsItemSelected(item);

			break;

		}
		return retval;
	}
}
