package org.galvovel.masteriptv.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.LinkedList;
import java.util.List;

/**
 * SQLite helper for favorites. A version change drops the table. ChannelActions also calls
 * onUpgrade(1, 1) to rebuild an empty table.
 */
public class FavoritesDatabase extends SQLiteOpenHelper {

	// All Static variables
	// Database Version
	private static final int DATABASE_VERSION = 2;

	// Database Name
	private static final String DATABASE_NAME = "listasdb_fav";

	// Favorites table name
	private static final String TABLE_NAME = "favoritos";

	// Favorites Table Columns names
	private static final String COLUMN_ID = "id";
	private static final String COLUMN_TITLE = "title";
	private static final String COLUMN_IMAGE = "image";
	private static final String COLUMN_LINK = "link";
	private static final String COLUMN_ITENS = "itens";
	private static final String COLUMN_LINKLISTAS = "linklistas";
	private static final String COLUMN_DATA = "data";

	/**
	 * linklistas comes before itens, matching the table order. Index 4 is linklistas and index 5
	 * is the group.
	 */
	private static final String[] COLUMNS = { COLUMN_ID, COLUMN_TITLE, COLUMN_IMAGE, COLUMN_LINK, COLUMN_LINKLISTAS, COLUMN_ITENS, COLUMN_DATA };

    private String lastTitle;

