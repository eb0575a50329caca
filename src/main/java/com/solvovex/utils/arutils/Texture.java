/*
 * Copies a Bitmap's pixels into a direct buffer, together with the layer index and transformation
 * they belong to. mTextureID stays 0 until the renderer generates a GL texture for them.
 */
package com.solvovex.utils.arutils;

import android.graphics.Bitmap;

import com.solvovex.data.mixedlayers.TransformationParams;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * An image layer's pixels (RGBA) waiting for the renderer, which uploads them to mTextureID on
 * the GL thread.
 */
public class Texture {

    public int mWidth;
    public int mHeight;
    public ByteBuffer mData;
    public int[] mTextureID = new int[1];
    public int mLayerIndex;
    public TransformationParams mTransformationParams;

    public static Texture loadTextureFromBitmap(Bitmap bitmap, int layerIndex, TransformationParams params) {
        Texture texture = new Texture();
        texture.mWidth = bitmap.getWidth();
        texture.mHeight = bitmap.getHeight();
        int[] pixels = new int[texture.mWidth * texture.mHeight];
        bitmap.getPixels(pixels, 0, texture.mWidth, 0, 0, texture.mWidth, texture.mHeight);
        // Four bytes per pixel, in a direct buffer in native order that GL can read from.
        texture.mData = ByteBuffer.allocateDirect(pixels.length * 4).order(ByteOrder.nativeOrder());
        for (int pixel : pixels) {
            // Reorders each ARGB int into R, G, B, A bytes: 0x80FF0000 becomes FF 00 00 80.
            texture.mData.put((byte) (pixel >> 16)).put((byte) (pixel >> 8)).put((byte) pixel).put((byte) (pixel >>> 24));
        }
        // The puts left the position at the end; rewinding lets readers start at byte 0.
        texture.mData.rewind();
        texture.mLayerIndex = layerIndex;
        texture.mTransformationParams = params;
        return texture;
    }
}
