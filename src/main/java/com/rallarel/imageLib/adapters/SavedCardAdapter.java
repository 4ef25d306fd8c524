/*
 * Shows saved creations as square cards, each with a thumbnail decoded from the stored image bytes
 * plus edit and delete buttons. The constructor keeps a reference to the given list, and getCount
 * reads its current size. Clicks are not handled here: each button passes its row position to the
 * EditListener or DeleteListener set through the setters, and a click is ignored while the
 * matching listener is null.
 */
package com.rallarel.imageLib.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.rallarel.imageLib.R;
import com.rallarel.imageLib.model.CreationData;
import com.rallarel.utils.BitmapUtils;
import com.rallarel.utils.ScreenUtils;

import java.util.ArrayList;

public class SavedCardAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private ArrayList<CreationData> items;
    int[] screenSize;
    Activity activity;
    private EditListener editListener;
    private DeleteListener deleteListener;

    public interface EditListener {
        void onEdit(int position);
    }

    public interface DeleteListener {
        void onDelete(int position);
    }

    public SavedCardAdapter(Activity ctx, String fileNames, ArrayList<CreationData> data_obj) {
        this.activity = ctx;
        // The screen size is read once here, and getView sizes every card from its first entry.
        screenSize = new ScreenUtils().getScreenSize(ctx);
        inflater = (LayoutInflater) ctx.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        items = data_obj;
    }

    @Override
    public int getCount() {
        if (items == null) {
            return 0;
        }
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        CardHolder card = null;
        // Holders are built only for freshly inflated views; a recycled view already carries its
        // CardHolder as a tag, which is why the tag is read back in both cases.
        if (view == null) {
            view = inflater.inflate(R.layout.saved_card_layout, null);
            card = new CardHolder();
            card.cardLayout = (RelativeLayout) view.findViewById(R.id.relative_layout_card);
            card.thumbnail = (ImageView) view.findViewById(R.id.card_thumbnail);
            card.deleteButton = (ImageView) view.findViewById(R.id.delete_button);
            card.editButton = (ImageView) view.findViewById(R.id.edit_button);

            view.setTag(card);
        }
        card = (CardHolder) view.getTag();

        if (items.size() > 0) {

            try {
                card.thumbnail.setImageBitmap(
                        BitmapUtils.bytesToBitmap(items.get(position).image));

                // Each card is a square half as wide as screenSize[0]; for 1080 both sides are
                // (1080 * 50) / 100 = 540.
                card.cardLayout.setLayoutParams(new RelativeLayout.LayoutParams(
                        (screenSize[0] * 50) / 100, (screenSize[0] * 50) / 100));

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The listeners are set again on every call, so a recycled view reports the position it
        // shows now rather than the one it was built for.
        card.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deleteListener != null)
                    deleteListener.onDelete(position);
            }
        });

        card.editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editListener != null)
                    editListener.onEdit(position);
            }
        });

        return view;
    }

    static class CardHolder {
        RelativeLayout cardLayout;
        ImageView thumbnail, deleteButton, editButton;
    }

    public void setEditListener(EditListener listener) {
        editListener = listener;
    }

    public void setDeleteListener(DeleteListener listener) {
        deleteListener = listener;
    }
}
