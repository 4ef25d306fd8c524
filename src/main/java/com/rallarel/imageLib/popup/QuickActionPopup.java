/*
 * Displays a row or column of tappable action items in a popup window placed beside an anchor
 * view. The constructor inflates the horizontal or vertical layout as the content view, and
 * addAction inflates one view per ActionItem into the tracks container, with separators between
 * horizontal items. show measures the root, positions it from the anchor and screen size, picks an
 * enter animation and opens the window. A tap reports the item to the ActionListener and, unless
 * the item is sticky, dismisses the popup and records that an action was taken.
 */
package com.rallarel.imageLib.popup;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.rallarel.imageLib.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * QuickAction dialog, shows action list as icon and text.
 * Supports vertical and horizontal layout.
 *
 */
public class QuickActionPopup extends BasePopupWindow implements
		PopupWindow.OnDismissListener {
	private View rootView;
	private ImageView arrowDown;
	private ImageView arrowUp;
	private ImageView arrowLeft;

	private ViewGroup trackContainer;

	private LayoutInflater inflater;
	private int animationMode;
	private ScrollView scroller;
	private ActionListener actionListener;

	/**
	 * Kept in step with itemCount: an item's position is also its index here, which getItem relies
	 * on in the click listener.
	 */
	private List<ActionItem> actions =new ArrayList<ActionItem>();
	private DismissCallback dismissListener;

	/**
	 * Zero means not yet measured; the first show stores the measured width and later calls reuse
	 * it.
	 */
	private int popupWidth = 0;
	private boolean actionTaken;
	/**
	 * Next child index in trackContainer; unlike itemCount it also counts separators.
	 */
	private int insertIndex;
	private int orientation;

	// orientation mode; any other value gives the vertical layout
	public static final int HORIZONTAL = 0;

	// various animation modes
	public static final int ANIM_TYPE_POSITION = 1;
	public static final int ANIM_TYPE_DROPDOWN_BOTTOM = 2;
	public static final int ANIM_TYPE_CENTER = 3;
	public static final int ANIM_TYPE_REFLECT = 4;
	public static final int ANIM_TYPE_AUTO = 5;

	private int itemCount;

	/**
	 * Constructor
	 * 
	 * @param context  Context
	 * @param orientation  HORIZONTAL, or any other value for vertical layout
	 */
	public QuickActionPopup(Context context, int orientation) {
		// No anchor is passed up; show takes the anchor as its argument instead.
		super(context, null);
		this.orientation = orientation;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (this.orientation == HORIZONTAL) {
			inflateLayout(R.layout.popup_horizontal);
		} else {
			inflateLayout(R.layout.popup_vertical);
		}
		animationMode = ANIM_TYPE_AUTO;

		itemCount = 0;
	}

	/**
	 * Returns the action item at the given index.
	 */
	public ActionItem getItem(int index) {
		return (ActionItem) actions.get(index);
	}

	public void inflateLayout(int layout) {
		this.rootView = (ViewGroup) inflater.inflate(layout, null);

		this.trackContainer = (ViewGroup) rootView.findViewById(R.id.tracks);
		this.arrowDown = (ImageView) rootView.findViewById(R.id.arrow_down);
		this.arrowUp = (ImageView) rootView.findViewById(R.id.arrow_up);
		this.arrowLeft = (ImageView) rootView.findViewById(R.id.arrow_left);
		this.scroller = (ScrollView) rootView.findViewById(R.id.scroller);

		this.rootView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));

		// set the content view
		setContentView(rootView);
	}

	public void setActionListener(ActionListener listener) {
		this.actionListener = listener;
	}

	/**
	 * To add action item to the popup;
	 * a null icon or title is hidden
	 */
	public void addAction(ActionItem action) {
		actions.add(action);

		String title = action.getTitle();
		Drawable icon = action.getIcon();

		View container;

		if (this.orientation == HORIZONTAL) {
			container = inflater.inflate(R.layout.action_item_horizontal, null);
		} else {
			container = inflater.inflate(R.layout.action_item_vertical, null);
		}


		ImageView img = (ImageView) container.findViewById(R.id.iv_icon);
		TextView text = (TextView) container.findViewById(R.id.tv_title);

		if (icon != null) {
			img.setImageDrawable(icon);
		} else {
			img.setVisibility(View.GONE);
		}

		if (title != null) {
			text.setText(title);
		} else {
			text.setVisibility(View.GONE);
		}

		// Captured per item so each click listener reports the index and id the item was added
		// with.
		final int position = itemCount;
		final int actionId = action.getActionId();

		container.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (actionListener != null) {
					actionListener.onActionSelected(QuickActionPopup.this, position, actionId);
				}
				// Sticky items keep the popup open and leave actionTaken false.
				if (!getItem(position).isSticky()) {
					actionTaken = true;
					dismiss();
				}
			}

		});

		container.setFocusable(true);
		container.setClickable(true);

		// A separator goes before every horizontal item but the first. For a third item, itemCount
		// is 2 and insertIndex is 3 (item, separator, item), so the separator lands at 3 and the
		// item at 4, leaving insertIndex at 5.
		if (orientation == HORIZONTAL && itemCount != 0) {
			View separator = inflater.inflate(R.layout.horiz_separator, null);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.MATCH_PARENT);
			separator.setLayoutParams(params);
			trackContainer.addView(separator, insertIndex);
			insertIndex++;
		}

		trackContainer.addView(container, insertIndex);
		itemCount++;
		insertIndex++;
	}

	/**
	 * Show quickaction popup next to the anchor view.
	 * 
	 */
	public void show (View anchor) {
		prepareWindow();

		actionTaken = false;

		int xPos, yPos;

		int[] location = new int[2];

		anchor.getLocationOnScreen(location);
		Log.e("",location[0]+" "+location[1]);

		// The rect spans one anchor width left of the anchor's screen x, with top half the anchor
		// height below its y and bottom half above. An anchor at (300, 800) sized 100 by 60 gives
		// left 200, right 300, top 830, bottom 770 and centerX 250.
		Rect anchorRect = new Rect(location[0] - anchor.getWidth(), location[1] 
				+ anchor.getHeight()/2, location[0],  location[1] 
						- anchor.getHeight()/2);

		// measure the root view to know the size of the popup ahead of time
		rootView.measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		int rootHeight = rootView.getMeasuredHeight();

		if (popupWidth == 0) {
			popupWidth = rootView.getMeasuredWidth();
		}

		int screenWidth = windowManager.getDefaultDisplay().getWidth();
		int screenHeight = windowManager.getDefaultDisplay().getHeight();

		// position the popup properly
		//horizontal positioning
		if ((anchorRect.left + popupWidth) > screenWidth) {
			// Shifts left when the popup would run past the right screen edge, clamped at 0: with
			// left 200, width 1000 and screen 1080, 200 - (1000 - 100) = -700 becomes 0.
			xPos = anchorRect.left - (popupWidth - anchor.getWidth());
			xPos = xPos < 0 ? 0 : xPos;
		} else {
			// Otherwise a popup narrower than the anchor is centred on it and a wider one starts
			// at left: with width 400, 200 + 400 fits in 1080 and 100 < 400, so xPos is 200.
			if (anchor.getWidth() > popupWidth) {
				xPos = anchorRect.centerX() - (popupWidth/2);
			} else {
				xPos = anchorRect.left;
			}

		}

		//Determine vertical position of the popup.
		int dyTop = anchorRect.top;
		// With screen height 1920 and the example rect, dyTop is 830 and dyBottom 1150, so onTop
		// is false.
		int dyBottom = screenHeight - anchorRect.bottom;

		boolean onTop = (dyTop > dyBottom) ? true : false;

		// When the root is taller than the room on the chosen side, the scroller's layout height
		// is set to that room, less the anchor height when above.
		if (onTop) {
			if (rootHeight > dyTop) {
				yPos = anchorRect.top - anchor.getHeight();
				LayoutParams l = scroller.getLayoutParams();
				l.height = dyTop - anchor.getHeight();
			} else {
				yPos = anchorRect.top;
			}
		} else {
			yPos = anchorRect.bottom;

			if (rootHeight > dyBottom) { 
				LayoutParams l = scroller.getLayoutParams();
				l.height = dyBottom;
			}
		}

		hideArrows(R.drawable.arrow_left,location[0] - anchor.getWidth(), location[1] 
				- anchor.getMeasuredWidth());

		applyAnimation(screenWidth, anchorRect.centerX(),  onTop);

		popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, xPos, anchorRect.bottom);
	}

	private void applyAnimation(int screenWidth, int requestedX, boolean onTop) {
		int arrowPos = requestedX - arrowUp.getMeasuredWidth()/2;

		switch (animationMode) {
		case ANIM_TYPE_POSITION:
			popupWindow.setAnimationStyle(onTop ? R.style.Animations_PopUpMenu_Left
					: R.style.Animations_PopDownMenu_Left);
			break;

		case ANIM_TYPE_DROPDOWN_BOTTOM:
			popupWindow.setAnimationStyle(onTop ? R.style.Animations_PopUpMenu_Right
					: R.style.Animations_PopDownMenu_Right);
			break;

		case ANIM_TYPE_CENTER:
			popupWindow.setAnimationStyle(onTop ? R.style.Animations_PopUpMenu_Center
					: R.style.Animations_PopDownMenu_Center);
			break;

		case ANIM_TYPE_REFLECT:
			popupWindow.setAnimationStyle(onTop ? R.style.Animations_PopUpMenu_Reflect
					: R.style.Animations_PopDownMenu_Reflect);
			break;

		case ANIM_TYPE_AUTO:

			// Splits the screen at quarters: with width 1080 the value is 270, so arrowPos up to
			// 270 picks the left style, 271 to 809 the centre style and 810 or more the right
			// style; onTop chooses the pop-up over the pop-down variant.
			int screenOneThird = screenWidth / 4;

			if (arrowPos <= screenOneThird) {
				popupWindow.setAnimationStyle(onTop ? R.style.Animations_PopUpMenu_Left
						: R.style.Animations_PopDownMenu_Left);
			} else if (arrowPos > screenOneThird && arrowPos < screenOneThird * 3) {
				popupWindow.setAnimationStyle(onTop ? R.style.Animations_PopUpMenu_Center
						: R.style.Animations_PopDownMenu_Center);
			} else {
				popupWindow.setAnimationStyle(onTop ? R.style.Animations_PopUpMenu_Right
						: R.style.Animations_PopDownMenu_Right);
			}
			break;
		}
	}

	//hides the up and down arrows; the arguments are not used.
	private void hideArrows(int arrowImage, int arrowWidth, int arrowHeight) {
		arrowUp.setVisibility(View.INVISIBLE);
		this.arrowDown.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onDismiss() {
		// Reports to dismissListener only when no non-sticky item was tapped since the last show.
		if (!actionTaken && dismissListener != null) {
			dismissListener.onDismissWithoutAction();
		}
	}

	public static interface ActionListener {
		public void onActionSelected(QuickActionPopup source, int pos, int actionId);
	}

	public static interface DismissCallback {
		public void onDismissWithoutAction();
	}
}
