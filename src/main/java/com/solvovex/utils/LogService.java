package com.solvovex.utils;

import android.util.Log;

/**
 * The app's one logging entry point.
 */
public class LogService {

    public static void log(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }
}
