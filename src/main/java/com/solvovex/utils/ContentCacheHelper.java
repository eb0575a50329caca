/*
 * Routes video playback through the application's caching HTTP proxy. Each method registers the
 * cache listener for the source URL, asks the proxy for a local address, and gives that address to
 * either a CustomMediaPlayer or a VideoView. Both methods return null rather than the proxy, and
 * setup failures are only printed.
 */
package com.solvovex.utils;

import android.app.Activity;
import android.net.Uri;
import android.util.Log;
import android.widget.VideoView;

import com.solvovex.application.SolvovexApplication;
import com.solvovex.utils.arutils.video.CustomMediaPlayer;
import com.danikula.videocache.CacheListener;
import com.danikula.videocache.HttpProxyCacheServer;

import java.io.IOException;

public class ContentCacheHelper {
    public static HttpProxyCacheServer startVideo(CustomMediaPlayer player, String videoUrl, Activity activity, final CacheListener cacheListener) {

        HttpProxyCacheServer proxy = SolvovexApplication.getProxy(activity);
        proxy.registerCacheListener(cacheListener, videoUrl);

        // With true, the proxy library can return a local file URI when the video is already fully
        // cached, rather than a proxy address.
        String videoPath = proxy.getProxyUrl(videoUrl, true);
        Log.d("video--Cache", "Use proxy url " + videoPath + " instead of original url " + videoUrl);
        try {
            // On IOException the stack trace is printed and the player is left without a data
            // source; the caller is not told.
            player.setDataSource(videoPath);
        }
        catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    public static HttpProxyCacheServer startVideoView(VideoView videoView, String videoUrl, Activity activity, final CacheListener cacheListener) {

        HttpProxyCacheServer proxy = SolvovexApplication.getProxy(activity);
        proxy.registerCacheListener(cacheListener, videoUrl);

        String videoPath = proxy.getProxyUrl(videoUrl, true);
        Log.d("video--Cache", "Use proxy url " + videoPath + " instead of original url " + videoUrl);
        try {
            // Any exception here is printed and swallowed, so the VideoView may be left without a
            // URI.
            videoView.setVideoURI(Uri.parse(videoPath));
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
