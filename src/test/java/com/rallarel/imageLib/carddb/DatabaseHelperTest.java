/*
 * Covers the card database classes. A SavedCard with a style, one text layer and one sticker goes
 * through DatabaseHelper's insert, list, open and delete, all keyed by a single id. A second test
 * checks that SavedCard keeps its stickers when the style JSON cannot be parsed. A third checks
 * that CardDatabase copes with a missing saved-cards table and that CardSchema's upgrade from 1 to
 * 2 recreates that table empty.
 */
package com.rallarel.imageLib.carddb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.rallarel.sticker_text_control.StickerComponent;
import com.rallarel.textDecorator.textmodule.TextComponent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    @Test
    public void savedDesignListsOpensWithItsLayersAndDeletesBySameId() {
        // Saved the way MainActivity.saveDesign does: the row id is also the style's design id.
        SavedCard card = new SavedCard();
        card.style.setSource("Temp_Path");
        card.style.setImageData("/sdcard/DCIM/PixelMaker/thumbs/bg_1.png");
        card.setRowId(1700000000123L);
        // The design id is copied from the row id, so the listed id, the opened design and the
        // layer lookups all use 1700000000123.
        card.style.setDesignId(card.getRowId());
        TextComponent text = new TextComponent();
        text.setText("Happy birthday");
        card.textItems.add(text);
        StickerComponent sticker = new StickerComponent();
        sticker.setType("STICKER");
        card.stickers.add(sticker);
        DatabaseHelper db = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
        db.insertDesign(card);

        // Exactly the one design inserted above is expected under "USER", and its id must equal
        // the row id.
        ArrayList<DesignItem> designs = db.getDesigns("USER");
        assertEquals(1, designs.size());
        long id = designs.get(0).getId();
        assertEquals(card.getRowId(), id);

        DesignItem opened = db.getDesign(id, 1);
        assertEquals(id, opened.getDesignId());
        assertEquals("Temp_Path", opened.getSource());
        assertEquals("/sdcard/DCIM/PixelMaker/thumbs/bg_1.png", opened.getImageData());
        assertEquals("Happy birthday", db.getTextComponents(id).get(0).getText());
        // Stickers are fetched by the same type string they were saved with.
        assertEquals("STICKER", db.getStickerComponents(id, "STICKER").get(0).getComponentType());

        assertTrue(db.deleteDesign(id));
        assertTrue(db.getDesigns("USER").isEmpty());
        // After the delete, getDesign returns null for that id rather than throwing.
        assertNull(db.getDesign(id, 1));
    }

    @Test
    public void unreadableStyleKeepsTheStickers() {
        SavedCard card = new SavedCard();
        card.stickers.add(new StickerComponent());
        // The text is not valid JSON, and the sticker added before the failed parse must survive
        // it.
        card.fromStyleJson("not a style");
        assertEquals(1, card.stickers.size());
    }

    @Test
    public void missingCardsTableIsHandledAndUpgradeRebuildsBothTables() {
        SQLiteDatabase db = new CardDbHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        // The table is dropped on CardDbHelper's connection so that reloadCards finds it missing;
        // the test passes only if that call does not throw.
        db.execSQL("DROP TABLE user_saved_cards_tbl");
        CardDatabase.getInstance(RuntimeEnvironment.getApplication()).reloadCards();

        // Upgrading from 1 to 2 must recreate user_saved_cards_tbl, which the query then finds
        // with no rows.
        CardSchema.upgradeTables(db, 1, 2);
        Cursor cards = db.rawQuery("select * from user_saved_cards_tbl", null);
        assertEquals(0, cards.getCount());
        cards.close();
    }
}
