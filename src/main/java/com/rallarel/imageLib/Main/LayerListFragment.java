/*
 * Fragment that lists the stacked sticker and text views of a container as draggable rows,
 * restacks those views when a row is dropped at a new position, and slides its drawer closed when
 * the background is tapped. setContainers must be called before refreshLayers, drag events or
 * background taps, since those read the container, drawer and toggle button it stores.
 * refreshLayers rebuilds the row data from the container's children, then setupList attaches a
 * fresh adapter.
 */
package com.rallarel.imageLib.Main;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.util.Pair;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallarel.imageLib.Activities.MainActivity;
import com.rallarel.imageLib.R;
import com.rallarel.sticker_text_control.view.ResizableStickerView;
import com.rallarel.textDecorator.textmodule.AutofitTextRel;
import com.rallarel.utils.TypefaceLoader;
import com.woxthebox.draglistview.DragItem;
import com.woxthebox.draglistview.DragListView;

import java.util.ArrayList;

public class LayerListFragment extends Fragment {

    private DragListView layerListView;
    /**
     * Each pair holds a child's index in the sticker container at refresh time, as a Long,
     * together with the child view itself; the rows are built from this list.
     */
    private ArrayList<Pair<Long, View>> layerPairs = new ArrayList<>();
    private ArrayList<View> layerViews = new ArrayList<>();
    RelativeLayout emptyStateLayout, stickerContainer;
    FrameLayout drawerContainer;
    Button toggleButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layer_items_list_layout, container, false);

        LinearLayout layerItemsLL = (LinearLayout) view.findViewById(R.id.swipe_refresh_layout);
        layerListView = (DragListView) view.findViewById(R.id.drag_list_view);
        layerListView.getRecyclerView().setVerticalScrollBarEnabled(true);
        layerListView.setDragListListener(new DragListView.DragListListenerAdapter() {
            @Override
            public void onItemDragStarted(int pos) {
            }

            @Override
            public void onItemDragEnded(int start, int current) {
                // A drop at the same position changes nothing, so restacking is skipped.
                if(start != current) {
                    // Bringing each view to front from the last pair to the first leaves the first
                    // pair's view on top, so the stacking follows the list order at that moment.
                    // Container children not in the list end up beneath all listed ones.
                    for(int i=layerPairs.size()-1; i>=0; i--) {
                        layerPairs.get(i).second.bringToFront();
                    }
                    // requestLayout and postInvalidate make the container lay out and redraw with
                    // the new child order.
                    stickerContainer.requestLayout();
                    stickerContainer.postInvalidate();
                }
            }
        });

        TextView emptyLayerTV = (TextView) view.findViewById(R.id.empty_layers_tv);
        emptyLayerTV.setTypeface(TypefaceLoader.loadFallbackFont(getActivity()));

        emptyStateLayout = (RelativeLayout) view.findViewById(R.id.text_rl);

        //Close the layerDrawer on clicking the whole-screen
        RelativeLayout layerMainRl = (RelativeLayout) view.findViewById(R.id.layer_items_list_main_rl);
        layerMainRl.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if(drawerContainer.getVisibility() == View.VISIBLE) {
                    // The drawer slides left by its right edge over 200 ms. The delayed runnable,
                    // using the same 200 ms, then hides the drawer and shows the toggle button
                    // once the slide has ended.
                    drawerContainer.animate().translationX(-drawerContainer.getRight()).setDuration(200).setInterpolator(new AccelerateInterpolator()).start();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            drawerContainer.setVisibility(View.GONE);
                            toggleButton.setVisibility(View.VISIBLE);
                        }
                    },200);
                }
            }
        });

        return view;
    }

    /**
     * Children are read from the highest index down, so the topmost view becomes the first row.
     * The empty state shows only when the container has no children; if children exist but none
     * qualify, it stays hidden and the list is empty.
     */
    public void refreshLayers() {
        layerViews.clear();
        layerPairs.clear();
        if(stickerContainer.getChildCount() != 0) {
            emptyStateLayout.setVisibility(View.GONE);
            for(int i=stickerContainer.getChildCount()-1; i >= 0; i--) {
                // A ResizableStickerView is listed when it is marked to show in layers or when
                // MainActivity.cropFlag is false. Every AutofitTextRel is listed, and other
                // children are skipped.
                if ((stickerContainer.getChildAt(i) instanceof ResizableStickerView
                        && ((((ResizableStickerView) stickerContainer.getChildAt(i)).isShownInLayers() || MainActivity.cropFlag== false)
                        || ((ResizableStickerView) stickerContainer.getChildAt(i)).isShownInLayers()))
                        || (stickerContainer.getChildAt(i) instanceof AutofitTextRel)) {
                    layerPairs.add(new Pair<>(Long.valueOf(i), stickerContainer.getChildAt(i)));
                    layerViews.add(stickerContainer.getChildAt(i));
                }
            }
        } else {
            emptyStateLayout.setVisibility(View.VISIBLE);
        }
        setupList();
    }

    /**
     * Builds a new vertical layout manager and adapter on each refresh, with horizontal drag
     * disabled and a LayerDragItem as the floating drag view.
     */
    private void setupList() {
        layerListView.setLayoutManager(new LinearLayoutManager(getContext()));
        StickerListAdapter listAdapter = new StickerListAdapter(getActivity(), layerPairs, R.layout.layer_list_item, R.id.touch_rel, false);
        layerListView.setAdapter(listAdapter, true);
        layerListView.setCanDragHorizontally(false);
        layerListView.setCustomDragItem(new LayerDragItem(getContext(), R.layout.layer_list_item));
    }

    public void setContainers(RelativeLayout mainContainer, FrameLayout drawerContainer, Button toggleButton) {
        this.stickerContainer = mainContainer;
        this.drawerContainer = drawerContainer;
        this.toggleButton = toggleButton;
    }

    /**
     * Floating view shown while a row is dragged, holding a snapshot of the pressed row.
     */
    private static class LayerDragItem extends DragItem {

        LayerDragItem(Context context, int layoutId) {
            super(context, layoutId);
        }

        @Override
        public void onBindDragView(View clickedView, View dragView) {
            // Draws the pressed row into a bitmap of its current size and sets it on the drag
            // view's background image, so the floating item looks like the row.
            Bitmap bitmap = Bitmap.createBitmap(clickedView.getWidth(), clickedView.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            clickedView.draw(canvas);
            ImageView iv = (ImageView) dragView.findViewById(R.id.layer_background_iv);
            iv.setImageBitmap(bitmap);
        }
    }
}
