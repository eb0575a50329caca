/*
 * Copies the recorded clip from the app's internal files folder to a time-stamped MP4 in the
 * public DCIM folder, then asks the media scanner to index it and fades the given close icon. On
 * API 23 and above the copy runs only when write-storage permission is already granted; otherwise
 * the permission request is started and the call copies nothing. The class also supplies the video
 * cache folder that DownloadHelper fills and trims.
 */
package com.solvovex.utils.fileutils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import com.solvovex.utils.UiUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FileHelper {

    private static int REQUEST_CODE = 1009;

    private static final String TAG = "FileHelper";

    /**
     * Without permission nothing is copied and nothing here retries; the copy needs a later call
     * once the permission is granted.
     */
    public static void copyRecordedFile(Activity activity, ImageView cameraLayoutCloseImageView){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            if (checkWritePermission(activity)) {
                addFilePathsAndCopy(activity,cameraLayoutCloseImageView);
            } else {
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        REQUEST_CODE);
            }
        } else {
            addFilePathsAndCopy(activity,cameraLayoutCloseImageView);
        }
    }

    private static void addFilePathsAndCopy(Context activity, ImageView cameraLayoutCloseImageView){
        String filename = generateNewFileName();

        String targetPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + File.separator + filename;
        File targetFile = new File(targetPath).getAbsoluteFile();

        // The source name is fixed, so each save copies whichever clip was last written there.
        File sourceFile = new File(activity.getFilesDir().getAbsolutePath()+ File.separator + "solvovexClip.mp4");

        try {
            copyFile(sourceFile,targetFile);
        } catch (IOException e) {
            UiUtils.showToast(activity, "Can not save the video .. "+e,Toast.LENGTH_LONG);
            Log.e("file","Can not save the video.. " + e);
            targetFile.delete();
        }
        // A failed copy leaves no target, so the gallery scan and the icon animation run only for
        // a whole copy.
        if (targetFile.exists()){
            galleryAddPic(activity,targetPath);
            UiUtils.animateAlpha(cameraLayoutCloseImageView);
        }

    }

    private static void copyFile(File sourceFile, File destFile) throws IOException {
        FileChannel source = null;
        FileChannel destination = null;
        try {
            // The destination is opened before the source, so if opening the source fails, the
            // finally block still closes the destination channel.
            FileOutputStream fos = new FileOutputStream(destFile);
            destination = fos.getChannel();
            FileInputStream fis = new FileInputStream(sourceFile);
            source =      fis.getChannel();
            long count = source.size();
            source.transferTo(0,count,destination);
            source.close();
        } finally {
            if(source != null) {
                source.close();
            }
            if(destination != null) {
                destination.close();
            }

        }
    }

    private static String generateNewFileName(){
        // Resolution is one second with a 12-hour hour field and no AM/PM marker; two saves
        // producing the same stamp share a name, and the second overwrites the first.
        String timeStamp = new SimpleDateFormat("dd-MM-yyyy-hh-mm-ss").format(new Date());
        return "captured-file-"+timeStamp + ".mp4";
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private static boolean checkWritePermission(Context context){
        int result = context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (result == PackageManager.PERMISSION_GRANTED){
            return true;
        } else {
            return false;
        }
    }

    private static void galleryAddPic(Context activity, String videoPath) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File f = new File(videoPath);
        Uri contentUri = Uri.fromFile(f);
        mediaScanIntent.setData(contentUri);
        activity.sendBroadcast(mediaScanIntent);
    }


    public static File getVideoCacheDir(Context context) {
        // Subfolder of the app's external cache folder; DownloadHelper writes videos here and
        // trims it to its size limit.
        return new File(context.getExternalCacheDir(), "video-cache");
    }
}
