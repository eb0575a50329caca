/*
 * One video layer in a Video3D: which video plays, at what depth, and whether a colour in it
 * should be keyed out as transparent. Gson maps it from JSON by the keys in @SerializedName.
 */
package com.solvovex.data;

import androidx.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@Keep
public class Layer {

    @SerializedName("video")
    @Expose
    private String video;
    /**
     * Boxed types let an absent key stay null; Video3D.getDepthList turns a null depth into 0.
     */
    @SerializedName("depth")
    @Expose
    private Integer depth;
    @SerializedName("isTransparent")
    @Expose
    private Boolean isTransparent;
    /**
     * Colour and threshold are kept as raw strings; VideoMetadata.getDefaultMetadata supplies
     * "0,0,0" as the colour, three comma-separated numbers.
     */
    @SerializedName("colorTransparent")
    @Expose
    private String colorTransparent;
    @SerializedName("thresholdTransparent")
    @Expose
    private String thresholdTransparent;

    public String getVideo() {
        return video;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    public Integer getDepth() {
        return depth;
    }

    public void setDepth(Integer depth) {
        this.depth = depth;
    }

    public Boolean getIsTransparent() {
        return isTransparent;
    }

    /**
     * Takes a Boolean, so null means unspecified; Video3D.hasTransparentLayer counts only an
     * explicit true.
     */
    public void setIsTransparent(Boolean isTransparent) {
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

    @Override
    public String toString() {
        return "TypedLayer{" +
                "video='" + video + '\'' +
                ", depth=" + depth +
                ", isTransparent=" + isTransparent +
                ", colorTransparent='" + colorTransparent + '\'' +
                ", thresholdTransparent=" + thresholdTransparent +
                '}';
    }

}
