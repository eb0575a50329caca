package com.solvovex;

import android.os.Looper;

import com.solvovex.stubs.StandInServer;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the host gives the app in runs and tests: the server stand-in, and media information for
 * Robolectric's media player, which cannot decode video.
 */
public class TestHost {

    public static final int VIDEO_MS = 4000;

    public static StandInServer start() {
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> {
            ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(VIDEO_MS, 100);
            return info;
        });
        return StandInServer.start();
    }

    /**
     * Runs the main looper until the condition holds (work on other threads posts back to it).
     */
    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }
}
