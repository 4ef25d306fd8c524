/*
 * Keeps an in-memory list of saved cards, built from two SQLite tables opened through
 * CardDbHelper, behind one process-wide instance. getInstance opens a writable database into a
 * static field on its first call, and every query method reads that field, so getInstance must run
 * first. reloadCards walks the card table, builds each card with loadCard and passes it to
 * saveCard, which merges it into the cached list by timestamp. getCards serves that list, saveCard
 * and removeCachedCard change only the cache, and deleteSavedCard removes rows from both tables.
 */
package com.rallarel.imageLib.carddb;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.rallarel.imageLib.Activities.MainActivity;
import com.rallarel.imageLib.model.CreationData;

import java.util.ArrayList;

public final class CardDatabase {
	private static Context appContext;
	private static CardDbHelper dbHelper;
	private static SQLiteDatabase database;

	/**
	 * Cache of loaded cards, matched by getTimestamp; stays null until saveCard, or a reload that
	 * loads at least one card, creates it.
	 */
	private ArrayList<CreationData> cards = null;

	private static CardDatabase instance;

	/**
	 * Replaces the stored context on every call, but creates the helper and opens the database
	 * only while no instance exists; an SQLException from opening is rethrown to the caller.
	 */
	public static CardDatabase getInstance(Context appContext) {
		CardDatabase.appContext = appContext;

		if (instance == null) {
			instance = new CardDatabase();
			try {
				dbHelper = new CardDbHelper(appContext);
				if (database == null)
					database = dbHelper.getWritableDatabase();
			} catch (SQLException e) {
				throw e;
			}
		}
		return instance;
	}

	/**
	 * Merges into the cache only and writes nothing to the database; a null card gives -1. An
	 * entry with the same timestamp is replaced in place, otherwise the card is appended: with
	 * cached timestamps [5, 9], saving 9 overwrites index 1 and saving 12 gives [5, 9, 12].
	 */
	public long saveCard(CreationData theData) {
        if (theData == null) return -1;


		if (cards == null)
			cards = new ArrayList<CreationData>();

        boolean existing = false;
        for (int i = 0; i < cards.size(); ++i) {
            if (cards.get(i).getTimestamp() == theData.getTimestamp()) {
                cards.set(i, theData);
                existing = true;
				break;
            }
		}
        if (!existing)
			cards.add(theData);
		return theData.getTimestamp();
	}

	/**
	 * Reloads when forced or when no cache exists yet; the result can still be null if the cache
	 * was never created and the reload adds no card.
	 */
	public ArrayList<CreationData> getCards(boolean forceReload) {
		if (forceReload)
			reloadCards();
		else if (cards != null)
			return cards;
		else
			reloadCards();
		return cards;
	}

	/**
	 * Drops the first cached entry whose timestamp equals the argument and reports whether one was
	 * found; database rows are left as they are.
	 */
	public boolean removeCachedCard(long cardRowId) {
        if (cards != null) {
            for (int i = 0; i < cards.size(); ++i) {
                CreationData c = cards.get(i);
                if (c.getTimestamp() == cardRowId) {
                    cards.remove(i);
                    return true;
                }
            }
        }
        return false;
	}

	/**
	 * 1. queries cards database for all the saved cards
	 **/
	public final Cursor queryAllCards() {
		String sqlString = "select * from user_saved_cards_tbl";
		return database.rawQuery(sqlString, new String[0]);
	}

	public void reloadCards() {
		Cursor savedCardsCursor = null;
		try {
			savedCardsCursor = queryAllCards();
			if (savedCardsCursor != null) {
				if (cards != null)
					cards.clear();
				if (savedCardsCursor.moveToFirst()) {
					int count = savedCardsCursor.getCount();
					for (int i = 0; i < count; ++i) {
						try {
							int rowId = savedCardsCursor.getInt(savedCardsCursor
									.getColumnIndex("_rowid"));
							// A row whose load fails gives null, which saveCard turns into -1
							// without touching the cache, so that row is skipped; two rows with
							// the same _cardid leave only the later one cached.
							CreationData c = loadCard(rowId, 1);
                            saveCard(c);
						} catch (Exception e) {
                            if(MainActivity.debugMode)
                                e.printStackTrace();

                        }

						if (!savedCardsCursor.isAfterLast())
							savedCardsCursor.moveToNext();
					}
				}
			}
		} catch (Exception e) {
            if(MainActivity.debugMode)
			    e.printStackTrace();
        } finally {
			if (savedCardsCursor != null)
				savedCardsCursor.close();
		}
	}

	/**
	 * 1. load a card from the database; an access type of 1 loads the full card
	 */
	public final CreationData loadCard(long cardRowId, int accessType) {
		Cursor savedCardsCursor = null, savedStickersCursor = null;

		// Only access type 1 runs the queries; any other value leaves both cursors null, so the
		// method returns null.
		if (accessType == 1) {
			try {
				savedCardsCursor = database
						.rawQuery("select * from user_saved_cards_tbl where _rowid = "
								+ cardRowId, new String[0]);

				savedStickersCursor = database
						.rawQuery(
								"select * from user_saved_stickers_tbl where _rowid = "
										+ cardRowId, new String[0]);

			} catch (Exception e) {
				if (savedCardsCursor != null) {
					savedCardsCursor.close();
					savedCardsCursor = null;
				}
				savedStickersCursor = null;
			}
		}

		CreationData savedCard = null;
		if (savedCardsCursor != null && savedCardsCursor.getCount() > 0) {
			if (savedCardsCursor.moveToFirst()) {
				savedStickersCursor.moveToFirst();
				savedCard = new CreationData();

				// Columns map to fields as follows: _cardid is read as a long into timestamp,
				// backgroundimage into thumbnail, imagethumbnail into image, stickers into designs
				// and quotes into pictures; each optional part has its own try, so a failure
				// leaves just that field unset.
				savedCard.timestamp = savedCardsCursor.getLong(savedCardsCursor
						.getColumnIndex("_cardid"));
				try {
					savedCard.thumbnail = savedCardsCursor
							.getBlob(savedCardsCursor
									.getColumnIndex("backgroundimage"));
				} catch(Exception e) {

                }
				savedCard.image = savedCardsCursor
						.getBlob(savedCardsCursor.getColumnIndex("imagethumbnail"));
				try {
					String stickersString = savedStickersCursor
							.getString(savedStickersCursor.getColumnIndex("stickers"));
					if (stickersString != null)
						savedCard.loadDesigns(stickersString);
				} catch (Exception e) {
					if(MainActivity.debugMode) e.printStackTrace();
                }
				try{
					String pictureString = savedCardsCursor
							.getString(savedCardsCursor.getColumnIndex("quotes"));

					if(pictureString != null){
						savedCard.loadPictures(pictureString);
					}
				}catch(Exception e){

				}

			} else {
				Log.v("", "Cursor is empty ");
			}
		}
		if (savedCardsCursor != null) {
			savedCardsCursor.close();

			savedStickersCursor.close();
		}
		return savedCard;
	}

	/**
	 * 
	 * deletes a saved card and its stickers
	 */
	public final void deleteSavedCard(long cardRowId) {

		// first we delete every thing from the saved card table
		String sqlString = "DELETE FROM user_saved_cards_tbl where _cardid = " + cardRowId;
		Log.d("deleteSavedCard", sqlString);
		database.execSQL(sqlString);

		sqlString = "DELETE FROM user_saved_stickers_tbl where _cardid = " + cardRowId;
		database.execSQL(sqlString);
	}
}
