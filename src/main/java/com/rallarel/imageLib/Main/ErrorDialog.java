/*
 * Shows a modal error dialog with no title bar, a bold header from the alert_error string, the
 * given message in Roboto Medium, and one positive button that dismisses it. The window is sized
 * from the screen of the Activity passed in.
 */
package com.rallarel.imageLib.Main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallarel.imageLib.Activities.MainActivity;
import com.rallarel.imageLib.R;
import com.rallarel.utils.ScreenUtils;
import com.rallarel.utils.TypefaceLoader;

/**
 * Creates the common error dialog
 */
public class ErrorDialog  {
	
	/**
	 * context must be an Activity because it is cast for the screen lookup. Any exception while
	 * building or showing is caught and printed only in debug mode, so on failure no dialog
	 * appears.
	 */
	public void showError( final Context context, String message) {
		try {
			final Dialog errorDialog = new Dialog(context);
			errorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			errorDialog.setContentView(R.layout.dialog_error_alert);
			TextView headerTv = (TextView) errorDialog.findViewById(R.id.dialog_alert);
			TextView messageTv = (TextView) errorDialog.findViewById(R.id.alert_message);
			
			Typeface typeface = TypefaceLoader.loadRobotoMedium(context);
			
			headerTv.setTextSize(20.0f);
			headerTv.setTypeface(typeface, Typeface.BOLD);
			headerTv.setText(context.getResources().getString(R.string.alert_error));
			messageTv.setTypeface(typeface);
			messageTv.setText(message);
			
			LinearLayout positive = (LinearLayout) errorDialog.findViewById(R.id.alert_positive);
			positive.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The zoom animation is attached to the tapped view, and the dialog is
					// dismissed right after.
					Animation animation = AnimationUtils.loadAnimation(context.getApplicationContext(), R.anim.anim_zoom );
					v.setAnimation(animation);
					errorDialog.dismiss();
				}
			});
			
			WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
			// Copies the window's current attributes, so only width and height differ when they
			// are applied after show().
			wlp.copyFrom(errorDialog.getWindow().getAttributes());
			int[] screenDimen = new ScreenUtils().getScreenDimensions((Activity) context);
			// Width is the screen width less one sixth, and height is a quarter of the screen
			// height; for example, 1080x1920 gives 900x480.
			wlp.width = screenDimen[0] - (screenDimen[0] / 6);
			wlp.height = screenDimen[1] / 4;
			
			errorDialog.show();
			errorDialog.getWindow().setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.white_semi_transparent_color)));
			errorDialog.getWindow().setAttributes(wlp);
			
		} catch (Exception e) {
			if(MainActivity.debugMode){
				e.printStackTrace();
			}
		}
		
	}

	
}
