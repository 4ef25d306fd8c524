package com.rallarel.imageLib.carddb;

import android.database.sqlite.SQLiteDatabase;

/**
 * a schema defining the tables for managing cards
 * table contains two tables 1. saved cards 2. saved stickers
 * 
 */
public class CardSchema {
	/**
	 * Stickers link to a card through the text _cardid column.
	 */
	public static void createTables(SQLiteDatabase db) {
		db.execSQL("create table user_saved_cards_tbl"
				+ "(_rowid integer primary key, " + "_cardid text not null, "
				+ "imagethumbnail blob not null, "
				+ "backgroundimage blob not null, " + "quotes text );");
        db.execSQL("create table user_saved_stickers_tbl"
				+ "(_rowid integer primary key, "
				+ "_cardid text not null, " + "stickers text );");
	}

	public static void upgradeTables(SQLiteDatabase db, int oldVersion,
			int newVersion) {
		// Any version change drops both tables and their rows before recreating the
		// tables.
		db.execSQL("DROP TABLE IF EXISTS user_saved_cards_tbl");
		db.execSQL("DROP TABLE IF EXISTS user_saved_stickers_tbl");
		createTables(db);
	}
}
