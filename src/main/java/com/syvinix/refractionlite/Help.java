/*
 * Shows the help screen as a HelpView and handles its touches: a tap below the second item row
 * plays a click and closes the screen, and a tap inside the first row's band pages the help images
 * back or forward. Sounds play only while the Sound preference is on, and it defaults to on.
 */
package com.syvinix.refractionlite;

import android.app.Activity;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;

public class Help extends Activity {
	
	private SharedPreferences preferences;
	
	
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// initialize the sound manager
		SoundManager.getInstance();
		SoundManager.initSounds(this);
		SoundManager.loadSounds();
		
		final HelpView help = new HelpView(this);
		this.setContentView(help);	
		
		// set media volume
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		// get the preferences
		preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		
		// set up the touch listener
		help.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(final View v, final MotionEvent event) {
				
				// The test against itemTop[1] runs first, so any tap below the second row closes
				// the screen.
				if (event.getY() > help.itemTop[1]) {
					
					if (preferences.getBoolean("Sound", true)) {
						SoundManager.playSound(2, 1);
					}
					finish();
					
				} else if (event.getY() > help.itemTop[0] && event.getY() < help.itemBottom[0]) {

					// Paging happens only when the tap is left of previousButtonEdge or right of
					// nextButtonEdge and the index can move that way, so taps between the edges do
					// nothing.
					if (event.getX() < help.previousButtonEdge && help.canDecrementImageIndex()) {
						
						if (preferences.getBoolean("Sound", true)) {
							SoundManager.playSound(2, 1);
						}
						help.decrementImageIndex();
						
					} else if (event.getX() > help.nextButtonEdge && help.canIncrementImageIndex()) {
						
						if (preferences.getBoolean("Sound", true)) {
							SoundManager.playSound(2, 1);
						}
						help.incrementImageIndex();
						
					}
				}
				// Returning false leaves the touch unconsumed, so the view still receives the
				// event itself.
				return false;
			}
		});
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
