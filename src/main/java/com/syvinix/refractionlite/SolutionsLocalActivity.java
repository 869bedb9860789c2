/*
 * Lists the saved solutions for one level from the local database and lets the player open one,
 * start a new one, rename or delete one, or upload one to the online community board. onCreate
 * reads the level number from the launching intent, queries that level's solutions and hands the
 * cursor to the inner CursorAdapter, which wires each row's click, long-click and share handlers
 * as it binds the row. A long press stores the row's id and name in solutionToEdit and
 * contextTitle before opening the context menu, and the menu handlers read those fields back.
 * After a rename or a successful delete the solutions are queried again and the new cursor
 * replaces the adapter's; onDestroy closes the current cursor and the database adapter.
 */
package com.syvinix.refractionlite;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class SolutionsLocalActivity extends Activity {
	DBAdapter dbadapter;
	Cursor curSolutions;
	ListView listView;
	/**
	 * solutionToEdit and contextTitle are set by a row's long-click just before the context menu
	 * opens, so the menu header and the rename or delete act on that row.
	 */
	int levelNumber, solutionToEdit;
	String contextTitle;
	ArrayList<Integer> sIDKey = new ArrayList<Integer>();
	ArrayList<String> sNameKey = new ArrayList<String>();
	HashMap<Integer, String[]> viewMap = new HashMap<Integer, String[]>();
	ExampleCursorAdapter mAdapter;
	/**
	 * Kept so dialog builders inside anonymous listeners get the activity, where "this" would be
	 * the listener.
	 */
	final SolutionsLocalActivity referenceAct = this;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.solutions_local);
		Log.d("Refraction", "entered local activity");
		Typeface myTypeface = Typeface.createFromAsset(getBaseContext().getAssets(), "fonts/xirod.otf");
		Intent i = getIntent();
		// A missing extra gives level 0.
		levelNumber = i.getIntExtra("levelNum", 0);
		dbadapter = new DBAdapter(this);
		curSolutions = dbadapter.getLevelSolutions(levelNumber);
		
		curSolutions.moveToFirst();
		int levelNumberSec=(levelNumber%20);
		
		listView = (ListView)findViewById(R.id.solutionsList);
		Button newSolView = (Button)findViewById(R.id.newSolView);
		newSolView.setText("New SolutIon");
		newSolView.setTextSize(12);
		newSolView.setPadding(10, 30, 10, 30);
		newSolView.setTypeface(myTypeface);
		// Reopens the level screen with forceNew set; FLAG_ACTIVITY_CLEAR_TOP brings an existing
		// LevelActivity in the task forward and removes activities above it instead of stacking
		// another one.
		newSolView.setOnClickListener(new Button.OnClickListener() 
		{
 		public void onClick(View v) 
 			{
 				Intent loadLevelIntent = new Intent(SolutionsLocalActivity.this, LevelActivity.class);
 				
	        	Bundle b = new Bundle();
	        	b.putInt("levelNum", levelNumber);
	        	b.putBoolean("forceNew", true);
	        	loadLevelIntent.putExtras(b);
	        	loadLevelIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        	startActivity( loadLevelIntent);
 			}
		});
		mAdapter = new ExampleCursorAdapter(getBaseContext(), curSolutions);
		listView.setAdapter(mAdapter);
		// Needed for the openContextMenu call in each row's long-click listener, which builds the
		// menu through onCreateContextMenu.
		registerForContextMenu(listView);
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The field holds only the latest cursor; earlier ones were handed to changeCursor, which
		// closes the cursor it replaces.
		curSolutions.close();
		dbadapter.close();
	}
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
	                                ContextMenu.ContextMenuInfo menuInfo) {
	    super.onCreateContextMenu(menu, v, menuInfo);
	    menu.setHeaderTitle(contextTitle);
	    menu.add("Rename");
	    menu.add("Delete");
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		if (item.getTitle()=="Rename")  // Creates a dialog box asking for solution name
		{
			// Names are capped at 20 characters, the same limit the share dialog uses.
			InputFilter[] filter = new InputFilter[1];
	        filter[0] = new InputFilter.LengthFilter(20);
			AlertDialog.Builder newSolutionDiag = new AlertDialog.Builder(referenceAct);
			newSolutionDiag.setTitle("Rename Solution");
			newSolutionDiag.setMessage("Enter Solution Name");

			// Set an EditText view to get user input 
			final EditText input = new EditText(referenceAct);
			input.setText(contextTitle);
			input.setFilters(filter);
			newSolutionDiag.setView(input);


			// On OK the entered text becomes the name of solutionToEdit, then the level is queried
			// again and the fresh cursor swapped in so the list shows the new name.
			newSolutionDiag.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				Editable value = input.getText();
				dbadapter.renameSolution(solutionToEdit, value.toString());
				curSolutions = dbadapter.getLevelSolutions(levelNumber);
				curSolutions.moveToFirst();
				mAdapter.changeCursor(curSolutions);
				mAdapter.notifyDataSetChanged();
				}
			});
			newSolutionDiag.show();

			return true;
		}
		else if (item.getTitle()=="Delete") {
			// The list is reloaded only when deleteSolution reports success; otherwise it stays as
			// it was.
			if (dbadapter.deleteSolution(solutionToEdit)) {
				curSolutions = dbadapter.getLevelSolutions(levelNumber);
				curSolutions.moveToFirst();
				mAdapter.changeCursor(curSolutions);
				mAdapter.notifyDataSetChanged();
			}

			return true;
		} else {
			// Any other item is also reported as handled.
			return true;
		}
	}
	
	/**
	 * Binds each cursor row to a solutions_row view showing the solution name, with a share button
	 * and click and long-click handlers for that solution.
	 */
	public class ExampleCursorAdapter extends CursorAdapter {
		public ExampleCursorAdapter(Context mContext, Cursor c) {
			super(mContext, c);
		}

		@Override
		public void bindView(View view, Context context, Cursor mCursor) {
			TextView tv = (TextView) view.findViewById(R.id.solutionText);
			Button share = (Button) view.findViewById(R.id.button1);
			// Values are copied into finals because the listeners below run later, after the
			// adapter has moved the cursor on to other rows.
			final int solution_ID = mCursor.getInt(mCursor.getColumnIndex("_id"));
			final int object_count = mCursor.getInt(mCursor.getColumnIndex("object_count"));
			final int laser_distance = mCursor.getInt(mCursor.getColumnIndex("laser_distance"));
			final int levelbeaten = mCursor.getInt(mCursor.getColumnIndex("level_beat"));
			final String solutionName = mCursor.getString(mCursor.getColumnIndex("solution_name"));
			// The dev_build flag wins; otherwise the version and store strings pick one of four
			// labels, e.g. version "Full" with store "Android" gives "androidFull", and an unknown
			// store leaves "undefined".
			String username = "undefined";
			if (context.getResources().getBoolean(R.bool.dev_build))
        		username = "studio_dev";
			else if (context.getString(R.string.version).equals("Full")) {
				if (context.getString(R.string.store).equals("Amazon"))
					username = "amazonFull";
				else if (context.getString(R.string.store).equals("Android"))
					username = "androidFull";
			} else {
				if (context.getString(R.string.store).equals("Amazon"))
					username = "amazonLite";
				else if (context.getString(R.string.store).equals("Android"))
					username = "androidLite";
			}
			final String finalUsername = username;
			// Only level_beat equal to 1 counts as solved; any other value stops the upload but
			// not the rename.
			final boolean solved = (levelbeaten == 1 ? true : false);
			boolean isFullVersion = false;
			final boolean finalSolved = solved;
			
			if (context.getString(R.string.version).equals("Full"))
				isFullVersion = true;
			// Builds whose version is not "Full" send the level number plus 1000, e.g. level 5
			// goes up as 1005; SolutionsOnlineActivity applies the same offset when fetching the
			// list, so both sides use matching numbers.
			final int uploadedLevelNumber;
			if (isFullVersion)
				uploadedLevelNumber = levelNumber;
			else
				uploadedLevelNumber = levelNumber+1000;
			// OK renames the local solution to the entered text and refreshes the list first, then
			// uploads only if this row's level was beaten.
			share.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					InputFilter[] filter = new InputFilter[1];
			        filter[0] = new InputFilter.LengthFilter(20);
					AlertDialog.Builder solutionUploadDiag = new AlertDialog.Builder(referenceAct);
					solutionUploadDiag.setTitle("Verify Solution Name");
					solutionUploadDiag.setMessage("Enter Solution Name");
					
					// Set an EditText view to get user input 
					final EditText input = new EditText(referenceAct);
					input.setText(solutionName);
					input.setFilters(filter);
					solutionUploadDiag.setView(input);

					solutionUploadDiag.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
						Editable value = input.getText();
						final String finalSolutionName = value.toString();
						
						/* change internal solution name to change name */
						dbadapter.renameSolution(solution_ID, finalSolutionName);
						curSolutions = dbadapter.getLevelSolutions(levelNumber);
						curSolutions.moveToFirst();
						mAdapter.changeCursor(curSolutions);
						mAdapter.notifyDataSetChanged();
						/* upload solution to community board */
						if (finalSolved) {
							// The upload runs off the UI thread and its reply is shown back on it
							final String solutionData = dbadapter.getSolutionString(levelNumber,solution_ID);
							new Thread() {
								public void run() {
									HttpClient httpclient = new DefaultHttpClient();
							    	HttpPost httppost = new HttpPost("http://www.puzzle-community.example/community/script/refraction.solution.upload.php");
								    try {
								        // Add your data
								        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
								        // Sent as a URL-encoded form; the numbers go as decimal
								        // text.
								        nameValuePairs.add(new BasicNameValuePair("level_number", uploadedLevelNumber+""));
								        nameValuePairs.add(new BasicNameValuePair("solution_name", finalSolutionName));
								        nameValuePairs.add(new BasicNameValuePair("solution_data", solutionData));
								        nameValuePairs.add(new BasicNameValuePair("username", finalUsername));
								        nameValuePairs.add(new BasicNameValuePair("laser_distance", Integer.toString(laser_distance)));
								        nameValuePairs.add(new BasicNameValuePair("object_count", Integer.toString(object_count)));
								        httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
	
								        // Execute HTTP Post Request
								        HttpResponse response = httpclient.execute(httppost);
								        InputStream is = response.getEntity().getContent();
	
									    BufferedReader reader = null;
									    StringBuilder sb = null;
									    try {
									        // The reply is decoded as ISO-8859-1, and every line
									        // read gets "\n" appended, so the toast text ends with
									        // a newline.
									        reader = new BufferedReader(
									                new InputStreamReader(is, "ISO-8859-1"), 8);
	
								            sb = new StringBuilder();
	
								            sb.append(reader.readLine()+"\n");
	
								            String line="0";
	
								            while ((line = reader.readLine()) != null) {
								                sb.append(line + "\n");
								            }
								            is.close();
	
								            final String result=sb.toString();
								            // show the server's reply
								            runOnUiThread(new Runnable() {
								            	public void run() {
								            		Toast.makeText(getBaseContext(), result, Toast.LENGTH_SHORT).show();
								            	}
								            });
									    } catch (IOException e1) {
									    	Log.e("Refraction", e1.getMessage());
									    }
								    } catch (ClientProtocolException e) {
								    	// request failures are ignored
								    } catch (IOException e) {
								    	// request failures are ignored
								    }
								}
							}.start();
						}
						}
					});
					solutionUploadDiag.show();
				}
			});
			// Tapping a row reopens the level screen with this solution's id so it is loaded into
			// the level.
			view.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v)
				{
					Intent loadLevelIntent = new Intent(SolutionsLocalActivity.this, LevelActivity.class);
					Bundle b = new Bundle();
					b.putInt("levelNum", levelNumber);
					b.putInt("solutionID", solution_ID);
					loadLevelIntent.putExtras(b);
					loadLevelIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity( loadLevelIntent);
				}
			});
			// Records this row as the context menu's target before opening it; returning true
			// keeps the plain click from firing too.
			view.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					solutionToEdit = solution_ID; 
					contextTitle = solutionName;
					openContextMenu(v);
					return true;
				}
			});
			tv.setText(mCursor.getString(mCursor.getColumnIndex("solution_name")));
		}
		@Override
		public View newView(Context mContext, Cursor mCursor, ViewGroup mViewGroup) {
			LayoutInflater mInflater = LayoutInflater.from(mContext);
			View mView = mInflater.inflate(R.layout.solutions_row, mViewGroup, false);
			// CursorAdapter itself calls bindView after newView, so a new row is bound twice;
			// bindView resets every value and listener, so the result is the same.
			bindView(mView, mContext, mCursor);
			return mView;
		}
	}
}
