/*
 * Keeps the set of selected adapter positions for its subclasses and asks RecyclerView to rebind
 * every row whose selection changes. Subclasses call isSelected while binding to draw the
 * selection state.
 */
package com.rallarel.imageLib.creations;

import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;

import java.util.ArrayList;
import java.util.List;

public abstract class SelectionAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH>  {
    private static final String TAG = "f";

    /**
     * Stores only positions mapped to true, because deselecting deletes the key; so size() is the
     * selected count.
     */
    private SparseBooleanArray selectedItems;

    public SelectionAdapter() {
        selectedItems = new SparseBooleanArray();
    }

    public void clearSelections() {
        // Positions are copied before clearing so that each formerly selected row can still be
        // notified and redrawn.
        List<Integer> sel = getSelectedPositions();
        selectedItems.clear();
        int size = sel.size();
        for(int ind=0; ind<size; ind++)
        {
            notifyItemChanged(sel.get(ind));
        }
    }

    public int getSelectedCount() {
        return selectedItems.size();
    }

    /**
     * SparseBooleanArray keeps its keys sorted, so the list is in ascending position order.
     */
    public List<Integer> getSelectedPositions() {
        List<Integer> items =
                new ArrayList<Integer>(selectedItems.size());
        for (int i = 0; i < selectedItems.size(); i++) {
            items.add(selectedItems.keyAt(i));
        }
        return items;
    }

    public boolean isSelected(final int pos) {
        return getSelectedPositions().contains(pos);
    }

    /**
     * Calling this twice on position 3 adds then removes the key, notifying row 3 each time.
     */
    public void toggleSelection(int pos) {
        if (selectedItems.get(pos, false)) {
            selectedItems.delete(pos);
        }
        else {
            selectedItems.put(pos, true);
        }
        notifyItemChanged(pos);
    }
}
