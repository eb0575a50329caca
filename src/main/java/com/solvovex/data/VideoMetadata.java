/*
 * Describes how a piece of content is played: its video or layered Video3D, transparency keying,
 * headphone hint, minimum content version, artist Info and per-language overrides, all read from
 * JSON by Gson. The localized getters compare each Language code with the device language,
 * ignoring case. They fall back to the top-level value when the list is null or empty, or when
 * nothing matches. getVideo3D lazily turns the flat video and transparency fields into a single
 * stored layer, so later changes to those fields no longer reach it. getDefaultMetadata builds a
 * plain opaque instance for a given video.
 */
package com.solvovex.data;

import androidx.annotation.Keep;

import com.solvovex.utils.Utils;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

@Keep
public class VideoMetadata {

    private static final String TAG = "VideoMetadata";

    /**
     * Returns an opaque, non-headphone, version-1 entry for the given video, with no layers, info
     * or languages. The threshold stays null, so a layer that getVideo3D builds from it has a null
     * threshold.
     */
    public static VideoMetadata getDefaultMetadata(String video) {
        VideoMetadata videoMetadata = new VideoMetadata();
        videoMetadata.setIsTransparent(false);
        videoMetadata.setUseHeadphones(false);
        videoMetadata.setColorTransparent("0,0,0");
        videoMetadata.setVideo(video);
        videoMetadata.setVideo3D(null);
        videoMetadata.setMinContentVersion(1);
        videoMetadata.setHasInfo(false);
        videoMetadata.setInfo(null);
        videoMetadata.setLanguages(null);
        return videoMetadata;
    }

    /**
     * The first Language whose code matches wins. For example, with languages [en, fr] and device
     * language "FR", fr's video is returned; a match is returned without checking its value, so it
     * may be null.
     */
    public String getLocalizedVideo() {
        String deviceLang = Utils.getDeviceLanguageCode();
        if (languages == null || languages.size() == 0)
            return getVideo();
        for (int i = 0; i < languages.size(); i++)
            if (languages.get(i).getCode().equalsIgnoreCase(deviceLang))
                return languages.get(i).getVideo();
        return getVideo();
    }

    /**
     * On a match, a Language with no Video3D of its own builds a single layer from this object's
     * transparency settings. Otherwise the result is this object's stored Video3D, which is
     * created on first use.
     */
    public Video3D getLocalizedVideo3D() {
        String deviceLang = Utils.getDeviceLanguageCode();
        if (languages == null || languages.size() == 0)
            return getVideo3D();
        for (int i = 0; i < languages.size(); i++)
            if (languages.get(i).getCode().equalsIgnoreCase(deviceLang))
                return languages.get(i).getVideo3D(this);
        return getVideo3D();
    }


    @SerializedName("video")
    @Expose
    private String video;

    @SerializedName("video3D")
    @Expose
    private Video3D video3D;

    /**
     * The primitive booleans and the int default to false and 0 when their key is missing from the
     * JSON.
     */
    @SerializedName("isTransparent")
    @Expose
    private boolean isTransparent;

    @SerializedName("colorTransparent")
    @Expose
    private String colorTransparent;

    @SerializedName("thresholdTransparent")
    @Expose
    private String thresholdTransparent;

    @SerializedName("useHeadphones")
    @Expose
    private boolean useHeadphones;

    @SerializedName("minContentVersion")
    @Expose
    private int minContentVersion;

    @SerializedName("hasInfo")
    @Expose
    private boolean hasInfo;

    @SerializedName("info")
    @Expose
    private Info info = null;

    /**
     * A null or empty list means no localization. Each entry's code must be non-null for the
     * localized getters to compare it.
     */
    @SerializedName("languages")
    @Expose
    private List<Language> languages = null;

    @SerializedName("extendedTracking")
    @Expose
    private boolean extendedTracking;

    public String getVideo() {
        return video;
    }

    public void setVideo(String video) {

        this.video = video;
    }

