package org.galvovel.masteriptv.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.LinkedList;
import java.util.List;

import org.galvovel.masteriptv.repassXML.EpgEntry;

/**
 * SQLite helper for programme guide entries. Changing DATABASE_VERSION triggers onUpgrade, which
 * drops the table and every stored entry.
 */
public class EpgDatabase extends SQLiteOpenHelper {

	// All Static variables
	// Database Version
	private static final int DATABASE_VERSION = 2;

	// Database Name
	private static final String DATABASE_NAME = "listasdb_EPG";

	// EPG table name
	private static final String TABLE_NAME = "epg";

	// EPGs Table Columns names
	private static final String COLUMN_ID = "id";
	private static final String COLUMN_CHANNEL_NAME = "channel_name";
	private static final String COLUMN_TITLE_NAME = "title_name";
	private static final String COLUMN_SUB_TITLE = "sub_title";
	private static final String COLUMN_START_TIME = "startTime";
	/**
	 * "stopAtime" is the column name stored on disk. Changing the string requires a version bump,
	 * because an existing table keeps the old name.
	 */
	private static final String COLUMN_STOP_TIME = "stopAtime";
	private static final String COLUMN_DESCRIPTION = "description";
	private static final String COLUMN_GMT = "gmt";

	private static final String[] COLUMNS = { COLUMN_ID, COLUMN_CHANNEL_NAME, COLUMN_TITLE_NAME, COLUMN_SUB_TITLE,
			COLUMN_START_TIME, COLUMN_STOP_TIME, COLUMN_DESCRIPTION, COLUMN_GMT };

    private String lastTitle;
	
