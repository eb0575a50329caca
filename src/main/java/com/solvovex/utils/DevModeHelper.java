package com.solvovex.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Developer mode is switched on by tapping the info message's image TAPS_TO_ENABLE times, and
 * stays on for the life of the process.
 */
public class DevModeHelper {

    private static final DevModeHelper ourInstance = new DevModeHelper();
    private static final int TAPS_TO_ENABLE = 7;
    private boolean devMode = false;
    private int taps = 0;

    public static DevModeHelper getInstance() {
        return ourInstance;
    }

    private DevModeHelper() {
    }

    public boolean isDevMode() {
        return devMode;
    }

    public void devModeButtonClicked(Context context, DevModeCallback callback) {
        taps++;
        if (taps >= TAPS_TO_ENABLE) {
            devMode = true;
            UiUtils.showToast(context, "Developer mode enabled", Toast.LENGTH_SHORT);
            callback.devModeEnabled();
        }
    }

    public interface DevModeCallback {
        void devModeEnabled();
    }
}
