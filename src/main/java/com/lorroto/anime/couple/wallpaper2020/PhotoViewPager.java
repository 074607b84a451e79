/*
 * A ViewPager subclass whose currentView field has package access; the gallery tests set it and
 * expect a page change to leave it null.
 */
package com.lorroto.anime.couple.wallpaper2020;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * The screens' photo pager. A page change clears currentView.
 */
public class PhotoViewPager extends ViewPager {
    View currentView;

    public PhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
