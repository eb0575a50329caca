/*
 * Holds a video's compressed pixel width and height, which Gson reads from "compressedWidth" and
 * "compressedHeight". Both are Integer, so a missing key leaves null instead of 0.
 */
package com.solvovex.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class VideoMeta {

    @SerializedName("compressedWidth") @Expose private Integer compressedWidth;
    @SerializedName("compressedHeight") @Expose private Integer compressedHeight;

    public Integer getCompressedWidth() {
        return compressedWidth;
    }

    public void setCompressedWidth(Integer compressedWidth) {
        this.compressedWidth = compressedWidth;
    }

    public Integer getCompressedHeight() {
        return compressedHeight;
    }

    public void setCompressedHeight(Integer compressedHeight) {
        this.compressedHeight = compressedHeight;
    }

    @Override
    public String toString() {
        // A missing size prints as null, for example compressedWidth=null.
        return "VideoMeta{" +
                "compressedWidth=" + compressedWidth +
                ", compressedHeight=" + compressedHeight +
                '}';
    }
}
