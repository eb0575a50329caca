/*
 * Loops the recorded clip stored in the app's private files directory and offers share, save,
 * upload and back actions for it. All of these use the one fixed file name "solvovexClip.mp4". The
 * "imageId" intent extra is sent with every analytics event and with the upload. Uploads go
 * through NetworkUtils.uploadMultipart, and the uploadingToSolvovex flag blocks a second upload
 * while one is running. A successful upload and a save both use mSaveDoneIcon as visual feedback.
 */
package com.solvovex.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.VideoView;

import com.solvovex.R;
import com.solvovex.application.SolvovexApplication;
import com.solvovex.utils.LogService;
import com.solvovex.utils.NetworkUtils;
import com.solvovex.utils.UiUtils;
import com.solvovex.utils.fileutils.FileHelper;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class ShareActivityGlobal extends AppCompatActivity implements ActivityCompat.OnRequestPermissionsResultCallback {
    private static final String TAG = ShareActivityGlobal.class.getSimpleName();

    private VideoView mVideoView;

    private LinearLayout mButtons1;
    private LinearLayout mAddToSolvovexLayout;
    private ImageView mShareButton;
    private ImageView mSaveButton;
    private ImageView mAddToSolvovexButton;


    private ImageView mCancelButton1;
    private ImageView mSaveDoneIcon;

    /**
     * Taken from the "imageId" extra; it is null when the extra is missing, and it is passed as is
     * to analytics and to the upload.
     */
    private String recordedImageId;

    /**
     * Set before each upload and cleared in both the failure and the response callback, so only
     * one upload request is in flight at a time.
     */
    private boolean uploadingToSolvovex = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_video_global);
        mVideoView = findViewById(R.id.video_view);
        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                LogService.log("Error", "Video player error, error type: " + what + "  code: " + extra);
                // Returning false leaves the error unhandled after logging, so the player's
                // default error handling still runs.
                return false;
            }
        });
        mButtons1 = findViewById(R.id.buttons1);
        mShareButton = findViewById(R.id.share_button);
        mCancelButton1 = findViewById(R.id.cancel_button1);
        mSaveButton = findViewById(R.id.save_button);
        mAddToSolvovexButton = findViewById(R.id.share_on_solvovex_button);

        mAddToSolvovexLayout = findViewById(R.id.share_on_solvovex_layout);
        mSaveDoneIcon = findViewById(R.id.save_done_global);

        // findViewById returns null when the id is not in this layout, so the check avoids a crash
        // and hides the upload layout only when it exists.
        if (mAddToSolvovexLayout != null) {
            mAddToSolvovexLayout.setVisibility(View.GONE);
        }
        // onResume calls initMediaPlayer too, so returning to this screen sets the clip again and
        // restarts it.
        initMediaPlayer();

        recordedImageId = getIntent().getStringExtra("imageId");
        mShareButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        NetworkUtils.sendFirebaseEvent(ShareActivityGlobal.this, "shareButton", "shareButton");
                        NetworkUtils.postAnalyticsData(ShareActivityGlobal.this, "shareButton", recordedImageId);

                        shareVideo();


                    }
                }
        );
        mSaveButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        NetworkUtils.sendFirebaseEvent(ShareActivityGlobal.this, "saveButton", "saveButton");
                        NetworkUtils.postAnalyticsData(ShareActivityGlobal.this, "saveButton", recordedImageId);

                        // The same icon is animated after a successful upload, so both actions
                        // give the same feedback.
                        FileHelper.copyRecordedFile(ShareActivityGlobal.this, mSaveDoneIcon);

                    }
                }
        );

        mAddToSolvovexButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Taps during a running upload are ignored instead of being queued.
                        if (!uploadingToSolvovex) {
                            addToSolvovex();

                        }
                    }
                }
        );

        mCancelButton1.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        NetworkUtils.sendFirebaseEvent(ShareActivityGlobal.this, "shareScreenBackButton", "shareScreenBackButton");
                        NetworkUtils.postAnalyticsData(ShareActivityGlobal.this, "shareScreenBackButton", recordedImageId);

                        finish();
                    }
                }
        );

        try {
            SolvovexApplication application = (SolvovexApplication) getApplication();
        } catch (Exception e) {
            finish();
        }
    }

    private void initMediaPlayer() {
        // A plain path with no scheme, used only as a fallback source when setVideoPath throws.
        Uri uri = Uri.parse(getApplicationContext().getFilesDir().getAbsolutePath() + File.separator + "solvovexClip.mp4");
        try {
            mVideoView.setVideoPath(getApplicationContext().getFilesDir().getAbsolutePath() + File.separator + "solvovexClip.mp4");
        } catch (Exception e) {
            LogService.log("Error", "Video player error, error: " + e);
            mVideoView.setVideoURI(uri);
        }
        // Restarting on completion makes the clip play in a loop for as long as the screen is
        // shown.
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mVideoView.start();
            }
        });
        mVideoView.start();
    }

    @Override
    public void onResume() {
        super.onResume();
        initMediaPlayer();
    }

    private void shareVideo() {


        // This must match the file name used by initMediaPlayer and addToSolvovex, or the shared
        // file would differ from the one on screen.
        File videoFile = new File(getApplicationContext().getFilesDir(), "solvovexClip.mp4");
        // FileProvider exposes the private file through a content URI under the configured
        // authority; getUriForFile throws IllegalArgumentException if the file lies outside the
        // paths set up for that authority.
        Uri contentUri = FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getString(R.string.file_provider_authority), videoFile);
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        Intent chooser = null;
        if (contentUri != null) {
            shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
            // temp permission for receiving app to read this file
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.setType("video/mp4");
            // The chooser gets an empty title, and the read grant on shareIntent reaches the app
            // the user picks.
            chooser = Intent.createChooser(shareIntent, "");
        }
        if (chooser != null) {
            startActivity(chooser);
        }
    }

    private void addToSolvovex() {
        uploadingToSolvovex = true;
        File fileToSend = new File(getApplicationContext().getFilesDir() + File.separator + "solvovexClip.mp4");
        LogService.log("addToSolvovex", "start, filename" + fileToSend + "  artworkId=" + recordedImageId);
        // The request is a POST with the recorded image id and the clip file, and any UI work in
        // its callbacks is posted with runOnUiThread.
        NetworkUtils.uploadMultipart(ShareActivityGlobal.this, "https://bridge.app.example/api/public/community/share", "POST", null, recordedImageId, fileToSend, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogService.log("addToSolvovex", "call = " + call + "  ioexception = " + e);
                // A failure only logs and clears the flag, so the user can tap the button again;
                // no feedback is shown.
                uploadingToSolvovex = false;
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // OkHttp lets a response body be read only once; string() reads and closes it
                // here, so nothing later can read it.
                LogService.log("addToSolvovex", "call = " + call.request() + "   response.body = " + response.body().string());
                // Any response clears the flag; only a successful one goes on to show the success
                // icon, an error status gives no feedback, as a failure does.
                uploadingToSolvovex = false;
                if (!response.isSuccessful()) {
                    return;
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // An exception from the animation is logged and not rethrown.
                            UiUtils.animateAlpha(mSaveDoneIcon);
                        } catch (Exception e) {
                            LogService.log("ERROR", "Can not show share feedback.");
                        }
                    }
                });
            }
        });
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The request code is not checked: any result whose first entry is granted copies the
        // recorded file, and a denial does nothing.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            FileHelper.copyRecordedFile(this, mSaveDoneIcon);
        }
    }
}
