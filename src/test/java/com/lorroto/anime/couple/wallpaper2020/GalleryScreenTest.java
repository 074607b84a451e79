/*
 * Runs every test once per gallery screen, each with its own asset folder and its photo file,
 * title and caption arrays read from the app's resources. Each test starts the screen through a
 * real intent, idles the main looper, and then drives it by menu clicks, pager moves, broadcasts
 * and permission results, checking pages found by their title text. Photo bytes read straight from
 * the assets are the reference that shared and saved copies must match.
 */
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
        // The second value is the gallery number that names the screen's folder and arrays.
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
        // For "226911" this gives "Gallery226911/gallery_1071991_622955_226911/", the folder the
        // photo file names are relative to.
        folder = "Gallery" + gallery + "/gallery_1071991_622955_" + gallery + "/";
        files = array(gallery, "files");
        titles = array(gallery, "titles");
        captions = array(gallery, "captions");
    }

    private static String[] array(String gallery, String name) {
        Resources resources = RuntimeEnvironment.getApplication().getResources();
        // Looks up an array such as Gallery226911_photo_files by name; a missing array gives id 0,
        // and getStringArray then throws Resources.NotFoundException.
        return resources.getStringArray(resources.getIdentifier(
                "Gallery" + gallery + "_photo_" + name, "array", RuntimeEnvironment.getApplication().getPackageName()));
    }

    private byte[] photoBytes(int position) throws IOException {
        // Reads the photo straight from the assets, as the reference for what the screen shares or
        // saves.
        try (InputStream input = RuntimeEnvironment.getApplication().getAssets().open(folder + files[position])) {
            return input.readAllBytes();
        }
    }

    private ActivityController<? extends Activity> start(Integer index) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        // Null leaves the extra out, so the screen's default position is what gets tested.
        if (index != null) {
            intent.putExtra("index_position", index);
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen, intent).setup();
        // Lets the pager's posted work finish so the first pages exist before any check.
        shadowOf(getMainLooper()).idle();
        return controller;
    }

    private static PhotoViewPager pager(Activity activity) {
        return (PhotoViewPager) activity.findViewById(R.id.pager);
    }

    /** The live page that shows the photo at this position, or null. */
    private View page(Activity activity, int position) {
        // Only pages the pager currently holds as children are found, so a page outside its kept
        // range gives null; matching by title needs the titles to differ.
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

    /**
     * Starting at 2 must show the third photo's title and caption, with captions visible by
     * default and Up on; Up then finishes the screen.
     */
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

        // Any non-null view will do; the pager itself is used, so a null after paging shows the
        // page change cleared it.
        pager.currentView = pager;
        // Passing false jumps without smooth scrolling, and the idle lets the new page be
        // attached.
        pager.setCurrentItem(1, false);
        shadowOf(getMainLooper()).idle();

        assertEquals(1, pager.getCurrentItem());
        assertNull(pager.currentView);
        View shown = ((android.app.Fragment) pager.getCurrent()).getView();
        assertEquals(titles[1], ((TextView) shown.findViewById(R.id.title)).getText().toString());
        assertEquals(captions[1], ((TextView) caption(shown)).getText().toString());
    }

    /**
     * At 0 the pager also holds page 1 but not page 2. The toggle must fade only the shown page;
     * the held neighbor switches with no animation.
     */
    @Test
    public void captionsItemTogglesCurrentPageAnimatedAndOthersAtOnce() {
        Activity activity = start(0).get();
        assertNotNull(page(activity, 1));

        shadowOf(activity).clickMenuItem(R.id.captions);

        assertEquals(View.GONE, caption(page(activity, 0)).getVisibility());
        // A started fade stays attached as the view's animation, which tells an animated change
        // from an instant one.
        assertNotNull(caption(page(activity, 0)).getAnimation());
        assertEquals(View.GONE, caption(page(activity, 1)).getVisibility());
        assertNull(caption(page(activity, 1)).getAnimation());

        // A page made after the toggle reads the flag.
        assertNull(page(activity, 2));
        pager(activity).setCurrentItem(2, false);
        shadowOf(getMainLooper()).idle();
        assertEquals(View.GONE, caption(page(activity, 2)).getVisibility());

        // The second toggle brings captions back on both the shown page and its held neighbor.
        shadowOf(activity).clickMenuItem(R.id.captions);
        assertEquals(View.VISIBLE, caption(page(activity, 2)).getVisibility());
        assertEquals(View.VISIBLE, caption(page(activity, 1)).getVisibility());
    }

    /**
     * Position 1 with captions off must survive recreate; at position 1 the pager holds pages 0 to
     * 2, and all of them are checked.
     */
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

    /** The intent inside the chooser that the screen started last, once its title is checked. */
    private static Intent chosen(Activity activity, int title) {
        // Pops the next started intent from Robolectric's queue, so each call consumes one start.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(activity.getString(title), chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void shareItemHandsOnTheShownPhotosBytesAndNothingWhenTheCopyFails() throws Exception {
        Activity activity = start(1).get();
        shadowOf(activity).clickMenuItem(R.id.share);

        Intent send = chosen(activity, R.string.share_using);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.lorroto.anime.couple.wallpaper2020.provider", stream.getAuthority());
        // Reading through the content resolver proves the URI resolves to a copy with the asset's
        // exact bytes.
        try (InputStream input = activity.getContentResolver().openInputStream(stream)) {
            assertArrayEquals(photoBytes(1), input.readAllBytes());
        }

        // A copy that can't be written shares nothing, and the screen stays.
        File files = activity.getFilesDir();
        // Empties the files directory so it can be deleted, then puts a plain file in its place,
        // so the next copy into it fails.
        for (File copy : files.listFiles()) {
            copy.delete();
        }
        // Asserted so the test fails loudly if the swap did not happen, rather than passing for
        // the wrong reason.
        assertTrue(files.delete() && files.createNewFile());
        shadowOf(activity).clickMenuItem(R.id.share);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    private static File savedWallpaper(String name) {
        // Where saved wallpapers land: a folder under the public Pictures directory.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "Anime Couple Wallpaper 2020/" + name);
    }

    /** The ATTACH_DATA intent inside the "Set as" chooser that the screen started last. */
    private static Intent setAsIntent(Activity activity) {
        Intent attach = chosen(activity, R.string.set_as_chooser_title);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertEquals("image/*", attach.getType());
        // The data URI's authority equals MediaStore's, so the saved file was inserted into the
        // media store rather than shared through the file provider.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.getAuthority(), attach.getData().getAuthority());
        return attach;
    }

    @Test
    public void setAsWallpaperWithPermissionSavesThePhotoAndStartsTheSetAsChooser() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity activity = start(1).get();
        shadowOf(activity).clickMenuItem(R.id.set_as_wallpaper);

        File saved = savedWallpaper("wallpaper.jpg");
        assertArrayEquals(photoBytes(1), Files.readAllBytes(saved.toPath()));
        // The first insert into the resolver must record the saved file's absolute path in the
        // DATA column.
        assertEquals(saved.getAbsolutePath(), shadowOf(activity.getContentResolver()).getInsertStatements().get(0)
                .getContentValues().getAsString(MediaStore.Images.Media.DATA));
        setAsIntent(activity);
        // A media scan broadcast for the same path follows the save.
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(saved.getAbsolutePath(), scan.getData().getPath());
    }

    @Test
    public void secondSaveTakesTheNextFreeName() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity activity = start(0).get();
        shadowOf(activity).clickMenuItem(R.id.set_as_wallpaper);
        Uri first = setAsIntent(activity).getData();
        // Moving to another photo makes the second save tell itself apart by its bytes.
        pager(activity).setCurrentItem(2, false);
        shadowOf(activity).clickMenuItem(R.id.set_as_wallpaper);

        assertArrayEquals(photoBytes(0), Files.readAllBytes(savedWallpaper("wallpaper.jpg").toPath()));
        // The first file keeps its bytes and the second takes the next name: wallpaper.jpg, then
        // wallpaper1.jpg.
        assertArrayEquals(photoBytes(2), Files.readAllBytes(savedWallpaper("wallpaper1.jpg").toPath()));
        assertNotEquals(first, setAsIntent(activity).getData());
    }

    /**
     * Walks the permission flow. Without permission and no rationale, the request goes straight
     * out with code 2; with a rationale a dialog comes first, whose negative button does nothing
     * and whose positive button sends the request. A denied result starts nothing, and a granted
     * one starts the Set as chooser.
     */
    @Test
    public void permissionIsAskedForWithRationaleWhenDueAndAGrantSetsTheWallpaper() {
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        Activity activity = start(0).get();
        shadowOf(activity).clickMenuItem(R.id.set_as_wallpaper);
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertNull(ShadowDialog.getLatestDialog());
        // Clearing keeps the later null checks about new starts only.
        shadowOf(activity).clearNextStartedActivities();

        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(storage[0], true);
        shadowOf(activity).clickMenuItem(R.id.set_as_wallpaper);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.file_save_permission_request), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        shadowOf(activity).clickMenuItem(R.id.set_as_wallpaper);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(2, request.requestCode);
        assertArrayEquals(storage, request.requestedPermissions);
        shadowOf(activity).clearNextStartedActivities();

        activity.onRequestPermissionsResult(2, storage, new int[] {PackageManager.PERMISSION_DENIED});
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Granted on the shadow too, so a check of the permission after the result also passes.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(storage);
        activity.onRequestPermissionsResult(2, storage, new int[] {PackageManager.PERMISSION_GRANTED});
        setAsIntent(activity);
    }

    @Test
    public void withoutAChooserTheWallpaperIsStreamedAndOnlyThatChangeIsToasted() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity activity = start(2).get();
        activity.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(getMainLooper()).idle();
        // A wallpaper change the screen did not cause shows no toast.
        assertEquals(0, ShadowToast.shownToastCount());

        // With activity checking on, Robolectric refuses to start intents that no registered
        // activity resolves. The Set as chooser therefore can't start, and the screen must set the
        // wallpaper through WallpaperManager.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        shadowOf(activity).clickMenuItem(R.id.set_as_wallpaper);
        Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(activity)).getBitmap(WallpaperManager.FLAG_SYSTEM);
        byte[] photo = photoBytes(2);
        // Comparing one pixel of the decoded asset with the system wallpaper shows that this photo
        // was set.
        int color = BitmapFactory.decodeByteArray(photo, 0, photo.length).getPixel(0, 0);
        assertEquals(color, wallpaper.getPixel(0, 0));

        activity.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(getMainLooper()).idle();
        assertEquals(activity.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());
        // A second change after the set raises no further toast, so the count stays 1.
        activity.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(getMainLooper()).idle();
        assertEquals(1, ShadowToast.shownToastCount());
    }
}
