package com.solvovex.utils.arutils;

public class BitmapUtils {

    private static final float DEFAULT_THRESHOLD = 0.3f;

    /**
     * "r,g,b" with 0-255 parts gives the colour as three 0-1 floats; any other input throws.
     */
    public static float[] convertTransparentKeyToFloat(String key) {
        String[] parts = key.split(",");
        if (parts.length != 3) {
            throw new IllegalArgumentException("Not an r,g,b colour: " + key);
        }
        float[] color = new float[3];
        for (int i = 0; i < 3; i++) {
            int value = Integer.parseInt(parts[i].trim());
            if (value < 0 || value > 255) {
                throw new IllegalArgumentException("Colour part out of range: " + key);
            }
            color[i] = value / 255f;
        }
        return color;
    }

    /**
     * The keying threshold, or the default when it is missing, not a number or negative.
     */
    public static float validateThresholdTransparentFloat(String threshold) {
        try {
            float value = Float.parseFloat(threshold.trim());
            return value >= 0 ? value : DEFAULT_THRESHOLD;
        } catch (Exception e) {
            return DEFAULT_THRESHOLD;
        }
    }
}
