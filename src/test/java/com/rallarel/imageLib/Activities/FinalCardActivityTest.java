package com.rallarel.imageLib.Activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.widget.ImageView;

import android.support.v4.content.FileProvider;

import com.rallarel.imageLib.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FinalCardActivityTest {

    @Before
    public void forgetRootsOfEarlierTests() throws Exception {
        // FileProvider keeps the storage roots it first read in a static cache; each test has new ones
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @Test
    public void showsThePictureSharesAReadableUriAndIsDone() throws Exception {
        // a picture saved under DCIM on the external storage, as MainActivity saves it
        File dir = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DCIM);
        dir.mkdirs();
        File file = new File(dir, "pic_1.png");
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // MainActivity hands over the bare path of the saved picture
        Intent start = new Intent(RuntimeEnvironment.getApplication(), FinalCardActivity.class)
                .putExtra("imagePath", Uri.parse(file.getPath()));
        FinalCardActivity activity = Robolectric.buildActivity(FinalCardActivity.class, start).setup().get();
        assertNotNull(((ImageView) activity.findViewById(R.id.imageViewFinalCard)).getDrawable());

        activity.findViewById(R.id.share_button).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.rallarel.imageLib.fileprovider", stream.getAuthority());
        InputStream in = activity.getContentResolver().openInputStream(stream);
        int length = 0;
        while (in.read() != -1) length++;
        in.close();
        assertEquals(file.length(), length);

        activity.findViewById(R.id.done_button).performClick();
        assertTrue(activity.isFinishing());
    }
}
