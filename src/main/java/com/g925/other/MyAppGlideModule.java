package com.g925.other;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

/**
 * The app's Glide module, from which Glide's annotation processor generates GlideApp in this
 * package.
 */
@GlideModule
public final class MyAppGlideModule extends AppGlideModule {
}
