/*
 * Holds the data for one popup entry; only the constructor sets the fields, and the getters read
 * them.
 */
package com.rallarel.imageLib.popup;

import android.graphics.drawable.Drawable;

/**
 * One entry of a QuickActionPopup: id, title and icon. A sticky item keeps the popup open after
 * a click.
 */
public class ActionItem {
	private int actionId;
	private String title;
	private Drawable icon;
	/**
	 * Nothing in this class writes sticky, so isSticky always returns false here.
	 */
	private boolean sticky;

	public ActionItem(int actionId, String title, Drawable icon) {
		this.actionId = actionId;
		this.title = title;
		this.icon = icon;
	}

	public int getActionId() {
		return actionId;
	}

	public String getTitle() {
		return title;
	}

	public Drawable getIcon() {
		return icon;
	}

	public boolean isSticky() {
		return sticky;
	}
}
