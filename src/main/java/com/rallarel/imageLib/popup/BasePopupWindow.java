package com.rallarel.imageLib.popup;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * 
 * Base class for creating quickaction style popup windows. This
 * class acts as a generic helper for setting up the PopupWindow and also 
 * provides callback hooks. 
 *
 */
public class BasePopupWindow {
	protected final View anchor;
	protected final PopupWindow popupWindow;
	protected View contentView;
	protected WindowManager windowManager;
	protected Drawable background = null;
	protected Context context;

	/**
	 * Constructor for popup window. Sets up basic info - such as the 
	 * outside touch interceptor.
	 * 
	 * @param anchor the view for which a quick action needs to 
	 * appear for.
	 * 
	 */
	public BasePopupWindow(Context context,View anchor) {
		this.anchor = anchor;
		this.context = context;

		this.popupWindow = new PopupWindow(context);

		// when a touch even happens outside of the window
		// make the window go away
		this.popupWindow.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				// ACTION_OUTSIDE arrives only because prepareWindow enables outside touches;
				// returning true consumes it, and other events pass to the content.
				if (action == MotionEvent.ACTION_OUTSIDE) {
					popupWindow.dismiss();
					return true;
				} else {
					return false;
				}
			}
		});

		this.windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
	}


	/**
	 * Sets up the popup window before it is shown.
	 */
	protected void prepareWindow() {
		// setContentView must run first; QuickActionPopup does this while inflating its layout.
		if (contentView == null) {
			throw new IllegalStateException(
					"setContentView was not called with a view to display.");
		}

		// onPreShow runs before the window settings below, so a subclass can still set background
		// or contentView there.
		onPreShow();

		// An empty BitmapDrawable stands in when no background is set, since older Android
		// versions only handle outside touches on a PopupWindow that has a background.
		if (background == null) {
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
		} else {
			popupWindow.setBackgroundDrawable(background);
		}

		popupWindow.setWidth(LayoutParams.WRAP_CONTENT);
		popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
		popupWindow.setTouchable(true);
		// Focusable lets the popup receive key events such as back.
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setContentView(contentView);
	}

	/**
	 * Sets the content view.
	 * 
	 * @param root
	 *            the root content view.
	 */
	public void setContentView(View root) {
		// Keeping the root here is what lets prepareWindow's null check pass.
		contentView = root;
		popupWindow.setContentView(root);
	}

	
	/**
	 * Will dismiss the popup window.
	 */
	public void dismiss() {
		popupWindow.dismiss();
	}

	/**
	 * Invoked just before the popup window is shown.
	 */
	protected void onPreShow() {
	}

	/**
	 * Dismiss hook for subclasses.
	 */
	protected void onDismiss() {
	}

}
