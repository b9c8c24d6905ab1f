package com.fenvitor.player.library;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

/**
 * Makes Glide's annotation processor generate GlideApp and GlideRequest for this package.
 */
@GlideModule
public final class PlayerGlideModule extends AppGlideModule {
}
