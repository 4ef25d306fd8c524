/*
 * Keeps the activity it was built with and a second reference that can be set to null and restored
 * from the first.
 */
package com.rallarel.imageLib.Main;

import android.app.Activity;

/**
 * Holds a reference to an activity. The editor drops it while it flattens the canvas
 * ({@link #clearActivityRef()}) and takes it back afterwards ({@link #reset()}).
 */
public class ActivityHolder {

    private final Activity activity;
    /**
     * Only this reference is cleared; the final field is the source reset copies back from.
     */
    private Activity activityRef;

    public ActivityHolder(Activity activity) {
        this.activity = activity;
        this.activityRef = activity;
    }

    public void clearActivityRef() {
        activityRef = null;
    }

    public void reset() {
        activityRef = activity;
    }
}
