package com.lorroto.anime.couple.wallpaper2020;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

/** The three gallery screens, run as the program joins them. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class GalleryScreenTest {

    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static List<Object[]> screens() {
        return Arrays.asList(
                new Object[] {Gallery226911_Content.class, "226911"},
                new Object[] {Gallery226951_Content.class, "226951"},
                new Object[] {Gallery227210_Content.class, "227210"});
    }

    private final Class<? extends Activity> screen;
    private final String folder;
    private final String[] files;
    private final String[] titles;
    private final String[] captions;

    public GalleryScreenTest(Class<? extends Activity> screen, String gallery) {
        this.screen = screen;
        folder = "Gallery" + gallery + "/gallery_1071991_622955_" + gallery + "/";
        files = array(gallery, "files");
        titles = array(gallery, "titles");
        captions = array(gallery, "captions");
    }

    private static String[] array(String gallery, String name) {
        Resources resources = RuntimeEnvironment.getApplication().getResources();
        return resources.getStringArray(resources.getIdentifier(
                "Gallery" + gallery + "_photo_" + name, "array", RuntimeEnvironment.getApplication().getPackageName()));
    }

    private byte[] photoBytes(int position) throws IOException {
        try (InputStream input = RuntimeEnvironment.getApplication().getAssets().open(folder + files[position])) {
            return input.readAllBytes();
        }
    }

    private ActivityController<? extends Activity> start(Integer index) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        if (index != null) {
            intent.putExtra("index_position", index);
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen, intent).setup();
        shadowOf(getMainLooper()).idle();
        return controller;
    }

    private static PhotoViewPager pager(Activity activity) {
        return (PhotoViewPager) activity.findViewById(R.id.pager);
    }

    /** The live page that shows the photo at this position, or null. */
    private View page(Activity activity, int position) {
        ViewGroup pager = pager(activity);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            if (titles[position].equals(((TextView) child.findViewById(R.id.title)).getText().toString())) {
                return child;
            }
        }
        return null;
    }

    private static View caption(View page) {
        return page.findViewById(R.id.caption);
    }

    @Test
    public void opensAtIndexPositionWithItsTitleAndCaption() {
        Activity activity = start(2).get();
        assertEquals(2, pager(activity).getCurrentItem());
        View shown = ((android.app.Fragment) pager(activity).getCurrent()).getView();
        assertEquals(titles[2], ((TextView) shown.findViewById(R.id.title)).getText().toString());
        assertEquals(captions[2], ((TextView) caption(shown)).getText().toString());
        assertEquals(View.VISIBLE, caption(shown).getVisibility());
        assertTrue((activity.getActionBar().getDisplayOptions() & android.app.ActionBar.DISPLAY_HOME_AS_UP) != 0);

        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pagingShowsTheNextPhotoAndClearsCurrentView() {
        Activity activity = start(null).get();
        PhotoViewPager pager = pager(activity);
        assertEquals(0, pager.getCurrentItem());

        pager.currentView = pager;
        pager.setCurrentItem(1, false);
        shadowOf(getMainLooper()).idle();

        assertEquals(1, pager.getCurrentItem());
        assertNull(pager.currentView);
        View shown = ((android.app.Fragment) pager.getCurrent()).getView();
        assertEquals(titles[1], ((TextView) shown.findViewById(R.id.title)).getText().toString());
        assertEquals(captions[1], ((TextView) caption(shown)).getText().toString());
    }

    @Test
    public void captionsItemTogglesCurrentPageAnimatedAndOthersAtOnce() {
        Activity activity = start(0).get();
        assertNotNull(page(activity, 1));

        shadowOf(activity).clickMenuItem(R.id.captions);

        assertEquals(View.GONE, caption(page(activity, 0)).getVisibility());
        assertNotNull(caption(page(activity, 0)).getAnimation());
        assertEquals(View.GONE, caption(page(activity, 1)).getVisibility());
        assertNull(caption(page(activity, 1)).getAnimation());

        // A page made after the toggle reads the flag.
        assertNull(page(activity, 2));
        pager(activity).setCurrentItem(2, false);
        shadowOf(getMainLooper()).idle();
        assertEquals(View.GONE, caption(page(activity, 2)).getVisibility());

        shadowOf(activity).clickMenuItem(R.id.captions);
        assertEquals(View.VISIBLE, caption(page(activity, 2)).getVisibility());
        assertEquals(View.VISIBLE, caption(page(activity, 1)).getVisibility());
    }

    @Test
    public void recreationKeepsPhotoAndCaptionState() {
        ActivityController<? extends Activity> controller = start(0);
        pager(controller.get()).setCurrentItem(1, false);
        shadowOf(controller.get()).clickMenuItem(R.id.captions);

        controller.recreate();
        shadowOf(getMainLooper()).idle();
        Activity activity = controller.get();

        assertEquals(1, pager(activity).getCurrentItem());
        for (int position = 0; position < 3; position++) {
            assertEquals(View.GONE, caption(page(activity, position)).getVisibility());
        }
    }

    @Test
    public void shareItemHandsOnTheShownPhotosBytes() throws Exception {
        Activity activity = start(1).get();
        shadowOf(activity).clickMenuItem(R.id.share);

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(activity.getString(R.string.share_using), chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.lorroto.anime.couple.wallpaper2020.provider", stream.getAuthority());
        try (InputStream input = activity.getContentResolver().openInputStream(stream)) {
            assertArrayEquals(photoBytes(1), input.readAllBytes());
        }
    }
}
