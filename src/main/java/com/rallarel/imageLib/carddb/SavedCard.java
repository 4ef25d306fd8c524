/*
 * Holds a card's row id, text items, stickers and style, and converts each of the last three to
 * and from JSON with Gson. Each to* method returns null when its field is null or serialization
 * throws; each from* method replaces its field with the parsed value.
 */
package com.rallarel.imageLib.carddb;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rallarel.sticker_text_control.StickerComponent;
import com.rallarel.textDecorator.textmodule.TextComponent;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Data structure for saving card edit data
 * including text editing style, text items and stickers
 */
public class SavedCard implements Serializable {

	/**
	 * Row Id for the card
	 */
	public long rowId;
	/** all the text items added for this card */
	public ArrayList<TextComponent> textItems = new ArrayList<TextComponent>();
	/** all the stickers added for this card */
	public ArrayList<StickerComponent> stickers = new ArrayList<StickerComponent>();
	/** style its using for this text */
	public DesignItem style = new DesignItem();

	public long getRowId() {
		return rowId;
	}

	public void setRowId(long rowId) {
		this.rowId = rowId;
	}

	public String toStickersJson() {
		if (stickers == null)
			return null;
		try {
			Gson gson = new Gson();
			String text = gson.toJson(stickers);
			return text;
		} catch (Exception e) {
        }
		return null;
	}

	public String toTextItemsJson() {
		if (textItems == null)
			return null;
		try {
			Gson gson = new Gson();
			String text = gson.toJson(textItems);
			return text;
		} catch (Exception e) {
        }
		return null;
	}
	public String toStyleJson(){
		try {
			if(style != null){
				Gson json = new Gson();
				return json.toJson(style);
			}
			return null;
		} catch (Exception e) {
			return null;
		}
	}

	public void fromStickersJson(String json) {
		try {
			Gson gson = new Gson();
            // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
            // StickerComponent objects instead of generic maps.
            Type stickerArrayType = new TypeToken<ArrayList<StickerComponent>>(){}.getType();
            stickers = gson.fromJson(json, stickerArrayType);
		} catch (Exception e) {
			// On a parse failure the existing list is emptied in place rather than replaced.
			stickers.clear();
		}
	}

	public void fromTextItemsJson(String json) {
		try {
			Gson gson = new Gson();
            Type textItemsArrayType = new TypeToken<ArrayList<TextComponent>>(){}.getType();
            textItems = gson.fromJson(json, textItemsArrayType);
		} catch (Exception e) {
			// As for stickers, text items are cleared on a parse failure, not replaced.
			textItems.clear();
		}
	}
	public void fromStyleJson(String json){
		try {
			Gson gson = new Gson();
            Type styleType = new TypeToken<DesignItem>(){}.getType();
            // A style that fails to parse leaves the previous style untouched.
            style = gson.fromJson(json, styleType);
		} catch (Exception e) {
		}
	}
}
