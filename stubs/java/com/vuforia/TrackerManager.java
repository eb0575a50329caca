/*
 * Stand-in for the AR engine's tracker registry (Vuforia): it holds the one object tracker.
 */
package com.vuforia;

public class TrackerManager {

    private static final TrackerManager instance = new TrackerManager();
    private ObjectTracker objectTracker;

    public static TrackerManager getInstance() {
        return instance;
    }

    /**
     * A repeat call returns the existing tracker here, unlike Vuforia, which gives null.
     */
    public Tracker initTracker(int type) {
        if (type == ObjectTracker.getClassType() && objectTracker == null) {
            objectTracker = new ObjectTracker();
        }
        return getTracker(type);
    }

    public Tracker getTracker(int type) {
        return type == ObjectTracker.getClassType() ? objectTracker : null;
    }

    public boolean deinitTracker(int type) {
        if (type != ObjectTracker.getClassType()) {
            return false;
        }
        objectTracker = null;
        return true;
    }
}
