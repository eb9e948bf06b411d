/*
 * Stores saved playlist entries in one SQLite table of the "listasdb" database, mapping
 * PlaylistItem objects to rows and back. SQLiteOpenHelper calls onCreate to build the table on
 * first use, and onUpgrade drops and rebuilds it, so stored rows are lost when the version
 * changes. Each write, delete and lookup gets the database from the helper; some methods close it
 * afterwards and others leave it open. The three find methods share the lastMatch field and return
 * either a stored value or a fixed marker string when nothing matches.
 */
package org.galvovel.masteriptv.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.LinkedList;
import java.util.List;

public class IptvDatabase extends SQLiteOpenHelper {

    /**
     * Raising this number makes the helper run onUpgrade on the next open, which discards the
     * table and everything in it.
     */
    private static final int DATABASE_VERSION = 2;
    private static final String DATABASE_NAME = "listasdb";
    private static final String TABLE_NAME = "iptv";
    private static final String COLUMN_ID = "id";
    private static final String COLUMN_TITLE = "title";
    private static final String COLUMN_IMAGE = "image";
    private static final String COLUMN_LINK = "link";
    private static final String COLUMN_ITENS = "itens";
    private static final String COLUMN_TITLE_REAL = "title_real";
    private static final String COLUMN_DATA = "data";
    /**
     * The order here matches the column order in onCreate, so getChannel reads id as index 0
     * through data as index 6.
     */
    private static final String[] ALL_COLUMNS = new String[]{COLUMN_ID, COLUMN_TITLE, COLUMN_IMAGE, COLUMN_LINK, COLUMN_ITENS, COLUMN_TITLE_REAL, COLUMN_DATA};
    /**
     * Holds the result of the most recent find call; each of findLink, findLinkAndClose and
     * findTitleReal overwrites it.
     */
    private String lastMatch;

    public IptvDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Every column but the id is TEXT, so numbers put into them are stored as text and compare
        // as text.
        String CREATE_ITENS_TABLE = "CREATE TABLE  " + TABLE_NAME + " ( " +
                COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                COLUMN_TITLE + " TEXT, " +
                COLUMN_IMAGE + " TEXT, " +
                COLUMN_LINK + " TEXT, " +
                COLUMN_ITENS + " TEXT," +
                COLUMN_TITLE_REAL + " TEXT " + "," +
                COLUMN_DATA + " TEXT)";
        db.execSQL(CREATE_ITENS_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion,
                          int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS  " + TABLE_NAME);
        onCreate(db);
    }

    public void addChannel(PlaylistItem item) {
        SQLiteDatabase db = getWritableDatabase();

        ContentValues contentValues = new ContentValues();
        // The item's own id is written, so AUTOINCREMENT only picks an id if this value is null.
        contentValues.put(COLUMN_ID, item.getId());
        contentValues.put(COLUMN_TITLE, item.getTitle());
        contentValues.put(COLUMN_IMAGE, item.getImage());
        contentValues.put(COLUMN_LINK, item.getLink());
        contentValues.put(COLUMN_ITENS, item.getItens());
        contentValues.put(COLUMN_TITLE_REAL, item.getTitleReal());
        contentValues.put(COLUMN_DATA, item.getData());

        // An id already in the table makes insert return -1 rather than throw.
        db.insert(TABLE_NAME, null, contentValues);
        db.close();
    }

    public void removeChannel(PlaylistItem item) {
        SQLiteDatabase db = getWritableDatabase();
        // Removes every row with an equal title, not only the one this item came from.
        db.delete(TABLE_NAME,
                COLUMN_TITLE + " = ?",
                new String[] { String.valueOf(item.getTitle()) });
        db.close();
    }

