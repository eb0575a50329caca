/*
 * Gson model of one video in an artist profile. It holds the video's id, display name, compressed
 * image and video URLs, and a nested VideoMeta with the compressed sizes. ArtistProfileActivity
 * appends these to its list and logs the name when one is clicked.
 */
package com.solvovex.data.artistprofiledata;

import com.solvovex.data.VideoMeta;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Datum {

    @SerializedName("id") @Expose private String id;
    @SerializedName("name") @Expose private String name;
    @SerializedName("compressImageUrl") @Expose private String compressImageUrl;
    @SerializedName("compressVideoUrl") @Expose private String compressVideoUrl;
    /**
     * A nested object that stays null when the reply has no "videoMeta", so reading its sizes
     * needs a null check.
     */
    @SerializedName("videoMeta") @Expose private VideoMeta videoMeta;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCompressImageUrl() {
        return compressImageUrl;
    }

    public void setCompressImageUrl(String compressImageUrl) {
        this.compressImageUrl = compressImageUrl;
    }

    public String getCompressVideoUrl() {
        return compressVideoUrl;
    }

    public void setCompressVideoUrl(String compressVideoUrl) {
        this.compressVideoUrl = compressVideoUrl;
    }

    public VideoMeta getVideoMeta() {
        return videoMeta;
    }

    public void setVideoMeta(VideoMeta videoMeta) {
        this.videoMeta = videoMeta;
    }

    @Override
    public String toString() {
        // Embeds VideoMeta's own toString, so the nested sizes appear in the same log line.
        return "Datum{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", compressImageUrl='" + compressImageUrl + '\'' +
                ", compressVideoUrl='" + compressVideoUrl + '\'' +
                ", videoMeta=" + videoMeta +
                '}';
    }
}
