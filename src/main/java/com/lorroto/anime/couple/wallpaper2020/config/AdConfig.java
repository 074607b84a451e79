/*
 * Holds one static, mutable ad setting shared across the app.
 */
package com.lorroto.anime.couple.wallpaper2020.config;

/**
 * Ad settings.
 */
public final class AdConfig {
    /** How the screens' banner shows: 0 shows none. */
    public static int bannerMode = 0;

    private AdConfig() {
    }
}
