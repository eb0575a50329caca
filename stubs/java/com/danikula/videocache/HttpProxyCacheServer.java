// Stand-in for AndroidVideoCache: no local proxy here. getProxyUrl returns the cached file's path when the
// video is already in cacheDir (file named by Md5FileNameGenerator); otherwise it returns the original URL
// for streaming and downloads the video into the cache in the background with OkHttp.
package com.danikula.videocache;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import com.danikula.videocache.file.Md5FileNameGenerator;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class HttpProxyCacheServer {
    private static final String TAG = "HttpProxyCacheServer";

    private final File cacheDir;
    private final Md5FileNameGenerator fileNameGenerator = new Md5FileNameGenerator();
    private final OkHttpClient client = new OkHttpClient();
    private final Map<String, List<CacheListener>> listeners = new HashMap<>();
    private final Set<String> downloading = new HashSet<>();
    private final ExecutorService executor = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "video-cache");
        t.setDaemon(true);
        return t;
    });

    public HttpProxyCacheServer(File cacheDir) {
        this.cacheDir = cacheDir;
        if (!cacheDir.isDirectory() && !cacheDir.mkdirs()) {
            Log.w(TAG, "Cannot create cache directory " + cacheDir);
        }
    }

    public void registerCacheListener(CacheListener listener, String url) {
        synchronized (listeners) {
            List<CacheListener> list = listeners.get(url);
            if (list == null) {
                list = new ArrayList<>();
                listeners.put(url, list);
            }
            if (!list.contains(listener)) list.add(listener);
        }
    }

    public String getProxyUrl(String url, boolean allowCachedFileUri) {
        File cacheFile = new File(cacheDir, fileNameGenerator.generate(url));
        if (cacheFile.exists()) {
            if (allowCachedFileUri) {
                notifyCached(cacheFile, url);
                return cacheFile.getAbsolutePath();
            }
            return url;
        }
        synchronized (downloading) {
            if (!downloading.add(url)) return url;
        }
        executor.execute(() -> {
            try {
                download(url, cacheFile);
            } finally {
                synchronized (downloading) { downloading.remove(url); }
            }
        });
        // The stub returns the original remote URL, where the library, while its proxy is running,
        // returns a local proxy URL.
        return url;
    }

    private void download(String url, File cacheFile) {
        File temp = new File(cacheFile.getPath() + ".download");
        try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                throw new IOException("HTTP " + response.code());
            }
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(temp)) {
                byte[] buffer = new byte[16 * 1024];
                for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
            }
            if (cacheFile.exists()) cacheFile.delete();
            if (!temp.renameTo(cacheFile)) throw new IOException("Cannot rename " + temp + " to " + cacheFile);
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "Caching " + url + " failed", e);
            temp.delete();
            return;
        }
        Looper main = Looper.getMainLooper();
        Runnable notify = () -> notifyCached(cacheFile, url);
        if (main != null) new Handler(main).post(notify); else notify.run();
    }

    /** Tells the URL's listeners the whole file is cached (on the calling thread). */
    private void notifyCached(File cacheFile, String url) {
        List<CacheListener> copy;
        synchronized (listeners) {
            List<CacheListener> list = listeners.get(url);
            if (list == null) return;
            copy = new ArrayList<>(list);
        }
        for (CacheListener l : copy) l.onCacheAvailable(cacheFile, url, 100);
    }
}
