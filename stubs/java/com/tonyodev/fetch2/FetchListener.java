// Stand-in for Fetch2: download event callbacks (this stand-in calls onAdded, onQueued, onStarted,
// onCompleted, onError, onCancelled and onRemoved; the others exist for source compatibility).
package com.tonyodev.fetch2;

import com.tonyodev.fetch2core.DownloadBlock;
import java.util.List;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface FetchListener {
    void onAdded(@NotNull Download download);
    void onQueued(@NotNull Download download, boolean waitingNetwork);
    void onWaitingNetwork(@NotNull Download download);
    void onStarted(@NotNull Download download, @NotNull List<? extends DownloadBlock> downloadBlocks, int totalBlocks);
    void onDownloadBlockUpdated(@NotNull Download download, @NotNull DownloadBlock downloadBlock, int totalBlocks);
    void onProgress(@NotNull Download download, long etaInMilliSeconds, long downloadedBytesPerSecond);
    void onCompleted(@NotNull Download download);
    void onError(@NotNull Download download, @NotNull Error error, @Nullable Throwable throwable);
    void onPaused(@NotNull Download download);
    void onResumed(@NotNull Download download);
    void onCancelled(@NotNull Download download);
    void onRemoved(@NotNull Download download);
    void onDeleted(@NotNull Download download);
}
