/*
 * An ordered list of TypedLayer objects that forms one scene. It adds per-layer type checks and
 * derives lists of depth, translation and TransformationParams in the same index order as the
 * layers. Instances are made by copying an existing layer list or by converting an old-format
 * Video3D, where each old Layer becomes a TypedLayer video layer.
 */
package com.solvovex.data.mixedlayers;

import com.solvovex.data.Video3D;

import java.util.ArrayList;

public class TypedVideo3D extends ArrayList<TypedLayer> {

    public TypedVideo3D() {
    }

    //Copy constructor
    public TypedVideo3D(ArrayList<TypedLayer> vl) {
        // Makes a shallow copy: both lists hold the same TypedLayer objects, so an edit to a layer
        // shows in each.
        for (int i = 0; i < vl.size(); i++)
            add(vl.get(i));
    }

    //Converter constructor - create TypedVideo3D from old format
    public TypedVideo3D (Video3D oldFormat) {
        for (int i = 0; i < oldFormat.size(); i++ ) {
            TypedLayer typedLayer = new TypedLayer(oldFormat.get(i));
            this.add(typedLayer);
        }
    }

    /**
     * The type is compared ignoring case, so "Video" also matches. videoIndex must lie in
     * 0..size()-1.
     */
    public boolean isVideoLayer(int videoIndex) {
        return ((get(videoIndex).getType().equalsIgnoreCase("video")));
    }

    public boolean isImageLayer(int videoIndex) {
        return (get(videoIndex).getType().equalsIgnoreCase("image"));
    }

    /**
     * A factory form of the converter constructor that gives the same result.
     */
    public static TypedVideo3D fromOldFormat(Video3D oldFormat) {
        TypedVideo3D typedVideo3D = new TypedVideo3D();
        for (int i = 0; i < oldFormat.size(); i++ ) {
            TypedLayer typedLayer = new TypedLayer(oldFormat.get(i));
            typedVideo3D.add(typedLayer);
        }
        return typedVideo3D;
    }


    public ArrayList<Float> getDepthList() {
        ArrayList<Float> depthList = new ArrayList<>();
        for (int i = 0; i < size(); i++) {
            TypedLayer currLayer = get(i);
            // A null element gives depth 0 instead of throwing.
            depthList.add(getDepth(currLayer));
        }
        return depthList;
    }

    public ArrayList<Float[]> getTranslationList() {
        ArrayList<Float[]> translationList = new ArrayList<>();
        for (int i = 0; i < size(); i++) {
            TypedLayer currLayer = get(i);
            translationList.add(getTranslationParams(currLayer));
        }
        return translationList;
    }

    public ArrayList<TransformationParams> getTransformationParams() {
        ArrayList<TransformationParams> transformationParamsList = new ArrayList<>();
        for (int i = 0; i < size(); i++) {
            TypedLayer currLayer = get(i);
            transformationParamsList.add(getTransformationParams(currLayer));
        }
        return transformationParamsList;
    }

    private Float getDepth(TypedLayer layer) {
        if (layer == null) return 0f;
        else return (float) layer.getDepth();
    }

    /**
     * A null layer gives (0,0,0). Otherwise the first three position values are copied, and
     * position is re-parsed once for each axis.
     */
    private Float[] getTranslationParams(TypedLayer layer) {
        Float[] val = new Float[3];
        if (layer == null) {
            val[0] = 0f;
            val[1] = 0f;
            val[2] = 0f;
        } else {
            for (int i = 0; i < 3; i++)
                val[i] = layer.getTranslationParamsAsFloat()[i];
        }
        return val;
    }

    /**
     * Builds an all-zero result, with zero scale, for a null layer only. Any other layer computes
     * its own parameters.
     */
    private TransformationParams getTransformationParams(TypedLayer layer) {
        float[] position = {0f, 0f, 0f};
        float[] rotation = {0f, 0f, 0f};
        float[] scale = {0f, 0f, 0f};
        boolean isTransparent = false;
        float colorTransparentRed = 0f;
        float colorTransparentGreen = 0f;
        float colorTransparentBlue = 0f;
        float thresholdTransparent = 0f;
        int transparencyMask = 0;
        TransformationParams transformationParams = new TransformationParams(position, rotation, scale, isTransparent, colorTransparentRed, colorTransparentGreen, colorTransparentBlue, thresholdTransparent, transparencyMask);
        if (layer == null) {
            return transformationParams;
        } else {
            return layer.getTransformationParams();
        }
    }
}
