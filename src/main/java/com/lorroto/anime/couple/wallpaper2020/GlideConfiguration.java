package com.lorroto.anime.couple.wallpaper2020;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.module.GlideModule;

/**
 * Sets PREFER_ARGB_8888 so decoded images keep full 8-bit color and alpha.
 */
public class GlideConfiguration implements GlideModule {
    @Override
    public void a(GlideBuilder builder) {
        builder.g = com.bumptech.glide.load.DecodeFormat.PREFER_ARGB_8888;
    }
}
