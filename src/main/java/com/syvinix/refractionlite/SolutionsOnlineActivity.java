/*
 * Shows community solutions for one level, fetched from the server page by page as the list is
 * scrolled. onCreate reads the level number, checks locally whether the level is beaten and
 * attaches an ArrayAdapter over a shared Vector. onScroll starts a background load when the list's
 * end is visible and no load is pending; the worker parses one page through getOnlineSolutionData,
 * and the UI thread appends the items and sets from the result whether loading may continue.
 * Tapping a row opens the level in view-only mode with that row's solution data.
 */
package com.syvinix.refractionlite;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class SolutionsOnlineActivity extends Activity implements AbsListView.OnScrollListener {
	DBAdapter dbadapter;
	int levelNumber;
	ListView listView;
	private LayoutInflater mInflater;
	/**
	 * Read once in onCreate; when false, no request is sent and a single placeholder row is shown
	 * instead.
	 */
	private boolean levelBeaten=false;
	private Vector<OnlineItem> data;
	OnlineAdapter mAdapter;
	int currentPage;
	/**
	 * Cleared while a page is in flight and set again from the page result, so at most one load
	 * runs at a time and loading stops after a page that is not full.
	 */
	boolean continueLoadingSolutions = true;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.solutions_online);
		currentPage = 0;
		Typeface.createFromAsset(getBaseContext().getAssets(), "fonts/xirod.otf");
		mInflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		Intent i = getIntent();
		levelNumber = i.getIntExtra("levelNum", 0);
		listView = (ListView)findViewById(R.id.solutionsOnlineList);
		dbadapter = new DBAdapter(this.getBaseContext());
		if (dbadapter.isLevelBeaten(levelNumber))
			levelBeaten = true;
		else
			levelBeaten = false;
		// Backing list of the adapter; items are appended only on the UI thread, right before
		// notifyDataSetChanged.
		data = new Vector<OnlineItem>();
		mAdapter = new OnlineAdapter(getBaseContext(),R.layout.solutions_online_row,R.id.solutionOnlineName,data);
		listView.setAdapter(mAdapter);
		listView.setOnScrollListener(this);
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) 
	{
		
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// An empty list counts as at its end (0 + 0 >= 0), so the first page is requested on the
		// first onScroll call; e.g. items 0 to 5 visible out of 6 also triggers a load.
		boolean loadMore = firstVisibleItem + visibleItemCount >= totalItemCount && continueLoadingSolutions ? true : false;
		if(loadMore) {
			// currentPage starts at 0 and is raised before use, so the first request asks for page
			// 1.
			currentPage++;
			// The page is requested off the UI thread; loading waits until it has been added.
			continueLoadingSolutions = false;
			final int page = currentPage;
			new Thread() {
				public void run() {
					final List<OnlineItem> pageData = new ArrayList<OnlineItem>();
					final boolean more = getOnlineSolutionData(page, pageData);
					runOnUiThread(new Runnable() {
						public void run() {
							// The adapter's list may change only on the UI thread, so the page is
							// merged here rather than in the worker.
							data.addAll(pageData);
							continueLoadingSolutions = more;
							mAdapter.notifyDataSetChanged();
						}
					});
				}
			}.start();
		}
	}
	
	/**
	 * Caches a row's two TextViews, each looked up on first access, and lives in the row's tag so
	 * reused rows skip findViewById.
	 */
	private class ViewHolder {
		private View mRow;
		private TextView name = null;
		private TextView totalScore = null;
		
		public ViewHolder(View row) {
			mRow = row;
		}
		
		public TextView getName() 
		{
			if (name == null)
				name = (TextView) mRow.findViewById(R.id.solutionOnlineName);
			return name;
		}
		
		public TextView getTotalScore() 
		{
			if (totalScore == null)
				totalScore = (TextView) mRow.findViewById(R.id.solutionOnlineTotalScore);
			return totalScore;
		}
	}
	
	private class OnlineAdapter extends ArrayAdapter<OnlineItem> {

		public OnlineAdapter(Context context, int resource,
				int textViewResourceId, List<OnlineItem> objects) {
			super(context, resource, textViewResourceId, objects);
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			final OnlineItem onlineItem = (OnlineItem) this.getItem(position);
			final OnlineItem finalItem = onlineItem;
			ViewHolder holder = null;
			// A new row is inflated and tagged with its holder only when no recycled view is
			// offered.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.solutions_online_row, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			}
			holder = (ViewHolder) convertView.getTag();
			TextView name = holder.getName();
			name.setText(onlineItem.getName());
			TextView totalScore = holder.getTotalScore();
			totalScore.setText("Score: " + onlineItem.getTotalScore());
			
			// The listener is set again on every call, so a recycled row opens the item it now
			// shows.
			convertView.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v)
				{
					Intent i = new Intent(SolutionsOnlineActivity.this, LevelActivity.class);
					i.putExtra("levelNum", levelNumber);
					i.putExtra("solutionData", finalItem.getSolutionData());
					i.putExtra("viewOnly", true);
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);
				}
			});
			return convertView;
		}
	}
	
	private class OnlineItem {
		
		protected String name;
		protected int totalScore;
		protected String solutionData;

		public OnlineItem(String itemName, int itemObjectCount, int itemLaserDistance, String itemSolutionData) 
		{
			name = itemName;
			// Total score is object count plus laser distance, e.g. 3 objects and a distance of 12
			// give 15.
			totalScore = itemObjectCount + itemLaserDistance;
			solutionData = itemSolutionData;
		}
		
		public String getName()
		{
			return name;
		}
		
		public int getTotalScore()
		{
			return totalScore;
		}
		
		public String getSolutionData() {
			return solutionData;
		}
	}
	
	
	/**
	 * Blocking network call, run from the worker thread in onScroll; it appends parsed items to
	 * onlineData and returns whether another page may follow.
	 */
	public boolean getOnlineSolutionData(int page, List<OnlineItem> onlineData) 
	{
		int numReturnedSolutions = 0;
		
		if (levelBeaten) {
	    	HttpClient httpclient = new DefaultHttpClient();
	    	HttpPost httppost = new HttpPost("http://www.puzzle-community.example/community/script/refraction.solution.list.php?page=" + page);
		    try {
		        // Add your data
		        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
		        boolean isFullVersion = false;
		        int uploadedLevelNumber;
		        if (getString(R.string.version).equals("Full"))
		        	isFullVersion = true;
		        if (isFullVersion)
		        	uploadedLevelNumber = levelNumber;
		        else
		        	uploadedLevelNumber = levelNumber+1000;
		        nameValuePairs.add(new BasicNameValuePair("level_number", uploadedLevelNumber+""));
		        httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

		        // Execute HTTP Post Request
		        HttpResponse response = httpclient.execute(httppost);
		        InputStream is = response.getEntity().getContent();

		        BufferedReader reader = null;
			    StringBuilder sb = null;
			    try {
	        		reader = new BufferedReader(
	        				new InputStreamReader(is, "ISO-8859-1"), 8);
			    	sb = new StringBuilder();
			        sb.append(reader.readLine()+"\n");
	        		String line="0";
			        while ((line = reader.readLine()) != null) {
			            sb.append(line + "\n");
			        }
	                is.close();
	                String result=sb.toString();
	                // Entries are separated by "][" and the last piece is skipped as what follows
	                // the final separator; e.g. "A|3|12|x][B|2|9|y][" plus the newline gives three
	                // pieces, of which the first two are read.
	                String[] solutionArray = result.split("\\]\\[");
	                for (int j=0; j<solutionArray.length-1; j++) {
	                	// Fields are name, object count, laser distance and solution data, split
	                	// on "|"; extra fields are ignored.
	                	String[] dataArray = solutionArray[j].split("\\|");
	                	// Entries with fewer than four fields or non-numeric counts are logged and
	                	// skipped, yet still count toward numReturnedSolutions.
	                	if (dataArray.length < 4) {
	                		Log.e("Refraction", "Invalid solution entry: " + solutionArray[j]);
	                		continue;
	                	}
	                	// append solutions from server to the list
	                	try {
	                		onlineData.add(new OnlineItem(dataArray[0],Integer.parseInt(dataArray[1].trim()),Integer.parseInt(dataArray[2].trim()),dataArray[3]));
	                	} catch (NumberFormatException e2) {
	                		Log.e("Refraction", "Invalid solution entry: " + solutionArray[j]);
	                	}
	                }
	                numReturnedSolutions = solutionArray.length-1;
		        } catch (IOException e1) {
	                Log.e("Refraction", e1.getMessage());
	            }
		    } catch (ClientProtocolException e) {
		    	Log.e("Refraction", e.getMessage());
		    } catch (IOException e) {
		    	Log.e("Refraction", e.getMessage());
		    }
		    // Exactly six entries means a full page, so more may follow; any other count,
		    // including 0 after a failed request, stops further loading.
		    return (numReturnedSolutions == 6); // if true, there are more solutions to be loaded later
		} else {
			// Placeholder row for an unbeaten level; returning false means no further pages are
			// requested.
			onlineData.add(new OnlineItem("Must complete level",0,0,""));
			return false;
		}
	}
}
