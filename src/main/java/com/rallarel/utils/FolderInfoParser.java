/*
 * Streams the array once with JsonReader, adding one FoldersInfo per object in file order. The
 * reader, and with it the stream, is closed whether or not parsing succeeds.
 */
package com.rallarel.utils;

import android.util.JsonReader;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads contents.json: [{"folder": "birthday", "title": "Birthday"}, ...]. Malformed JSON gives an
 * IOException, a wrong structure an IllegalStateException.
 */
public class FolderInfoParser {

    public static List<FoldersInfo> parseFolders(InputStream in) throws IOException {
        // An empty array gives an empty list.
        List<FoldersInfo> folders = new ArrayList<>();
        JsonReader reader = new JsonReader(new InputStreamReader(in, "UTF-8"));
        try {
            reader.beginArray();
            while (reader.hasNext()) {
                // Reset for each object, so a missing key stays null in the FoldersInfo.
                String folder = null, title = null;
                reader.beginObject();
                while (reader.hasNext()) {
                    String name = reader.nextName();
                    // Unknown keys are skipped, and a repeated key keeps its last value.
                    if (name.equals("folder")) folder = reader.nextString();
                    else if (name.equals("title")) title = reader.nextString();
                    else reader.skipValue();
                }
                reader.endObject();
                folders.add(new FoldersInfo(folder, title));
            }
            reader.endArray();
        } finally {
            reader.close();
        }
        return folders;
    }
}
