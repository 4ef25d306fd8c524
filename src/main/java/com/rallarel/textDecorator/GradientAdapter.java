/*
 * Shows gradient text previews in a RecyclerView and applies the tapped gradient to the activity's
 * text. Binding a row builds a vertical two-color LinearGradient for its position, stores it in
 * the owning GradientFragment's gradient and shader fields, and sets it on the row's TextView
 * paint. Tapping a row builds the same gradient again and passes it to
 * MainActivity.applyTextShader. Positions 0 to 9 each have a fixed gradient; rows 5 to 9 take
 * their colors from the fragment's colors array, which must be filled before those rows bind or
 * are tapped.
 */
package com.rallarel.textDecorator;

import android.content.Context;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallarel.imageLib.R;
import com.rallarel.imageLib.Activities.MainActivity;

import java.util.ArrayList;

public class GradientAdapter extends RecyclerView.Adapter<GradientAdapter.GradientHolder>{

    /**
     * Only its size is read. It sets how many rows exist, while each row's gradient comes from the
     * switch on position, not from the list contents; a position above 9 matches no case and gets
     * no shader.
     */
    private ArrayList items;
    /**
     * Receives the gradient when a row is tapped.
     */
    MainActivity activity;
    /**
     * Shared output: every bind and every tap overwrites this fragment's gradient and shader
     * fields, so after scrolling they hold whichever row was bound or tapped last.
     */
    GradientFragment fragment;

    public GradientAdapter(GradientFragment fragment, Context context, ArrayList items) {
        this.fragment = fragment;
        this.items = items;
        // The cast throws ClassCastException at construction if the given context is not a
        // MainActivity, so the adapter can only be created from that activity.
        this.activity= (MainActivity) context;
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    /** Rebinds every preview. */
    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public void onBindViewHolder(GradientHolder holder, int position) {
        // Delegates to bindGradient so the shader logic can be called directly with an existing
        // holder.
        bindGradient(holder, position);
    }

    @Override
    public GradientHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * Inflates one row without attaching it, so the parent only supplies layout params. It sets
     * the parent RecyclerView's id to the view type, which is 0 for every row because
     * getItemViewType is not overridden, and it turns off the parent's focusability.
     */
    public GradientHolder createHolder(ViewGroup parent, int viewType) {

        GradientHolder gradientHolder = new GradientHolder(LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.text_gradient_item_layout, parent, false));
        parent.setId(viewType);
        parent.setFocusable(false);
        parent.setFocusableInTouchMode(false);
        return gradientHolder;
    }

