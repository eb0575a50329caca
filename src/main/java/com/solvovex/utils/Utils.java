/*
 * Reads the device's default Locale to classify region and language, and looks up the Vuforia
 * object tracker and its target finder. The lookups return null instead of throwing when the
 * tracker is unavailable, and getTargetFinder passes that null on to its caller.
 */
package com.solvovex.utils;

import com.vuforia.ObjectTracker;
import com.vuforia.TargetFinder;
import com.vuforia.TrackerManager;

import java.util.Locale;
import java.util.MissingResourceException;

public class Utils {

    public static boolean deviceLanguageIsChinese() {

        try {
            // This tests the locale's country, not its language, so Chinese set with another
            // region returns false. getISO3Country throws MissingResourceException when no
            // three-letter code exists, and that case yields false.
            String isoCountry = Locale.getDefault().getISO3Country();
            LogService.log("devicelang--", "iso3country=" + isoCountry);

            if (isoCountry.equalsIgnoreCase("CN") || isoCountry.equalsIgnoreCase("CHN") || isoCountry.equalsIgnoreCase("TW") || isoCountry.equalsIgnoreCase("TWN")) {
                return true;
            }
        } catch (MissingResourceException e) {
            return false;
        }
        return false;
    }

    public static String getDeviceCountry() {

        try {
            String country = Locale.getDefault().getCountry();
            // Any region code that is not two letters long, such as the numeric "419", is reported
            // as "default".
            if (country.isEmpty() || country.length() != 2) {
                country = "default";
            }
            return country;
        } catch (MissingResourceException e) {
            return "default";
        }
    }

    public static String getDeviceLanguageCode() {
        String deviceLanguage = Locale.getDefault().getLanguage();
        // Locale can report Hebrew as the legacy code "iw", so it is rewritten to "he". Other
        // languages pass through unchanged.
        if (deviceLanguage.equalsIgnoreCase("iw")) deviceLanguage = "he";
        return deviceLanguage;
    }

    public static ObjectTracker getObjectTracker() {
        ObjectTracker objectTracker = null;
        try {
            // Any exception from the tracker lookup yields null, and a tracker the manager does
            // not hold also comes back as null.
            objectTracker = (ObjectTracker) TrackerManager.getInstance().getTracker(
                    ObjectTracker.getClassType());

        } catch (Exception e) {
            return null;
        }
        return objectTracker;
    }

    public static TargetFinder getTargetFinder() {
        ObjectTracker objectTracker = getObjectTracker();
        if (objectTracker == null)
            return null;

        return objectTracker.getTargetFinder();
    }
}
