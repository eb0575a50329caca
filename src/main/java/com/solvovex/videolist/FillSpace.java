/*
 * Glide bitmap transformation that scales an image to the requested width and keeps its aspect
 * ratio, so the height follows the image rather than outHeight.
 */
package com.solvovex.videolist;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.charset.Charset;
import java.security.MessageDigest;

public class FillSpace extends BitmapTransformation {

    private String ID = "com.bumptech.glide.transformations.FillSpace";
    private byte[] ID_BYTES = ID.getBytes(Charset.forName("UTF-8"));

    @Override public Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap bitmap, int outWidth, int outHeight) {
        if(bitmap.getWidth() == outWidth && bitmap.getHeight() == outHeight){
            return bitmap;
        }

        // For a 1000 by 500 image and outWidth 500, the factor is 2 and the result is 500 by 250.
        float scaledFactor = (float)bitmap.getWidth() / (float)outWidth;
        int scaledHeight = (int)(bitmap.getHeight() / scaledFactor);

        return Bitmap.createScaledBitmap(bitmap, outWidth, scaledHeight, true);
    }

    /**
     * All instances compare equal and share one hash and one disk cache key, so Glide can reuse a
     * result made by any FillSpace.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof FillSpace;
    }

    @Override
    public int hashCode() {
        return ID.hashCode();
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest){
        messageDigest.update(ID_BYTES);
    }
}
