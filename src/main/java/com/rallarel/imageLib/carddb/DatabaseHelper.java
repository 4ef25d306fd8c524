/*
 * Stores each saved card as up to three SQLite rows, one JSON string per table: the style goes in
 * user_saved_designs_tbl, the stickers in user_saved_stickers_tbl and the text items in
 * user_saved_quotes_tbl, all linked by the card's id in _card_id. insertDesign turns a SavedCard
 * into those strings through its to*Json methods and inserts one row for each non-null string.
 * getDesign, getStickerComponents and getTextComponents read the first matching row back into a
 * fresh SavedCard through the matching from*Json method. getDesigns walks every design row and
 * resolves each one through getDesign, and deleteDesign removes one card's rows from all three
 * tables.
 */
package com.rallarel.imageLib.carddb;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.rallarel.sticker_text_control.StickerComponent;
import com.rallarel.textDecorator.textmodule.TextComponent;

import java.util.ArrayList;

/**
 * 
 * this class implements database related actions like
 * load,saving,table creation,updation
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	private ArrayList<SavedCard> designs=null;

	/**
	 * Shared helper handed out by getInstance; it is built on the first call with the Context
	 * passed then, and reused afterwards.
	 */
	private static DatabaseHelper instance;

	public DatabaseHelper(Context context) {
		// Opens the database file VISITING_CARDS at schema version 1; raising this number makes
		// onUpgrade run on existing installs.
		super(context, "VISITING_CARDS", null, 1);
	}

	public static DatabaseHelper getInstance(Context context)
	{
		try {

			if (instance == null) {
				instance = new DatabaseHelper(context);
			}

		} catch (SQLException sqlex) {

			throw sqlex;
		}

		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Declaring _rowid as integer primary key makes it SQLite's rowid, so insert returns it.
		// _card_id is declared text, yet the lookups compare it with an unquoted number and
		// getDesign reads it back with getLong.
		db.execSQL("create table user_saved_stickers_tbl(_rowid integer primary key, _card_id text not null, STICKER_INFO text );");
		db.execSQL("create table user_saved_quotes_tbl(_rowid integer primary key, _card_id text not null, QUOTE_INFO text );");
		db.execSQL("create table user_saved_designs_tbl(_rowid integer primary key, _card_id text not null, DESIGN_INFO text );");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// An upgrade discards every saved card instead of migrating rows, then onCreate builds the
		// three tables again, empty.
		db.execSQL("DROP TABLE IF EXISTS user_saved_designs_tbl");
		db.execSQL("DROP TABLE IF EXISTS user_saved_quotes_tbl");
		db.execSQL("DROP TABLE IF EXISTS user_saved_stickers_tbl");
		onCreate(db);
	}

    /**
     * Every call inserts new rows keyed by typeCard.getRowId(), so saving the same card twice
     * leaves two rows per table, and the readers take only the first. A null JSON string skips its
     * table, and a null card only opens and closes the database. Exceptions while serializing or
     * inserting are printed and do not reach the caller.
     */
    public void insertDesign(SavedCard typeCard) {

        SQLiteDatabase db = this.getWritableDatabase();
        if (typeCard != null) {

            String designJson, stickerJson, quotesJson;

            try {
                // All three strings are built before any insert, so an exception while serializing
                // leaves every table untouched. An exception on a later insert keeps the rows
                // already written.
                designJson = typeCard.toStyleJson();
                quotesJson = typeCard.toTextItemsJson();
                stickerJson = typeCard.toStickersJson();

                // ************************************************************
                // Store the design values in data base
                // ************************************************************
                ContentValues sizeValues = new ContentValues();
                if (designJson != null) {
                    // This is the value that getDesign with a nonzero position,
                    // getStickerComponents, getTextComponents and deleteDesign match against.
                    sizeValues.put("_card_id", typeCard.getRowId());
                    sizeValues.put("DESIGN_INFO", designJson);
                    // Insert it into the database.
                    if (sizeValues != null) {
                        long result = db.insert("user_saved_designs_tbl", null, sizeValues);
                        if (result < 0)
                            result = -1;
                        else if (result == 0)
                            result = 0;
                        else
                            result = 1;
                    }
                }
                // ************************************************************
                // Store the sticker values in data base
                // ************************************************************
                ContentValues stickerValues = new ContentValues();
                if (stickerJson != null) {
                    stickerValues.put("_card_id", typeCard.getRowId());
                    stickerValues.put("STICKER_INFO", stickerJson);
                    long result = db.insert("user_saved_stickers_tbl", null, stickerValues);
                    if (result < 0)
                        result = -1;
                    else if (result == 0)
                        result = 0;
                    else
                        result = 1;
                }
                // ************************************************************
                // Store the quotes values in data base
                // ************************************************************
                ContentValues quotesValues = new ContentValues();
                if (quotesJson != null) {
                    quotesValues.put("_card_id", typeCard.getRowId());
                    quotesValues.put("QUOTE_INFO", quotesJson);
                    long result = db.insert("user_saved_quotes_tbl", null, quotesValues);
                    if (result < 0)
                        result = -1;
                    else if (result == 0)
                        result = 0;
                    else
                        result = 1;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


        }
        // Closes the connection after each save; the next getWritableDatabase or
        // getReadableDatabase call opens it again.
        db.close();
    }

	/**
	 * Returns an open cursor over every design row; the caller owns it and must close it, as
	 * getDesigns does in its finally block.
	 */
	public final Cursor queryAllDesigns() {
		SQLiteDatabase db = this.getReadableDatabase();
		return db.rawQuery("select * from user_saved_designs_tbl", new String[] {});
	}

    /**
     * fromPosition 0 treats cardId as a _rowid, which is how getDesigns calls it; any other value
     * treats it as a _card_id. Returns null when no row matches, and also when an exception
     * escapes the inner catches.
     */
    public final DesignItem getDesign(long cardId, int fromPosition) {
        try {

            DesignItem currentItem = null;
            SavedCard mCard = new SavedCard();
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor c = null;
            try {
                if (fromPosition == 0)
                    c = db.rawQuery("select * from user_saved_designs_tbl where _rowid = " + cardId, new String[]{});
                else
                    c = db.rawQuery("select * from user_saved_designs_tbl where _card_id = " + cardId, new String[]{});
            } catch (Exception e) {
            }
            if (c != null && c.getCount() > 0) {
                if (c.moveToFirst()) {
                    currentItem = new DesignItem();
                    currentItem.setCardId(c.getLong(c.getColumnIndex("_card_id")));
                    try {
                        String dhatijsonstring = c.getString(c.getColumnIndex("DESIGN_INFO"));
                        if (dhatijsonstring != null) {
                            mCard.fromStyleJson(dhatijsonstring);
                            // The DesignItem built from the row is replaced by mCard.style here,
                            // so the card id set above survives only when DESIGN_INFO is null or
                            // fromStyleJson throws.
                            currentItem = mCard.style;
                        }
                    } catch (Exception e) {
                    }
                } else
                    Log.v("", "Cursor is empty ");
            }
            // Only the cursor is closed here; the database stays open for the next query.
            if (c != null)
                c.close();
            return currentItem;
        } catch (Exception e) {
            return null;
        }
    }
    /**
     * Runs one query over the whole table plus one getDesign query per row. For example, rows with
     * _rowid 1, 2 and 3 give three getDesign calls, and any row for which getDesign returns null
     * is left out. An exception ends the walk and returns what was collected so far.
     */
    public ArrayList<DesignItem> getDesigns( String orderBy) {
        ArrayList<DesignItem> designs = new ArrayList<DesignItem>();
        Cursor c = null;
        try {
            c = queryAllDesigns();
            DesignItem info = null;
            if (c != null && c.moveToFirst()) {
                int count = c.getCount();
                // Looping getCount times, with one move per pass, visits each row once.
                for (int i = 0; i < count; i++) {
                    try {
                        info = getDesign(c.getInt(c.getColumnIndex("_rowid")), 0);
                        if (info != null)
                            designs.add(info);
                    } catch (Exception e) {

                    }
                    if (!c.isAfterLast())
                        c.moveToNext();
                }
            }
        } catch (Exception e) {
        } finally {
            if (c != null)
                c.close();
        }
        return designs;
    }

    /**
     * Reads only the first row whose _card_id equals id, parses STICKER_INFO into a fresh
     * SavedCard and returns its stickers list; when the column is null it returns card.stickers as
     * a new SavedCard leaves it. With no matching row, getString throws inside the try and the
     * empty list made at the start is returned.
     */
    public ArrayList<StickerComponent> getStickerComponents(long id, String orderBy) {
        ArrayList<StickerComponent> mStickerDisplays = new ArrayList<StickerComponent>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select * from user_saved_stickers_tbl where _card_id = " + id, new String[]{});
        } catch (Exception e) {
        }
        try {
            // This try also catches the NullPointerException raised when rawQuery threw and left
            // cursor null.
            cursor.moveToFirst();
        } catch (Exception e) {
            if (cursor != null)
                cursor.close();
            cursor = null;
        }
        SavedCard card = new SavedCard();
        if (cursor != null) {
            try {
                String jsonstring = cursor.getString(cursor.getColumnIndex("STICKER_INFO"));
                if (jsonstring != null) {
                    card.fromStickersJson(jsonstring);
                }
                mStickerDisplays = card.stickers;
            } catch (Exception e) {
            }
            cursor.close();
        }
        db.close();
        return mStickerDisplays;
    }

    /**
     * Same pattern as getStickerComponents: first matching row only, empty list when nothing matches.
     */
    public ArrayList<TextComponent> getTextComponents(long id) {
        ArrayList<TextComponent> quotes = new ArrayList<TextComponent>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select * from user_saved_quotes_tbl where _card_id = " + id, new String[]{});
        } catch (Exception e) {
        }
        try {
            cursor.moveToFirst();
        } catch (Exception e) {
            if (cursor != null)
                cursor.close();
            cursor = null;
        }
        SavedCard card = new SavedCard();
        if (cursor != null) {
            try {
                String jsonstring = cursor.getString(cursor.getColumnIndex("QUOTE_INFO"));
                if (jsonstring != null) {
                    card.fromTextItemsJson(jsonstring);
                }
                // Returns the list that fromTextItemsJson leaves in card.textItems, or its initial
                // value when QUOTE_INFO is null.
                quotes = card.textItems;
            } catch (Exception e) {
            }
            cursor.close();
        }
        db.close();
        return quotes;
    }

    /**
     * Returns true once all three deletes have run. If one throws, false is returned, the earlier
     * deletes stay done and the database is left open. Deleting id 7 removes the style, text and
     * sticker rows whose _card_id is 7.
     */
    public final boolean deleteDesign(long id) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            // Delete all
            db.execSQL("DELETE FROM user_saved_designs_tbl where _card_id = "
                    + id);
            db.execSQL("DELETE FROM user_saved_quotes_tbl where _card_id = "
                    + id);
            db.execSQL("DELETE FROM user_saved_stickers_tbl where _card_id = "
                    + id);
            db.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
