/*
 * Forwards every Glide configuration hook to a single MyAppGlideModule instance. It excludes no
 * other modules. It gives Glide a factory, so the request managers Glide creates are
 * GlideRequests.
 */
package com.bumptech.glide;

import android.content.Context;
import android.support.annotation.NonNull;

import com.bumptech.glide.manager.RequestManagerRetriever;
import com.solvovex.videolist.GlideRequests;
import com.solvovex.videolist.MyAppGlideModule;

import java.util.Collections;
import java.util.Set;

/**
 * The app module Glide looks up by this name (what Glide's annotation processor would generate):
 * it wraps MyAppGlideModule and makes Glide hand out GlideRequests.
 */
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
    /**
     * Created together with this wrapper. applyOptions, registerComponents and
     * isManifestParsingEnabled all delegate to this one instance.
     */
    private final MyAppGlideModule appGlideModule = new MyAppGlideModule();

    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
        appGlideModule.applyOptions(context, builder);
    }

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        appGlideModule.registerComponents(context, glide, registry);
    }

    @Override
    public boolean isManifestParsingEnabled() {
        return appGlideModule.isManifestParsingEnabled();
    }

    @NonNull
    @Override
    Set<Class<?>> getExcludedModuleClasses() {
        // An empty set means no module class is skipped.
        return Collections.emptySet();
    }

    @NonNull
    @Override
    RequestManagerRetriever.RequestManagerFactory getRequestManagerFactory() {
        // Glide calls this factory for each RequestManager it builds, so every manager it hands
        // out is a GlideRequests built from the same four arguments.
        return (glide, lifecycle, treeNode, context) -> new GlideRequests(glide, lifecycle, treeNode, context);
    }
}
