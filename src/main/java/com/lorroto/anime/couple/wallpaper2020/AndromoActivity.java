/*
 * Base for the app's screens: onCreate lays a detail style over the theme when the subclass asks,
 * lets the subclass set its content, then turns on Up if the parent is reachable. Up only finishes
 * the screen, so the user returns to whatever is below it in the back stack.
 */
package com.lorroto.anime.couple.wallpaper2020;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MenuItem;

import java.util.Locale;

/**
 * Base of the app's screens: applies the detail theme overlay, sets the screen's content view and
 * shows Up in the action bar when the parent screen is reachable.
 */
public abstract class AndromoActivity extends FragmentActivity {

    /**
     * Tells whether the app's theme belongs to a theme family, such as "material".
     */
    public static class ThemeChecker {
        public boolean usesTheme(Context context, String family) {
            int theme = context.getApplicationInfo().theme;
            // Zero means no application theme is set and is checked first, as id 0 has no entry
            // name. Both sides are lowercased, so family "Material" matches an entry named
            // "AppTheme_material".
            return theme != 0 && context.getResources().getResourceEntryName(theme)
                    .toLowerCase(Locale.ROOT).contains(family.toLowerCase(Locale.ROOT));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (isDetailActivity()) {
            // Runs before super.onCreate so the window and views are built with the overridden
            // style.
            getTheme().applyStyle(getDetailOverridesResId(), true);
        }
        super.onCreate(savedInstanceState);
        setContentView();
        if (isParentReachable()) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    protected void setToolbarTitle(int resId) {
        setTitle(resId);
    }

    protected int getDetailOverridesResId() {
        return R.style.DetailOverrides_UnpinnedNoImage;
    }

    public void onDelayedAdLoad() {
    }

    protected abstract void setContentView();

    protected abstract String getActivityTitleForAnalytics();

    protected abstract String getActivityTypeForAnalytics();

    protected abstract boolean getHandleCustomWindowColor();

    public abstract String[] getParentClassNamesArray();

    protected abstract boolean isDetailActivity();

    protected abstract boolean isParentReachable();

    protected abstract boolean isToolbarEnabled();
}
