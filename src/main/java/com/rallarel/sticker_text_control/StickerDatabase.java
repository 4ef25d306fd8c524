/*
 * Keeps sticker rows in one SQLite table behind a single shared helper. addSticker inserts a row,
 * getStickers reads one directory's rows in insertion order as StickerItems, and updateSticker
 * rewrites a row's path and downloaded flag.
 */
package com.rallarel.sticker_text_control;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * The sticker rows, grouped by the directory key ContainerHost selects adapters with. A remote
 * sticker is added with its URL as path; once downloaded, path is the saved file and downloaded is 1.
 */
public class StickerDatabase extends SQLiteOpenHelper
{
    /**
     * Shared by all callers and created once from the application context, so no Activity is held.
     */
    private static StickerDatabase instance;

    public static synchronized StickerDatabase getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new StickerDatabase(context.getApplicationContext());
        }
        return instance;
    }

    private StickerDatabase(Context context)
    {
        super(context, "stickers.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        db.execSQL("CREATE TABLE stickers (_id INTEGER PRIMARY KEY AUTOINCREMENT, directory TEXT, name TEXT, path TEXT, url TEXT, downloaded INTEGER DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // A version change drops every row rather than migrating the rows.
        db.execSQL("DROP TABLE IF EXISTS stickers");
        onCreate(db);
    }

    public long addSticker(String directory, String name, String path, String downloadUrl)
    {
        ContentValues values = new ContentValues();
        values.put("directory", directory);
        values.put("name", name);
        values.put("path", path);
        values.put("url", downloadUrl);
        // Returns the new row id, or -1 if the insert fails; downloaded starts at its default of
        // 0.
        return getWritableDatabase().insert("stickers", null, values);
    }

    public ArrayList<StickerItem> getStickers(String directory)
    {
        ArrayList<StickerItem> items = new ArrayList<StickerItem>();
        // Ordered by _id, so stickers come back in the order they were added; the downloaded
        // column is not read.
        Cursor cursor = getReadableDatabase().query("stickers", new String[]{"_id", "name", "path", "url"},
                "directory = ?", new String[]{directory}, null, null, "_id");
        while (cursor.moveToNext())
        {
            // The column indexes follow the projection above: id, name, path, url.
            items.add(new StickerItem(cursor.getLong(0), cursor.getString(1), cursor.getString(2), cursor.getString(3)));
        }
        cursor.close();
        return items;
    }

    public void updateSticker(long id, String path, boolean downloaded)
    {
        ContentValues values = new ContentValues();
        values.put("path", path);
        values.put("downloaded", downloaded ? 1 : 0);
        // Only path and downloaded change; an id with no row updates nothing.
        getWritableDatabase().update("stickers", values, "_id = ?", new String[]{String.valueOf(id)});
    }
}
