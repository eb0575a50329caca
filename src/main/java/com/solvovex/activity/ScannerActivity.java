/*
 * The AR scanner. It runs the AR engine's camera and cloud recognition, and polls them every
 * frame: a recognised artwork's metadata is read into a MixedTypeMetadata, its layers are loaded
 * into the players (MultiVideoPlayerHelper, which plays them once all are ready) and handed to the
 * renderer, and a lost target pauses them. It also shows the scanner's messages, the artwork info
 * panel, records what it shows, and goes to standby when the phone is laid flat.
 */
package com.solvovex.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaRecorder;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.solvovex.R;
import com.solvovex.data.LayerVector;
import com.solvovex.data.VideoMetadata;
import com.solvovex.data.mixedlayers.MixedTypeMetadata;
import com.solvovex.data.mixedlayers.TypedVideo3D;
import com.solvovex.geolocation.LocationTester;
import com.solvovex.overlay.PopupMessage;
import com.solvovex.utils.ArtworkMetadataHelper;
import com.solvovex.utils.ConnectionQualityTester;
import com.solvovex.utils.LogService;
import com.solvovex.utils.NetworkUtils;
import com.solvovex.utils.OrientationHelper;
import com.solvovex.utils.PersistentUtils;
import com.solvovex.utils.TimerUtil;
import com.solvovex.utils.UiUtils;
import com.solvovex.utils.Utils;
import com.solvovex.utils.arutils.Texture;
import com.solvovex.utils.arutils.video.MultiVideoPlayerHelper;
import com.solvovex.utils.arutils.video.VideoPlaybackRenderer;
import com.solvovex.utils.arutils.video.VideoPlayerHelper;
import com.solvovex.utils.fileutils.DownloadHelper;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.facebook.network.connectionclass.ConnectionQuality;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.vuforia.CameraDevice;
import com.vuforia.ObjectTracker;
import com.vuforia.TargetFinder;
import com.vuforia.TargetSearchResult;
import com.vuforia.TrackerManager;

import java.io.File;
import java.io.IOException;

/**
 * Receives three callbacks: the country lookup in onResponseReceived, the speed test in onTestDone
 * and orientation changes in onOrientationChanged.
 */
