/*
 * Static device checks read from Build.
 */
package com.lorroto.anime.couple.wallpaper2020;

import android.os.Build;

/**
 * Device facts the screens act on.
 */
public final class DeviceUtils {
    private DeviceUtils() {
    }

    /**
     * The first Kindle Fire takes no wallpaper from apps.
     */
    public static boolean isWallpaperDisabled() {
        // The manufacturer matches in any case, the model only exactly; other Amazon models return
        // false.
        return "Amazon".equalsIgnoreCase(Build.MANUFACTURER) && "Kindle Fire".equals(Build.MODEL);
    }
}
