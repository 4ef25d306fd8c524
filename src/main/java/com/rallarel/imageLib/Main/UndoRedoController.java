/*
 * Toggles the visibility of the color change, undo and redo buttons found in the given Activity.
 * Two public flags record whether the undo and redo buttons were last shown or hidden. Each call
 * looks the button up again by id, and any failure is caught and printed only in debug mode.
 */
package com.rallarel.imageLib.Main;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.rallarel.imageLib.Activities.MainActivity;
import com.rallarel.imageLib.R;

/**
 * Shows and hides the color change, undo and redo buttons and keeps track of
 * whether undo and redo are enabled.
 */
public class UndoRedoController {

	/**
	 * Set only after the button's visibility changes, so if the lookup or cast fails the flag
	 * keeps its old value; the same holds for redoEnabled.
	 */
	public boolean undoEnabled = false;
	public boolean redoEnabled = false;
	/**
	 * Its content view must hold the button ids used below, since each method finds the buttons
	 * through it.
	 */
	private Activity activity;
	
	public UndoRedoController(Activity activity) {
		this.activity = activity;
	}
	
	/**
	 * The color change button has no flag; only its visibility changes.
	 */
	public void showColorChangeButton() {
		try {
			final ImageView colorChangeButton = (ImageView) activity.findViewById(R.id.colorChangeButton);
			colorChangeButton.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			if(MainActivity.debugMode){
				e.printStackTrace();
			}
		}
		
	}
	
	public void hideColorChangeButton() {
		try {
			final ImageView colorChangeButton = (ImageView) activity.findViewById(R.id.colorChangeButton);
			colorChangeButton.setVisibility(View.GONE);
		} catch (Exception e) {
			if(MainActivity.debugMode){
				e.printStackTrace();
			}
		} 
	}
	
	public void showUndoButton() {
		try {
			final ImageView undoButton = (ImageView) activity.findViewById(R.id.undoButton);
			undoButton.setVisibility(View.VISIBLE);
			undoEnabled = true;
		} catch (Exception e) {
			if(MainActivity.debugMode){
				e.printStackTrace();
			}
		} 
	}
	
	public void hideUndoButton() {
		try {
			final ImageView undoButton = (ImageView) activity.findViewById(R.id.undoButton);
			undoButton.setVisibility(View.GONE);
			undoEnabled = false;
		} catch (Exception e) {
			if(MainActivity.debugMode){
				e.printStackTrace();
			}
		} 
	}
	
	public void showRedoButton() {
		try {
			final ImageView redoButton = (ImageView) activity.findViewById(R.id.redoButton);
			redoButton.setVisibility(View.VISIBLE);
			redoEnabled = true;
		} catch (Exception e) {
			if(MainActivity.debugMode){
				e.printStackTrace();
			}
		} 
	}
	
	public void hideRedoButton() {
		try {
			final ImageView redoButton = (ImageView) activity.findViewById(R.id.redoButton);
			redoButton.setVisibility(View.GONE);
			redoEnabled = false;
		} catch (Exception e) {
			if(MainActivity.debugMode){
				e.printStackTrace();
			}
		} 
	}
	
}