    /**
     * The fallback is built once and kept in the field, so every later call returns the same list.
     * setVideo3D(null) clears it, and the next call rebuilds it from the current video and
     * transparency fields.
     */
    public Video3D getVideo3D() {
        if (video3D == null) {
            video3D = new Video3D();
            video3D.add(0, new Layer());
            video3D.get(0).setDepth(0);
            video3D.get(0).setColorTransparent(getColorTransparent());
            video3D.get(0).setThresholdTransparent(getThresholdTransparent());
            video3D.get(0).setIsTransparent(getIsTransparent());
            video3D.get(0).setVideo(video);
        }

        return video3D;
    }

    public void setVideo3D(Video3D video3D) {
        this.video3D = video3D;
    }

    /**
     * getIsTransparent and getIsTransparentBoolean return the same field, and getVideo3D copies it
     * into the fallback layer.
     */
    public boolean getIsTransparent() {
        return isTransparent;
    }

    public boolean getIsTransparentBoolean() {
        return isTransparent;
    }

    public void setIsTransparent(boolean isTransparent) {
        this.isTransparent = isTransparent;
    }

    public String getColorTransparent() {
        return colorTransparent;
    }

    public void setColorTransparent(String colorTransparent) {
        this.colorTransparent = colorTransparent;
    }

    public String getThresholdTransparent() {
        return thresholdTransparent;
    }

    public void setThresholdTransparent(String thresholdTransparent) {
        this.thresholdTransparent = thresholdTransparent;
    }

    public boolean isUseHeadphones() {
        return useHeadphones;
    }

    public boolean isUseHeadphonesBoolean() {
        return useHeadphones;
    }

    public void setUseHeadphones(boolean useHeadphones) {
        this.useHeadphones = useHeadphones;
    }

    public int getMinContentVersion() {
        return minContentVersion;
    }

    public void setMinContentVersion(int minContentVersion) {
        this.minContentVersion = minContentVersion;
    }

    /**
     * Uses the same matching as getLocalizedVideo, applied to Info; a matching Language with no
     * info yields null rather than the top-level info.
     */
    public Info getLocalizedInfo() {
        String deviceLang = Utils.getDeviceLanguageCode();
        if (languages == null || languages.size() == 0)
            return getInfo();
        for (int i = 0; i < languages.size(); i++)
            if (languages.get(i).getCode().equalsIgnoreCase(deviceLang))
                return languages.get(i).getInfo();
        return getInfo();
    }

    public Info getInfo() {
        return info;
    }

    public void setInfo(Info info) {
        this.info = info;
    }

    public boolean isHasInfo() {
        return hasInfo;
    }

    public boolean isHasInfoBoolean() {
        return hasInfo;
    }

    public void setHasInfo(boolean hasInfo) {
        this.hasInfo = hasInfo;
    }

    public List<Language> getLanguages() {
        return languages;
    }

    public void setLanguages(List<Language> languages) {
        this.languages = languages;
    }

    public boolean isExtendedTracking() {
        return extendedTracking;
    }

    public boolean isExtendedTrackingBoolean() {
        return extendedTracking;
    }

    public void setExtendedTracking(boolean extendedTracking) {
        this.extendedTracking = extendedTracking;
    }

    @Override
    public String toString() {
        return "VideoMetadata{" +
                "video='" + video + '\'' +
                ", video3D=" + video3D +
                ", isTransparent=" + isTransparent +
                ", colorTransparent='" + colorTransparent + '\'' +
                ", thresholdTransparent='" + thresholdTransparent + '\'' +
                ", useHeadphones=" + useHeadphones + '\'' +
                ", minContentVersion=" + minContentVersion + '\'' +
                ", hasInfo=" + hasInfo + '\'' +
                ", info=" + info + '\'' +
                ", languages=" + languages + '\'' +
                ", extendedTracking=" + extendedTracking + '\'' +
                '}';
    }

    // The *Boolean setters are no-ops; the values are set through the plain setters
    public void setExtendedTrackingBoolean(boolean extendedTracking) {
    }

    public void setHasInfoBoolean(boolean hasInfo) {
    }

    public void setIsTransparentBoolean(boolean isTransparent) {
    }

    public void setUseHeadphonesBoolean(boolean useHeadphones) {
    }
}
