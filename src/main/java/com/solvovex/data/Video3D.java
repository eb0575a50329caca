/*
 * Ordered layers of one video, parsed from a JSON array; reports whether any layer is transparent
 * and gives each layer's depth as a float.
 */
package com.solvovex.data;

import androidx.annotation.Keep;

import java.util.ArrayList;

@Keep
public class Video3D extends ArrayList<Layer> {

    private static final String TAG = "Video3D";

    public boolean hasTransparentLayer() {
        for (int i = 0; i < size(); i++) {
            if (Boolean.TRUE.equals(get(i).getIsTransparent())) {
                return true;
            }
        }
        return false;
    }

    public ArrayList<Float> getDepthList() {
        ArrayList<Float> f = new ArrayList<>();
        for (int i = 0; i < size(); i++) {
            f.add(getDepth(get(i)));
        }
        return f;
    }

    /**
     * A null layer and a null depth both map to 0, so the depth list has exactly one entry per
     * layer.
     */
    private Float getDepth(Layer l) {

        if(l == null) {
            return 0f;
        }

        if(l.getDepth() == null) {
            return 0f;
        }
        else {
            return l.getDepth().floatValue();
        }

    }
}
