/*
 * Loads LangQuotesActivity with AsyncTasks run inline, takes the list from its first fragment and
 * uses the three controls of the second row. Copy must put the quote on the clipboard. Share must
 * start a chooser whose wrapped intent carries the quote as its text. Tapping the quote itself
 * must finish the activity with RESULT_OK and the text under the extra "greetings_text".
 */
package com.rallarel.imageLib.Quotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.rallarel.imageLib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class LangQuotesActivityTest {

    @Test
    public void quoteRowsCopyShareAndReturnTheText() {
        // With the inline executor, the quote loading finishes during setup plus the single idle
        // below.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        LangQuotesActivity activity = Robolectric.buildActivity(LangQuotesActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The fragment is taken at index 0, so the list must live in the first fragment added.
        ListView list = (ListView) activity.getSupportFragmentManager().getFragments().get(0).getView()
                .findViewById(R.id.listQuotes);
        ListAdapter adapter = list.getAdapter();
        assertEquals(4, adapter.getCount());
        // A fresh row view is built for position 1, and its click handlers act on that row's text.
        View row = adapter.getView(1, null, list);
        String quote = "May all your dreams come true.";

        row.findViewById(R.id.copy_text_btn).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(quote, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        row.findViewById(R.id.share_text_btn).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the real send intent in EXTRA_INTENT, so the text is read from that
        // inner intent.
        assertEquals(quote, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        row.findViewById(R.id.quoteName).performClick();
        assertTrue(activity.isFinishing());
        // This result code and result intent are what the calling activity receives in its result
        // callback.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(quote, shadowOf(activity).getResultIntent().getStringExtra("greetings_text"));
    }
}
