/*
 * Holds one saved creation: lists of pictures, designs and extras, optional thumbnail and image
 * bytes, and a timestamp. loadDesigns and loadPictures replace their list by parsing a JSON array
 * with Gson into plain Objects, so nested objects come back as maps and numbers as Double.
 */
package com.rallarel.imageLib.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.ArrayList;

public class CreationData implements Serializable{
    public ArrayList<Object> pictures, designs, extras;
    public byte[] thumbnail = null, image = null;
    public long timestamp;

    public long getTimestamp() {
        return timestamp;
    }

    /**
     * The lists start empty so readers and the loaders' clear() never meet null.
     */
    public CreationData(){
        pictures = new ArrayList<>();
        designs = new ArrayList<>();
        extras = new ArrayList<>();
    }

    public void loadDesigns(String modelJson){
        try {
            Gson gson = new Gson();
            designs = gson.fromJson(modelJson, new TypeToken<ArrayList<Object>>() {
            }.getType());
            // Gson gives null for a null or empty string.
            if (designs == null)
                designs = new ArrayList<>();
        } catch (Exception e) {
            // Parsing failed before the assignment, so the previous list is emptied rather than
            // replaced.
            designs.clear();
        }
    }

    public void loadPictures(String modelJson){
        try {
            Gson gson = new Gson();
            pictures = gson.fromJson(modelJson, new TypeToken<ArrayList<Object>>() {
            }.getType());
            if (pictures == null)
                pictures = new ArrayList<>();
        } catch (Exception e) {
            // As with designs, a failed parse empties the existing list.
            pictures.clear();
        }
    }
}
