/*
 * Stand-in for the AR engine's image tracker (Vuforia); its targets come from the cloud finder.
 */
package com.vuforia;

public class ObjectTracker extends Tracker {

    private final TargetFinder targetFinder = new TargetFinder(this);

    public static int getClassType() {
        return 1;
    }

    public TargetFinder getTargetFinder() {
        return targetFinder;
    }
}
