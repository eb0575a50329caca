/*
 * Drives several VideoPlayerHelper instances as one multi-layer video. A Video3D or TypedVideo3D
 * is reduced to its non-null layers, and each layer is loaded onto the player at the same index.
 * Playback commands then fan out to the first layerCount players. Each player reports state
 * changes back through statusChangedTo, which records per-player status and duration and derives
 * one combined status only when all active players agree. A combined READY (when a target finder
 * exists) or a combined REACHED_END starts every player together. For that reason initPlayerList
 * must run before loading, so each player gets its index and reports to this object.
 */
package com.solvovex.utils.arutils.video;

import android.app.Activity;
import android.media.MediaPlayer;

import com.solvovex.activity.ScannerActivity;
import com.solvovex.data.Layer;
import com.solvovex.data.Video3D;
import com.solvovex.data.mixedlayers.TypedLayer;
import com.solvovex.data.mixedlayers.TypedVideo3D;
import com.solvovex.interfaces.MediaBufferingStateChangeListener;
import com.solvovex.utils.NetworkUtils;
import com.solvovex.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;

public class MultiVideoPlayerHelper implements VideoPlayerHelper.StatusCallback {

    private static final String TAG="MultiVideoPlayerHelper";
    /**
     * Player slots: per-layer operations touch only the first layerCount, while listener setup,
     * buffering checks, headphone alerts and file-name lookup scan the whole array.
     */
    VideoPlayerHelper[] playerList;
    /**
     * Last reported state per player index, written only by statusChangedTo; it has ten slots, so
     * player indices must stay below ten.
     */
    private VideoPlayerHelper.MEDIA_STATE[] statusList = new VideoPlayerHelper.MEDIA_STATE[10];
    /**
     * Combined state: the shared state when every active player reports the same one, otherwise
     * UNKNOWN.
     */
    private VideoPlayerHelper.MEDIA_STATE multiStatus = VideoPlayerHelper.MEDIA_STATE.UNKNOWN;
    /**
     * Durations captured at each status report and handed to VideoSyncHelper to decide syncedLoop.
     */
    private int[] videoLengthList = new int[10];
    /**
     * While true, a player that reaches its end is not restarted alone but waits for the group;
     * recomputed each time the combined state becomes READY.
     */
    private boolean syncedLoop=true;
    /**
     * Last id passed to play; a later, different non-null id triggers a prediction API call.
     */
    private String artworkId=null;
    /**
     * Number of active layers, set by load; stays 1 until a load runs.
     */
    private int layerCount=1;
    private Layer[] layers;
    private TypedLayer[] typedLayers ;
    private String country;

