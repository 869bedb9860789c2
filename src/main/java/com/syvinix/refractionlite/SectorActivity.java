/*
 * Shows one image row per sector and opens a sector's level list when it is tapped. onCreate
 * builds the grid and gives it an ImageAdapter and an ItemListener. Both decide a row's state the
 * same way: a row counts as completed when db.getBeatSectorLevels(position-2) returns at least 18.
 * The adapter then picks the image and the listener either starts LevelSelect or shows a toast.
 * onResume runs the whole of onCreate again, and onPause closes the database, so db is recreated
 * after each resume.
 */
package com.syvinix.refractionlite;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Toast;

public class SectorActivity extends Activity {
	 private SharedPreferences preferences;
	 DBAdapter db;
	 LevelSelectGridView mGrid;
	 /**
	  * Fixed at 6; the adapter's row count and row height both read this field.
	  */
	 int totalSectors=6; //idealy this should land as an int
	 
     int[] positionFilled=new int[totalSectors];
	 /**
	  * Each sector has two consecutive entries, the completed image at index 2*(sector-1) and its
	  * "l" image right after it; positions 1 to 6 reach only indexes 0 to 11.
	  */
	 private Integer[] allSectorImages = { R.drawable.sector1, R.drawable.sector1l, R.drawable.sector2, R.drawable.sector2l, R.drawable.sector3, R.drawable.sector3l, R.drawable.sector4, R.drawable.sector4l, R.drawable.sector5, R.drawable.sector5l, R.drawable.sector6, R.drawable.sector6l, R.drawable.sector5, R.drawable.sector5l, R.drawable.sector6, R.drawable.sector6l};
	 private Integer[] sectorImages=new Integer[totalSectors];
	
	    @Override
	    public void onCreate(Bundle savedInstanceState) {
	    	//What if the user downloads more levels?
	    	int totallevels = getApplicationContext().getResources().getInteger(R.integer.level_count);
	    	// This local shadows the field, so the value computed here only bounds the reset loop
	    	// below. For example, 60 levels gives ceil(3.0) = 3.
	    	int totalSectors = (int) Math.ceil(totallevels/20f);
	    	db=new DBAdapter(getApplicationContext());
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.sector);
	        
	        // Configure sound
	        setVolumeControlStream(AudioManager.STREAM_MUSIC);
	        SoundManager.getInstance();
	        SoundManager.initSounds(this);
	        SoundManager.loadSounds();
	        
	     // Read preferences
	     preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
	        
	     //CURRENTLY not deleting the old views on pause, but we're reinflating the view anyways
	     mGrid = (LevelSelectGridView) findViewById(R.id.sectorgridview);
	     // Taps reach ItemListener.onClick with the same position numbering that getView uses.
	     mGrid.setListener(new ItemListener());
	        
	     mGrid.setAdapter(new ImageAdapter(this));
	     mGrid.setNumColumns(1);
	     
	        for(int x=0;x<totalSectors;x++) {
	        	positionFilled[x]=0;
	        }
	    }
	    
		protected void onResume() { 
			// Rebuilds the layout, sounds, preferences and adapter, so the grid is reinflated on
			// every resume.
			onCreate(null);
			// Replaces the adapter that onPause closed, so getView and onClick query an open
			// database.
			db=new DBAdapter(getBaseContext());
		}
	    
	    protected void onDestroy() {
	    	super.onDestroy();
	    	if ( db != null )
	    		db.close();
	    }
	    
	    protected void onPause() {
	    	super.onPause();
	    	if ( db != null )
	    		db.close();
	    }
		
	public class ImageAdapter extends BaseAdapter {
  	    
	    	private Context mContext;
	    	
	    	public ImageAdapter(Context c) {
	        	mContext = c;
	    	}

	    	public int getCount() { 
	    		// One more than the sector count, because position 0 is a header cell that never
	    		// gets an image.
	    		return totalSectors+1; 
	    	}
	    
	    	public Object getItem(int position) { return null; }
 	    	
	    	public long getItemId(int position) { return 0; }

	    	public View getView(int position, View convertView, ViewGroup parent) {
	    	    ImageView imageView;
	    	    if (convertView == null) {  // if it's not recycled, initialize some attributes
	    	        imageView = new ImageView(mContext);
	    	        // The grid height is split among the 6 sectors, so a 600 px grid gives 100 px
	    	        // rows.
	    	        imageView.setLayoutParams(new AbsListView.LayoutParams(300, mGrid.getHeight()/totalSectors));
	    	    } else {
	    	        imageView = (ImageView) convertView;
	    	    }
	    	  
	    	    // Position 0 is left blank, and positions 1 to n stand for sectors 1 to n.
	    	    if( position != 0 ) {
	    	    	// The row is tested with the value for position-2. For position 3 this calls
	    	    	// getBeatSectorLevels(1) and, if that returns 18 or more, uses image index 4.
	    	    	if(db.getBeatSectorLevels(position-2) >= 18) // completed
	    	    	{
	    	    		Log.d("Bug", "position#: " + (position-1));
	    	    		imageView.setImageResource(allSectorImages[(position-1)*2]);
	    	    		positionFilled[position-1]=1;
	    	    		
	    	    	} else { // not completed
	    	    		// The odd index is the "l" variant of the same sector; position 3 uses
	    	    		// index 5.
	    	    		imageView.setImageResource(allSectorImages[(position-1)*2+1]);
	    	    		positionFilled[position-1]=1;
	    	    	}
	    	    }

	    	    return imageView;
	    	}

	    }
	   
		private class ItemListener implements LevelSelectGridView.Listener {
	        public void onClick(int position) {
	      	   //play click sound, then open the sector if unlocked, else toast
	      		if (preferences.getBoolean("Sound", true))
	       	        SoundManager.playSound(2, 1);
	      		
	      		// Uses the same threshold and argument as getView, so a row that shows the
	      		// completed image is also the one that opens.
	      		if(db.getBeatSectorLevels(position-2) >= 18) { // completed
	      			Intent loadLevelIntent = new Intent(SectorActivity.this, LevelSelect.class);
	      			Bundle b = new Bundle();
	      			// LevelSelect receives the 1-based sector number, the same one getView used to
	      			// choose the image.
	      			b.putInt("sectorNum", position-1);
	      			loadLevelIntent.putExtras(b);
	      			startActivity(loadLevelIntent);	      
	      		} else {
	      			// The message quotes the raw position rather than position-1.
	      			CharSequence warning = "Sector " + (position) + " not available";
	      			Toast toast_warning = Toast.makeText(getBaseContext(), warning, Toast.LENGTH_SHORT);
	      			toast_warning.show();      	
	      		}
	      		
	        }
	    }
}
