/*
 * A process-wide singleton whose fade length is the platform's short animation time, read once
 * from the first context passed to from.
 */
package com.lorroto.anime.couple.wallpaper2020;

import android.content.Context;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

/**
 * Shows or hides a photo's caption, fading it when asked.
 */
public final class CaptionHelper {
    private static CaptionHelper instance;
    private final long duration;

    private CaptionHelper(long duration) {
        this.duration = duration;
    }

    public static CaptionHelper from(Context context) {
        if (instance == null) {
            instance = new CaptionHelper(context.getResources().getInteger(android.R.integer.config_shortAnimTime));
        }
        return instance;
    }

    void show(View caption, boolean visible, boolean animate) {
        int visibility = visible ? View.VISIBLE : View.GONE;
        // Fades only when asked and when the visibility really changes. Either way the new
        // visibility is set at once, so callers never wait for the animation.
        if (animate && caption.getVisibility() != visibility) {
            Animation fade = visible ? new AlphaAnimation(0f, 1f) : new AlphaAnimation(1f, 0f);
            fade.setDuration(duration);
            caption.startAnimation(fade);
        }
        caption.setVisibility(visibility);
    }
}
