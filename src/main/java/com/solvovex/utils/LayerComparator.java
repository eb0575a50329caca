package com.solvovex.utils;

import com.solvovex.data.mixedlayers.TypedLayer;

import java.util.Comparator;

/**
 * Orders layers by depth, farthest (lowest z) first.
 */
public class LayerComparator implements Comparator<TypedLayer> {

    @Override
    public int compare(TypedLayer a, TypedLayer b) {
        return Integer.compare(a.getDepth(), b.getDepth());
    }
}
