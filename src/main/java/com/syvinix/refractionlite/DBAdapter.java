/*
 * Stores a puzzle game's progress in one SQLite database: LvlSelect holds a State per LevelID,
 * level_status holds per-level scores, and solutions holds saved solution strings with scores and
 * a last_played flag. Callers create the adapter first; the constructor loads the level count and
 * dev flag into static fields, then opens the database, and the helper seeds every level row from
 * those fields on first creation. Progress methods read and write State, sector methods treat
 * LevelIDs in blocks of 20, and solution methods create, fill, load, rename and delete rows keyed
 * by the autoincrement _id. Returned cursors stay open and must be closed by the caller.
 */
package com.syvinix.refractionlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DBAdapter
{
    // The level count and the dev_build flag are read from resources;
    // a dev build starts with every level beaten
    public static int TOTAL_LEVEL_COUNT;  

	/**************************************
	 * Database variables
	 **************************************/
	static final String DATABASE_NAME = "Leveldb";
	/**
	 * Raising this runs onUpgrade on existing installs, not onCreate, so LvlSelect is not reseeded
	 * there.
	 */
	private static final int DATABASE_VERSION = 5;
	static final String SELECT_TABLE = "LvlSelect";
	static final String SEL_COLUMN_ID = "LevelID";
	static final String SEL_COLUMN_BEAT = "Beaten";
	static final String SEL_STATE = "State";
	public static boolean devBuild;
	
	
	static final String TAG = "DBAdapter";
	/**
	 * Static, so the retry budget of getRandomSolution is shared across every adapter instance and
	 * call; only getRandomSolution increments it.
	 */
	static int attempts = 0;
	public int activeLevels;
	
	
	/**
	 * Opened writable once in the constructor and reused by every method until close().
	 */
	private SQLiteDatabase db;
	private final Context context;
	
	public DBAdapter(Context ctx)
	{
		this.context = ctx;
		
		// These statics must be set before the helper opens the database, because onCreate reads
		// them to seed one LvlSelect row per level.
		TOTAL_LEVEL_COUNT = this.context.getResources().getInteger(R.integer.level_count);	
		devBuild = this.context.getResources().getBoolean(R.bool.dev_build);
		
		DatabaseHelper DBHelper = new DatabaseHelper(this.context);
		db = DBHelper.getWritableDatabase();
	}

	public void updateCurrentLevel(final int levelNum) {
		
		ContentValues lvlArgs = new ContentValues();
		
		// Writes State 2, the same value updateLevel(levelNum, 2) would write; a levelNum with no
		// row updates nothing.
		lvlArgs.put(SEL_STATE, 2);
		
		try
		{
			db.update(SELECT_TABLE, lvlArgs, SEL_COLUMN_ID + "=" + levelNum, null);
		}
		catch(Exception e)
		{
			Log.e("DB Error", e.toString());
			e.printStackTrace();
		}
	}

	public void updateLevel(final int levelNum, final int state) {
		
		ContentValues lvlArgs = new ContentValues();
		
		lvlArgs.put(SEL_STATE, state);
		
		try
		{
			db.update(SELECT_TABLE, lvlArgs, SEL_COLUMN_ID + "=" + levelNum, null);
		}
		catch(Exception e)
		{
			Log.e("DB Error", e.toString());
			e.printStackTrace();
		}
	}

	public Cursor checkLevelStatus(final int levelID) {
		
		
		Cursor cursor = null;
		
		// Returns a one-column cursor of State for the level, or null if the query threw; callers
		// read column 0 and close it.
		String SQLQuery = "SELECT " + SEL_STATE + " FROM " + SELECT_TABLE + " WHERE " + SEL_COLUMN_ID + " = " + levelID + ";";
		
		try
		{
			cursor = db.rawQuery(SQLQuery, null);
		}catch (SQLException e) {
			
			Log.e("DB Error", e.toString());
			e.printStackTrace();
		}
		
		return cursor;
	}
	
	public int[] getRandomSolution() {
		
		String SQLQuery = "SELECT _id, level_number FROM solutions ORDER BY RANDOM() LIMIT 1;";
		int[] randomSolution = new int[2];
		// Slot 0 receives level_number and slot 1 receives _id, the reverse of the column order in
		// the query.
		randomSolution[0] = randomSolution[1] = 0;
		Cursor cursor = db.rawQuery(SQLQuery, null);
		// Assumes at least one saved solution; with an empty table the cursor has no row to read.
		cursor.moveToFirst();
		
		randomSolution[1] = cursor.getInt(cursor.getColumnIndex("_id"));
		randomSolution[0] = cursor.getInt(cursor.getColumnIndex("level_number"));
		cursor.close();
		
		
		final Cursor cur = checkLevelStatus(randomSolution[0]);
		cur.moveToFirst();
		// While the solution's level does not have State 2, it retries up to the shared attempts
		// limit. After that it returns the last pick anyway.
		if(cur.getInt(0) != 2 && attempts != 5)
		{
			 cur.close();
		 	 attempts++;
			 // The retry replaces the whole pair, so the result always comes from the last pick
			 // made.
			 randomSolution = getRandomSolution();
		}
		else
			cur.close();
		
		return randomSolution;
	}
	
	public int getTotalNumBeatLevels()
	{	
		Cursor cursor = null;
		
		// Counts rows whose State is 1 or 2; with default seeding that is every level, and in a
		// dev build too, since seeding uses 1 or 2.
		String SQLQuery = "SELECT COUNT(" + SEL_STATE + ") FROM " + SELECT_TABLE + " WHERE " + SEL_STATE
			+ " = 1 OR " + SEL_STATE + " = 2;";
		
		try
		{
		cursor = db.rawQuery(SQLQuery, null);
		}catch (SQLException e) {
			
			Log.e("DB Error", e.toString());
			e.printStackTrace();
		}
		
		cursor.moveToNext();
		
		// COUNT always yields exactly one row, so column 0 of the first row is the total, 0 when
		// nothing matches.
		int total = cursor.getInt(0);
		
		cursor.close();
		
		return total;
	}
	
	public int getTotalNumLevels()
	{	
		Cursor cursor = null;
		
		// Counts rows with State below 3, so any level stored with State 3 or higher is left out.
		String SQLQuery = "SELECT COUNT(" + SEL_COLUMN_ID + ") FROM " + SELECT_TABLE + " WHERE " + SEL_STATE + " < 3;";
		
		try
		{
		cursor = db.rawQuery(SQLQuery, null);
		}catch (SQLException e) {
			
			Log.e("DB Error", e.toString());
			e.printStackTrace();
		}
		
		cursor.moveToNext();
		
		int total = cursor.getInt(0);
		
		cursor.close();
		
		return total;
	}
	
      
	public Cursor getSectorLevels(final int sectorNum) {
		
		Cursor cursor = null;
		
		// Sector n covers LevelIDs 20n through 20n+19; sector 2 gives the range 40 to 59, rows
		// returned in table order.
		String SQLQuery = "SELECT " + SEL_STATE + " FROM " + SELECT_TABLE + " WHERE " + SEL_COLUMN_ID
			+ " >= " + sectorNum * 20 + " AND " + SEL_COLUMN_ID + " < " + (sectorNum + 1) * 20 + ";"; 
		
		Log.d("REFRACTION", SQLQuery);
		try
		{
			cursor = db.rawQuery(SQLQuery, null);
		}catch (SQLException e) {
			
			Log.e("DB Error", e.toString());
			e.printStackTrace();
		}
		
		return cursor;
	}
	
      
	public int getBeatSectorLevels(final int sectorNum) {
		
		
		// A negative sector has no rows, so it reports a full 20, as if all its levels had State
		// 2.
		if(sectorNum < 0)
		{
			return 20;
		}
		Cursor cursor = null;
		
		String SQLQuery = "SELECT " + SEL_STATE + " FROM " + SELECT_TABLE + " WHERE " + SEL_COLUMN_ID
			+ " >= " + sectorNum * 20 + " AND " + SEL_COLUMN_ID + " < " + (sectorNum + 1) * 20 + " AND " + SEL_STATE + " = 2;"; 
		
		Log.d("REFRACTION", SQLQuery);
		try
		{
			cursor = db.rawQuery(SQLQuery, null);
		}catch (SQLException e) {
			
			Log.e("DB Error", e.toString());
			e.printStackTrace();
		}
		
		// Counts the matching rows instead of using COUNT, so the result is between 0 and 20 per
		// sector.
		int count = cursor.getCount();
		cursor.close();
		return count;
	}
	
	public Cursor getLevelStatus() {
		
		Cursor cursor = null;
		
		String SQLQuery = "SELECT " + SEL_STATE + " FROM " + SELECT_TABLE + ";";
		Log.d("TEXTUAL INDICES", SQLQuery);
		try
		{
			cursor = db.rawQuery(SQLQuery, null);
			Log.d("TEXTUAL", cursor.toString());
		}catch (SQLException e) {
			
			Log.e("DB Error", e.toString());
			e.printStackTrace();
		}
		
		return cursor;
	}
	
	public int getLastLevelBeat()
	{		
		// Picks the highest LevelID whose State is 2; column 0 of SELECT * is LevelID because
		// onCreate lists it first.
		final String lvlQuery = "SELECT * FROM " + SELECT_TABLE + " WHERE " + SEL_STATE + " = 2 ORDER BY " + SEL_COLUMN_ID + " DESC LIMIT 1;";
		
		Cursor cursor = db.rawQuery(lvlQuery, null);
		
		cursor.moveToNext();
		int result;
		// With no such row the result is 1; otherwise it is that LevelID, capped at
		// TOTAL_LEVEL_COUNT - 1 by the middle branch.
		if(cursor.getCount() == 0)
		{
			result = 1;
		}
		else if(cursor.getInt(0) == TOTAL_LEVEL_COUNT - 1)
		{
			result = TOTAL_LEVEL_COUNT - 1;
		}
		else
		{
			Log.d("TEXTUAL: ", "Cursor: " + cursor.getInt(0));
			result = cursor.getInt(0);
		}
		cursor.close();
		
		return result;
	}
	
	
	public void insertLevelInfo(final int levID, final int state)
	{
		ContentValues initialValues = new ContentValues();
		initialValues.put(SEL_COLUMN_ID, levID);
		initialValues.put(SEL_STATE, state);
		
		try
		{
			// LevelID is the primary key, so inserting an existing ID makes insert fail; the
			// failure is logged and the row is unchanged.
			db.insert(SELECT_TABLE, null, initialValues);
		}catch (Exception e) {
			
			Log.e("DB ERROR", e.toString());
			e.printStackTrace();
		}
	}
	
	
	// Close Database
	public void close()
	{
		if(db != null)
		{
			db.close();
		}
	}
	
	// get the best score of an individual level
	public int[] getLevelBestScore(final int levelNumber)
	{
		// Columns are read in query order: slot 0 mirrors, 1 prisms, 2 laser distance, and slot 3
		// is their sum; 2, 1 and 10 give 13.
		int[] data = new int[4];
		final String query = "SELECT mirrors_used, prisms_used, laser_distance FROM level_status WHERE level_number=" + levelNumber;
		final Cursor cursor = db.rawQuery(query, null);
		
		cursor.moveToNext();
		
		// A level without a level_status row yields four zeros.
		if(cursor.getCount() == 0)
		{
			for(int i = 0; i < data.length; i++)
			{
				data[i] = 0;
			}
		}	
		else
		{
			data[0] = cursor.getInt(0);
			data[1] = cursor.getInt(1);
			data[2] = cursor.getInt(2);
			data[3] = (data[0] + data[1] + data[2]);
		}
		
		cursor.close();
		
		return data;
	}

	
	// set the level best score for a given level
	public void setLevelBestScore(final int levelNumber, final int mirrorsUsed, final int prismsUsed, final int laserDistance)
	{
		final String query = "SELECT level_number FROM level_status WHERE level_number=" + levelNumber;
		final Cursor cursor = db.rawQuery(query, null);
		ContentValues initialValues;
		// Inserts the first row for a level and overwrites it afterwards; the new values replace
		// the stored ones without being compared to them.
		if(cursor.getCount() == 0)
		{
			cursor.close();
			initialValues = new ContentValues();
			initialValues.put("level_number", levelNumber);
			initialValues.put("mirrors_used", mirrorsUsed);
			initialValues.put("prisms_used", prismsUsed);
			initialValues.put("laser_distance", laserDistance);
			db.insert("level_status", null, initialValues);	
		}
		else
		{
			cursor.close();
			initialValues = new ContentValues();
			initialValues.put("level_number", levelNumber);
			initialValues.put("mirrors_used", mirrorsUsed);
			initialValues.put("prisms_used", prismsUsed);
			initialValues.put("laser_distance", laserDistance);
			db.update("level_status", initialValues, "level_number=" + levelNumber, null);
		}
		
		cursor.close();
	}
	
	
	// when a new solution is saved, you need a corresponding ID to save to
	public int newSolution(final int levelNumber, final String solutionName)
	{
		// first insert into database
		ContentValues initialValues = new ContentValues();
		initialValues.put("level_number", levelNumber);
		initialValues.put("solution_name", solutionName);
		// An empty string is stored so the row exists before setSolution fills it in.
		initialValues.put("solution_string", "");
		
		db.insert("solutions", null, initialValues);
		
		// then fetch the last row you created
		final String query = "SELECT _id FROM solutions ORDER BY _id DESC LIMIT 1";
		final Cursor cursor = db.rawQuery(query, null);
		int solutionID;
		
		cursor.moveToFirst();
		solutionID = cursor.getInt(0);
		
		cursor.close();
		
		return solutionID;
	}

	
	// sets the solution data to the given ID and level number
	public void setSolution(final String solutionString, final int solutionID, final int levelNumber, final int objectCount, final int laserDistance, final int levelBeaten)
	{
		ContentValues initialValues = new ContentValues();
		initialValues.put("last_played", 0);
		
		// Clears last_played on every solution of the level first, so after the second update only
		// solutionID has last_played 1 among that level's rows.
		db.update("solutions", initialValues, "level_number=" + levelNumber, null);
		
		initialValues.clear();
		
		initialValues.put("last_played", 1);
		initialValues.put("solution_string", solutionString);
		initialValues.put("object_count", objectCount);
		initialValues.put("laser_distance", laserDistance);
		// total_score is the plain sum, so 3 objects and a laser distance of 40 store 43.
		initialValues.put("total_score", objectCount + laserDistance);
		initialValues.put("level_beat", levelBeaten);

		db.update("solutions", initialValues, "_id=" + solutionID, null);
	}
	
	
	// gets all the solutions for a specific level
	public Cursor getLevelSolutions(final int levelNumber)
	{
		final String query = "SELECT * FROM solutions WHERE level_number=" + levelNumber;
		
		// The caller owns the returned cursor and must close it.
		return db.rawQuery(query, null);
	}
	
	
	// gets the number of solutions for a specific level
	public int getSolutionCount(final int levelNumber)
	{
		final String query = "SELECT * FROM solutions WHERE level_number=" + levelNumber;
		
		final Cursor cursor = db.rawQuery(query, null);
		final int count = cursor.getCount();
		cursor.close();
		return count;
	}
	
	
	// gets the number of solutions total
	public int totalSolutionCount()
	{
		final String query = "SELECT * FROM solutions";
		
		final Cursor cursor = db.rawQuery(query, null);
		final int count = cursor.getCount();
		cursor.close();
		return count;
	}
	
	
	// delete a specified solution
	public boolean deleteSolution(final int solutionID)
	{
        return db.delete("solutions", "_id=" + solutionID, null) > 0;
	}
	
	
	// gets specified (or last played if id = -1) solution from level with specified number
	public String[] loadSolution(final int levelNumber, final int _id)
	{
		final String query;
		final String[] returnS = new String[2];

		if (_id != -1)
		{
			// A specific _id wins; -1 falls back to the level's row flagged last_played by
			// setSolution.
			query = "SELECT solution_string, _id FROM solutions WHERE _id=" + _id;
		}
		else
		{
			query = "SELECT solution_string, _id FROM solutions WHERE level_number=" + levelNumber + " AND last_played=1"; 
		}

		final Cursor cursor = db.rawQuery(query, null);
		
		// Assumes a matching row exists; both values are returned as strings, the _id included.
		cursor.moveToFirst();
		
		returnS[0] = cursor.getString(cursor.getColumnIndex("solution_string"));
		returnS[1] = cursor.getString(cursor.getColumnIndex("_id"));
		cursor.close();
		
		return returnS;
	}
	
	
	// get the solution string for the specified ID
	public String getSolutionString(final int levelNumber, final int id)
	{
		final String query = "SELECT solution_string FROM solutions WHERE _id=" + id;
		final Cursor cursor = db.rawQuery(query, null);
		String returnString;
		
		cursor.moveToFirst();
		
		returnString = cursor.getString(cursor.getColumnIndex("solution_string"));
		cursor.close();
		
		return returnString;
	}

	
	// checks if a solution exists for the specified level
	public boolean solutionExists(final int levelNumber)
	{
		final String query = "SELECT COUNT(_id) FROM solutions WHERE level_number=" + levelNumber;
		
		final Cursor cursor = db.rawQuery(query, null);
		
		cursor.moveToFirst();
		// True when at least one solutions row has this level_number.
		final boolean exists = cursor.getInt(0) != 0;
		cursor.close();
		
		return exists;
	}
	
	
	// rename a solution
	public void renameSolution(final int solutionID, final String newName)
	{
		final ContentValues initialValues = new ContentValues();
		initialValues.put("solution_name", newName);

		db.update("solutions", initialValues, "_id=" + solutionID, null);
	}
	
	
	public boolean isLevelBeaten(final int levelNumber)
	{
		Cursor cursor = null;
		
		// Looks at LevelID levelNumber - 1, so asking about level 5 checks the LvlSelect row with
		// LevelID 4 for State 2.
		final String query = "SELECT COUNT(" + SEL_COLUMN_ID + ") FROM " + SELECT_TABLE + " WHERE " + SEL_COLUMN_ID + "=" + (levelNumber - 1) + " AND " + SEL_STATE + "=2";

		try
		{
			cursor = db.rawQuery(query, null);
		}
		catch (SQLException e)
		{
			Log.e("Refraction", e.toString());
		}

		cursor.moveToNext();

		final int total = cursor.getInt(0);

		cursor.close();
		
		return total > 0;
	}
   
	// Helper class for creating, opening and upgrading database
	private static class DatabaseHelper extends SQLiteOpenHelper
	{
	    DatabaseHelper(Context context)
	    {
	        super(context, DATABASE_NAME , null, DATABASE_VERSION);
	    }
	    
	        @Override
	        public void onCreate(SQLiteDatabase db)
	        {
	        	// Builds LvlSelect and seeds LevelIDs 0 to TOTAL_LEVEL_COUNT - 1, so
	        	// TOTAL_LEVEL_COUNT must already be set by the adapter constructor.
	        	db.execSQL("CREATE TABLE " + SELECT_TABLE + " (" + SEL_COLUMN_ID + " INTEGER PRIMARY KEY, "
	        			+ SEL_STATE + " INTEGER);");
	        	
	        	for(int i = 0; i < DBAdapter.TOTAL_LEVEL_COUNT; ++i)
				{
					ContentValues initialValues = new ContentValues();
					initialValues.put(SEL_COLUMN_ID, i);
					
					if(devBuild)
					{
						initialValues.put(SEL_STATE, 2); // dev builds start with every level beaten
					}
					else
					{
						initialValues.put(SEL_STATE, 1);
					}
					db.insert(SELECT_TABLE, null, initialValues);
				}
	        	
	    		
	    		// create the level_status table
	    		String query = "CREATE TABLE IF NOT EXISTS level_status"
	    				+ "(level_number INTEGER, laser_distance INTEGER, prisms_used INTEGER, mirrors_used INTEGER, progress_data TEXT)";
	    		db.execSQL(query);
	    		
	    		// create the game_status table
	    		query = "CREATE TABLE IF NOT EXISTS game_status"
	    				+ "(key TEXT, value TEXT)";
	    		db.execSQL(query);
	    		
	    		// create the solutions table
	    		query = "CREATE TABLE IF NOT EXISTS solutions"
	    				+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT, level_number INTEGER, "
	    				+ "solution_string TEXT, solution_name TEXT, last_played INTEGER, "
	    				+ "laser_distance INTEGER DEFAULT 99, "
	    				+ "object_count INTEGER DEFAULT 99, "
	    				+ "total_score INTEGER DEFAULT 99, "
	    				+ "level_beat INTEGER DEFAULT 0)";
	    		db.execSQL(query);
	        }
	    
	       @Override
	       public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	       {
	    	   // create the game_status table
	    	   String query = "CREATE TABLE IF NOT EXISTS game_status"
	    					+ "(key TEXT, value TEXT)";
	   		   // The IF NOT EXISTS creates let an old database gain any table it lacks without
	   		   // touching tables it already has.
	   		   db.execSQL(query);
	   		
	    	   // create the level_status table
	    	   query = "CREATE TABLE IF NOT EXISTS level_status"
	    					+ "(level_number INTEGER, laser_distance INTEGER, prisms_used INTEGER, mirrors_used INTEGER, progress_data TEXT)";
	    			db.execSQL(query);
	    		
	    	   // create the solutions table
	    	   query = "CREATE TABLE IF NOT EXISTS solutions"
	    					+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT, level_number INTEGER, "
	    					+ "solution_string TEXT, solution_name TEXT, last_played INTEGER, "
	    					+ "laser_distance INTEGER DEFAULT 99, "
	    					+ "object_count INTEGER DEFAULT 99, "
	    					+ "total_score INTEGER DEFAULT 99, "
	    					+ "level_beat INTEGER DEFAULT 0)";
	    			db.execSQL(query);

	    			// These ALTERs add the scoring columns to an existing solutions table; if one
	    			// throws, for example because the column already exists, the rest of the block
	    			// is skipped and the error is dropped.
	    			try {
	    	    	   query = "ALTER TABLE solutions ADD COLUMN laser_distance INTEGER DEFAULT 99";
	    	    	   db.execSQL(query);
	    		       
	    	    	   query = "ALTER TABLE solutions ADD COLUMN object_count INTEGER DEFAULT 99";
	    	    	   db.execSQL(query);

	    	    	   query = "ALTER TABLE solutions ADD COLUMN total_score INTEGER DEFAULT 99";
	    	    	   db.execSQL(query);
	    			
	    	    	   query = "ALTER TABLE solutions ADD COLUMN level_beat INTEGER DEFAULT 0";
	    	    	   db.execSQL(query);
	     	        }
	     	        catch (SQLiteException e) {
	     	        	// NOT doing anything with this exception
	     	        }
   	    
	        }
	}
}
