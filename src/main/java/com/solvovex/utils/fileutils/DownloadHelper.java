/*
 * Prefetches the media of a two-dimensional prediction list so it is on the device before it is
 * shown. MP4 entries are downloaded through one shared Fetch client into the video cache folder
 * under a temporary "_part" name, and the listener registered with that client renames each
 * finished file to its final name. Every other entry is preloaded through Glide. getInstance must
 * run before downloadPredictionList, because it creates the client that the other methods use.
 */
package com.solvovex.utils.fileutils;

import android.app.Activity;
import android.net.Uri;
import android.os.Build;

import com.solvovex.data.predictiondata.PredictionItem;
import com.solvovex.utils.LogService;
import com.solvovex.utils.Utils;
import com.bumptech.glide.Glide;
import com.danikula.videocache.file.Md5FileNameGenerator;
import com.tonyodev.fetch2.Download;
import com.tonyodev.fetch2.Fetch;
import com.tonyodev.fetch2.FetchConfiguration;
import com.tonyodev.fetch2.FetchListener;
import com.tonyodev.fetch2.NetworkType;
import com.tonyodev.fetch2.Priority;
import com.tonyodev.fetch2.Request;
import com.tonyodev.fetch2core.DownloadBlock;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DownloadHelper {

    /**
     * Shared by every caller and created once by getInstance; cancelCurrentDownloads and
     * downloadPredictionList use it without a null check.
     */
    private static Fetch mainFetch;
    private static FetchListener mainListener;

    private static DownloadHelper instance = new DownloadHelper();
    private DownloadHelper() {
    }

    public static DownloadHelper getInstance(Activity activity){
        LogService.log("newfetchisnatnce","newfetchstartdownload");
        // Only the first call builds the client, limited to three parallel downloads, and attaches
        // the single listener; later calls return the same instance and ignore the Activity passed
        // in.
        if (mainFetch == null){
            LogService.log("newfetchisnatnce","newfetchisnatnce");

            FetchConfiguration fetchConfiguration = new FetchConfiguration.Builder(activity)
                    .setDownloadConcurrentLimit(3)
                    .build();

            mainFetch = Fetch.Impl.getInstance(fetchConfiguration);
            createListener();
            mainFetch.addListener(mainListener);

        }
        return instance;
    }

    /**
     * A null or empty row is skipped, but each item inside a non-empty row is read directly and so
     * must be non-null.
     */
    public void downloadPredictionList(Activity activity, PredictionItem[][] predictionList){
        // Runs before the null check, so even a null or empty list stops and clears whatever the
        // previous call had queued.
        cancelCurrentDownloads();

        if(predictionList != null && predictionList.length > 0) {

            for (int i = 0; i < predictionList.length; i++) {

                if (predictionList[i] != null && predictionList[i].length > 0) {
                    for (int j = 0; j < predictionList[i].length; j++) {
                        final Uri uri = getUri(predictionList[i][j].getFileName());
                        final String urlString = uri.toString();

                        //cache video file
                        if (urlString.endsWith(".mp4")){
                            String cacheFolder = FileHelper.getVideoCacheDir(activity).getPath();
                            // The same URL always yields the same MD5-based name, which lets the
                            // exists check below recognise a video finished by an earlier call.
                            String savedFilePath = FileHelper.getVideoCacheDir(activity).getPath()+ File.separator+ new Md5FileNameGenerator().generate(urlString);

                            // Trimming runs before the existence check, so a cached video deleted
                            // here is queued again right away.
                            limitTotalFileSize(new File(cacheFolder));
                            //If the file is already downloaded don't initiate the download.
                            if (!new File(savedFilePath).exists()) {
                                // Writing to a "_part" file keeps a half-downloaded video from
                                // appearing under the name checked above; onCompleted renames it
                                // when the download finishes.
                                final Request request = new Request(urlString, savedFilePath+"_part");
                                request.setPriority(Priority.HIGH);
                                request.setNetworkType(NetworkType.ALL);

                                mainFetch.enqueue(request,
                                        updatedRequest -> LogService.log("fetch","fetch started, successfully, file = " + updatedRequest.getFile()),
                                        error -> LogService.log("fetch","fetch start error = "+ error));

                            }

                        }
                        else {
                            // Any URL not ending in .mp4 is loaded as a file by Glide, posted
                            // through runOnUiThread, and stays in Glide's cache rather than the
                            // video folder.
                            activity.runOnUiThread(() -> Glide.with(activity).asFile().load(uri).preload());
                        }

                    }
                }
            }
        }

    }

    /**
     * A plain file gives its bytes / 1024, and a folder sums its children and divides again. For a
     * flat folder holding two 300 MB files, each file gives 307200 and the folder gives 614400 /
     * 1024 = 600, roughly megabytes; files under 1024 bytes count as 0.
     */
    private static long getFolderSize (File folder){
        long length;
        if (folder.isDirectory()) {
            File[] files = folder.listFiles();
            length = 0;
            for (File file : files) {
                length += getFolderSize(file);
            }
        } else {
            length = folder.length();
        }
        //size is divided by 1024 at every level
        return length / 1024;
    }

    /**
     * Deletes files oldest first until the folder's scaled size is at most 400, about 400 MB for a
     * folder of plain files; a path that is not a directory leaves the list empty and nothing is
     * deleted.
     */
    private void limitTotalFileSize(File directory){
        List<File> filesArr = new ArrayList<>();
        if(directory.isDirectory())
            filesArr.addAll(Arrays.asList(directory.listFiles()));
        Collections.sort(filesArr, new FileCreatedTimeComparator());
        for (int i=0; i<filesArr.size(); i++) {
            try {
                // Size is measured again on every pass, so with the 600 example deleting one 300
                // MB file drops it to 300 and the newer files are kept.
                if (getFolderSize(directory) > 400) {
                    filesArr.get(i).delete();
                }
            }catch (IndexOutOfBoundsException e){}
        }
    }

    private class FileCreatedTimeComparator implements Comparator<File> {
        @Override
        public int compare(File a, File b) {
            return Long.compare(a.lastModified(), b.lastModified());
        }
    }


    private void cancelCurrentDownloads(){
        mainFetch.cancelAll();
        mainFetch.removeAll();
    }


    /**
     * Picks the alternate CDN host when the device language is Chinese; the file name is appended
     * unchanged.
     */
    public static Uri getUri(String fileName){
        String uriString;

        if (Utils.deviceLanguageIsChinese())
            uriString = "https://cdn-cn.mediahost.example/"+fileName;
        else
            uriString = "https://cdn.mediahost.example/"+fileName;

        // On API level 21 and below the scheme becomes http; newer levels keep https.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP){
            uriString = uriString.replace("https://","http://");
        }

        return Uri.parse(uriString);
    }


    private static void createListener(){
        // Only completion is handled, so a failed or cancelled download leaves its "_part" file
        // unrenamed and the video is queued again with the next list.
        mainListener = new FetchListener() {
            @Override
            public void onQueued(@NotNull Download download, boolean b) {
            }

            @Override
            public void onWaitingNetwork(@NotNull Download download) {
            }

            @Override
            public void onCompleted(@NotNull Download download) {
                // Removing "_part" gives the final name; an existing file there is deleted first
                // so the renamed download takes its place.
                String filePath = download.getFile();
                String newFilePath = filePath.replace("_part","");
                //delete existing file
                if (new File(newFilePath).exists()){
                    new File(newFilePath).delete();
                }
                //rename file
                new File(filePath).renameTo(new File(newFilePath));
            }

            @Override
            public void onProgress(@NotNull Download download, long l, long l1) {
            }

            @Override
            public void onPaused(@NotNull Download download) {
            }

            @Override
            public void onResumed(@NotNull Download download) {
            }

            @Override
            public void onCancelled(@NotNull Download download) {
            }

            @Override
            public void onError(@NotNull Download download, @NotNull com.tonyodev.fetch2.Error error, @Nullable Throwable throwable) {
            }

            @Override
            public void onAdded(@NotNull Download download) {
            }

            @Override
            public void onStarted(@NotNull Download download, @NotNull List<? extends DownloadBlock> list, int i) {
            }

            @Override
            public void onDownloadBlockUpdated(@NotNull Download download, @NotNull DownloadBlock downloadBlock, int i) {
            }

            @Override
            public void onRemoved(@NotNull Download download) {
            }

            @Override
            public void onDeleted(@NotNull Download download) {

            }
        };

    }
}
