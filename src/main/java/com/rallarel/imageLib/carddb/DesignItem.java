/*
 * Holds the fields of one saved design as read back by getDesign. The card id is also the design
 * id: getCardId, getId and getDesignId return the same field, and setCardId and setDesignId both
 * write it. Some fields have only a getter or only a setter, and the image path is written through
 * setThumbPath.
 */
package com.rallarel.imageLib.carddb;

import java.io.Serializable;

/**
 * Plain data holder filled by getDesign. Serializable lets it travel in a Bundle or Intent extra.
 * No serialVersionUID is declared, so changing the fields changes the computed one, and copies
 * serialized earlier no longer deserialize.
 */
public class DesignItem implements Serializable {

    /**
     * The single id field behind all the id accessors, so changing the design id also changes the
     * card id the item reports.
     */
    private long cardId;
    private String quote;
    private String description;
    private String title;
    /**
     * Written by setThumbPath and read by getImagePath; no setter carries the imagePath name.
     */
    private String imagePath;
    private String designData;
    private String tag;
    private int pageCount = 0;
    private String shape="";
    private int rotation=0;

    /**
     * Reads as "Portrait" until setOrientation replaces it.
     */
    private String orientation = "Portrait";
    /**
     * caption and fontFamily start as empty strings, so their getters return "" rather than null
     * unless a setter passes null.
     */
    private String caption = "";
    private String fontFamily="";
    private int width=0;
    private int height=0;
    private String designName;
    /**
     * Read through getCategoryName and written through setCategory; the two method names differ
     * but reach this one field.
     */
    private String category;
    private String source;
    private String type;
    private String imageData;
    private String colorHex;
    private String author;
    private String shareStatus;

    /**
     * Leaves every field at its declared default: numeric fields are 0, orientation is "Portrait",
     * shape, caption and fontFamily are "", and all other strings are null.
     */
    public DesignItem(){

    }

    public long getCardId() {
        return cardId;
    }

    public void setCardId(long cardId) {
        this.cardId = cardId;
    }

    /** The design id is the card id, the _card_id of the design's rows. */
    public long getId() {
        return cardId;
    }

    public long getDesignId() {
        return cardId;
    }

    /**
     * Writes cardId, the same field that setCardId writes.
     */
    public void setDesignId(long designId) {
        this.cardId = designId;
    }

    public String getQuote() {
        return quote;
    }

    public void setQuote(String quote) {
        this.quote = quote;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesignData() {
        return designData;
    }

    public void setDesignData(String designData) {
        this.designData = designData;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImagePath() {
        return imagePath;
    }

    /** The saved thumbnail is the design's image. */
    public void setThumbPath(String thumbPath) {
        this.imagePath = thumbPath;
    }

    public String getDesignName() {
        return designName;
    }

    public void setDesignName(String designName) {
        this.designName = designName;
    }

    public String getCategoryName() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getImageData() {
        return imageData;
    }

    public void setImageData(String imageData) {
        this.imageData = imageData;
    }

    public String getColorHex() {
        return colorHex;
    }

    public void setColorHex(String colorHex) {
        this.colorHex = colorHex;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getShareStatus() {
        return shareStatus;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public void setShape(String shape) {
        this.shape = shape;
    }

    public String getFontFamily() {
        return fontFamily;
    }

    public void setFontFamily(String fontFamily) {
        this.fontFamily = fontFamily;
    }

    public String getOrientation() {
        return orientation;
    }

    public void setOrientation(String orientation) {
        this.orientation = orientation;
    }
}
