/*
 * Turns single taps on RecyclerView rows into ItemClickCallback calls with the touched child and
 * its adapter position. Touches over a child are fed to a GestureDetector whose listener reports
 * only single tap-up. The listener never intercepts, so scrolling and the rows' own click
 * listeners keep working.
 */
package com.rallarel.textDecorator;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class RecyclerTapListener implements RecyclerView.OnItemTouchListener {

    private ItemClickCallback callback;

    GestureDetector detector;

    public RecyclerTapListener(Context context, ItemClickCallback callback) {
        this.callback = callback;
        detector = new GestureDetector(context, new TapGestureListener());
    }



    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent event) {
        View view = recyclerView.findChildViewUnder(event.getX(), event.getY());
        if (view != null && callback != null && detector.onTouchEvent(event)) {
            // getChildAdapterPosition can return -1 (NO_POSITION) for a child that is being
            // removed, so callbacks should expect it.
            callback.onItemClick(view, recyclerView.getChildAdapterPosition(view));
        }
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {

    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }

    public interface ItemClickCallback {
        void onItemClick(View v, int position);
    }


    class TapGestureListener extends GestureDetector.SimpleOnGestureListener {


        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            return true;
        }


    }
}