public class ScannerActivity extends AppCompatActivity implements LocationTester.TesterCallback,
        ConnectionQualityTester.OnConnectionTestedListener, OrientationHelper.Callback {

    private static final String TAG = ScannerActivity.class.getSimpleName();
    /**
     * The highest minContentVersion this app can play; newer content asks for an update.
     */
    private static final int CONTENT_VERSION = 1;
    /**
     * Length of the VideoPlayerHelper array given to MultiVideoPlayerHelper in onCreate.
     */
    private static final int MAX_LAYERS = 10;
    /**
     * Polling period of mFrameLoop. At 50 ms that is about 20 polls per second.
     */
    private static final long FRAME_MS = 50;
    /**
     * Delay before the nothing-found message appears. It restarts on resume and on losing a
     * target, and is cancelled when a target is found or tracked again.
     */
    private static final long NOTHING_FOUND_MS = 7000;
    /**
     * Used both for the countdown length and in the hint toast text.
     */
    private static final int RECORD_SECONDS = 10;
    /**
     * A measured speed under 150 kbit/s shows the slow-connection message even when the quality
     * class is not POOR.
     */
    private static final double SLOW_CONNECTION_KBPS = 150;
    private static final String SPEED_TEST_URL = "http://speedtest.example/bridge/50k.jpg";

    private final Handler mHandler = new Handler();
    private final Gson gson = new Gson();
    private ConstraintLayout mLayout;
    private GLSurfaceView mGlView;
    private VideoPlaybackRenderer mRenderer;
    private MultiVideoPlayerHelper mPlayers;
    private PopupMessage mPopupMessage;
    private OrientationHelper mOrientationHelper;
    private AlertDialog mUpdateDialog;
    private MediaRecorder mRecorder;

    /**
     * Set on each recognition and kept after tracking is lost. startRecording does nothing while
     * it is null, and it is passed to the share screen.
     */
    private String mLastTrackedImageId;
    /**
     * Metadata of the last recognised artwork. The info click handler does nothing while it is
     * null.
     */
    private MixedTypeMetadata mMetadata;
    /**
     * True while a pose is tracked. onFrame compares it with the current pose, so pausing and
     * resuming happen only on a change.
     */
    private boolean mTracking = false;
    /**
     * Set when the flat phone sent the user away. onResume clears it before starting
     * StandByActivity with FINISH_IMMEDIATLY, so this happens once per return.
     */
    private boolean mInStandby = false;
    /**
     * Flipped by switchCamera. startCamera always opens the camera in this direction.
     */
    private int mCameraDirection = CameraDevice.CAMERA_DIRECTION_BACK;
    /**
     * Starts as the device country and is replaced by the location lookup's answer when that
     * succeeds.
     */
    private String mCountry = Utils.getDeviceCountry();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scanner);
        mLayout = findViewById(R.id.scanner_layout);
        // The first TimerUtil stamp. onTargetFound later sets the tracking-start and load-start
        // stamps.
        TimerUtil.getInstance().setApplicationStartTime(System.currentTimeMillis());

        // The renderer draws from these same players and receives their buffering events. This
        // activity receives their buffering state changes.
        mPlayers = new MultiVideoPlayerHelper(new VideoPlayerHelper[MAX_LAYERS]);
        mPlayers.initPlayerList(this);
        mRenderer = new VideoPlaybackRenderer(mPlayers);
        mPlayers.setBufferingListener(mRenderer);
        mPlayers.setBufferingStateChangeListener(this);
        mGlView = findViewById(R.id.gl_view);
        // Asks for an OpenGL ES 2.0 context. GLSurfaceView requires this call before setRenderer.
        mGlView.setEGLContextClientVersion(2);
        mGlView.setRenderer(mRenderer);

        mPopupMessage = new PopupMessage(this, mLayout);
        View.OnClickListener openInfo = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The panel opens only after a recognition, and only while the popup shows the
                // info icon message. Under any other message the tap does nothing.
                if (mMetadata != null && mPopupMessage.getMessageType() == PopupMessage.MSG_TYPE_ICON_INFO) {
                    NetworkUtils.sendFirebaseEvent(ScannerActivity.this, "infoButton", "infoButton");
                    ArtworkMetadataHelper.showArtworkMetadata(mLayout, mMetadata, ScannerActivity.this);
                }
            }
        };
        findViewById(R.id.messageLayout).setOnClickListener(openInfo);
        findViewById(R.id.cn_info_layout).setOnClickListener(openInfo);
        findViewById(R.id.camera_swap_button).setOnClickListener(v -> switchCamera());
        findViewById(R.id.flashButton).setOnClickListener(v -> switchTorch());
        findViewById(R.id.headphoneButton).setOnClickListener(v -> showMessage(PopupMessage.MSG_TYPE_HEADPHONES));
        findViewById(R.id.feed_button).setOnClickListener(v -> startActivity(new Intent(this, VideoListActivity.class)));
        findViewById(R.id.rec_info_button).setOnClickListener(v -> UiUtils.showToast(this,
                "Record " + RECORD_SECONDS + " seconds of the artwork with the Rec button.", Toast.LENGTH_LONG));
        findViewById(R.id.rec_button).setOnClickListener(v -> startRecording());

        LocationTester locationTester = new LocationTester();
        locationTester.setCallback(this);
        locationTester.callLocationApis();
        mOrientationHelper = new OrientationHelper().setCallback(this);
        // Initialises the object tracker once. onResume starts it and onPause stops it.
        TrackerManager.getInstance().initTracker(ObjectTracker.getClassType());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared first, so coming back again does not reopen standby.
        if (mInStandby) {
            mInStandby = false;
            startActivity(new Intent(this, StandByActivity.class).putExtra(StandByActivity.FINISH_IMMEDIATLY, true));
        }
        // onPause stops recognition, tracker and camera in reverse order and deinitialises the
        // camera, so each resume has to init it again.
        startCamera();
        Utils.getObjectTracker().start();
        Utils.getTargetFinder().startRecognition();
        mGlView.onResume();
        mOrientationHelper.init(this);
        // Offline, only the no-connection message shows. Online, the speed test result arrives in
        // onTestDone.
        if (NetworkUtils.hasNetworkConnection(this)) {
            ConnectionQualityTester tester = new ConnectionQualityTester();
            tester.setOnConnectionQualityTestedListener(this);
            tester.getConnectionQuality(SPEED_TEST_URL);
        } else {
            showMessage(PopupMessage.MSG_TYPE_NO_CONN);
        }
        // onPause removes both runnables, so each resume schedules one of each afresh.
        mHandler.postDelayed(mNothingFound, NOTHING_FOUND_MS);
        mHandler.post(mFrameLoop);
    }

    @Override
    protected void onPause() {
        // The loop and the pending message are removed first, so no later frame polls the stopped
        // finder.
        mHandler.removeCallbacks(mFrameLoop);
        mHandler.removeCallbacks(mNothingFound);
        // A recording in progress is stopped without opening the share screen.
        if (mRecorder != null) {
            stopRecording(false);
        }
        mPlayers.pause();
        mPlayers.cancelHeadphoneAlerts();
        Utils.getTargetFinder().stop();
        Utils.getObjectTracker().stop();
        CameraDevice.getInstance().stop();
        CameraDevice.getInstance().deinit();
        mGlView.onPause();
        mOrientationHelper.deinit();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Players are released only here; onPause just pauses them.
        mPlayers.unload();
        super.onDestroy();
    }

    private final Runnable mFrameLoop = new Runnable() {
        @Override
        public void run() {
            onFrame();
            // Reposts itself only after onFrame returns, so two polls never overlap. Removing the
            // callback ends the loop.
            mHandler.postDelayed(this, FRAME_MS);
        }
    };

    private final Runnable mNothingFound = new Runnable() {
        @Override
        public void run() {
            showMessage(PopupMessage.MSG_TYPE_7SEC);
        }
    };

    private void onFrame() {
        TargetFinder finder = Utils.getTargetFinder();
        // Only the first result of an update is used; any others in the same update are ignored.
        if (finder.updateQueryResults() > 0) {
            TargetSearchResult result = finder.getResult(0);
            finder.enableTracking(result);
            onTargetFound(result);
        }
        float[] pose = finder.getTrackedPose();
        mRenderer.setTrackedPose(pose);
        // Acts only on a change of state. Because onTargetFound already sets mTracking, the frame
        // of a new recognition does not call continuePlay on the freshly loaded players.
        if (pose == null && mTracking) {
            mTracking = false;
            mPlayers.pause();
            mPlayers.cancelHeadphoneAlerts();
            mHandler.postDelayed(mNothingFound, NOTHING_FOUND_MS);
        } else if (pose != null && !mTracking) {
            mTracking = true;
            mHandler.removeCallbacks(mNothingFound);
            mPlayers.continuePlay();
        }
    }

    private void onTargetFound(TargetSearchResult result) {
        mLastTrackedImageId = result.getUniqueTargetId();
        mTracking = true;
        mHandler.removeCallbacks(mNothingFound);
        TimerUtil.getInstance().setTrackingStartTime(System.currentTimeMillis());
        NetworkUtils.postAnalyticsData(this, "artworkScanned", mLastTrackedImageId);
        mMetadata = readMetadata(result.getMetaData());
        // The previous artwork's players and renderer content are cleared before anything new
        // loads, even when the content is then refused for its version.
        mPlayers.unload();
        mRenderer.setContent(null, null, false);
        // Content that needs a newer app is not loaded. With CONTENT_VERSION 1, minContentVersion
        // 2 shows the update dialog, while 0 or 1 proceeds.
        if (mMetadata.getMinContentVersion() > CONTENT_VERSION) {
            // The dialog is kept in a field, so repeated recognitions do not stack a second one
            // while it shows.
            if (mUpdateDialog == null || !mUpdateDialog.isShowing()) {
                mUpdateDialog = PopupMessage.showAppUpdateMessage(this, mLayout, mCountry, null);
            }
            return;
        }
        mPlayers.setCountry(mCountry);
        TypedVideo3D layers = mMetadata.getLocalizedVideo3D();
        TimerUtil.getInstance().setLoadMovieStartTime(System.currentTimeMillis());
        mPlayers.load(layers, mLastTrackedImageId, result.getTargetName());
        mPlayers.setUseHeadPhones(mMetadata.isUseHeadPhones());
        // The texture vector fills in as Glide decodes the bitmaps. Fading is off only when
        // noFading equals exactly 1.
        mRenderer.setContent(layers, loadImageLayers(layers), mMetadata.getNoFading() == 1);
        // The info icon appears only when the metadata has localized info; otherwise MSG_TYPE_NONE
        // is shown.
        showMessage(mMetadata.getLocalizedInfo() != null ? PopupMessage.MSG_TYPE_ICON_INFO : PopupMessage.MSG_TYPE_NONE);
    }

    /**
     * New-format metadata has a "languages" map; any other is the old single-video format.
     */
    private MixedTypeMetadata readMetadata(String json) {
        // parse throws on malformed text, and getAsJsonObject throws when the root is not an
        // object.
        JsonObject root = new JsonParser().parse(json).getAsJsonObject();
        // instanceof is false both for a missing key (null) and for a non-object value, so both
        // take the old-format path.
        if (root.get("languages") instanceof JsonObject) {
            MixedTypeMetadata metadata = gson.fromJson(root, MixedTypeMetadata.class);
            // Called right after parsing, before onTargetFound uses any localized getter.
            metadata.createLanguageArrayList();
            return metadata;
        }
        MixedTypeMetadata metadata = new MixedTypeMetadata();
        metadata.setOldFormatMetadata(gson.fromJson(root, VideoMetadata.class));
        return metadata;
    }

    private LayerVector loadImageLayers(TypedVideo3D layers) {
        // Returned before any bitmap arrives. Glide's callbacks add textures later on the main
        // thread, in completion order, and each texture is created with its layer index.
        final LayerVector textures = new LayerVector();
        for (int i = 0; i < layers.size(); i++) {
            if (layers.isImageLayer(i)) {
                // A final copy is needed because the callback runs after the loop has moved on.
                final int index = i;
                Glide.with(this).asBitmap().load(DownloadHelper.getUri(layers.get(i).getFilename()).toString())
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                                textures.add(Texture.loadTextureFromBitmap(bitmap, index, layers.get(index).getTransformationParams()));
                            }
                        });
            }
        }
        return textures;
    }

    public void showMessage(int messageType) {
        mPopupMessage.showMessage(this, messageType, Utils.deviceLanguageIsChinese());
    }

    /**
     * Only makes the record button visible; its click handler starts recording.
     */
    public void devModeEnabled() {
        findViewById(R.id.rec_button).setVisibility(View.VISIBLE);
    }

    public String getmLastTrackedImageId() {
        return mLastTrackedImageId;
    }

    private void startCamera() {
        CameraDevice.getInstance().init(mCameraDirection);
        CameraDevice.getInstance().start();
        // The cast makes the division fractional; for example 1080 by 1920 pixels gives 0.5625.
        // Near and far planes are 0.1 and 100.
        float aspect = (float) getResources().getDisplayMetrics().widthPixels / getResources().getDisplayMetrics().heightPixels;
        mRenderer.setProjectionMatrix(CameraDevice.getInstance().getProjectionMatrix(aspect, 0.1f, 100f));
    }

    private void switchCamera() {
        // The camera is stopped and deinitialised before init opens the other direction.
        // startCamera also recomputes the projection matrix.
        CameraDevice.getInstance().stop();
        CameraDevice.getInstance().deinit();
        mCameraDirection = mCameraDirection == CameraDevice.CAMERA_DIRECTION_BACK
                ? CameraDevice.CAMERA_DIRECTION_FRONT : CameraDevice.CAMERA_DIRECTION_BACK;
        startCamera();
    }

    /**
     * Only the back camera has a torch; on the front one the flashlight message says so.
     */
    private void switchTorch() {
        // Asks for the opposite of the current torch state. A false return, as on the front
        // camera, shows the flashlight message.
        if (!CameraDevice.getInstance().setFlashTorchMode(!CameraDevice.getInstance().isFlashTorchOn())) {
            showMessage(PopupMessage.MSG_TYPE_FLASHLIGHT);
        }
    }

    /**
     * Records what the renderer draws into files/solvovexClip.mp4 for RECORD_SECONDS, then opens
     * the share screen.
     */
    private void startRecording() {
        // Ignored while a recording runs and before any artwork has been recognised.
        if (mRecorder != null || mLastTrackedImageId == null) {
            return;
        }
        NetworkUtils.postAnalyticsData(this, "recordButton", mLastTrackedImageId);
        mRecorder = new MediaRecorder();
        try {
            // MediaRecorder needs this order: source before format, encoder and size after format,
            // and prepare before getSurface.
            mRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            // Dimensions are rounded down to even numbers, which H.264 encoders commonly need; for
            // example 1081 by 1919 becomes 1080 by 1918.
            mRecorder.setVideoSize(mGlView.getWidth() / 2 * 2, mGlView.getHeight() / 2 * 2);
            mRecorder.setVideoFrameRate(30);
            mRecorder.setOutputFile(new File(getFilesDir(), "solvovexClip.mp4").getAbsolutePath());
            mRecorder.prepare();
            // The renderer starts drawing into the recorder's input surface before recording
            // begins.
            mRenderer.startRecording(mRecorder.getSurface());
            mRecorder.start();
        } catch (IOException | RuntimeException e) {
            LogService.log(TAG, "cannot record: " + e);
            UiUtils.showToast(this, "Recording is not possible now.", Toast.LENGTH_SHORT);
            mRecorder.release();
            mRecorder = null;
            return;
        }
        final TextView countDown = findViewById(R.id.rec_count_down);
        // 10 seconds as 10000 ms, ticking every 1000 ms.
        new CountDownTimer(RECORD_SECONDS * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounds up, so 9400 ms left gives (9400 + 999) / 1000 = 10.
                countDown.setText(String.valueOf((millisUntilFinished + 999) / 1000));
            }

            @Override
            public void onFinish() {
                // onPause may already have stopped and cleared the recorder. In that case the
                // share screen is not opened.
                if (mRecorder != null) {
                    stopRecording(true);
                }
            }
        }.start();
    }

    private void stopRecording(boolean share) {
        // The renderer stops writing into the surface before the recorder stops.
        mRenderer.stopRecording();
        try {
            // MediaRecorder.stop throws RuntimeException when no valid data was recorded, for
            // example right after start. The recorder is still released.
            mRecorder.stop();
        } catch (RuntimeException e) {
            LogService.log(TAG, "recording stopped early: " + e);
        }
        mRecorder.release();
        mRecorder = null;
        ((TextView) findViewById(R.id.rec_count_down)).setText("");
        if (share) {
            startActivity(new Intent(this, ShareActivityGlobal.class).putExtra("imageId", mLastTrackedImageId));
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes a visible metadata panel; only otherwise does it leave the activity.
        if (findViewById(R.id.metadata_layout).getVisibility() == View.VISIBLE) {
            ArtworkMetadataHelper.hideArtworkMetadata(mLayout);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onResponseReceived(String country, boolean success) {
        // On failure the device country stays. On success it is also saved under
        // PREF_COUNTRY_CODE, and the next onTargetFound uses it.
        if (success) {
            mCountry = country;
            PersistentUtils.setString(this, mCountry, NetworkUtils.PREF_COUNTRY_CODE);
        }
    }

    @Override
    public void onTestDone(ConnectionQuality connectionClass, double speed, String url, boolean success) {
        LogService.log(TAG, "connection " + connectionClass + " " + speed + " kbit/s");
        // Either condition is enough: POOR at 300 kbit/s, or any class at 120 kbit/s, shows the
        // message.
        if (connectionClass == ConnectionQuality.POOR || speed < SLOW_CONNECTION_KBPS) {
            showMessage(PopupMessage.MSG_TYPE_SLOW_CONN);
        }
    }

    /**
     * Laid flat, the phone goes to standby: the feed while online, else the standby screen.
     */
    @Override
    public void onOrientationChanged(int orientation) {
        // Other orientations do nothing here. Coming back from standby is handled in onResume
        // through mInStandby.
        if (orientation == OrientationHelper.HORIZONTAL) {
            mPlayers.pause();
            mInStandby = true;
            if (NetworkUtils.hasNetworkConnection(this)) {
                startActivity(new Intent(this, VideoListActivity.class).putExtra(VideoListActivity.STANDBY_FLAG, true));
            } else {
                startActivity(new Intent(this, StandByActivity.class));
            }
        }
    }
}