    /**
     * Builds the preview shader for one row. Each case uses the same geometry: a vertical gradient
     * from y=0 to y=50 pixels with the first color at the top, mirrored past that band. With
     * MIRROR, y=75 lies 25 pixels past the end and reflects back to the midpoint, and y=100 shows
     * the first color again.
     */
    public void bindGradient(GradientHolder holder, int position) {
        switch (position) {
            case 0:
                try {
                    fragment.gradient = new LinearGradient(0f, 0f, 0f, 50f, new int[]{Color.DKGRAY, Color.CYAN}, new float[]{0f, 1f}, Shader.TileMode.MIRROR);
                    fragment.shader = fragment.gradient;
                    // A shader on the Paint takes the place of the paint's color when the text is
                    // drawn, so the TextView's text color no longer shows.
                    holder.fontView.getPaint().setShader(fragment.shader);
                    // invalidate asks the TextView to redraw with the new shader.
                    holder.fontView.invalidate();
                } catch (Exception e) {
                    // Catches parse errors and out-of-range colors indices; the fragment fields
                    // and the paint then keep their previous shader.
                    e.printStackTrace();
                }
                break;
            case 1:
                try {

                    // parseColor takes #RRGGBB strings; cases 1 to 4 use fixed pairs, and cases 5
                    // to 9 read fragment.colors.
                    fragment.gradient = new LinearGradient(0f, 0f, 0f, 50f, new int[]{Color.parseColor("#DD5E89"), Color.parseColor("#F7BB97")}, new float[]{0f, 1f}, Shader.TileMode.MIRROR);
                    fragment.shader = fragment.gradient;
                    holder.fontView.getPaint().setShader(fragment.shader);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 2:
                try {
                    fragment.gradient = new LinearGradient(0f, 0f, 0f, 50f, new int[]{Color.parseColor("#4CB8C4"), Color.parseColor("#3CD3AD")}, new float[]{0f, 1f}, Shader.TileMode.MIRROR);
                    fragment.shader = fragment.gradient;
                    holder.fontView.getPaint().setShader(fragment.shader);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 3:
                try {
                    fragment.gradient = new LinearGradient(0f, 0f, 0f, 50f, new int[]{Color.parseColor("#1D2B64"), Color.parseColor("#F8CDDA")}, new float[]{0f, 1f}, Shader.TileMode.MIRROR);
                    fragment.shader = fragment.gradient;
                    holder.fontView.getPaint().setShader(fragment.shader);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 4:
                try {
                    fragment.gradient = new LinearGradient(0f, 0f, 0f, 50f, new int[]{Color.parseColor("#FF512F"), Color.parseColor("#F09819")}, new float[]{0f, 1f}, Shader.TileMode.MIRROR);
                    fragment.shader = fragment.gradient;
                    holder.fontView.getPaint().setShader(fragment.shader);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 5:
                try {
                    // Cases 5 to 9 read colors up to index 12, so the array must hold at least
                    // 13 entries.
                    fragment.gradient = new LinearGradient(0f, 0f, 0f, 50f, new int[]{Color.parseColor(fragment.colors[1]), Color.parseColor(fragment.colors[2])}, new float[]{0f, 1f}, Shader.TileMode.MIRROR);
                    fragment.shader = fragment.gradient;
                    holder.fontView.getPaint().setShader(fragment.shader);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 6:
                try {
                    fragment.gradient = new LinearGradient(0f, 0f, 0f, 50f, new int[]{Color.parseColor(fragment.colors[3]), Color.parseColor(fragment.colors[4])}, new float[]{0f, 1f}, Shader.TileMode.MIRROR);
                    fragment.shader = fragment.gradient;
                    holder.fontView.getPaint().setShader(fragment.shader);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 7:
                try {
                    fragment.gradient = new LinearGradient(0f, 0f, 0f, 50f, new int[]{Color.parseColor(fragment.colors[5]), Color.parseColor(fragment.colors[6])}, new float[]{0f, 1f}, Shader.TileMode.MIRROR);
                    fragment.shader = fragment.gradient;
                    holder.fontView.getPaint().setShader(fragment.shader);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 8:
                try {
                    // Unlike the other cases this one pairs colors[12] with colors[8], so a change
                    // to entry 12 shows up only in row 8.
                    fragment.gradient = new LinearGradient(0f, 0f, 0f, 50f, new int[]{Color.parseColor(fragment.colors[12]), Color.parseColor(fragment.colors[8])}, new float[]{0f, 1f}, Shader.TileMode.MIRROR);
                    fragment.shader = fragment.gradient;
                    holder.fontView.getPaint().setShader(fragment.shader);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 9:
                try {
                    fragment.gradient = new LinearGradient(0f, 0f, 0f, 50f, new int[]{Color.parseColor(fragment.colors[9]), Color.parseColor(fragment.colors[10])}, new float[]{0f, 1f}, Shader.TileMode.MIRROR);
                    fragment.shader = fragment.gradient;
                    holder.fontView.getPaint().setShader(fragment.shader);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Holds one preview row's TextView and its clickable container. As an inner class it reaches
     * the adapter's fragment and activity directly.
     */
    public class GradientHolder extends RecyclerView.ViewHolder {
        TextView fontView;
        LinearLayout parentLayout;

        public GradientHolder(View itemView) {
            super(itemView);
            fontView = (TextView) itemView.findViewById(R.id.gradient_font_tv);
            parentLayout = (LinearLayout) itemView.findViewById(R.id.gradient_parent_ll);
            // The listener is attached once per holder, not per bind, so it reads
            // getAdapterPosition at tap time to find the row it currently shows.
            parentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while a row is
                    // being removed or before the layout updates. -1 matches no case, so such a
                    // tap does nothing.
                    switch (getAdapterPosition()) {
                        case 0:
                            // This switch repeats the bind switch's gradients case for case. A
                            // color change must be made in both, or the preview and the applied
                            // text will differ.
                            fragment.gradient = new LinearGradient(0f, 0f, 0f, 50f, new int[]{Color.DKGRAY, Color.CYAN}, new float[]{0f, 1f}, Shader.TileMode.MIRROR);
                            fragment.shader = fragment.gradient;
                            // Taps have no try/catch, so a color string that fails to parse or a
                            // colors array that is too short throws out of onClick.
                            activity.applyTextShader(fragment.shader);
                            break;
                        case 1:
                            fragment.gradient = new LinearGradient(0f, 0f, 0f, 50f, new int[]{Color.parseColor("#DD5E89"), Color.parseColor("#F7BB97")}, new float[]{0f, 1f}, Shader.TileMode.MIRROR);
                            fragment.shader = fragment.gradient;
                            activity.applyTextShader(fragment.shader);

                            break;
                        case 2:
                            fragment.gradient = new LinearGradient(0f, 0f, 0f, 50f, new int[]{Color.parseColor("#4CB8C4"), Color.parseColor("#3CD3AD")}, new float[]{0f, 1f}, Shader.TileMode.MIRROR);
                            fragment.shader = fragment.gradient;
                            activity.applyTextShader(fragment.shader);

                            break;
                        case 3:
                            fragment.gradient = new LinearGradient(0f, 0f, 0f, 50f, new int[]{Color.parseColor("#1D2B64"), Color.parseColor("#F8CDDA")}, new float[]{0f, 1f}, Shader.TileMode.MIRROR);
                            fragment.shader = fragment.gradient;
                            activity.applyTextShader(fragment.shader);

                            break;
                        case 4:
                            fragment.gradient = new LinearGradient(0f, 0f, 0f, 50f, new int[]{Color.parseColor("#FF512F"), Color.parseColor("#F09819")}, new float[]{0f, 1f}, Shader.TileMode.MIRROR);
                            fragment.shader = fragment.gradient;
                            activity.applyTextShader(fragment.shader);

                            break;
                        case 5:
                            // Reads the fragment's colors when the row is tapped, so edits to that
                            // array after binding change what is applied even if the preview was
                            // not rebound.
                            fragment.gradient = new LinearGradient(0f, 0f, 0f, 50f, new int[]{Color.parseColor(fragment.colors[1]), Color.parseColor(fragment.colors[2])}, new float[]{0f, 1f}, Shader.TileMode.MIRROR);
                            fragment.shader = fragment.gradient;
                            activity.applyTextShader(fragment.shader);

                            break;
                        case 6:
                            fragment.gradient = new LinearGradient(0f, 0f, 0f, 50f, new int[]{Color.parseColor(fragment.colors[3]), Color.parseColor(fragment.colors[4])}, new float[]{0f, 1f}, Shader.TileMode.MIRROR);
                            fragment.shader = fragment.gradient;
                            activity.applyTextShader(fragment.shader);

                            break;
                        case 7:
                            fragment.gradient = new LinearGradient(0f, 0f, 0f, 50f, new int[]{Color.parseColor(fragment.colors[5]), Color.parseColor(fragment.colors[6])}, new float[]{0f, 1f}, Shader.TileMode.MIRROR);
                            fragment.shader = fragment.gradient;
                            activity.applyTextShader(fragment.shader);

                            break;
                        case 8:
                            fragment.gradient = new LinearGradient(0f, 0f, 0f, 50f, new int[]{Color.parseColor(fragment.colors[12]), Color.parseColor(fragment.colors[8])}, new float[]{0f, 1f}, Shader.TileMode.MIRROR);
                            fragment.shader = fragment.gradient;
                            activity.applyTextShader(fragment.shader);

                            break;
                        case 9:
                            fragment.gradient = new LinearGradient(0f, 0f, 0f, 50f, new int[]{Color.parseColor(fragment.colors[9]), Color.parseColor(fragment.colors[10])}, new float[]{0f, 1f}, Shader.TileMode.MIRROR);
                            fragment.shader = fragment.gradient;
                            activity.applyTextShader(fragment.shader);

                            break;
                    }

                }
            });
        }
    }
}
