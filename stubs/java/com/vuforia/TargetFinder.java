/*
 * Stand-in for the AR engine's cloud recognition (Vuforia). While recognition runs and the camera
 * is on, each target put before the camera (CameraDevice.showTarget) comes back once as a result;
 * an enabled result is tracked while it stays in view, at a fixed pose in front of the camera.
 */
package com.vuforia;

import android.opengl.Matrix;

import java.util.ArrayList;
import java.util.List;

public class TargetFinder {

    private final ObjectTracker tracker;
    private final List<TargetSearchResult> results = new ArrayList<>();
    private boolean recognising = false;
    private TargetSearchResult tracked;

    TargetFinder(ObjectTracker tracker) {
        this.tracker = tracker;
    }

    public boolean startRecognition() {
        recognising = true;
        return true;
    }

    public boolean stop() {
        recognising = false;
        return true;
    }

    /**
     * Fetches the results recognised since the last call and returns how many there are.
     */
    public int updateQueryResults() {
        results.clear();
        synchronized (CameraDevice.class) {
            if (recognising && tracker.started && CameraDevice.getInstance().isStarted()) {
                results.addAll(CameraDevice.recognised);
                CameraDevice.recognised.clear();
            }
        }
        return results.size();
    }

    public TargetSearchResult getResult(int index) {
        return results.get(index);
    }

    public void enableTracking(TargetSearchResult result) {
        tracked = result;
    }

    public void clearTrackables() {
        tracked = null;
    }

    /**
     * The tracked target's model-view matrix, or null when it is not in view.
     */
    public float[] getTrackedPose() {
        synchronized (CameraDevice.class) {
            if (tracked == null || CameraDevice.inView == null || !tracker.started
                    || !CameraDevice.getInstance().isStarted()
                    || !tracked.getUniqueTargetId().equals(CameraDevice.inView.getUniqueTargetId())) {
                return null;
            }
        }
        float[] pose = new float[16];
        Matrix.setIdentityM(pose, 0);
        Matrix.translateM(pose, 0, 0f, 0f, -3f);
        return pose;
    }
}
