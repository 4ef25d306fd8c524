/*
 * Every field is fixed at construction except path, the only one setPath changes. id is the
 * table's _id, which StickerAdapter returns as the item id.
 */
package com.rallarel.sticker_text_control;

/**
 * One sticker row of StickerDatabase. path is where the sticker is shown from: a file, an
 * android.resource URI, or, until it is downloaded, its downloadUrl.
 */
public class StickerItem
{
    private long id;
    private String name;
    private String path;
    /**
     * Kept separately, so the URL stays known after path has been replaced.
     */
    private String downloadUrl;

    public StickerItem(long id, String name, String path, String downloadUrl)
    {
        this.id = id;
        this.name = name;
        this.path = path;
        this.downloadUrl = downloadUrl;
    }

    public long getId()
    {
        return id;
    }

    public String getName()
    {
        return name;
    }

    public String getPath()
    {
        return path;
    }

    public void setPath(String path)
    {
        this.path = path;
    }

    public String getDownloadUrl()
    {
        return downloadUrl;
    }
}
