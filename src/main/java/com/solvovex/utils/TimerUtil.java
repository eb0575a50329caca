/*
 * Process-wide holder of start timestamps in milliseconds, reached through one eagerly created
 * instance. Each timestamp is -1 until its setter is called. The duration getters subtract the
 * start from System.currentTimeMillis, so callers must pass values on that same clock.
 * getTrackingDuration and getLoadEverythingDuration both read trackingStartTime and so return the
 * same value. The bandwidth getter returns a Long instead of a String and has its own rules for
 * unset or future stamps.
 */
package com.solvovex.utils;

public class TimerUtil {
    private static final TimerUtil ourInstance = new TimerUtil();
    private static final String TAG = "TimerUtil";
    private long trackingStartTime = -1;
    private long loadMovieStartTime = -1;
    private long showArtworkStartTime = -1;
    private long headPhonesPluggedInStartTime = -1;
    private long applicationStartTime = -1;
    private long lastBandwidthReportTime = -1;

    public static TimerUtil getInstance() {
        return ourInstance;
    }

    /**
     * The private constructor keeps getInstance the only way to reach the shared state.
     */
    private TimerUtil() {
    }

    public void setTrackingStartTime(long startTime) {
        this.trackingStartTime = startTime;
    }

    public void setLoadMovieStartTime(long loadMovieStartTime) {
        this.loadMovieStartTime = loadMovieStartTime;
    }

    public void setShowArtworkStartTime(long startTime) {
        showArtworkStartTime = startTime;
    }

    public long getShowArtworkStartTime() {
        return showArtworkStartTime;
    }

    public void setHeadPhonesPluggedInStartTime(long startTime) {
        this.headPhonesPluggedInStartTime = startTime;
    }

    public void setApplicationStartTime(long startTime) {
        this.applicationStartTime = startTime;
    }

    public void setLastBandwidthReportTime(long time) {
        lastBandwidthReportTime = time;
    }

    public String getTrackingDuration() {
        return getDurationString(trackingStartTime);
    }

    public String getPlayingDuration() {
        return getDurationString(showArtworkStartTime);
    }

    public String getLoadMovieDuration() {
        return getDurationString(loadMovieStartTime);
    }


    public String getLoadEverythingDuration() {
        return getDurationString(trackingStartTime);
    }


    public String getHeadPhoneDuration() {
        return getDurationString(headPhonesPluggedInStartTime);
    }


    public String getApplicationDuration() {
        return getDurationString(applicationStartTime);
    }

    public Long getTimeSinceLastBandwidthReport() {
        return getDurationLong(lastBandwidthReportTime);
    }


    private String getDurationString(long startTime) {
        // For example, a start of 1000 and a current time of 1500 give "500". An unset start, or
        // one in the future, gives "unknown".
        if (startTime != -1 && startTime <= System.currentTimeMillis())
            return String.valueOf(System.currentTimeMillis() - startTime);
        else
            return "unknown";
    }

    /**
     * Only a future start yields -1. An unset start of -1 is not special-cased, so the result is
     * the current time plus one.
     */
    private Long getDurationLong(long startTime) {
        if (startTime > System.currentTimeMillis()) {
            return Long.valueOf(-1);
        }
        return System.currentTimeMillis() - startTime;
    }
}
