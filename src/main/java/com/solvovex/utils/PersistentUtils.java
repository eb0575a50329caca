/*
 * Static wrappers over the app's default SharedPreferences, addressed by caller-supplied keys.
 * Each setter opens an editor, puts one value and calls commit, which writes synchronously on the
 * calling thread and returns whether the write succeeded. Each getter returns the stored value or
 * the caller's default. The setters take the value before the key, while the getters take the key
 * before the default. Two keys are named here: a camera-permission key exposed for callers and a
 * private first-run flag.
 */
package com.solvovex.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;

public class PersistentUtils {

    private static final String TAG = "PersistentUtils";
    public static final String PREF_CAMERA_PERMISSION = "pref_camera_permission";
    private static final String FIRST_RUN = "first_run";

    /**
     * Reads go through this helper, while the setters call PreferenceManager directly. Both reach
     * the same default preferences file, so a value written by a setter is seen by the getters.
     */
    private static SharedPreferences obtainSharedPreferences(
            final Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static boolean containsKey(final Context context, final String key) {
        return obtainSharedPreferences(context).contains(key);
    }

    public static boolean setString(final Context context, final String value,
                                    final String key) {
        final Editor e = PreferenceManager.getDefaultSharedPreferences(context)
                .edit();
        e.putString(key, value);
        // commit blocks until the write is done. A false result means the value may not have been
        // persisted.
        return e.commit();
    }

    public static boolean setBoolean(final Context context, final boolean value,
                                     final String key) {
        final Editor e = PreferenceManager.getDefaultSharedPreferences(context)
                .edit();
        e.putBoolean(key, value);
        return e.commit();
    }

    public static boolean setInt(final Context context, final int value,
                                 final String key) {
        final Editor e = PreferenceManager.getDefaultSharedPreferences(context)
                .edit();
        e.putInt(key, value);
        return e.commit();
    }

    public static boolean setLong(final Context context, final long value,
                                  final String key) {
        final Editor e = PreferenceManager.getDefaultSharedPreferences(context)
                .edit();
        e.putLong(key, value);
        return e.commit();
    }

    /**
     * After a successful commit, containsKey returns false for this key and the getters fall back
     * to their defaults.
     */
    public static boolean removeKey(final Context context, final String key) {
        final Editor e = PreferenceManager.getDefaultSharedPreferences(context)
                .edit();
        e.remove(key);
        return e.commit();
    }

    public static String getString(final Context context, final String key,
                                   final String defaultValue) {
        final SharedPreferences preferences = obtainSharedPreferences(context);
        // If the key holds a value of another type, such as one written with setInt,
        // SharedPreferences throws ClassCastException instead of returning the default. The same
        // applies to the other getters.
        return preferences.getString(key, defaultValue);
    }

    public static boolean getBoolean(final Context context, final String key,
                                     final boolean defaultValue) {
        final SharedPreferences preferences = obtainSharedPreferences(context);
        return preferences.getBoolean(key, defaultValue);
    }

    public static int getInt(final Context context, final String key,
                             final int defaultValue) {
        final SharedPreferences preferences = obtainSharedPreferences(context);
        return preferences.getInt(key, defaultValue);
    }

    public static long getLong(final Context context, final String key,
                               final long defaultValue) {
        final SharedPreferences preferences = obtainSharedPreferences(context);
        return preferences.getLong(key, defaultValue);
    }

    public static boolean setFirstRun(Context context, boolean isFirstRun) {
        return setBoolean(context, isFirstRun, FIRST_RUN);
    }

    public static boolean getFirstRun(Context context) {
        // The default is true, so a fresh install reads as a first run until setFirstRun(context,
        // false) is stored.
        return obtainSharedPreferences(context).getBoolean(FIRST_RUN, true);
    }

}
