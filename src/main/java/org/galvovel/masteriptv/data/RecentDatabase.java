/*
 * Keeps recently opened entries in a separate SQLite database, "listasdb_recentes", one row per
 * PositionedItem. Like the playlist store, it builds its table on first open and drops and
 * rebuilds it empty when the version changes. Items go in through addRecent and come back through
 * getAllRecents, highest id first, or through getRecent by id, while deletion works by title. The
 * two title lookups share last_title and return a fixed marker string when no title matches.
 */
package org.galvovel.masteriptv.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.LinkedList;
import java.util.List;

public class RecentDatabase extends SQLiteOpenHelper {

    /**
     * A change here makes onUpgrade run, which wipes all recent entries.
     */
    private static final int DATABASE_VERSION = 2;
    private static final String DATABASE_NAME = "listasdb_recentes";
    private static final String TABLE_NAME = "recentes";
    private static final String COLUMN_ID = "id";
    private static final String COLUMN_TITLE = "title";
    private static final String COLUMN_IMAGE = "image";
    private static final String COLUMN_LINK = "link";
    private static final String COLUMN_ITENS = "itens";
    private static final String COLUMN_LINKLISTAS = "linklistas";
    private static final String COLUMN_DATA = "data";
    private static final String COLUMN_POSINOME = "posinome";
    /**
     * Same order as the onCreate columns, so index 4 is linklistas and index 5 is itens in both
     * read methods.
     */
    private static final String[] ALL_COLUMNS = new String[]{COLUMN_ID, COLUMN_TITLE, COLUMN_IMAGE, COLUMN_LINK, COLUMN_LINKLISTAS, COLUMN_ITENS, COLUMN_DATA, COLUMN_POSINOME};
    /**
     * Result of the latest title lookup, overwritten by each findTitle or findTitleAndClose call.
     */
    private String last_title;

    public RecentDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String CREATE_RECENTES_TABLE = "CREATE TABLE  " + TABLE_NAME + " ( " +
                COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                COLUMN_TITLE + " TEXT, " +
                COLUMN_IMAGE + " TEXT, " +
                COLUMN_LINK + " TEXT, " +
                COLUMN_LINKLISTAS + " TEXT, " +
                COLUMN_ITENS + " TEXT" + "," +
                COLUMN_DATA + " TEXT" + "," +
                COLUMN_POSINOME + " TEXT)";
        db.execSQL(CREATE_RECENTES_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion,
                          int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS  " + TABLE_NAME);
        onCreate(db);
    }

    public void addRecent(PositionedItem item) {
        SQLiteDatabase db = getWritableDatabase();

        ContentValues contentValues = new ContentValues();
        // The id comes from the item, so a duplicate id makes insert return -1 and nothing is
        // added.
        contentValues.put(COLUMN_ID, item.getId());
        contentValues.put(COLUMN_TITLE, item.getTitle());
        contentValues.put(COLUMN_IMAGE, item.getImage());
        contentValues.put(COLUMN_LINK, item.getLink());
        contentValues.put(COLUMN_LINKLISTAS, item.getLinklistas());
        // The item's group is kept in the itens column and its position in posinome.
        contentValues.put(COLUMN_ITENS, item.getGroup());
        contentValues.put(COLUMN_DATA, item.getData());
        contentValues.put(COLUMN_POSINOME, item.getPosition());

        db.insert(TABLE_NAME, null, contentValues);
        db.close();
    }

    public void removeRecent(PositionedItem item) {
        SQLiteDatabase db = getWritableDatabase();
        // Deletes all rows sharing this title.
        db.delete(TABLE_NAME,
                COLUMN_TITLE + " = ?",
                new String[] { String.valueOf(item.getTitle()) });
        db.close();
    }

