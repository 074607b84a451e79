package com.lorroto.anime.couple.wallpaper2020;

/**
 * Stand-in for the ad service: loads no ads. The screens call it where a banner would load.
 */
public final class AdLoader {
    private AdLoader() {
    }

    public static void loadBanner() {
    }
}