    public int deleteByLink(String link) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Returns the number of rows removed, 0 when no link is equal; the database is left open.
        return db.delete(TABLE_NAME , COLUMN_LINK + " = ?", new String[]{link});
    }

    public List<PlaylistItem> getAllChannels() {

        List<PlaylistItem> resultado = new LinkedList<>();

        // Sorting is descending on the text of data, so for example "9" comes before "10" because
        // '9' is greater than '1'.
        String query = "SELECT  * FROM " + TABLE_NAME + " ORDER BY +" + COLUMN_DATA + " DESC";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(query, null);

        // SELECT * returns columns in onCreate order, which the fixed indexes below depend on; an
        // empty table skips the loop and gives an empty list.
        if (cursor.moveToFirst()) {
            do {
                PlaylistItem item = new PlaylistItem();
                item.setId(cursor.getInt(0));
                item.setTitle(cursor.getString(1));
                item.setImage(cursor.getString(2));
                item.setLink(cursor.getString(3));
                item.setItens(cursor.getString(4));
                item.setTitleReal(cursor.getString(5));
                item.setData(cursor.getString(6));
                resultado.add(item);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return resultado;
    }

    public PlaylistItem getChannel(int id) {

        SQLiteDatabase db = this.getReadableDatabase();

        // id is the primary key, so this finds at most one row.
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

        PlaylistItem item = new PlaylistItem();
        item.setId(cursor.getInt(0));
        item.setTitle(cursor.getString(1));
        item.setImage(cursor.getString(2));
        item.setLink(cursor.getString(3));
        item.setItens(cursor.getString(4));
        item.setTitleReal(cursor.getString(5));
        item.setData(cursor.getString(6));

        cursor.close();
        return item;
    }


    public String findLink(String link, Context context) {

        SQLiteDatabase db = this.getWritableDatabase();

        // LIKE with % on both sides is a substring match, so % or _ inside link also act as
        // wildcards. Only the first returned row is used.
        Cursor cursor =
                db.query(TABLE_NAME, // a. table
                        new String[]{COLUMN_LINK}, "link LIKE ?", // c. selections
                        new String[]{"%" + link + "%"}, // d. selections args
                        null, // e. group by
                        null, // f. having
                        null); // g. order by

        if (cursor.moveToFirst()) {
            lastMatch = cursor.getString(0);
        } else {
            // This fixed marker string is returned when no stored link contains it. Callers compare
            // against it rather than null.
            lastMatch = "!@#$%%";
        }

        cursor.close();
        // The result is also kept in lastMatch, which the find methods share. This variant leaves
        // the database open.
        return lastMatch;

    }

    /**
     * Runs the same substring query as findLink, then closes the database; the next call through
     * the helper opens it again.
     */
    public String findLinkAndClose(String link, Context context) {

        SQLiteDatabase db = this.getWritableDatabase();

        Cursor cursor =
                db.query(TABLE_NAME, // a. table
                        new String[]{COLUMN_LINK}, "link LIKE ?", // c. selections
                        new String[]{"%" + link + "%"}, // d. selections args
                        null, // e. group by
                        null, // f. having
                        null); // g. order by

        if (cursor.moveToFirst()) {
            lastMatch = cursor.getString(0);
        } else {
            lastMatch = "!@#$%%";
        }

        cursor.close();
        db.close();
        return lastMatch;

    }

    /**
     * The name check of the add dialog: the stored title_real equal to nome, or the same marker
     * string as findLink when there is none.
     */
    public String findTitleReal(String nome, Context context) {

        // Equality here is an exact, case-sensitive match under SQLite's default comparison,
        // unlike the LIKE search in findLink; the database stays open.
        SQLiteDatabase db = this.getWritableDatabase();

        Cursor cursor = db.query(TABLE_NAME, new String[]{COLUMN_TITLE_REAL}, COLUMN_TITLE_REAL + " = ?",
                new String[]{nome}, null, null, null);

        if (cursor.moveToFirst()) {
            lastMatch = cursor.getString(0);
        } else {
            lastMatch = "!@#$%%";
        }

        cursor.close();
        return lastMatch;
    }

    /**
     * Rewrites every column of the rows whose link equals the given link.
     */
    public boolean updateChannel(int id, String title, String image, String link, String itens, String title_real, String data) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        // Writing id as well makes the matched row take this id as its primary key.
        values.put(COLUMN_ID, id);
        values.put(COLUMN_TITLE, title);
        values.put(COLUMN_IMAGE, image);
        values.put(COLUMN_LINK, link);
        values.put(COLUMN_ITENS, itens);
        values.put(COLUMN_TITLE_REAL, title_real);
        values.put(COLUMN_DATA, data);

        // Because the WHERE uses the link being written, a link that no row holds yet updates
        // nothing, and true is still returned since the update count is not checked.
        db.update(TABLE_NAME, values, "link = ? ", new String[]{link});
        db.close();

        return true;
    }

}
