/*
 * Shows a tabbed screen of solutions for one level, with a "My Solutions" tab and an "Online
 * Solutions" tab. onCreate reads the level number from the launching intent and hands it to both
 * tab activities as "levelNum". It also writes a title that splits that number into a sector of 20
 * levels and a level within it. buildTabView is a static helper that inflates a tab view with a
 * custom typeface.
 */
package com.syvinix.refractionlite;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

public class SolutionsActivity extends TabActivity {	
	int solutionToEdit;
	int levelNumber;
	Cursor curSolutions;
	DBAdapter dbadapter;
	ListView listView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle data = getIntent().getExtras(); 
		// When no "levelNum" extra is present the level is 0, which gives the title "Sector 0 -
		// level 20".
		levelNumber = data.getInt("levelNum", 0);
		// Levels come in groups of 20, so level 40 is sector 2 and level 41 is sector 3.
		int levelSector = (int) Math.ceil(levelNumber/20.0);
		int levelNumberSec = levelNumber%20;
		
		// A remainder of 0 means the last level of a sector, so level 40 shows as level 20 and not
		// level 0.
		if (levelNumberSec == 0)
			levelNumberSec = 20;
		
		dbadapter=new DBAdapter(this);
		
		Typeface xirod = Typeface.createFromAsset(this.getBaseContext().getAssets(), "fonts/xirod.otf");
		
		setContentView(R.layout.solutions);
		
	    TabHost tabHost = getTabHost();

	    
	    // Local solutions tab
	    Intent localIntent  = new Intent().setClass(this, SolutionsLocalActivity.class);
	    Intent onlineIntent = new Intent().setClass(this, SolutionsOnlineActivity.class);
	    
	    localIntent.putExtra("levelNum",  levelNumber);
	    onlineIntent.putExtra("levelNum", levelNumber);
	    
	    TabHost.TabSpec spec = tabHost.newTabSpec("local_solutions").setIndicator("My Solutions").setContent(localIntent);
	    tabHost.addTab(spec);

	    //Online solutions tab
	    spec = tabHost.newTabSpec("browse_solutions").setIndicator("Online Solutions").setContent(onlineIntent);
	    tabHost.addTab(spec);
	    
	    // The local tab is selected first each time the screen is created.
	    tabHost.setCurrentTab(0);
	    
	    TextView titleView = (TextView) findViewById(R.id.levelText);
	    titleView.setText("Sector " + levelSector + " - level " + levelNumberSec);
	    titleView.setTextSize(14.0f);
	    titleView.setPadding(0,15,0,15);
	    titleView.setBackgroundColor(Color.rgb(0, 0, 0));
	    titleView.setTypeface(xirod);	    
	}
	
	private Activity getContext() {
		return null;
	}
	
	static public LinearLayout buildTabView(Context context, final String label, final Typeface typeface) {
		final LayoutInflater mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final LinearLayout ll = (LinearLayout)mInflater.inflate(R.layout.tab, null);
		
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
																			   LinearLayout.LayoutParams.WRAP_CONTENT,
																			   label.length() + 1);
		ll.setLayoutParams(layoutParams);
		
		TextView tv = (TextView)ll.findViewById(R.id.tab_tv);
		tv.setTypeface(typeface);
		tv.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent ev) {
				// The touch is passed to the enclosing layout, and returning false lets the
				// TextView handle the event as well.
				ll.onTouchEvent(ev);
				return false;
			}		
		});	
		tv.setText(label);

		return ll;
	}
}
