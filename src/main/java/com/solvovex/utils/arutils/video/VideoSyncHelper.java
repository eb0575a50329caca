package com.solvovex.utils.arutils.video;

public class VideoSyncHelper {

    /**
     * Layers whose lengths differ by at most this much still loop together.
     */
    private static final int TOLERANCE_MS = 500;

    /**
     * True when all known lengths (0 is unknown or no layer) are alike, so the layers can restart
     * together; else each layer loops on its own.
     */
    public static boolean calculateSyncedLoop(int[] lengths) {
        int min = Integer.MAX_VALUE;
        int max = 0;
        for (int length : lengths) {
            if (length > 0) {
                min = Math.min(min, length);
                max = Math.max(max, length);
            }
        }
        return max == 0 || max - min <= TOLERANCE_MS;
    }
}
