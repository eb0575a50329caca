/*
 * Checks how TypedLayer turns its string fields into TransformationParams. A helper builds a
 * transparent layer with fixed position, rotation and scale and varies only the keying colour and
 * threshold.
 */
package com.solvovex;

import com.solvovex.data.mixedlayers.TransformationParams;
import com.solvovex.data.mixedlayers.TypedLayer;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class LayerParamsTest {

    private static TransformationParams params(String color, String threshold) {
        TypedLayer layer = new TypedLayer();
        layer.setIsTransparent(1);
        layer.setPosition("1,2,10");
        layer.setRotation("0,90,0");
        layer.setScale("2,2,1");
        layer.setColorTransparent(color);
        layer.setThresholdTransparent(threshold);
        return layer.getTransformationParams();
    }

    @Test
    public void keyingColourAndThresholdAreRead() {
        TransformationParams params = params("0,255,51", "0.45");
        assertTrue(params.isTransparent());
        assertArrayEquals(new float[]{1f, 2f, 10f}, params.getPosition(), 0f);
        // "0,255,51" becomes 0/255 = 0, 255/255 = 1 and 51/255 = 0.2, compared within 1e-6.
        assertArrayEquals(new float[]{0f, 1f, 0.2f}, new float[]{params.getColorTransparentRed(), params.getColorTransparentGreen(), params.getColorTransparentBlue()}, 1e-6f);
        assertEquals(0.45f, params.getThresholdTransparent(), 0f);
    }

    @Test
    public void badColourKeysBlackAndBadThresholdTakesTheDefault() {
        // The cases are too few parts, a non-number, a part above 255 and null; each one gives
        // black, and the threshold "-1" falls back to 0.3.
        for (String color : new String[]{"0,255", "red", "0,256,0", null}) {
            TransformationParams params = params(color, "-1");
            assertArrayEquals(color, new float[]{0f, 0f, 0f}, new float[]{params.getColorTransparentRed(), params.getColorTransparentGreen(), params.getColorTransparentBlue()}, 0f);
            assertEquals(0.3f, params.getThresholdTransparent(), 0f);
        }
        // A missing threshold also falls back to 0.3.
        assertEquals(0.3f, params("0,0,0", null).getThresholdTransparent(), 0f);
    }
}