    public int deleteByTitle(String nome) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Returns how many rows were deleted; the database is left open.
        return db.delete(TABLE_NAME , COLUMN_TITLE + " = ?", new String[]{nome});
    }

    public List<PositionedItem> getAllRecents() {

        List<PositionedItem> resultado = new LinkedList<>();

        // Highest id first, comparing ids as integers.
        String query = "SELECT  * FROM " + TABLE_NAME + " ORDER BY +" + COLUMN_ID + " DESC";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(query, null);

        // Indexes follow the table's column order; an empty table gives an empty list.
        if (cursor.moveToFirst()) {
            do {
                PositionedItem item = new PositionedItem();
                item.setId(cursor.getInt(0));
                item.setTitle(cursor.getString(1));
                item.setImage(cursor.getString(2));
                item.setLink(cursor.getString(3));
                item.setLinklistas(cursor.getString(4));
                item.setGroup(cursor.getString(5));
                item.setData(cursor.getString(6));
                item.setPosition(cursor.getString(7));
                resultado.add(item);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return resultado;
    }

    public PositionedItem getRecent(int id) {

        SQLiteDatabase db = this.getReadableDatabase();

        // Looks up by primary key, so at most one row comes back.
        Cursor cursor =
                db.query(TABLE_NAME, // a. table
                        ALL_COLUMNS, // b. column names
                        " id = ?", // c. selections
                        new String[]{String.valueOf(id)}, // d. selections args
                        null, // e. group by
                        null, // f. having
                        null, // g. order by
                        null); // h. limit

        // No row with this id gives null
        if (!cursor.moveToFirst()) {
            cursor.close();
            return null;
        }

        PositionedItem item = new PositionedItem();
        item.setId(cursor.getInt(0));
        item.setTitle(cursor.getString(1));
        item.setImage(cursor.getString(2));
        item.setLink(cursor.getString(3));
        item.setLinklistas(cursor.getString(4));
        item.setGroup(cursor.getString(5));
        item.setData(cursor.getString(6));
        item.setPosition(cursor.getString(7));
        cursor.close();

        return item;
    }


    /**
     * Substring search on title; SQLite's LIKE ignores case for ASCII letters, so "news" also
     * finds "News HD". This method closes the database after reading.
     */
    public String findTitle(String nome, Context context) {

        SQLiteDatabase db = this.getWritableDatabase();

        Cursor cursor =
                db.query(TABLE_NAME, // a. table
                        new String[]{COLUMN_TITLE}, "title LIKE ?", // c. selections
                        new String[]{"%" + nome + "%"}, // d. selections args
                        null, // e. group by
                        null, // f. having
                        null); // g. order by

        if (cursor.moveToFirst()) {
            last_title = cursor.getString(0);
        } else {
            last_title = "!@#$%%";
        }

        cursor.close();
        db.close();
        return last_title;

    }

    /**
     * Same query and marker result as findTitle, but the database stays open afterwards.
     */
    public String findTitleAndClose(String nome, Context context) {

        SQLiteDatabase db = this.getWritableDatabase();

        Cursor cursor =
                db.query(TABLE_NAME, // a. table
                        new String[]{COLUMN_TITLE}, "title LIKE ?", // c. selections
                        new String[]{"%" + nome + "%"}, // d. selections args
                        null, // e. group by
                        null, // f. having
                        null); // g. order by

        if (cursor.moveToFirst()) {
            last_title = cursor.getString(0);
        } else {
            last_title = "!@#$%%";
        }

        cursor.close();

        return last_title;
    }

    public boolean updateRecent(int id, String title, String image, String link, String itens, String linklistas, String data) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();


        // The id is overwritten too, so a matched row takes this id.
        values.put(COLUMN_ID, id);
        values.put(COLUMN_TITLE, title);
        values.put(COLUMN_IMAGE, image);
        values.put(COLUMN_LINK, link);
        values.put(COLUMN_ITENS, itens);
        values.put(COLUMN_LINKLISTAS, linklistas);
        values.put(COLUMN_DATA, data);

        // Matches rows by link. The posinome column keeps its stored value.
        // Always returns true.
        db.update(TABLE_NAME, values, "link = ? ", new String[]{link});
        db.close();

        return true;
    }

}
