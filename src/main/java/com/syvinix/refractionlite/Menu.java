/*
 * Runs the main menu screen: it prepares sounds and a database adapter, shows a MenuView, and
 * turns taps on that view into launches of the start-game, level-select, options, help or about
 * screens. A tap is matched only after MenuView has drawn once, because the hit rectangles come
 * from the bounds and item arrays that MenuView fills in on its first draw. The game is started on
 * the last played level, which is saved as 1 when none has been stored yet.
 */
package com.syvinix.refractionlite;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;

public class Menu extends Activity {

    private int levelNumber;

    private SharedPreferences preferences;

    DBAdapter db;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SoundManager.getInstance();
        SoundManager.initSounds(this);
        SoundManager.loadSounds();

        db = new DBAdapter(getApplicationContext());

        final MenuView menu = new MenuView(this);
        setContentView(menu);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

        menu.setOnTouchListener(new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
        	if (event.getAction() == MotionEvent.ACTION_DOWN) {
        		// The tap must fall inside the horizontal band MenuView derives from the title
        		// width. Before the first draw, every itemTop and itemBottom is 0, so no y can
        		// pass the strict checks below.
        		if (event.getX() >= menu.menuLeftBounds && event.getX() <= menu.menuRightBounds) {
    				// Rows are tested from index 4 down to 0: about, help, options, level select,
    				// start game. The strict comparisons mean a tap exactly on a row's top or
    				// bottom edge matches nothing.
    				if (event.getY() > menu.itemTop[4] && event.getY() < menu.itemBottom[4]) {
    					if(preferences.getBoolean("Sound", true)){
    	                	SoundManager.playSound(2, 1);
    	                }
    	                Intent AboutIntent = new Intent(Menu.this, Credits.class);
    	                startActivity(AboutIntent);
    				}
    				else if (event.getY() > menu.itemTop[3] && event.getY() < menu.itemBottom[3]) {
    					if(preferences.getBoolean("Sound", true)){
    	                	SoundManager.playSound(2, 1);
    	                }
    					Intent HelpIntent = new Intent(Menu.this, Help.class);
    	                startActivity(HelpIntent);
    				}
    				else if (event.getY() > menu.itemTop[2] && event.getY() < menu.itemBottom[2]) {
    					if(preferences.getBoolean("Sound", true)){
    	                	SoundManager.playSound(2, 1);
    	                }
    					Intent OptionsIntent = new Intent(Menu.this, Options.class);
    	                startActivity(OptionsIntent);
    				}
    				else if (event.getY() > menu.itemTop[1] && event.getY() < menu.itemBottom[1]) {
    					if(preferences.getBoolean("Sound", true)){
    	                	SoundManager.playSound(2, 1);
    	                }
    					// The version string resource picks the level-select screen: "Lite" opens
    					// LevelSelect, and any other value opens SectorActivity.
    					if (getString(R.string.version).equals("Lite")) {
                            Intent SectorIntent = new Intent(Menu.this, LevelSelect.class);
                            startActivity(SectorIntent);
                        } else {
                            Intent SectorIntent = new Intent(Menu.this, SectorActivity.class);
                            startActivity(SectorIntent);
                        }
    				}
    				else if (event.getY() > menu.itemTop[0] && event.getY() < menu.itemBottom[0]) {
    	                if(preferences.getBoolean("Sound", true)){
    	                	SoundManager.playSound(2, 1);
    	                }
    	                Intent StartGameIntent = new Intent(Menu.this, LevelActivity.class);
    	                // 5000 is the default that marks "no level played yet". In that case, 1 is
    	                // stored and used, so later starts read a real value.
    	                levelNumber = preferences.getInt(LevelView.LAST_PLAYED, 5000);
    	        		if (levelNumber == 5000) {
    	        			SharedPreferences.Editor editor = preferences.edit();
    	        			editor.putInt(LevelView.LAST_PLAYED, 1);
    	        			editor.commit();
    	        			levelNumber = 1;
    	        		}
    	                StartGameIntent.putExtra("levelNum", levelNumber);
    	                startActivity(StartGameIntent);
    	            }
        		}
        	}
        	// Returning false leaves the event unconsumed, so the view still gets its own touch
        	// handling.
        	return false;
        }});
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The adapter is created in onCreate and closed here when the activity is destroyed.
        if (db != null) {
            db.close();
        }
    }
}
