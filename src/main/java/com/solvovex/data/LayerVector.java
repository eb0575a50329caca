/*
 * Holds textures and finds one by the layer index stored in it, returning null when none matches.
 */
package com.solvovex.data;

import com.solvovex.utils.arutils.Texture;

import java.util.Vector;

public class LayerVector extends Vector<Texture> {
    public Texture getByLayerIndex(int index) {
        for (int i = 0; i < size(); i++) {
            if (get(i) != null && get(i).mLayerIndex == index)
                return get(i);
        }
        return null;
    }
}
