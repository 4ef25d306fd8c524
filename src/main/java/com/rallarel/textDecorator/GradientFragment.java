/*
 * Lets the user choose a gradient fill for text. A tap on a list entry or on the random button
 * builds a two-colour vertical LinearGradient and passes it to the host MainActivity through
 * applyTextShader. A tap on the random-colour image asks the activity to refreshTextEffects
 * instead. onAttach runs before onCreateView, so the activity field is already set when the
 * adapter, layout manager and click handlers below read it. Every handler overwrites the gradient
 * and shader fields with the same new object before sending it on.
 */
package com.rallarel.textDecorator;

import android.content.Context;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;

import com.rallarel.imageLib.R;
import com.rallarel.imageLib.Activities.MainActivity;
import com.rallarel.sticker_text_control.view.HorizontalListView;

import java.util.ArrayList;
import java.util.Random;

public class GradientFragment extends Fragment {
    /**
     * Holds the most recent shader sent to the activity. After any gradient click it refers to the
     * same object as gradient, and it stays null until the first such click.
     */
    Shader shader;
    private ImageView randomColorView;
    /**
     * Set in onAttach and used by every click handler and by the adapter and layout manager built
     * in onCreateView.
     */
    public MainActivity activity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // If the host is not a MainActivity, the exception is swallowed and this field stays
            // null.
            activity = (MainActivity) getActivity();
        } catch (ClassCastException e) {
        }
    }
    /**
     * Alpha is fixed at 255, so the colour is always opaque. Each of red, green and blue is drawn
     * independently from 0 to 255, because nextInt(256) excludes 256.
     */
    private int randomColor(){
        Random rnd = new Random();
        return Color.argb(255, rnd.nextInt(256), rnd.nextInt(256), rnd.nextInt(256));
    }

    private HorizontalListView colorListView;
    private GradientAdapter colorAdapter;
    LinearGradient gradient;

    Button randomGradientButton;
    ArrayList sampleItems = new ArrayList();
    /**
     * Hex strings that Color.parseColor turns into ints in list cases 5 to 9. Only indices 1 to 6,
     * 8, 9, 10 and 12 are read there.
     */
    String[] colors = {"#3F51B5", "#FF4081", "#000000", "#FFFF00", "#FF4500", "#FF00FF", "#DC143C", "#C71585", "#BA55D3",
            "#000080", "#006400", "#00BFFF", "#191970", "#8B4513", "#F0DC82", "#FF007F", "#DE5D83", "#FF9966",
            "#7FFFD4", "#008B8B", "#872657", "#FF1C00", "#002147"};

    private RecyclerView recyclerView;
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.gradient_text_tab, container, false);
        randomColorView = (ImageView) view.findViewById(R.id.random_color_iv);
        randomColorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bounce animation starts on the tapped image itself, and the activity refresh
                // runs right away without waiting for it to finish.
                randomColorView.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.bounce));
                activity.refreshTextEffects();
            }
        });
        randomGradientButton = (Button) view.findViewById(R.id.random_gradient);
        randomGradientButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                randomGradientButton.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.bounce));
                Random rand = new Random();
                int color1 = rand.nextInt(colors.length);
                int color2 = rand.nextInt(colors.length);
                // Both stops come from randomColor, not from the colors table, so each tap gives a
                // fresh opaque pair.
                int[] gradientColors = new int[]{randomColor(), randomColor()};
                float[] positions = new float[]{0.0f, 1.0f};
                // The gradient runs top to bottom in the text's local coordinates, from y = 0 to y
                // = 50, with MIRROR tiling beyond that. For example, y = 75 takes the colour of y
                // = 25, and y = 125 takes the colour of y = 25 again, so taller text shows bands
                // that alternate direction.
                gradient = new LinearGradient(0f, 0f, 0f, 50f, gradientColors, positions, Shader.TileMode.MIRROR);
                shader = gradient;
                activity.applyTextShader(shader);
            }
        });

        // The list is a field that survives view recreation, so clearing it first keeps it at
        // exactly ten entries instead of adding ten more each time onCreateView runs.
        sampleItems.clear();
        // The loop bound is inclusive, giving positions 0 to 9, which matches the ten cases of the
        // click switch below.
        for (int i = 0; i <= 9; i++) {
            sampleItems.add("Sample");
        }
        colorListView = (HorizontalListView) view.findViewById(R.id.gradient_colors_listview);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        // The adapter receives the fragment, the activity and the placeholder list. It is attached
        // to the RecyclerView, while the item clicks below are taken from the separate
        // HorizontalListView.
        colorAdapter = new GradientAdapter(GradientFragment.this, activity, sampleItems);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(colorAdapter);
        colorAdapter.refresh();

        colorListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each case makes a two-stop gradient over the same 0 to 50 px mirrored span,
                // stores it in gradient and shader, and sends it to the activity. A position
                // outside 0 to 9 matches no case and changes nothing.
                switch (position) {
                    case 0: {
                        // Only this case uses the platform Color constants; cases 1 to 4 parse
                        // literal hex strings instead.
                        int[] gradientColors = new int[]{Color.DKGRAY, Color.CYAN};
                        float[] positions = new float[]{0.0f, 1.0f};
                        gradient = new LinearGradient(0f, 0f, 0f, 50f, gradientColors, positions, Shader.TileMode.MIRROR);
                        shader = gradient;

                        activity.applyTextShader(shader);
                        break;
                    }
                    case 1: {
                        int[] gradientColors = new int[]{Color.parseColor("#DD5E89"), Color.parseColor("#F7BB97")};
                        float[] positions = new float[]{0.0f, 1.0f};
                        Shader.TileMode tileMode = Shader.TileMode.MIRROR;
                        gradient = new LinearGradient(0f, 0f, 0f, 50f, gradientColors, positions, tileMode);
                        shader = gradient;

                        activity.applyTextShader(shader);
                        break;
                    }
                    case 2: {
                        int[] gradientColors = new int[]{Color.parseColor("#4CB8C4"), Color.parseColor("#3CD3AD")};
                        float[] positions = new float[]{0.0f, 1.0f};
                        Shader.TileMode diftileMode = Shader.TileMode.MIRROR;
                        gradient = new LinearGradient(0f, 0f, 0f, 50f, gradientColors, positions, diftileMode);
                        shader = gradient;

                        activity.applyTextShader(shader);
                        break;
                    }
                    case 3: {
                        int[] gradientColors = new int[]{Color.parseColor("#1D2B64"), Color.parseColor("#F8CDDA")};
                        float[] positions = new float[]{0.0f, 1.0f};
                        Shader.TileMode difttileMode = Shader.TileMode.MIRROR;
                        gradient = new LinearGradient(0f, 0f, 0f, 50f, gradientColors, positions, difttileMode);
                        shader = gradient;

                        activity.applyTextShader(shader);
                        break;
                    }
                    case 4: {
                        int[] gradientColors = new int[]{Color.parseColor("#FF512F"), Color.parseColor("#F09819")};
                        float[] positions = new float[]{0.0f, 1.0f};
                        Shader.TileMode diffftileMode = Shader.TileMode.MIRROR;
                        gradient = new LinearGradient(0f, 0f, 0f, 50f, gradientColors, positions, diffftileMode);
                        shader = gradient;

                        activity.applyTextShader(shader);
                        break;
                    }
                    case 5: {
                        // From here on, the stops are read from the colors table by index, so
                        // editing or reordering that table changes these presets.
                        int[] gradientColors = new int[]{Color.parseColor(colors[1]), Color.parseColor(colors[2])};
                        float[] positions = new float[]{0.0f, 1.0f};
                        Shader.TileMode fffftileMode = Shader.TileMode.MIRROR;
                        gradient = new LinearGradient(0f, 0f, 0f, 50f, gradientColors, positions, fffftileMode);
                        shader = gradient;

                        activity.applyTextShader(shader);
                        break;
                    }
                    case 6: {
                        int[] gradientColors = new int[]{Color.parseColor(colors[3]), Color.parseColor(colors[4])};
                        float[] positions = new float[]{0.0f, 1.0f};
                        Shader.TileMode gtileMode = Shader.TileMode.MIRROR;
                        gradient = new LinearGradient(0f, 0f, 0f, 50f, gradientColors, positions, gtileMode);
                        shader = gradient;

                        activity.applyTextShader(shader);
                        break;
                    }
                    case 7: {
                        int[] gradientColors = new int[]{Color.parseColor(colors[5]), Color.parseColor(colors[6])};
                        float[] positions = new float[]{0.0f, 1.0f};
                        Shader.TileMode ggtileMode = Shader.TileMode.MIRROR;
                        gradient = new LinearGradient(0f, 0f, 0f, 50f, gradientColors, positions, ggtileMode);
                        shader = gradient;

                        activity.applyTextShader(shader);
                        break;
                    }
                    case 8: {
                        // Unlike its neighbours, this case takes two entries that are not
                        // adjacent, index 12 and then index 8, in that order.
                        int[] gradientColors = new int[]{Color.parseColor(colors[12]), Color.parseColor(colors[8])};
                        float[] positions = new float[]{0.0f, 1.0f};
                        Shader.TileMode gggtileMode = Shader.TileMode.MIRROR;
                        gradient = new LinearGradient(0f, 0f, 0f, 50f, gradientColors, positions, gggtileMode);
                        shader = gradient;

                        activity.applyTextShader(shader);
                        break;
                    }
                    case 9: {
                        int[] gradientColors = new int[]{Color.parseColor(colors[9]), Color.parseColor(colors[10])};
                        float[] positions = new float[]{0.0f, 1.0f};
                        Shader.TileMode ggggtileMode = Shader.TileMode.MIRROR;
                        gradient = new LinearGradient(0f, 0f, 0f, 50f, gradientColors, positions, ggggtileMode);
                        shader = gradient;

                        activity.applyTextShader(shader);
                        break;
                    }
                }
            }
        });
        // The view is returned with all listeners attached. The adapter has already been set and
        // refreshed before the view is shown.
        return view;

    }
}
