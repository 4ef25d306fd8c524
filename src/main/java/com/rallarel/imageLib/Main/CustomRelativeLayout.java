/*
 * Relative layout that inflates its own content into itself. It hides itself when the cross image
 * is tapped and shows itself again when setTextView is called.
 */
package com.rallarel.imageLib.Main;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallarel.imageLib.R;

public class CustomRelativeLayout extends RelativeLayout {

    private TextView greetingsText;
    private View rootView;

    public CustomRelativeLayout(final Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With this layout as root, inflate attaches the content and returns the layout itself, so
        // rootView is this view and hiding it hides the whole layout.
        rootView = inflater.inflate(R.layout.custom_relative_layout, CustomRelativeLayout.this);

        ImageView cross = (ImageView) rootView.findViewById(R.id.cross_imageview);
        cross.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                rootView.setVisibility(GONE);
            }
        });
        greetingsText = (TextView) rootView.findViewById(R.id.greetingsTextView);
    }

    /**
     * The given TextView replaces the inflated greeting view as the one set to black "Hello"; the
     * inflated view is left as it was.
     */
    public void setTextView(TextView tv) {
        rootView.setVisibility(VISIBLE);
        greetingsText = tv;
        greetingsText.setText("Hello");
        greetingsText.setTextColor(Color.BLACK);
    }
}