	public EpgDatabase(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	/**
	 * No id is put, so AUTOINCREMENT assigns it. Each call opens and closes the database, so
	 * inserting many entries pays that cost once per entry.
	 */
	public void addEntry(EpgEntry entry) {
		// 1. get reference to writable DB
		SQLiteDatabase db = this.getWritableDatabase();
		
		// 2. create ContentValues to add key "column"/value
		ContentValues values = new ContentValues();
        values.put(COLUMN_CHANNEL_NAME, entry.getChannelName()); // get channel name
        values.put(COLUMN_TITLE_NAME, entry.getTitleName()); // get title name
        values.put(COLUMN_SUB_TITLE, entry.getSubTitle()); // get subtitle
        values.put(COLUMN_START_TIME, entry.getStartTime()); // get program start time
        values.put(COLUMN_STOP_TIME, entry.getStopTime()); // get program stop time
        values.put(COLUMN_DESCRIPTION, entry.getDescription()); // get program description
        values.put(COLUMN_GMT, entry.getGmt()); // get gmt

		// 3. insert
		db.insert(TABLE_NAME, null, values);

		// 4. close
		db.close();
	}
	
	/**
	 * Deletes every row whose title equals this entry's title, not only one row. A null title
	 * becomes the literal string "null".
	 */
	public void deleteEntry(EpgEntry entry) {

		// 1. get reference to writable DB
		SQLiteDatabase db = this.getWritableDatabase();
		
		// 2. delete
		db.delete(TABLE_NAME, COLUMN_TITLE_NAME + " = ?", new String[] { String.valueOf(entry.getTitleName()) });

		// 3. close
		db.close();

	}

	/**
	 * Returns the number of rows deleted, 0 when nothing matched. The database is left open here.
	 */
	public int deleteByTitle(final String title) {

		int result = 0;

		SQLiteDatabase db = this.getWritableDatabase();

		result = db.delete(TABLE_NAME, COLUMN_TITLE_NAME + " = ?",
				new String[] { title });

		// result refers to the total number of rows affected
		return result;
	}

	/**
	 * Columns are read by position, so the order in onCreate and these indexes must change
	 * together. parseLong throws NumberFormatException if the value at index 4 or 5 is null or not
	 * a whole number. The gmt column is not read back.
	 */
	public List<EpgEntry> getAllEntries() {
		List<EpgEntry> epgEntryList = new LinkedList<>();
		
		// 1. build the query
		String query = "SELECT  * FROM " + TABLE_NAME;

		// 2. get reference to writable DB
        SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(query, null);

		// 3. go over each row, build entry and add it to list
		EpgEntry entry;
		// An empty table yields an empty list.
		if (cursor.moveToFirst()) {
			do {
				entry = new EpgEntry();
				entry.setId(cursor.getString(0));
				entry.setChannelName(cursor.getString(1));
				entry.setTitleName(cursor.getString(2));
				entry.setStartTime(Long.parseLong(cursor.getString(4)));
				entry.setStopTime(Long.parseLong(cursor.getString(5)));
				entry.setSubTitle(cursor.getString(3));
				entry.setDescription(cursor.getString(6));
				// Add entry to list
				epgEntryList.add(entry);
			} while (cursor.moveToNext());
		}

		cursor.close();
		db.close();
		return epgEntryList;
	}
	
	/**
	 * Returns null when no row has the id.
	 */
	public EpgEntry getEntryById(int id) {

		// 1. get reference to readable DB
		SQLiteDatabase db = this.getReadableDatabase();
				
		// 2. build query
		Cursor cursor = db.query(TABLE_NAME, // a. table
				COLUMNS, " id = ?", // c. selections
				new String[] { String.valueOf(id) }, null, null, null, null);

		// 3. if we got results get the first one
		if (!cursor.moveToFirst()) {
			cursor.close();
			return null;
		}

		// 4. build entry object
		EpgEntry entry = new EpgEntry();
		entry.setId(cursor.getString(0));
		entry.setChannelName(cursor.getString(1));
		entry.setTitleName(cursor.getString(2));
		entry.setStartTime(Long.parseLong(cursor.getString(4)));
		entry.setStopTime(Long.parseLong(cursor.getString(5)));
		entry.setSubTitle(cursor.getString(3));
		entry.setDescription(cursor.getString(6));

		// 5. close the cursor
		cursor.close();
		db.close();
		return entry;
	}
	
	/**
	 * Substring LIKE match on the title column. Any % or _ in the input also acts as a wildcard.
	 * Returns the first matching title, or "!@#$%%" when none matches. The result is also kept in
	 * lastTitle.
	 */
	public String findTitle(String title, Context context){
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor;

		cursor = db.query(TABLE_NAME, // a. table
				new String[] { COLUMN_TITLE_NAME }, // b. columns
				COLUMN_TITLE_NAME + " LIKE ?", // c. selections
				new String[] { "%" + title + "%" }, null, null, null,
				null); // h. limit

		if (cursor.moveToFirst()) {
            lastTitle = cursor.getString(0);
		} else {
            lastTitle = "!@#$%%";
		}

		// 4. close cursor
		cursor.close();
		db.close();
		
		return lastTitle;
	}
	
	/**
	 * Same query as findTitle. Callers that need an exact match must still compare the returned
	 * title themselves.
	 */
	public String findTitleMatch(String titleName, Context context){
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor;

		cursor = db.query(TABLE_NAME, // a. table
				new String[] { COLUMN_TITLE_NAME }, // b. columns
				COLUMN_TITLE_NAME + " LIKE ?", // c. selections
				new String[] { "%" + titleName + "%" }, null, null, null, null); // h. limit

		if (cursor.moveToFirst()) {
            lastTitle = cursor.getString(0);
		} else {
            lastTitle = "!@#$%%";
		}

		// 4. close cursor
		cursor.close();
		db.close();
		
		return lastTitle;
	}

	/**
	 * Start and stop times are stored as TEXT and parsed back to long when read.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// 3. create table
		String CREATE_EPG_TABLE = "CREATE TABLE  " + TABLE_NAME + " ( " +
				COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
				COLUMN_CHANNEL_NAME + " TEXT, " +
				COLUMN_TITLE_NAME + " TEXT, " +
				COLUMN_SUB_TITLE + " TEXT, " +
				COLUMN_START_TIME + " TEXT, " +
				COLUMN_STOP_TIME + " TEXT," +
				COLUMN_DESCRIPTION + " TEXT," +
				COLUMN_GMT + " TEXT)";

		// 4. execute
		db.execSQL(CREATE_EPG_TABLE);
	}

	/**
	 * Ignores both version numbers and always discards all data before recreating the table.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// 1. delete
		db.execSQL("DROP TABLE IF EXISTS  " + TABLE_NAME);

		// 2. create fresh epg table
		this.onCreate(db);
	}

}
