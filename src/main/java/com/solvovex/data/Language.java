/*
 * Represents one per-language variant of a piece of content, matched by its code against the
 * device language in VideoMetadata's localized getters. It can carry its own video, a layered
 * Video3D and artist Info. When no layered video is supplied, getVideo3D builds a single layer
 * from this entry's video plus the transparency settings of the given parent metadata.
 */
package com.solvovex.data;

import androidx.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@Keep
public class Language {

    @SerializedName("code")
    @Expose
    private String code;

    @SerializedName("video")
    @Expose
    private String video;

    @SerializedName("video3D")
    @Expose
    private Video3D video3D;

    @SerializedName("hasInfo")
    @Expose
    private boolean hasInfo;

    @SerializedName("info")
    @Expose
    private Info info = null;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getVideo() {
        return video;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    /**
     * videoMetadata is read only when video3D is null, and then it must be non-null. Its
     * transparency colour, threshold and flag fill the layer, while the layer's video is this
     * entry's own.
     */
    public Video3D getVideo3D(VideoMetadata videoMetadata) {
        if (video3D == null) {
            // Single-layer fallback built from the metadata, not cached
            Video3D singleLayer = new Video3D();
            // Inserting at index 0 of a fresh, empty list makes this the sole layer, which the
            // following lines reach through get(0).
            singleLayer.add(0, new Layer());
            singleLayer.get(0).setVideo(video);
            singleLayer.get(0).setColorTransparent(videoMetadata.getColorTransparent());
            singleLayer.get(0).setThresholdTransparent(videoMetadata.getThresholdTransparent());
            singleLayer.get(0).setIsTransparent(videoMetadata.getIsTransparent());
            singleLayer.get(0).setDepth(0);
            return singleLayer;
        }
        return video3D;
    }

    public void setVideo3D(Video3D video3D) {
        this.video3D = video3D;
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

    @Override
    public String toString() {
        return "Language{" +
                "code='" + code + '\'' +
                ", video='" + video + '\'' +
                ", video3D=" + video3D +
                ", hasInfo=" + hasInfo +
                ", info=" + info +
                '}';
    }

    // No-op; the value is set through setHasInfo
    public void setHasInfoBoolean(boolean hasInfo) {
    }
}
