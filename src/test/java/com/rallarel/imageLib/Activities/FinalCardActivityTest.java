/*
 * Drives the finished-card screen under Robolectric from start to done. A saved picture's path
 * goes in through the start intent, and the test checks that the picture is drawn. It then checks
 * that share opens a chooser around an ACTION_SEND whose stream URI, from the app's file provider,
 * reads back as many bytes as the file holds. Last, it checks that done finishes the activity.
 */
package com.rallarel.imageLib.Activities;

import android.content.Intent;
import android.net.Uri;
import android.widget.ImageView;

import com.rallarel.imageLib.R;
import com.rallarel.imageLib.creations.MyCreationsActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FinalCardActivityTest {

    @Test
    public void showsThePictureSharesAReadableUriAndIsDone() throws Exception {
        // Writes a picture under that folder name and returns its File; its length is the byte
        // count the shared stream must match below.
        File file = MyCreationsActivityTest.savePicture("PixelMakerGreeting Cards", "pic_1.png");
        // MainActivity hands over the bare path of the saved picture
        Intent start = new Intent(RuntimeEnvironment.getApplication(), FinalCardActivity.class)
                .putExtra("imagePath", Uri.parse(file.getPath()));
        // setup() runs create, start, resume and visible, so the image view is already filled when
        // the assertions run.
        FinalCardActivity activity = Robolectric.buildActivity(FinalCardActivity.class, start).setup().get();
        assertNotNull(((ImageView) activity.findViewById(R.id.imageViewFinalCard)).getDrawable());

        activity.findViewById(R.id.share_button).performClick();
        // The share click must start the chooser, with the real send intent nested under
        // EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // Without the read grant flag the receiving app could not open the content URI it is
        // handed.
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.rallarel.imageLib.fileprovider", stream.getAuthority());
        // Reading the stream through the content resolver checks that the provider maps the URI
        // back to the same file, not only that the authority matches.
        InputStream in = activity.getContentResolver().openInputStream(stream);
        int length = 0;
        while (in.read() != -1) length++;
        in.close();
        assertEquals(file.length(), length);

        // Done needs no result or confirmation: one click marks the activity finishing.
        activity.findViewById(R.id.done_button).performClick();
        assertTrue(activity.isFinishing());
    }
}
