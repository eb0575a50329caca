/*
 * Built once with all nine values and offers getters only. The three float arrays are stored and
 * returned as given, so a change made through one reference is seen by every holder.
 * ScannerActivity passes a layer's instance to Texture.loadTextureFromBitmap.
 */
package com.solvovex.data.mixedlayers;

/**
 * How the renderer places one layer on the tracked artwork: position, rotation (degrees) and
 * scale, each x,y,z, and its transparency: chroma keying by colour and threshold, or a mask.
 */
public class TransformationParams {

    private float[] position;
    private float[] rotation;
    private float[] scale;
    private boolean isTransparent;
    private float colorTransparentRed;
    private float colorTransparentGreen;
    private float colorTransparentBlue;
    private float thresholdTransparent;
    private int transparencyMask;

    /**
     * Arguments are positional, and red, green, blue and threshold are four adjacent floats, so
     * swapping any of them still compiles. Keep that order when calling.
     */
    public TransformationParams(float[] position, float[] rotation, float[] scale, boolean isTransparent,
                                float colorTransparentRed, float colorTransparentGreen, float colorTransparentBlue,
                                float thresholdTransparent, int transparencyMask) {
        this.position = position;
        this.rotation = rotation;
        this.scale = scale;
        this.isTransparent = isTransparent;
        this.colorTransparentRed = colorTransparentRed;
        this.colorTransparentGreen = colorTransparentGreen;
        this.colorTransparentBlue = colorTransparentBlue;
        this.thresholdTransparent = thresholdTransparent;
        this.transparencyMask = transparencyMask;
    }

    public float[] getPosition() {
        return position;
    }

    public float[] getRotation() {
        return rotation;
    }

    public float[] getScale() {
        return scale;
    }

    public boolean isTransparent() {
        return isTransparent;
    }

    public float getColorTransparentRed() {
        return colorTransparentRed;
    }

    public float getColorTransparentGreen() {
        return colorTransparentGreen;
    }

    public float getColorTransparentBlue() {
        return colorTransparentBlue;
    }

    public float getThresholdTransparent() {
        return thresholdTransparent;
    }

    public int getTransparencyMask() {
        return transparencyMask;
    }
}
