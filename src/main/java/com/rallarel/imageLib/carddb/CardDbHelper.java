/*
 * Opens the rallarel_cards SQLite database and hands table creation and version upgrades to
 * CardSchema.
 */
package com.rallarel.imageLib.carddb;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class CardDbHelper extends SQLiteOpenHelper {

	public static final String DATABASE_NAME = "rallarel_cards";
	/**
	 * Raising this makes onUpgrade run, and CardSchema then drops and recreates both tables,
	 * losing their rows.
	 */
	public static final int DATABASE_VERSION = 1;

	public CardDbHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		CardSchema.createTables(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		CardSchema.upgradeTables(db, oldVersion, newVersion);
	}
}