	public FavoritesDatabase(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	/**
	 * The caller's id is written explicitly instead of letting AUTOINCREMENT pick one.
	 * SQLiteDatabase.insert returns -1 rather than throwing when a row with that id already
	 * exists, and that result is ignored here.
	 */
	public void addFavorite(FavoriteItem favorite) {
		// 1. get reference to writable DB
		SQLiteDatabase db = this.getWritableDatabase();
		
		// 2. create ContentValues to add key "column"/value
		ContentValues values = new ContentValues();
		values.put(COLUMN_ID, favorite.getId());
		values.put(COLUMN_TITLE, favorite.getTitle());
		values.put(COLUMN_IMAGE, favorite.getImage());
		values.put(COLUMN_LINK, favorite.getLink());
		values.put(COLUMN_LINKLISTAS, favorite.getLinklistas());
		values.put(COLUMN_ITENS, favorite.getGroup()); // group is stored in the itens column
		values.put(COLUMN_DATA, favorite.getData());
		
		// 3. insert
		db.insert(TABLE_NAME, null, values);

		// 4. close
		db.close();
	}
	
	/**
	 * Removes every row with this title. A null title is matched as the string "null".
	 */
	public void deleteFavorite(FavoriteItem favorite) {
		// 1. get reference to writable DB
		SQLiteDatabase db = this.getWritableDatabase();
		
		// 2. delete
		db.delete(TABLE_NAME, COLUMN_TITLE + " = ?", new String[] { String.valueOf(favorite.getTitle()) });

		// 3. close
		db.close();
		
	}

	/**
	 * Returns the number of rows deleted, 0 when nothing matched. The database is left open.
	 */
	public int deleteFavoriteByTitle(final String title) {

		int result = 0;

		SQLiteDatabase db = this.getWritableDatabase();

		// 2. delete
        result = db.delete(TABLE_NAME, COLUMN_TITLE + " = ?",
                new String[]{title});

        // result refers to the total number of rows affected
        return result;
	}

	public List<FavoriteItem> getAllFavorites() {
		List<FavoriteItem> favorites = new LinkedList<>();
		
		// 1. build the query
		String query = "SELECT  * FROM " + TABLE_NAME + " ORDER BY +id asc";

		// 2. get reference to writable DB
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(query, null);

		// 3. go over each row, build favorite and add it to list
		FavoriteItem favorite;
		if (cursor.moveToFirst()) {
			do {
				favorite = new FavoriteItem();
				favorite.setId(cursor.getInt(0));
				favorite.setTitle(cursor.getString(1));
				favorite.setImage(cursor.getString(2));
				favorite.setLink(cursor.getString(3));
				favorite.setLinklistas(cursor.getString(4));
				favorite.setGroup(cursor.getString(5));
				favorite.setData(cursor.getString(6));
				// Add favorite to list
				favorites.add(favorite);
			} while (cursor.moveToNext());
		}
		
		cursor.close();
		return favorites;
	}
	
	/**
	 * Returns null when no row has the id.
	 */
	public FavoriteItem getFavoriteById(int id) {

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

		// 4. build favorite object
		FavoriteItem favorite = new FavoriteItem();
		favorite.setId(cursor.getInt(0));
		favorite.setTitle(cursor.getString(1));
		favorite.setImage(cursor.getString(2));
		favorite.setLink(cursor.getString(3));
		favorite.setLinklistas(cursor.getString(4));
		favorite.setGroup(cursor.getString(5));
		favorite.setData(cursor.getString(6));

		// 5. close
		cursor.close();
		
		
		return favorite;
	}
	
	/**
	 * Substring LIKE match on the title column. Returns the first hit, or "!@#$%%" when none
	 * matches. The value is also stored in lastTitle.
	 */
	public String findTitle(String channelName, Context context){

		SQLiteDatabase db = this.getWritableDatabase();

		final Cursor cursor = db.query(TABLE_NAME, // a. table
                new String[] {COLUMN_TITLE }, // b. columns
                COLUMN_TITLE + " LIKE ?", // c. selections
                new String[] { "%" + channelName + "%" }, null, null,
                null, null); // h. limit
		
		
		if (cursor.moveToFirst()) {
            lastTitle = cursor.getString(0);
		} else {
            lastTitle = "!@#$%%";
		}
		
		// 4. close cursor
		cursor.close();
		return lastTitle;
	}
	
	/**
	 * Same query as findTitle. ChannelActions compares the result with equals to decide whether a
	 * favorite already exists.
	 */
	public String findTitleMatch(String titleName, Context context){

		SQLiteDatabase db = this.getWritableDatabase();

		final Cursor cursor = db.query(TABLE_NAME, // a. table
                new String[] {COLUMN_TITLE }, // b. columns
                COLUMN_TITLE + " LIKE ?", // c. selections
                new String[] { "%" + titleName + "%" }, null, null, null, null); // h. limit

		if (cursor.moveToFirst()) {
            lastTitle = cursor.getString(0);
		} else {
            lastTitle = "!@#$%%";
		}
		
		// 4. close cursor
		cursor.close();
		return lastTitle;
	}

	/**
	 * Rows are matched by link, so every favorite sharing that link receives the same id, title,
	 * image and data. Returns true whatever the number of updated rows, including zero.
	 */
	public boolean updateFavorite(int id, String title, String image, String link, String itens, String linklistas, String data) {

        // 1. get reference to writable DB
        SQLiteDatabase db = this.getWritableDatabase();

		ContentValues cv = new ContentValues();
		cv.put(COLUMN_ID, id);
		cv.put(COLUMN_TITLE, title);
		cv.put(COLUMN_IMAGE, image);
		cv.put(COLUMN_LINK, link);
		cv.put(COLUMN_ITENS, itens);
		cv.put(COLUMN_LINKLISTAS, linklistas);
		cv.put(COLUMN_DATA, data);

		
		db.update(TABLE_NAME, cv, COLUMN_LINK + " = ? ", new String[] { link });

		db.close();

		return true;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// 3. create table
		String CREATE_FAVORITES_TABLE = "CREATE TABLE  " + TABLE_NAME + " ( " +
				COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + 
				COLUMN_TITLE + " TEXT, " + 
				COLUMN_IMAGE + " TEXT, " + 
				COLUMN_LINK + " TEXT, " +
				COLUMN_LINKLISTAS + " TEXT, " +
				COLUMN_ITENS + " TEXT," +
				COLUMN_DATA + " TEXT)";

		// 4. execute
		db.execSQL(CREATE_FAVORITES_TABLE);
	}

	/**
	 * Discards all favorites whatever the versions passed. ChannelActions calls it with 1, 1 only
	 * when the table is already empty.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// 1. delete
		db.execSQL("DROP TABLE IF EXISTS  " + TABLE_NAME);

		// 2. create fresh favorites table
		this.onCreate(db);
	}

}
