/*
 * Describes one renderable layer: its type, source file, placement and transparent-colour
 * settings, as read from JSON. Placement is held as comma-separated strings such as "0,0,0".
 * Callers turn these into numbers on demand through StringUtils, with getDepth and the *Params
 * getters. getTransformationParams gathers everything into one TransformationParams, resolving the
 * key colour and threshold through BitmapUtils. A second constructor converts an old-format Layer
 * into a video layer at the origin, keeping only its depth, file and transparency settings.
 */
package com.solvovex.data.mixedlayers;

import com.solvovex.data.Layer;
import com.solvovex.utils.StringUtils;
import com.solvovex.utils.arutils.BitmapUtils;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TypedLayer {

    /**
     * Defaults used by the Layer constructor: no offset and no rotation on any of the three axes,
     * and unit scale.
     */
    private static String DEFAULT_POSITION = "0,0,0";
    private static String DEFAULT_ROTATION = "0,0,0";
    private static String DEFAULT_SCALE = "1,1,1";

    @SerializedName("type")
    @Expose
    private String type;
    /**
     * Stored as an int; isTransparent() treats only 1 as true.
     */
    @SerializedName("isTransparent")
    @Expose
    private int isTransparent;
    @SerializedName("filename")
    @Expose
    private String filename;
    @SerializedName("position")
    @Expose
    private String position;
    @SerializedName("rotation")
    @Expose
    private String rotation;
    @SerializedName("scale")
    @Expose
    private String scale;
    @SerializedName("colorTransparent")
    @Expose
    private String colorTransparent;
    @SerializedName("thresholdTransparent")
    @Expose
    private String thresholdTransparent;
    /**
     * Stays 0 when the JSON lacks the key. It is passed to TransformationParams unchanged.
     */
    @SerializedName("transparencyMask")
    @Expose
    private int transparencyMask = 0;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isTransparent() {
        return (isTransparent == 1);
    }

    public int getIsTransparent() {
        return isTransparent;
    }

    public void setIsTransparent(int isTransparent) {
        this.isTransparent = isTransparent;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getRotation() {
        return rotation;
    }

    public void setRotation(String rotation) {
        this.rotation = rotation;
    }

    public String getScale() {
        return scale;
    }

    public void setScale(String scale) {
        this.scale = scale;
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

    public int getTransparencyMask() {
        return transparencyMask;
    }

    public void setTransparencyMask(int transparencyMask) {
        this.transparencyMask = transparencyMask;
    }

    /**
     * Reads index 2 of the array StringUtils makes from position, so position must yield at least
     * three values.
     */
    public int getDepth() {
        return StringUtils.splitParamsToIntArray(position)[2];
    }

    /**
     * transparentColor starts as (0,0,0) and keeps that value if conversion throws, so a bad
     * colour string still produces parameters. The threshold validation has no such guard.
     */
    public TransformationParams getTransformationParams() {
        float[] transparentColor = {0f, 0f, 0f};
        try {
            transparentColor = BitmapUtils.convertTransparentKeyToFloat(colorTransparent);
        } catch (Exception e) {
            //todo: make sure this is the correct way to determine the default value for transparentColor
        }
        float threshold = BitmapUtils.validateThresholdTransparentFloat(thresholdTransparent);
        // Arguments go in this order: position, rotation, scale, the transparency flag (true only
        // for 1), the red, green and blue key values, the threshold, and the mask.
        TransformationParams transformationParams = new TransformationParams(
                StringUtils.splitParamsToFloatArray(position),
                StringUtils.splitParamsToFloatArray(rotation),
                StringUtils.splitParamsToFloatArray(scale),
                this.isTransparent == 1,
                transparentColor[0],
                transparentColor[1],
                transparentColor[2],
                threshold,
                transparencyMask);
        return transformationParams;
    }

    public int[] getTranslationParams() {
        return StringUtils.splitParamsToIntArray(position);
    }

    public float[] getTranslationParamsAsFloat() {
        return StringUtils.splitParamsToFloatArray(position);
    }

    public int[] getRotationParams() {
        return StringUtils.splitParamsToIntArray(rotation);
    }

    public int[] getScaleParams() {
        return StringUtils.splitParamsToIntArray(scale);
    }

    /**
     * Returns the same field as getFilename.
     */
    public String getVideo() {
        return this.filename;
    }

    public TypedLayer() {
    }

    /**
     * Builds a video layer from an old-format Layer. Transparency becomes 1 only when layer
     * reports true, and stays 0 if that getter throws. Position keeps x and y at 0 and takes z
     * from the layer depth, so depth 3 gives "0,0,3". Rotation and scale take the class defaults.
     */
    public TypedLayer(Layer layer) {
        type = "video";
        isTransparent = 0;
        if(layer!=null) {
            try {
                if (layer.getIsTransparent())
                    isTransparent = 1;
            } catch (Exception e) {
                //todo: make sure this is the correct way to determine the default value for isTransparent
                isTransparent = 0;
            }
        }
        filename = layer.getVideo();
        position = DEFAULT_POSITION;
        position = "0,0,"+layer.getDepth();
        rotation = DEFAULT_ROTATION;
        scale = DEFAULT_SCALE;
        colorTransparent = layer.getColorTransparent();
        thresholdTransparent = layer.getThresholdTransparent();
    }

    @Override
    public String toString() {
        // transparencyMask is left out of this text.
        return "TypedLayer{" +
                "type='" + type + '\'' +
                ", isTransparent=" + isTransparent +
                ", filename='" + filename + '\'' +
                ", position='" + position + '\'' +
                ", rotation='" + rotation + '\'' +
                ", scale='" + scale + '\'' +
                ", colorTransparent='" + colorTransparent + "'" +
                ", thresholdTransparent=" + thresholdTransparent + "'" +
                '}';
    }



}