    public MultiVideoPlayerHelper(VideoPlayerHelper[] pList)
    {
        playerList=pList;
    }
    public void initPlayerList(ScannerActivity currentActivity)
    {
        for (int i = 0; i <playerList.length ; i++) {
            // Replaces whatever the slot held; init(i) gives the player the index it reports back
            // in statusChangedTo, and the callback routes those reports here.
            playerList[i] = new VideoPlayerHelper();
            playerList[i].init(i);
            playerList[i].setActivity(currentActivity);
            playerList[i].setStatusCallback(this);
        }
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void getSeekPosition(int[] seekPosition) {
        // The caller's array length decides how many players are read, so it must not exceed
        // playerList.length.
        for(int i=0;i<seekPosition.length;i++){
            seekPosition[i]=playerList[i].getCurrentPosition();
        }
    }

    public void setPrePlay(boolean prePlay) {
        for (int i = 0; i < layerCount; i++) {
            if(playerList[i]!=null) {
                playerList[i].setPrePlay(prePlay);
            }
        }
    }

    public boolean allPlayersAreReadyOrPaused()
    {
        // With no active layers this returns true.
        boolean playersReadyOrPaused=true;
        for(int i=0;i<layerCount;i++)
        {
            if(playerList[i].getStatus()!= VideoPlayerHelper.MEDIA_STATE.READY &&playerList[i].getStatus()!= VideoPlayerHelper.MEDIA_STATE.PAUSED)
                playersReadyOrPaused=false;
        }
        return playersReadyOrPaused;
    }

    public void continuePlay() {
        for (int i = 0; i < layerCount; i++) {
            playerList[i].continuePlay();
        }
    }

    public void pause() {
        for(int i=0;i<layerCount;i++) {
            playerList[i].pause();
        }
    }

    public void unload() {
        for(int i=0;i<layerCount;i++) {
            playerList[i].unload();
            // Clearing the file name stops getPlayerIndexByFileName from matching this player.
            playerList[i].setmVideoFileName(null);
        }
    }

    public void load(Video3D video,String artworkID, String fileName) {
        // Nulls are dropped first, so layer i goes to player i with no gaps; e.g. [A, null, B]
        // loads A on player 0 and B on player 1.
        layers = getLayers(video);
        layerCount=layers.length;
        for (int i = 0; i < layerCount; i++) {
            if(playerList[i]!=null) {
                playerList[i].setCountry(country);
                // Every layer is loaded for on-texture playback with no transformation parameters,
                // unlike the typed overload.
                playerList[i].load(layers[i].getVideo(), VideoPlayerHelper.MEDIA_TYPE.ON_TEXTURE, true, 0,artworkID,fileName,null);
            }
        }
    }

    public void load(TypedVideo3D typedVideo3D,String artworkID, String fileName) {
        // Only entries typed "video" (any case) are kept, so other typed layers get no player.
        typedLayers = getVideoLayers(typedVideo3D);
        layerCount=typedLayers.length;
        for(int i=0;i<layerCount;i++) {
            if(playerList[i]!=null) {
                playerList[i].setCountry(country);
                playerList[i].load(typedLayers[i].getVideo(), VideoPlayerHelper.MEDIA_TYPE.ON_TEXTURE, true, 0, artworkID, fileName, typedLayers[i].getTransformationParams());
            }
        }
    }

    public static  Layer[] getLayers(Video3D video3D) {
        Layer[] layers = new Layer[video3D.size()];
        int savedIndex=0;
        for (int i=0;i<video3D.size();i++)
        {
            if(video3D.get(i)!=null) {
                layers[savedIndex] = video3D.get(i);
                savedIndex++;
            }
        }
        // Trims to the kept entries, e.g. a size-3 input [A, null, B] gives a length-2 array.
        return Arrays.copyOf(layers, savedIndex);
    }

    public static TypedLayer[] getVideoLayers(TypedVideo3D video3D)
    {
        ArrayList<TypedLayer> list=new ArrayList<>();
        int videoCount=0;
        for (int i=0;i<video3D.size();i++)
        {
            if (video3D.get(i)!= null && video3D.get(i).getType().equalsIgnoreCase("video")) {
                list.add(video3D.get(i));
                videoCount++;
            }
        }
        TypedLayer[] layers=new TypedLayer[videoCount];
        for (int i = 0; i < list.size(); i++) {
            layers[i]=list.get(i);
        }
        return layers;
    }

    public static TypedLayer[] getLayers(TypedVideo3D video3D) {
        TypedLayer[] layers = new TypedLayer[video3D.size()];
        int savedIndex=0;
        for (int i=0;i<video3D.size();i++)
        {
            if(video3D.get(i)!=null) {
                layers[savedIndex] = video3D.get(i);
                savedIndex++;
            }
        }
        // The result keeps the full input size: non-null entries are packed at the front and the
        // tail stays null, e.g. [A, null, B] gives [A, B, null].
        return layers;
    }

    public TypedLayer[] getTypedLayers() {
        return typedLayers;
    }

    public void setUseHeadPhones(boolean useHeadPhones) {
        for(int i=0;i<layerCount;i++) {
            playerList[i].setUseHeadphones(useHeadPhones);
        }
    }

    public int getAverageBufferingPercent() {
        // Guards the division below.
        if (layerCount == 0) {
            return 0;
        }
        int avgEnough = 0;
        for(int i=0;i<layerCount;i++) {
            avgEnough+=playerList[i].getCurrentBufferingPercentage();
        }
        // Integer division truncates: players at 50 and 75 percent give 125 / 2 = 62.
        return avgEnough/layerCount;
    }

    public void setBufferingListener(VideoPlaybackRenderer mRenderer) {
        for (int i = 0; i < playerList.length; i++) {
            playerList[i].setBufferingListener(mRenderer);
        }
    }

    public void setBufferingStateChangeListener(final Activity activity) {
        for (int i = 0; i < playerList.length; i++) {
            // When any one player starts buffering, every layer pauses; when any one stops, all
            // resume unless the combined state is already PLAYING.
            playerList[i].setBufferingStateChangeListener(new MediaBufferingStateChangeListener() {
                @Override
                public void onBufferingStateChange(MediaPlayer mp, boolean isBuffering) {
                    if (isBuffering) {
                        pause();
                    } else {
                        if (multiStatus != VideoPlayerHelper.MEDIA_STATE.PLAYING) {
                            // Passes the stored artworkId, so resuming never counts as a new
                            // artwork and makes no prediction call.
                            play(activity,artworkId);
                        }
                    }
                }
            });
        }
    }

    public VideoPlayerHelper.MEDIA_STATE getStatus() {
        return multiStatus;
    }

    public boolean isPlayableOnTexture() {
        for (int i = 0; i < layerCount; i++) {
            if (!playerList[i].isPlayableOnTexture()) {
                return false;
            }
        }
        return true;
    }

    public void play(Activity activity,String artworkId) {
        // The prediction call fires only when switching from one known artwork to a different one;
        // the first play, with no stored id, makes no call.
        if(artworkId!=null&&this.artworkId!=null) {
            if (!artworkId.equalsIgnoreCase(this.artworkId)) {
                NetworkUtils.callPredictionApi(activity,artworkId);
            }
        }
        // Stored even when null, which skips the comparison on the next play.
        this.artworkId=artworkId;
        for (int i = 0; i <layerCount  ; i++) {
            playerList[i].play();
        }
    }

    public void stop() {
        for (int i = 0; i < layerCount; i++) {
            playerList[i].stop();
        }
    }

    /**
     * isPrePlay and isNotPreplay are not opposites: with mixed pre-play flags both return false,
     * and with no layers both return true.
     */
    public boolean isPrePlay() {
        boolean preplay = true;
        for (int i = 0; i < layerCount; i++) {
            if (!playerList[i].isPrePlay()) {
                preplay = false;
            }
        }
        return preplay;
    }

    public boolean isNotPreplay() {
        boolean notPreplay = true;
        for (int i = 0; i <layerCount; i++) {
            if (playerList[i].isPrePlay()) {
                notPreplay = false;
            }
        }
        return notPreplay;
    }

    public int getLayerCount() {
        return layerCount;
    }

    @Override
    public void statusChangedTo(Activity activity, int currentPlayerIndex, VideoPlayerHelper.MEDIA_STATE newStatus,String artworkId) {
        statusList[currentPlayerIndex]=newStatus;
        // Duration is refreshed on every report so the sync decision uses current lengths.
        videoLengthList[currentPlayerIndex]=playerList[currentPlayerIndex].getVideoDuration();
        // without a synced loop each player restarts on its own
        if(!syncedLoop){
            if(statusList[currentPlayerIndex] == VideoPlayerHelper.MEDIA_STATE.REACHED_END) {
                playerList[currentPlayerIndex].play();
            }
        }
        // the combined status is only known when all layers share the same state
        multiStatus= VideoPlayerHelper.MEDIA_STATE.UNKNOWN;
        boolean hasChanged=false;
        for (int i = 0; i < layerCount; i++) {
            // Compares the reporting player's new state with each active player's; e.g. READY,
            // READY, PLAYING leaves multiStatus UNKNOWN.
            if(statusList[currentPlayerIndex]!=statusList[i]) hasChanged=true;
        }
        if(!hasChanged) multiStatus=statusList[0];
        // Auto-play on a combined READY happens only when a target finder exists; otherwise the
        // players stay ready until play is called.
        if (Utils.getTargetFinder() != null) {
            if (multiStatus == VideoPlayerHelper.MEDIA_STATE.READY) {
                syncedLoop = VideoSyncHelper.calculateSyncedLoop(videoLengthList);
                play(activity,artworkId);
            }
        }

        if(multiStatus== VideoPlayerHelper.MEDIA_STATE.REACHED_END){
            // A combined REACHED_END means every active layer has finished, so all restart
            // together and a synced loop stays aligned.
            play(activity,artworkId);
        }
    }

    public Layer getLayer(int i) {
        // Filled only by load(Video3D); layers is null before such a load.
        return layers[i];
    }

    public VideoPlayerHelper[] getPlayerList() {
        return playerList;
    }

    public void setPlayerList(VideoPlayerHelper[] playerList) {
        this.playerList = playerList;
    }

    public int getPlayerIndexByFileName(String filename){
        for (int i = 0; i < playerList.length; i++) {
            // Case-insensitive match; null slots and players without a file name are skipped, and
            // -1 means no match.
            if (playerList[i] != null && playerList[i].getmVideoFileName()!=null&&playerList[i].getmVideoFileName().equalsIgnoreCase(filename)){
                return i;
            }
        }
        return -1;
    }

    public boolean isVideoBuffering(){
        for (int i = 0; i < playerList.length; i++) {
            // Checks every slot, not just active layers.
            if(playerList[i].isVideoBuffering()){
                return true;
            }
        }
        return false;
    }

    public void cancelHeadphoneAlerts(){
        for (int i = 0; i <playerList.length; i++) {
            if (playerList[i] != null) {
                playerList[i].cancelHeadphoneAlert();
            }
        }
    }

}
