package com.solvovex.videolist;

import com.bumptech.glide.module.AppGlideModule;

/**
 * The {@link AppGlideModule} implementation to identify this application's primary
 * {@link com.bumptech.glide.module.GlideModule}.
 */
public final class MyAppGlideModule extends AppGlideModule {
}
