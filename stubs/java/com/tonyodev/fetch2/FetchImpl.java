// Stand-in for Fetch2: the working download manager behind Fetch.Impl.getInstance. Downloads with one
// OkHttpClient on a fixed pool of downloadConcurrentLimit threads; listeners are called on the worker thread.
package com.tonyodev.fetch2;

import com.tonyodev.fetch2core.DownloadBlock;
import com.tonyodev.fetch2core.Func;
import java.io.*;
import java.util.*;
import java.util.concurrent.*;
import okhttp3.*;

final class FetchImpl implements Fetch {
    private final OkHttpClient client = new OkHttpClient();
    private final List<FetchListener> listeners = new CopyOnWriteArrayList<>();
    private final List<Task> tasks = new ArrayList<>();
    private final ExecutorService pool;

    FetchImpl(FetchConfiguration configuration) {
        pool = Executors.newFixedThreadPool(configuration.downloadConcurrentLimit, r -> {
            Thread t = new Thread(r, "fetch-download");
            t.setDaemon(true);
            return t;
        });
    }

    @Override public Fetch addListener(FetchListener listener) {
        listeners.add(listener);
        return this;
    }

    @Override public Fetch enqueue(com.tonyodev.fetch2.Request request, Func<com.tonyodev.fetch2.Request> func, Func<Error> func2) {
        Task task = new Task(request.getUrl(), request.getFile());
        if (HttpUrl.parse(task.url) == null || task.file.isEmpty()) {
            if (func2 != null) func2.call(Error.UNKNOWN);
            return this;
        }
        synchronized (tasks) { tasks.add(task); }
        // These callbacks run on the caller's thread here and on the pool thread in run(), while
        // Fetch2 posts listener callbacks to the main thread by default.
        for (FetchListener l : listeners) { l.onAdded(task); l.onQueued(task, false); }
        try {
            pool.execute(task);
        } catch (RejectedExecutionException e) {
            synchronized (tasks) { tasks.remove(task); }
            if (func2 != null) func2.call(Error.UNKNOWN);
            return this;
        }
        if (func != null) func.call(request);
        return this;
    }

    @Override public Fetch cancelAll() {
        for (Task task : snapshot(false)) {
            if (task.stop()) for (FetchListener l : listeners) l.onCancelled(task);
        }
        return this;
    }

    @Override public Fetch removeAll() {
        for (Task task : snapshot(true)) {
            task.stop();
            for (FetchListener l : listeners) l.onRemoved(task);
        }
        return this;
    }

    private List<Task> snapshot(boolean clear) {
        synchronized (tasks) {
            List<Task> copy = new ArrayList<>(tasks);
            if (clear) tasks.clear();
            return copy;
        }
    }

    /** One download: the Download handed to listeners and the job run on the pool. */
    private final class Task implements Download, Runnable {
        final String url, file;
        volatile boolean cancelled;
        volatile Call call;
        private boolean finished;

        Task(String url, String file) { this.url = url; this.file = file; }

        @Override public String getUrl() { return url; }
        @Override public String getFile() { return file; }
        @Override public String toString() { return "Download(url=" + url + ", file=" + file + ")"; }

        /** Marks the task finished; true only for the first caller, so there is one final callback. */
        private synchronized boolean finish(boolean cancel) {
            if (finished) return false;
            finished = true;
            cancelled = cancel;
            return true;
        }

        /** Cancels the task if still queued or running (true then); the worker deletes its file. */
        boolean stop() {
            if (!finish(true)) return false;
            Call c = call;
            if (c != null) c.cancel();
            return true;
        }

        @Override public void run() {
            if (cancelled) return;
            // This always passes an empty block list and a block count of 1, whereas Fetch2
            // reports the blocks it actually uses.
            for (FetchListener l : listeners) l.onStarted(this, Collections.<DownloadBlock>emptyList(), 1);
            File target = new File(file);
            boolean opened = false;
            call = client.newCall(new okhttp3.Request.Builder().url(url).build());
            try (Response response = call.execute()) {
                ResponseBody body = response.body();
                if (!response.isSuccessful() || body == null) {
                    IOException e = new IOException("HTTP " + response.code() + " for " + url);
                    if (finish(false)) for (FetchListener l : listeners) l.onError(this, Error.REQUEST_NOT_SUCCESSFUL, e);
                    return;
                }
                File parent = target.getParentFile();
                if (parent != null && !parent.isDirectory() && !parent.mkdirs()) throw new IOException("Cannot create " + parent);
                opened = true;
                try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(target)) {
                    byte[] buffer = new byte[16 * 1024];
                    // Bytes are copied with no onProgress callbacks, unlike Fetch2, which reports
                    // progress while a download runs.
                    for (int n; !cancelled && (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
                }
                if (finish(false)) {
                    for (FetchListener l : listeners) l.onCompleted(this);
                } else {
                    target.delete();
                }
            } catch (IOException | RuntimeException e) {
                if (opened) target.delete();
                if (finish(false)) for (FetchListener l : listeners) l.onError(this, Error.UNKNOWN, e);
            }
        }
    }
}
