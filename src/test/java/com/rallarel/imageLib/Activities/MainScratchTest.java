package com.rallarel.imageLib.Activities;

import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import com.rallarel.imageLib.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MainScratchTest {
    @Test
    public void scratch() throws Exception {
        MainActivity.debugMode = true;
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.buttonText).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.textview_auto_text)).setText("Hello");
        dialog.findViewById(R.id.ok_but).performClick();
        ShadowLooper.idleMainLooper();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.text_fonts_tab_viewpager);
        System.out.println("XX pager count=" + pager.getAdapter().getCount() + " children=" + pager.getChildCount() + " w=" + pager.getWidth() + " h=" + pager.getHeight() + " vis=" + pager.isShown());
        View panel = activity.findViewById(R.id.text_controls_container_rl);
        System.out.println("XX panel vis=" + panel.getVisibility() + " w=" + panel.getWidth() + " h=" + panel.getHeight());
        for (int i = 0; i < pager.getChildCount(); i++) System.out.println("XX child " + pager.getChildAt(i));
    }
}
