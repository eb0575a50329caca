/*
 * Gson-mapped record for one shared artwork: the Artist and Artwork objects, image and video URLs
 * in plain and compressed variants, and VideoMeta for the video. SharedArtworkResponse collects
 * these records as its elements. The accessors are plain get/set pairs, and toString quotes the
 * URL strings while nested objects print through their own toString.
 */
package com.solvovex.data.sharedartworkdata;

import com.solvovex.data.VideoMeta;
import com.solvovex.data.artistprofiledata.Artist;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SharedArtworkData {

    @SerializedName("artist") @Expose private Artist artist;
    @SerializedName("artwork") @Expose private Artwork artwork;
    /**
     * URLs are kept as the raw strings from the JSON. Nothing here parses or checks them, and any
     * of them is null when its key is absent.
     */
    @SerializedName("imageUrl") @Expose private String imageUrl;
    @SerializedName("compressImageUrl") @Expose private String compressImageUrl;
    @SerializedName("videoUrl") @Expose private String videoUrl;
    @SerializedName("compressVideoUrl") @Expose private String compressVideoUrl;
    /**
     * Filled independently of videoUrl, so it can be null even when a video URL is present.
     */
    @SerializedName("videoMeta") @Expose private VideoMeta videoMeta;

    public Artist getArtist() {
        return artist;
    }

    public void setArtist(Artist artist) {
        this.artist = artist;
    }

    public Artwork getArtwork() {
        return artwork;
    }

    public void setArtwork(Artwork artwork) {
        this.artwork = artwork;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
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
        return "SharedArtworkData{" +
                "artist=" + artist +
                ", artwork=" + artwork +
                ", imageUrl='" + imageUrl + '\'' +
                ", compressImageUrl='" + compressImageUrl + '\'' +
                ", videoUrl='" + videoUrl + '\'' +
                ", compressVideoUrl='" + compressVideoUrl + '\'' +
                ", videoMeta=" + videoMeta +
                '}';
    }
}
