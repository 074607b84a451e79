package com.bumptech.glide.module;

import com.bumptech.glide.GlideBuilder;

/**
 * Stand-in for Glide's module interface, with the shrunk name the app implements: a module named in
 * the manifest's meta-data (value "GlideModule") fills the builder before loading.
 */
public interface GlideModule {
    void a(GlideBuilder builder);
}
