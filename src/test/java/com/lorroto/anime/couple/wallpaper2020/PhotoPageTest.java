/*
 * Tests the long-press menu on a gallery page, whose context menu shows up as a dialog under
 * Robolectric, and checks that Glide decodes shown photos as ARGB_8888. Each test starts a screen
 * at a given position through the same intent extra the screens read.
 */
package com.lorroto.anime.couple.wallpaper2020;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.ListAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.lang.reflect.Method;

/** The photo page: its context menu and its decoding. */
@RunWith(RobolectricTestRunner.class)
public class PhotoPageTest {

    private static Activity start(Class<? extends Activity> screen, int index) {
        // The same extra name the screens read for the start position.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("index_position", index);
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    private static ImageView shownPhoto(Activity activity) {
        PhotoViewPager pager = (PhotoViewPager) activity.findViewById(R.id.pager);
        return (ImageView) ((android.app.Fragment) pager.getCurrent()).getView().findViewById(R.id.photo);
    }

    /** Long-presses the shown photo and returns the context menu's dialog. */
    private static AlertDialog longPressPhoto(Activity activity) {
        // The long press opens the context menu registered on the photo; idling lets the dialog
        // appear.
        shownPhoto(activity).performLongClick();
        shadowOf(getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String entries(AlertDialog menu) {
        ListAdapter items = menu.getListView().getAdapter();
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < items.getCount(); i++) {
            // Joins the entries with ", ", so two items read "A, B".
            names.append(i == 0 ? "" : ", ").append(items.getItem(i));
        }
        return names.toString();
    }

    @Test
    public void longPressShareHandsOnTheShownPhotosBytes() throws Exception {
        Activity activity = start(Gallery226951_Content.class, 1);
        AlertDialog menu = longPressPhoto(activity);
        // Order matters: item 1 is Share, which is clicked next.
        assertEquals("Set as wallpaper, Share", entries(menu));
        shadowOf(menu).clickOnItem(1);

        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        try (InputStream shared = activity.getContentResolver().openInputStream(stream);
             InputStream photo = activity.getAssets().open("Gallery226951/gallery_1071991_622955_226951/teal.jpg")) {
            assertArrayEquals(photo.readAllBytes(), shared.readAllBytes());
        }
    }

    @Test
    public void longPressWallpaperEntryFollowsTheDevice() {
        // Permission is granted so the wallpaper entry goes straight to the Set as chooser without
        // a request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity activity = start(Gallery227210_Content.class, 0);
        shadowOf(longPressPhoto(activity)).clickOnItem(0);
        Intent attach = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());

        // The Build values are changed before a new screen starts, so everything that screen
        // checks sees the first Kindle Fire.
        ShadowBuild.setManufacturer("Amazon");
        ShadowBuild.setModel("Kindle Fire");
        Activity kindle = start(Gallery227210_Content.class, 0);
        // On that device both the long-press menu and the options menu lose the wallpaper entry.
        assertEquals("Share", entries(longPressPhoto(kindle)));
        RoboMenu options = new RoboMenu(kindle);
        kindle.onCreateOptionsMenu(options);
        assertNull(options.findItem(R.id.set_as_wallpaper));
    }

    @Test
    public void glideModuleMakesShownPhotosDecodeAsArgb8888() throws Exception {
        // One Glide serves the whole test run; loads that earlier tests left unfinished would
        // hold this one back.
        Method tearDown = Glide.class.getDeclaredMethod("tearDown");
        // tearDown is not public, so it is reached by reflection; it drops the shared Glide so
        // this load starts on a fresh one.
        tearDown.setAccessible(true);
        tearDown.invoke(null);
        ImageView photo = shownPhoto(start(Gallery226911_Content.class, 0));
        GalleryLauncher.awaitPhoto(photo);
        // The cast to Glide's bitmap drawable gives direct access to the decoded bitmap's config.
        assertEquals(Bitmap.Config.ARGB_8888, ((GlideBitmapDrawable) photo.getDrawable()).getBitmap().getConfig());
    }
}
