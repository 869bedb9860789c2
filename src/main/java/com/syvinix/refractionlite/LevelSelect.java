package com.syvinix.refractionlite;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Toast;

/**
 * 
 * This class handles the displaying of a level select grid for the user to pick
 * a new level to play
 * 
 * 
 */
public class LevelSelect extends Activity
{
	// The layout contains a grid view that I use to fill
	// with selectable items
	LevelSelectGridView mGrid;
	DBAdapter db;
	int sectorNum;
	int levelID;
	private SharedPreferences preferences;
	/**
	 * positionFilled marks which grid cells have been given an image.
	 */
	int[] positionFilled = new int[20];
	Cursor cur;

	private static final int TOTAL_LEVEL_COUNT = 20;

	/* Array whose length gives the number of grid items */
	private Integer[] imageIDs = new Integer[TOTAL_LEVEL_COUNT];

	private Integer[] allImageIDs = new Integer[] { R.drawable.completed_lvl1,
			R.drawable.notcompleted_lvl1, R.drawable.completed_lvl2,
			R.drawable.notcompleted_lvl2, R.drawable.completed_lvl3,
			R.drawable.notcompleted_lvl3, R.drawable.completed_lvl4,
			R.drawable.notcompleted_lvl4, R.drawable.completed_lvl5,
			R.drawable.notcompleted_lvl5, R.drawable.completed_lvl6,
			R.drawable.notcompleted_lvl6, R.drawable.completed_lvl7,
			R.drawable.notcompleted_lvl7, R.drawable.completed_lvl8,
			R.drawable.notcompleted_lvl8, R.drawable.completed_lvl9,
			R.drawable.notcompleted_lvl9, R.drawable.completed_lvl10,
			R.drawable.notcompleted_lvl10, R.drawable.completed_lvl11,
			R.drawable.notcompleted_lvl11, R.drawable.completed_lvl12,
			R.drawable.notcompleted_lvl12, R.drawable.completed_lvl13,
			R.drawable.notcompleted_lvl13, R.drawable.completed_lvl14,
			R.drawable.notcompleted_lvl14, R.drawable.completed_lvl15,
			R.drawable.notcompleted_lvl15, R.drawable.completed_lvl16,
			R.drawable.notcompleted_lvl16, R.drawable.completed_lvl17,
			R.drawable.notcompleted_lvl17, R.drawable.completed_lvl18,
			R.drawable.notcompleted_lvl18, R.drawable.completed_lvl19,
			R.drawable.notcompleted_lvl19, R.drawable.completed_lvl20,
			R.drawable.notcompleted_lvl20, };

	/* Method which overrides the onCreate method and sets up the canvas */
	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		SoundManager.getInstance();
		SoundManager.initSounds(this);
		SoundManager.loadSounds();

		db = new DBAdapter(getApplicationContext());
		super.onCreate(savedInstanceState);

		final Bundle b = getIntent().getExtras();

		if (getBaseContext().getString(R.string.version).equals("Full"))
		{
			sectorNum = b.getInt("sectorNum", 0);
			cur = db.getSectorLevels(sectorNum);

		}
		else // the sector number should be zero
		{
			cur = db.getSectorLevels(0);
		}

		levelID = 0;

		/* Set content view to the selection of a level */
		setContentView(R.layout.main);

		preferences = PreferenceManager.getDefaultSharedPreferences(this
				.getBaseContext());
		// Retrieve a reference to the UI
		// grid layout in the XML definition
		mGrid = (LevelSelectGridView) findViewById(R.id.my_custom_grid_view);

		// Make the call to the custom method
		// to populate the grid with level buttons
		mGrid.setListener(new ItemListener());
		mGrid.setAdapter(new ImageAdapter(this));
		mGrid.setNumColumns(4);
		for (int x = 0; x < TOTAL_LEVEL_COUNT; x++)
		{
			positionFilled[x] = 0;
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Resuming rebuilds everything through onCreate, which opens a new DBAdapter and cursor,
		// so the previous ones are closed first.
		cur.close();
		db.close();
		this.onCreate(null);
	}

	/* Method which overrides the onDestroy method */
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if (cur != null)
			cur.close();
		if (db != null)
			db.close();
	}

	// This is simply a container for the image Id
	// that I'm loading into the custom grid.
	public class ImageAdapter extends BaseAdapter
	{
		private Context mContext;

		public ImageAdapter(final Context context)
		{
			mContext = context;
		}

		public int getCount()
		{
			return imageIDs.length;
		}

		public Object getItem(final int position)
		{
			return null;
		}

		public long getItemId(final int position)
		{
			return 0;
		}

		// Create a new ImageView for each item referenced by the Adapter
		public View getView(final int position, View convertView,
				final ViewGroup parent)
		{
			ImageView imageView;
			if (convertView == null)
			{
				// If it's not recycled, instantiate and initialize
				imageView = new ImageView(mContext);
			}
			else
			{
				// Otherwise re-use the converted view
				imageView = (ImageView) convertView;
			}

			imageView.setLayoutParams(new AbsListView.LayoutParams(80,
					mGrid.getHeight() / 5));

			/* Here we gather images to display in the level select grid */
			if (position < TOTAL_LEVEL_COUNT)
			{
				/* Here we gather images for cur levels; the cursor's row is the cell's position */
				cur.moveToPosition(position);
				// State 2 uses the completed image and state 1 the not completed image; any
				// other state leaves the cell empty and unmarked.
				if (cur.getInt(cur.getColumnIndex("State")) == 2)
				{
					// allImageIDs holds two images per level, so level position p uses entries
					// 2p and 2p+1; position 3 uses entries 6 and 7.
					imageView.setImageResource(allImageIDs[position * 2]);
					positionFilled[position] = 1;
				}

				else if (cur.getInt(cur.getColumnIndex("State")) == 1)
				{
					imageView
							.setImageResource(allImageIDs[position * 2 + 1]);
					positionFilled[position] = 1;
				}
			}
			return imageView;
		}
	}

	private class ItemListener implements LevelSelectGridView.Listener
	{
		public void onClick(final int position)
		{

			if (preferences.getBoolean("Sound", true))
				SoundManager.playSound(2, 1f);

			/* Get the cursor for the level */
			final Cursor cur = db.checkLevelStatus(position);

			// Make sure cursor controls things
			startManagingCursor(cur);

			// move to the level from the cursor
			cur.moveToNext();

			/* Check to see if the level is unlocked */
			if (!((cur.getInt(cur.getColumnIndex("State")) == 1) || (cur
					.getInt(cur.getColumnIndex("State")) == 2)))
			{
				final Context context = getBaseContext();
				final CharSequence text = "Level " + (position + 1)
						+ " not available";
				final int duration = Toast.LENGTH_SHORT;
				final Toast toast = Toast.makeText(context, text, duration);
				toast.show();
			}
			else
			{
				// Create an intent to load the LevelActivity
				final Intent loadLevelIntent = new Intent(LevelSelect.this,
						LevelActivity.class);

				/* Bundle level number into Intent, offset by sector in the full version */
				final Bundle b = new Bundle();
				int levelToPass = (position + 1);
				if ((getString(R.string.version).equals("Full")))
					levelToPass = levelToPass + (sectorNum * 20);
				b.putInt("levelNum", levelToPass);
				loadLevelIntent.putExtras(b);

				// Launch the Activity specified by the Intent
				startActivity(loadLevelIntent);
			}
		}
	}

}
