/*
 * Stand-in for the AR engine's camera (Vuforia), which no registry serves. There is no camera:
 * what a run puts before it with showTarget is what it sees, and that target is recognised by the
 * cloud stand-in (TargetFinder) and tracked until hideTarget.
 */
package com.vuforia;

import android.opengl.Matrix;

import java.util.ArrayDeque;
import java.util.Queue;

public class CameraDevice {

    public static final int CAMERA_DIRECTION_BACK = 1;
    public static final int CAMERA_DIRECTION_FRONT = 2;

    private static final CameraDevice instance = new CameraDevice();
    static final Queue<TargetSearchResult> recognised = new ArrayDeque<>();
    static TargetSearchResult inView;

    private int direction = 0;
    private boolean started = false;
    private boolean torch = false;

    public static CameraDevice getInstance() {
        return instance;
    }

    /**
     * Puts an artwork before the camera: the cloud recognises it once, and it stays tracked while
     * it is in view.
     */
    public static synchronized void showTarget(String uniqueTargetId, String targetName, String metaData) {
        inView = new TargetSearchResult(uniqueTargetId, targetName, metaData);
        recognised.add(inView);
    }

    public static synchronized void hideTarget() {
        inView = null;
    }

    public boolean init(int cameraDirection) {
        direction = cameraDirection;
        return true;
    }

    public boolean start() {
        started = direction != 0;
        return started;
    }

    public void stop() {
        started = false;
        torch = false;
    }

    public void deinit() {
        direction = 0;
    }

    public boolean isStarted() {
        return started;
    }

    public int getCameraDirection() {
        return direction;
    }

    /**
     * Only the back camera has a torch.
     */
    public boolean setFlashTorchMode(boolean on) {
        if (!started || direction != CAMERA_DIRECTION_BACK) {
            return false;
        }
        torch = on;
        return true;
    }

    public boolean isFlashTorchOn() {
        return torch;
    }

    public float[] getProjectionMatrix(float aspect, float near, float far) {
        float[] projection = new float[16];
        Matrix.perspectiveM(projection, 0, 60f, aspect, near, far);
        return projection;
    }
}
