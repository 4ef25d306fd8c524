package com.rallarel.imageLib.Main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.rallarel.imageLib.R;
import com.rallarel.sticker_text_control.view.ResizableStickerView;
import com.rallarel.textDecorator.textmodule.AutofitTextRel;
import com.woxthebox.draglistview.DragItemAdapter;
import com.woxthebox.draglistview.DragListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class LayerListFragmentTest {

    @Test
    public void listsLayersTopmostFirstAndADragRestacksThem() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        LayerListFragment fragment = new LayerListFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        RelativeLayout canvas = new RelativeLayout(activity);
        View sticker = new ResizableStickerView(activity);
        View text = new AutofitTextRel(activity);
        canvas.addView(sticker);
        canvas.addView(text);
        fragment.setContainers(canvas, new FrameLayout(activity), new Button(activity));

        fragment.refreshLayers();
        DragListView list = (DragListView) fragment.getView().findViewById(R.id.drag_list_view);
        DragItemAdapter adapter = list.getAdapter();
        assertEquals(2, adapter.getItemCount());
        assertEquals(1, adapter.getUniqueItemId(0));

        // The list moves the dragged row, then reports the drag's end.
        adapter.changeItemPosition(0, 1);
        Field listener = DragListView.class.getDeclaredField("mDragListListener");
        listener.setAccessible(true);
        ((DragListView.DragListListener) listener.get(list)).onItemDragEnded(0, 1);
        assertSame(sticker, canvas.getChildAt(1));
        assertSame(text, canvas.getChildAt(0));
    }
}
