/*
 * Builds every row from the adapter at once on the first layout after a data change, then places
 * the rows left to right, shifted by scrollOffset. Dragging changes that offset and requests a new
 * layout. Touches never reach the rows, so a tap is matched to a row by the row's bounds.
 */
package com.rallarel.sticker_text_control.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * A list that lays its adapter's rows out side by side, scrolls them with a horizontal drag and
 * reports a tap on a row to its OnItemClickListener.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter adapter;
    /**
     * scrollOffset is the number of pixels scrolled from the left edge, kept between 0 and
     * maxOffset, which onLayout sets.
     */
    private int scrollOffset, maxOffset;
    private float downX, lastX;
    private boolean dragging;
    /**
     * Dropping all rows makes the next onLayout rebuild them from the adapter.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            removeAllViewsInLayout();
            requestLayout();
        }
    };

    public HorizontalListView(Context context) {
        super(context);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        scrollOffset = 0;
        // Called directly, so that a new adapter, or none, also clears the old rows.
        observer.onChanged();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (adapter == null) {
            return;
        }
        int height = bottom - top;
        // Rows are made only when there are none, so a relayout for scrolling reuses them. Each
        // row gets a new view, since no convertView is passed.
        if (getChildCount() == 0) {
            for (int i = 0; i < adapter.getCount(); i++) {
                View row = adapter.getView(i, null, this);
                LayoutParams params = row.getLayoutParams();
                addViewInLayout(row, -1, params != null ? params : new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT), true);
            }
        }
        int x = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View row = getChildAt(i);
            // Width is unspecified, so a row keeps its own width. Height is bounded by the list's
            // height, and is exact for a fixed or MATCH_PARENT row.
            row.measure(getChildMeasureSpec(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0, row.getLayoutParams().width),
                    getChildMeasureSpec(MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY), 0, row.getLayoutParams().height));
            row.layout(x - scrollOffset, 0, x - scrollOffset + row.getMeasuredWidth(), row.getMeasuredHeight());
            x += row.getMeasuredWidth();
        }
        // Example: rows totalling 900 px in a 600 px list give a maxOffset of 300; rows narrower
        // than the list give 0.
        maxOffset = Math.max(0, x - (right - left));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Claims every gesture, so rows get no touch events.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                // Once the finger has moved more than 10 px from the down point, the gesture stays
                // a drag until the next down.
                dragging |= Math.abs(event.getX() - downX) > 10;
                // A finger moving 20 px left raises the offset by 20, clamped to the range 0 to
                // maxOffset.
                scrollOffset = Math.max(0, Math.min(maxOffset, scrollOffset + (int) (lastX - event.getX())));
                lastX = event.getX();
                requestLayout();
                return true;
            case MotionEvent.ACTION_UP:
                for (int i = 0; !dragging && i < getChildCount(); i++) {
                    View row = getChildAt(i);
                    // Row edges already include the scroll offset, so the up point is compared in
                    // list coordinates.
                    if (event.getX() >= row.getLeft() && event.getX() < row.getRight()) {
                        performItemClick(row, i, adapter.getItemId(i));
                    }
                }
                return true;
        }
        return super.onTouchEvent(event);
    }
}
