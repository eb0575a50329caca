/*
 * Adds a typed transform step to Glide's RequestBuilder. GlideRequests creates these builders, and
 * each call returns the same builder so that option calls can be chained.
 */
package com.solvovex.videolist;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.CheckResult;
import android.support.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.Transformation;

/**
 * A RequestBuilder with the app's typed options, made by GlideRequests.
 */
public class GlideRequest<TranscodeType> extends RequestBuilder<TranscodeType> {

    GlideRequest(@NonNull Glide glide, @NonNull RequestManager requestManager,
                 @NonNull Class<TranscodeType> transcodeClass, @NonNull Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> transform(@NonNull Transformation<Bitmap> transformation) {
        // The transformed options replace this request's own options, and the builder is returned
        // for chaining.
        requestOptions = getMutableOptions().transform(transformation);
        return this;
    }
}
