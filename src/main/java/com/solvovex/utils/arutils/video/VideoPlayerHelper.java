/*
 * Plays one video layer of the tracked artwork in a CustomMediaPlayer whose source comes through
 * the video cache, draws its frames into a SurfaceTexture for the renderer, and reports each
 * change of its state to the StatusCallback (MultiVideoPlayerHelper).
 */
package com.solvovex.utils.arutils.video;

import android.app.Activity;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import com.solvovex.activity.ScannerActivity;
import com.solvovex.data.mixedlayers.TransformationParams;
import com.solvovex.interfaces.MediaBufferingStateChangeListener;
import com.solvovex.interfaces.MediaBufferingUpdateListener;
import com.solvovex.overlay.PopupMessage;
import com.solvovex.utils.ContentCacheHelper;
import com.solvovex.utils.LogService;
import com.solvovex.utils.fileutils.DownloadHelper;
import com.danikula.videocache.CacheListener;

import java.io.File;

/**
 * Registers itself as every listener of its player and of its SurfaceTexture, so prepare,
 * completion, error, buffering, info, cache and new-frame events all arrive in the callbacks
 * below. Those callbacks turn the events into MEDIA_STATE changes or stored flags.
 */
public class VideoPlayerHelper implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnInfoListener,
        SurfaceTexture.OnFrameAvailableListener, CacheListener {

    private static final String TAG = "VideoPlayerHelper";

    /**
     * setStatus assigns NOT_READY on unload, READY in onPrepared, PLAYING, PAUSED and STOPPED from
     * the control methods, REACHED_END in onCompletion, and ERROR on a failed prepare or a player
     * error; UNKNOWN is never assigned in this class.
     */
    public enum MEDIA_STATE {NOT_READY, READY, PLAYING, PAUSED, STOPPED, REACHED_END, ERROR, UNKNOWN}

    public enum MEDIA_TYPE {ON_TEXTURE}

    /**
     * Called from setStatus with this layer's index and artwork id, so one listener can tell many
     * layers apart.
     */
    public interface StatusCallback {
        void statusChangedTo(Activity activity, int currentPlayerIndex, MEDIA_STATE newStatus, String artworkId);
    }

    /**
     * Set once by init and passed back in every status callback and log line.
     */
    private int mIndex;
    private ScannerActivity mActivity;
    private StatusCallback mStatusCallback;
    private MediaBufferingUpdateListener mBufferingListener;
    private MediaBufferingStateChangeListener mBufferingStateChangeListener;
    /**
     * Bound to the main looper, so the headphone alert runs on the UI thread whatever thread calls
     * play; cancelHeadphoneAlert removes it while it is still queued.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private CustomMediaPlayer mPlayer;
    /**
     * Gates play, pause, stop and the getters; it changes only through setStatus, so the callback
     * sees every change.
     */
    private MEDIA_STATE mStatus = MEDIA_STATE.NOT_READY;
    private String mVideoFileName;
    private String mArtworkId;
    private TransformationParams mTransformationParams;
    /**
     * Applied once in onPrepared, and only when above 0, so 0 starts the video from its beginning.
     */
    private int mSeekPosition;
    private String mCountry;
    private boolean mPrePlay = false;
    private boolean mUseHeadphones = false;
    /**
     * Set by onInfo when buffering starts or ends; unload clears it together with the percentage.
     */
    private boolean mBuffering = false;
    private int mBufferingPercentage = 0;

    /**
     * Created by setupSurfaceTexture and kept across load and unload, so each new player in load
     * draws into the same texture.
     */
    private SurfaceTexture mSurfaceTexture;
    /**
     * Raised by onFrameAvailable and cleared by updateVideoData; both methods are synchronized on
     * this object, so a frame that arrives between the check and the clear is not lost.
     */
    private boolean mFrameAvailable = false;

    private final Runnable mHeadphoneAlert = new Runnable() {
        @Override
        public void run() {
            mActivity.showMessage(PopupMessage.MSG_TYPE_HEADPHONES);
        }
    };

    public void init(int index) {
        mIndex = index;
    }

    public void setActivity(ScannerActivity activity) {
        mActivity = activity;
    }

    public void setStatusCallback(StatusCallback callback) {
        mStatusCallback = callback;
    }

    public void setBufferingListener(MediaBufferingUpdateListener listener) {
        mBufferingListener = listener;
    }

    public void setBufferingStateChangeListener(MediaBufferingStateChangeListener listener) {
        mBufferingStateChangeListener = listener;
    }

    public void setCountry(String country) {
        mCountry = country;
    }

    public void setPrePlay(boolean prePlay) {
        mPrePlay = prePlay;
    }

    public boolean isPrePlay() {
        return mPrePlay;
    }

    public void setUseHeadphones(boolean useHeadphones) {
        mUseHeadphones = useHeadphones;
    }

    public String getmVideoFileName() {
        return mVideoFileName;
    }

    public void setmVideoFileName(String videoFileName) {
        mVideoFileName = videoFileName;
    }

    public MEDIA_STATE getStatus() {
        return mStatus;
    }

    public TransformationParams getTransformationParams() {
        return mTransformationParams;
    }

    /**
     * Starts preparing the layer's video; the player reports READY when it can play, and plays
     * from seekPosition.
     */
    public void load(String fileName, MEDIA_TYPE type, boolean playOnTextureImmediately, int seekPosition,
                     String artworkId, String artworkName, TransformationParams params) {
        // Releases any earlier player first, so a second load replaces the video instead of
        // leaving two players running; NOT_READY is reported only if a player existed.
        unload();
        mVideoFileName = fileName;
        mArtworkId = artworkId;
        mTransformationParams = params;
        mSeekPosition = seekPosition;
        mPlayer = new CustomMediaPlayer();
        // Listeners are set before prepareAsync, so onPrepared and an early onError reach this
        // object.
        mPlayer.setOnPreparedListener(this);
        mPlayer.setOnCompletionListener(this);
        mPlayer.setOnErrorListener(this);
        mPlayer.setOnBufferingUpdateListener(this);
        mPlayer.setOnInfoListener(this);
        // Attaches now if the GL side already made the texture; otherwise setupSurfaceTexture
        // attaches it later.
        if (mSurfaceTexture != null) {
            mPlayer.setSurface(new Surface(mSurfaceTexture));
        }
        LogService.log(TAG, "layer " + mIndex + " loads " + fileName + " of " + artworkName);
        // Called before prepareAsync, with this object as the CacheListener whose onCacheAvailable
        // logs the progress.
        ContentCacheHelper.startVideo(mPlayer, getVideoUrl(fileName), mActivity, this);
        try {
            // Returns at once; READY comes later through onPrepared, and a player in the wrong
            // state is reported as ERROR.
            mPlayer.prepareAsync();
        } catch (IllegalStateException e) {
            LogService.log(TAG, "cannot prepare " + fileName + ": " + e);
            setStatus(MEDIA_STATE.ERROR);
        }
    }

    private String getVideoUrl(String fileName) {
        // The country check ignores case, so both "cn" and "CN" take the first address; a null
        // country falls through to DownloadHelper.
        if ("cn".equalsIgnoreCase(mCountry)) {
            return "https://cdn-cn.mediahost.example/" + fileName;
        }
        return DownloadHelper.getUri(fileName).toString();
    }

    public void unload() {
        // Runs even when no player exists, so an alert queued by an earlier play cannot pop up
        // after the layer is gone.
        cancelHeadphoneAlert();
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
            mBuffering = false;
            mBufferingPercentage = 0;
            setStatus(MEDIA_STATE.NOT_READY);
        }
    }

    public void play() {
        // NOT_READY, PLAYING, ERROR and UNKNOWN fall through without any effect; from REACHED_END
        // the player rewinds to 0 first, so play restarts a finished video.
        if (mStatus == MEDIA_STATE.READY || mStatus == MEDIA_STATE.PAUSED || mStatus == MEDIA_STATE.STOPPED
                || mStatus == MEDIA_STATE.REACHED_END) {
            if (mStatus == MEDIA_STATE.REACHED_END) {
                mPlayer.seekTo(0);
            }
            mPlayer.start();
            setStatus(MEDIA_STATE.PLAYING);
            AudioManager audioManager = (AudioManager) mActivity.getSystemService(Context.AUDIO_SERVICE);
            // The alert is posted only for headphone content when no wired headset is plugged in.
            if (mUseHeadphones && !audioManager.isWiredHeadsetOn()) {
                mHandler.post(mHeadphoneAlert);
            }
        }
    }

    public void continuePlay() {
        // Unlike play, this resumes only a paused layer and leaves a stopped or finished one where
        // it is.
        if (mStatus == MEDIA_STATE.PAUSED) {
            play();
        }
    }

    public void pause() {
        if (mStatus == MEDIA_STATE.PLAYING) {
            mPlayer.pause();
            setStatus(MEDIA_STATE.PAUSED);
        }
    }

    public void stop() {
        if (mStatus == MEDIA_STATE.PLAYING || mStatus == MEDIA_STATE.PAUSED) {
            // Pausing and rewinding keeps the player prepared, so a later play starts again from 0
            // without reloading.
            mPlayer.pause();
            mPlayer.seekTo(0);
            setStatus(MEDIA_STATE.STOPPED);
        }
    }

    public void cancelHeadphoneAlert() {
        mHandler.removeCallbacks(mHeadphoneAlert);
    }

    private boolean isPrepared() {
        // Until onPrepared, or after an error, the four getters below return 0 rather than
        // touching the player; for example the duration is 0 while loading, which
        // VideoSyncHelper.calculateSyncedLoop counts as an unknown length.
        return mPlayer != null && mStatus != MEDIA_STATE.NOT_READY && mStatus != MEDIA_STATE.ERROR;
    }

    public int getCurrentPosition() {
        return isPrepared() ? mPlayer.getCurrentPosition() : 0;
    }

    public int getVideoDuration() {
        return isPrepared() ? mPlayer.getDuration() : 0;
    }

    public int getVideoWidth() {
        return isPrepared() ? mPlayer.getVideoWidth() : 0;
    }

    public int getVideoHeight() {
        return isPrepared() ? mPlayer.getVideoHeight() : 0;
    }

    public int getCurrentBufferingPercentage() {
        return mBufferingPercentage;
    }

    public boolean isVideoBuffering() {
        return mBuffering;
    }

    /**
     * Layers are only ever played on a texture, which every supported device can do.
     */
    public boolean isPlayableOnTexture() {
        return true;
    }

    /**
     * Called on the GL thread: the player draws its frames into this texture from now on.
     */
    public boolean setupSurfaceTexture(int textureId) {
        // Each call makes a fresh texture from textureId and, if a video is already loaded, points
        // that player at it.
        mSurfaceTexture = new SurfaceTexture(textureId);
        mSurfaceTexture.setOnFrameAvailableListener(this);
        if (mPlayer != null) {
            mPlayer.setSurface(new Surface(mSurfaceTexture));
        }
        return true;
    }

    public synchronized void updateVideoData() {
        // updateTexImage must run on the thread that owns the GL context, so the frame callback
        // only raises the flag and this method latches the frame.
        if (mFrameAvailable) {
            mSurfaceTexture.updateTexImage();
            mFrameAvailable = false;
        }
    }

    public void getSurfaceTextureTransformMatrix(float[] mtx) {
        // Without a texture the matrix array is left unchanged.
        if (mSurfaceTexture != null) {
            mSurfaceTexture.getTransformMatrix(mtx);
        }
    }

    @Override
    public synchronized void onFrameAvailable(SurfaceTexture surfaceTexture) {
        mFrameAvailable = true;
    }

    private void setStatus(MEDIA_STATE status) {
        // The state is stored before the callback runs, so a listener that calls getStatus sees
        // the new value.
        mStatus = status;
        if (mStatusCallback != null) {
            mStatusCallback.statusChangedTo(mActivity, mIndex, status, mArtworkId);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // READY is reported right after seekTo is issued, without waiting for the seek to finish.
        if (mSeekPosition > 0) {
            mp.seekTo(mSeekPosition);
        }
        setStatus(MEDIA_STATE.READY);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        setStatus(MEDIA_STATE.REACHED_END);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        LogService.log(TAG, "layer " + mIndex + " error " + what + "/" + extra);
        setStatus(MEDIA_STATE.ERROR);
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion and the state stays ERROR.
        return true;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        mBufferingPercentage = percent;
        if (mBufferingListener != null) {
            mBufferingListener.onBufferingUpdate(mp, percent);
        }
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START || what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
            // BUFFERING_START sets the flag and BUFFERING_END clears it; other info codes change
            // nothing, and false is returned for every code.
            mBuffering = what == MediaPlayer.MEDIA_INFO_BUFFERING_START;
            if (mBufferingStateChangeListener != null) {
                mBufferingStateChangeListener.onBufferingStateChange(mp, mBuffering);
            }
        }
        return false;
    }

    @Override
    public void onCacheAvailable(File cacheFile, String url, int percentsAvailable) {
        LogService.log(TAG, url + " cached " + percentsAvailable + "% in " + cacheFile);
    }
}
