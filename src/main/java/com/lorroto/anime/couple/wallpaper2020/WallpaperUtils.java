/*
 * Static checks, and a launcher for devices that set wallpaper their own way, keyed on the Amazon
 * manufacturer alone.
 */
package com.lorroto.anime.couple.wallpaper2020;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * How wallpaper is set on devices that can't take the usual paths.
 */
public final class WallpaperUtils {
    private WallpaperUtils() {
    }

    /**
     * Amazon's Fire devices set wallpaper through their own picker.
     */
    public static boolean hasCustomSetter() {
        return "Amazon".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /**
     * A device with its own picker is offered the chooser first, whatever its API level.
     */
    public static boolean useChooser() {
        return hasCustomSetter();
    }

    public static void launchCustomSetter(Context context) {
        // NEW_TASK lets this start from a context that is not an Activity; the null chooser title
        // leaves the title to the system.
        context.startActivity(Intent.createChooser(new Intent(Intent.ACTION_SET_WALLPAPER), null)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
