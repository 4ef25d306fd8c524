package com.rallarel.utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;

@RunWith(RobolectricTestRunner.class)
public class FolderInfoParserTest {

    /** ImageCategoriesActivity catches only IOException and IllegalStateException. */
    @Test(expected = IllegalStateException.class)
    public void contentsThatAreNotAListFailWithACaughtType() throws Exception {
        FolderInfoParser.parseFolders(new ByteArrayInputStream("{\"folder\": \"love\"}".getBytes("UTF-8")));
    }
}
