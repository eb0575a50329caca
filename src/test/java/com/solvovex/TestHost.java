package com.solvovex;

import android.content.Context;
import android.os.Looper;

import com.solvovex.stubs.StandInServer;
import com.solvovex.utils.NetworkUtils;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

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
     * Uploads a clip to the community as ShareActivityGlobal does and returns the answer's status.
     */
    public static int upload(Context context, String imageId, String clipText) throws Exception {
        File clip = new File(context.getFilesDir(), "solvovexClip.mp4");
        Files.write(clip.toPath(), clipText.getBytes());
        BlockingQueue<Integer> status = new ArrayBlockingQueue<>(1);
        NetworkUtils.uploadMultipart(context, "https://bridge.app.example/api/public/community/share", "POST", null, imageId, clip, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                status.add(-1);
            }

            @Override
            public void onResponse(Call call, Response response) {
                status.add(response.code());
                response.close();
            }
        });
        return status.poll(10, TimeUnit.SECONDS);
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
