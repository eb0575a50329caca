package com.solvovex.videolist;

import android.support.annotation.CheckResult;
import android.support.annotation.NonNull;

import com.bumptech.glide.request.RequestOptions;

/**
 * The app's RequestOptions type, which GlideRequests keeps its default options in.
 */
public final class GlideOptions extends RequestOptions {

    @NonNull
    @CheckResult
    @Override
    public GlideOptions apply(@NonNull RequestOptions other) {
        return (GlideOptions) super.apply(other);
    }
}
