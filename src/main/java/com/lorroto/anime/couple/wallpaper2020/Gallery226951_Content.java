/*
 * Shows a swipeable pager of photos bundled as app assets, listed by parallel string arrays of
 * file names, titles and captions, and lets the user toggle captions, share the current photo or
 * set it as wallpaper. Paging callbacks and the caption menu item push the shared captionsVisible
 * flag to fragments through the adapter, which keeps weak references to live fragments by
 * position. Setting a wallpaper first passes through the storage-permission request; once granted,
 * setWallpaper either streams the asset into WallpaperManager or copies it into the public
 * Pictures folder, registers it with MediaStore and opens an attach-data chooser. A receiver
 * registered in onCreate and unregistered in onDestroy shows a success toast when a wallpaper
 * change arrives while wallpaperSetPending is set. Sharing copies the asset into private app
 * storage and hands out a file provider Uri.
 */
package com.lorroto.anime.couple.wallpaper2020;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

@SuppressWarnings({ "ConstantConditions", "StringConcatenationInLoop" })
public class Gallery226951_Content extends AndromoActivity implements ViewPager.OnPageChangeListener
{
    // Created in onCreate before it is attached to the pager; onOptionsItemSelected also reads its
    // fragmentRefs map directly to reach fragments that are still alive.
    PhotoPagerAdapter pagerAdapter;
    PhotoViewPager viewPager;

    // Set to 2 before each permission request; onRequestPermissionsResult matches the literal 2,
    // so both values must stay equal.
    private int permissionRequestCode;
    int pendingIndex = -1;
    // When true, onCreate jumps the pager to the "index_position" extra of the launching intent,
    // if one is present.
    private boolean restorePosition = true;
    // Computed once when the activity is constructed; it gates the context and options menu
    // entries and both wallpaper paths.
    private boolean canSetWallpaper = !DeviceUtils.isWallpaperDisabled();
    private boolean canShare = true;
    private boolean captionsAvailable = true;
    // Final so that the same instance registered in onCreate is the one unregistered in onDestroy.
    private final BroadcastReceiver wallpaperReceiver = new WallpaperResultReceiver();
    // Set just before an asset is streamed into WallpaperManager and cleared on failure or by the
    // receiver, so only changes requested here produce the success toast.
    private boolean wallpaperSetPending = false;
    // Starts from captionsAvailable, is overwritten in onCreate and onRestoreInstanceState, and is
    // read by getItem so each new fragment starts in the current caption state.
    private boolean captionsVisible = captionsAvailable;

    // Assigned in onCreate before the adapter is attached, so every fragment built by getItem
    // receives the helper created there.
    private CaptionHelper captionHelper = null;

    // Static and shared by all instances; it is consulted only by isParentReachable.
    private static AndromoActivity.ThemeChecker themeHelper = new AndromoActivity.ThemeChecker();

    private Uri saveImageToGallery(int index, boolean setAsWallpaper)
    {
        final String assetFilename = getPhotoPath(index);
        Uri mediaStoreUri = null;
        File destinationFile = null;

        if (assetFilename != "")
        {
            final Uri assetUri = Uri.parse(assetFilename);

            if (assetUri != null)
            {
                String fileName = assetUri.getLastPathSegment();
                // The extension keeps its leading dot, for example ".png" from "beach.png".
                String extension = fileName.substring(fileName.lastIndexOf("."));

                if (setAsWallpaper)
                {
                    if ((fileName != null) && (!"".equals(fileName)))
                    {
                        extension = fileName.substring(fileName.lastIndexOf("."));//file extension with a dot
                        fileName = "wallpaper";
                    }
                    else
                    {
                        fileName = "wallpaper";
                        extension = ".jpg";
                    }
                }
                else
                {
                    // Outside wallpaper mode the original asset name is kept; only an empty name
                    // falls back to image.jpg.
                    if ((fileName == null) || ("".equals(fileName)))
                    {
                        fileName = "image";
                        extension = ".jpg";
                    }
                }

                File parentDir;

                // API 8 and above asks the platform for the public Pictures directory; older
                // builds assemble the same location from the external storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
                    parentDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Anime Couple Wallpaper 2020");
                else
                    parentDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Anime Couple Wallpaper 2020");

                // If the folder cannot be created, opening the output in copyAssetToFile throws,
                // and the IOException is reported below.
                if (!parentDir.exists())
                    parentDir.mkdirs();

                String parentFolderUrl = parentDir.getAbsolutePath();
                String fileUrl = null;

                if (parentFolderUrl != null)
                {
                    fileUrl = uniqueFileUrl(parentFolderUrl, fileName, extension);
                }

                if (fileUrl != null)
                {
                    destinationFile = new File(Uri.parse(fileUrl).getPath());
                    // The Uri is assigned before the copy, and cleared again if the copy throws.
                    mediaStoreUri = Uri.parse(fileUrl);
                }

                if (destinationFile != null)
                {
                    try
                    {
                        copyAssetToFile(getResources().getAssets().openFd(assetFilename), destinationFile);

                        // The media scan broadcast lets the system gallery index the new file.
                        Intent mediaScanIntent = new
                                Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, mediaStoreUri);
                        sendBroadcast(mediaScanIntent);
                    }

                    catch (IOException e)
                    {
                        e.printStackTrace();
                        // Clearing the Uri makes the caller see a failed save and skip the
                        // chooser.
                        mediaStoreUri = null;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }

        return mediaStoreUri;
    }

    // Finds the MediaStore row whose DATA column equals the file's absolute path and returns its
    // content Uri, for example EXTERNAL_CONTENT_URI with "/42" appended for row id 42. With no
    // matching row but an existing file it inserts a row holding only the path and returns the Uri
    // from insert; otherwise null. The cursor is closed by the try-with-resources block.
    private static Uri getMediaStoreUri(Context context, File file)
    {
        final String filePath = file.getAbsolutePath();
        try (final Cursor cursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID},
                MediaStore.Images.Media.DATA + "=? ",
                new String[]{filePath}, null))
        {
            if ((cursor != null) && cursor.moveToFirst())
            {
                final int MEDIASTORE_COL_ID = cursor.getColumnIndex(MediaStore.MediaColumns._ID);
                final int mediaStoreId = cursor.getInt(MEDIASTORE_COL_ID);

                return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(mediaStoreId));
            }

            else if (file.exists())
            {
                final ContentValues info = new ContentValues();

                info.put(MediaStore.Images.Media.DATA, filePath);

                return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, info);
            }

            else
            {
                return null;
            }
        }
    }

    private static String uniqueFileUrl(String parentFolderUrl, String fileName, String extension)
    {
        final String originalName = fileName;
        int counter = 0;
        String fileUrl = fileName + extension;

        File newFile = new File(parentFolderUrl, fileUrl);

        while (newFile.exists())
        {
            counter++;
            fileName = originalName + counter;
            fileUrl = fileName + extension;
            newFile = new File(parentFolderUrl, fileUrl);
        }

        fileUrl = "file://" + parentFolderUrl + File.separator + fileUrl;

        return fileUrl;
    }

    // When the permission is already granted the wallpaper is set at once for the current page;
    // otherwise the result arrives later in onRequestPermissionsResult with request code 2.
    private void requestStoragePermissionThenSetWallpaper()
    {
        permissionRequestCode = 2;

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
        {
            // A rationale dialog is shown first when the system says the user declined before;
            // only its OK button goes on to request the permission.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
            {
                showAlertDialog(getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                // showAlertDialog wires the same listener to both buttons, so this
                                // check is what makes Cancel do nothing.
                                if (which == DialogInterface.BUTTON_POSITIVE)
                                {
                                    ActivityCompat.requestPermissions(Gallery226951_Content.this,
                                            new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, permissionRequestCode);
                                }
                            }
                        });
            }

            else
            {
                ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 2);
            }
        }

        else
        {
            setWallpaper(viewPager.getCurrentItem());
        }
    }

    // On a grant the wallpaper is set for the page that is current when the result arrives, not
    // when the request was made; a denial or an empty result array does nothing, and other request
    // codes go to the superclass.
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        if (requestCode == 2)
        {
            // If request is cancelled, the result arrays are empty.
            if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
            {
                setWallpaper(viewPager.getCurrentItem());
            }
        }

        else
        {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    // The bounds check lets callers pass a neighbour index such as index + 1 on the last page
    // without effect. instantiateItem returns the fragment the adapter already holds for that
    // position or creates one, and in both cases records it in fragmentRefs.
    private void applyFragmentState(int index, boolean captionState, boolean animateCaptions)
    {
        if ((index >= 0) && (index < pagerAdapter.getCount()))
        {
            PhotoViewerFragment fragment = ((PhotoViewerFragment) pagerAdapter.instantiateItem(viewPager,index));

            if (fragment != null)
                fragment.setCaptionsVisible(captionState, animateCaptions);
        }
    }

    // Any wallpaper change broadcast reaches this receiver, but it toasts only while a request
    // from this activity is pending and then clears the flag, so each request gives at most one
    // toast.
    final class WallpaperResultReceiver extends BroadcastReceiver
    {
        @Override
        public final void onReceive(Context context, Intent intent)
        {
            if (wallpaperSetPending)
            {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperSetPending = false;
            }
        }
    }

    // fragmentRefs maps a page position to a weak reference of its fragment; entries are cleared
    // but never removed, so a lookup can return a reference whose get() is null.
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter
    {
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<>();

        public PhotoPagerAdapter(FragmentManager fragmentManager)
        {
            super(fragmentManager);
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object)
        {
            // The superclass removes the fragment first; clearing the weak reference then stops
            // later caption updates from reaching a destroyed fragment.
            super.destroyItem(container, position, object);

            WeakReference<Fragment> weakRef = fragmentRefs.get(position);

            if (weakRef != null)
                weakRef.clear();
        }

        @Override
        public final int getCount()
        {
            // The page count is the length of the file-name array; the titles and captions arrays
            // are indexed by the same position in getItem, so they need at least as many entries.
            return getResources().getStringArray(R.array.Gallery226951_photo_files).length;
        }

        @Override
        public final Fragment getItem(int index)
        {
            PhotoViewerFragment result = null;
            Resources res = getResources();

            if (res != null)
            {
                final String[] fileNames = res.getStringArray(R.array.Gallery226951_photo_files);
                final String[] titles = res.getStringArray(R.array.Gallery226951_photo_titles);
                final String[] captions = res.getStringArray(R.array.Gallery226951_photo_captions);

                if ((fileNames != null) && (titles != null) && (captions != null))
                {
                    // This path prefix must stay the same as the one in getPhotoPath, since
                    // wallpaper and share read the asset through that method.
                    final String fileUrl = "Gallery226951/gallery_1071991_622955_226951/" + fileNames[index];

                    result = PhotoViewerFragment.newInstance(fileUrl, titles[index], captions[index],
                            captionsVisible, captionHelper);
                }
            }

            return result;
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position)
        {
            // Any earlier reference for the position is cleared and replaced, so the map always
            // points at the fragment most recently handed to the pager.
            Object obj = super.instantiateItem(container, position);

            if (obj != null)
            {
                PhotoViewerFragment fragmentRef = (PhotoViewerFragment) obj;

                WeakReference<Fragment> weakRef = fragmentRefs.get(position);

                if (weakRef != null)
                    weakRef.clear();

                fragmentRefs.put(position, new WeakReference<Fragment>(fragmentRef));
            }

            return obj;
        }
    }

    // Copies the descriptor's bytes into destinationFile through 8 KB buffers until read returns
    // -1. Errors are printed and rethrown so saveImageToGallery can report them; the buffered
    // output is flushed only when it is closed in the finally block, so that close is what
    // completes the file on disk.
    private static void copyAssetToFile(AssetFileDescriptor afd, File destinationFile) throws IOException
    {
        BufferedInputStream in = null;
        BufferedOutputStream out = null;

        try
        {
            final byte[] buf = new byte[8192];
            int n;
            in = new BufferedInputStream(afd.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(destinationFile));

            while ((n = in.read(buf)) != -1)
                out.write(buf, 0, n);
        }

        catch (IOException e)
        {
            e.printStackTrace();
            throw e;
        }

        finally
        {
            try
            {
                if (in != null)
                    in.close();

                if (out != null)
                    out.close();
            }

            catch (IOException e)
            {
                e.printStackTrace();
                throw e;
            }
        }
    }

    // The same listener serves OK and Cancel; it tells them apart by the which argument it
    // receives.
    private void showAlertDialog(String message, DialogInterface.OnClickListener buttonClickListener)
    {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
        builder.setMessage(message)
                .setPositiveButton(android.R.string.ok, buttonClickListener)
                .setNegativeButton(android.R.string.cancel, buttonClickListener);
        builder.create().show();
    }

    // Copies the asset into the app's private files directory under a name made of the current
    // time in milliseconds plus the asset's extension, then returns an ACTION_SEND intent carrying
    // a provider Uri for that copy. Any exception during copy or Uri lookup gives null, as does
    // disabled sharing or an empty path.
    private Intent createShareIntent(int index)
    {
        if (canShare)
        {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/*");

            String fileRel = getPhotoPath(index);

            if (fileRel != "")
            {
                String extension = fileRel.substring(fileRel.lastIndexOf("."));
                String filename = System.currentTimeMillis() + extension;

                // Copy the file out to the internal file store for the
                // purpose of sharing
                File privateFile = new File(getFilesDir(), filename);

                try (InputStream in = getAssets().open(fileRel);
                     OutputStream out = new FileOutputStream(privateFile))
                {
                    byte[] buff = new byte[1024];
                    int read;

                    while ((read = in.read(buff, 0, buff.length)) > 0)
                        out.write(buff, 0, read);

                    out.close();
                    in.close();

                    Uri privateFileUri = FileProviderWrapper.getUriForFile(getApplicationContext(),
                            getPackageName() + ".provider", privateFile);

                    // The read grant lets the receiving app open the provider Uri without its own
                    // storage access.
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, privateFileUri);

                    return shareIntent;
                }

                catch (Exception e)
                {
                    // Fall through and return null
                }
            }
        }

        return null;
    }

    // Returns null when sharing is disabled or the share intent could not be built; both callers
    // check for null before starting it.
    private Intent createShareChooser(int imageIndex)
    {
        if (canShare)
        {
            Intent shareIntent = createShareIntent(imageIndex);
            Intent chooserIntent = null;

            if (shareIntent != null)
            {
                chooserIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
            }

            return chooserIntent;
        }

        else
        {
            return null;
        }
    }

    // Returns the asset-relative path for index, or "" when the index is out of range or the array
    // entry is empty; callers treat "" as no photo.
    private String getPhotoPath(int index)
    {
        String result = "";

        final String[] fileNames = getResources().getStringArray(R.array.Gallery226951_photo_files);

        if ((index >= 0) && (index < fileNames.length) && (fileNames[index] != ""))
        {
            result = "Gallery226951/gallery_1071991_622955_226951/" + fileNames[index];
        }

        return result;
    }

    // Below API 9, and unless WallpaperUtils.useChooser(), the asset is streamed directly into
    // WallpaperManager. Otherwise the saved-to-gallery chooser path is used.
    private void setWallpaper(int index)
    {
        if (canSetWallpaper)
        {
            if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) && !WallpaperUtils.useChooser())
            {
                final String assetFilename = getPhotoPath(index);

                if (assetFilename != "")
                {
                    try
                    {
                        // The flag is raised before the stream starts so the change broadcast that
                        // follows is recognised by the receiver; the catch lowers it again.
                        wallpaperSetPending = true;

                        InputStream ims = getResources().getAssets().open(assetFilename);

                        try (ims)
                        {
                            WallpaperManager wm = WallpaperManager.getInstance(this);
                            wm.setStream(ims);
                        }

                        getActivityTitleForAnalytics();
                    }

                    catch (IOException e)
                    {
                        wallpaperSetPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }

            else
            {
                setWallpaperWithChooser(index);
            }
        }
    }

    // Saves the photo to the gallery as "wallpaper<N>.<ext>", resolves its MediaStore Uri, and
    // offers an ACTION_ATTACH_DATA chooser. If no activity handles the chooser, it uses
    // WallpaperUtils' custom setter when one exists, and otherwise streams the asset straight into
    // WallpaperManager.
    private void setWallpaperWithChooser(int index)
    {
        if (canSetWallpaper)
        {
            final String assetFilename = getPhotoPath(index);

            if (assetFilename != "")
            {
                // canSetWallpaper is true on this path, so the photo is always saved in wallpaper
                // mode as wallpaper, wallpaper1 and so on.
                Uri newUri = saveImageToGallery(index, canSetWallpaper);
                Uri mediaStoreUri = (newUri != null) ? getMediaStoreUri(this, new File(newUri.getPath())) : null;
                Intent wallpaperIntent;
                Intent chooserIntent;

                // If the save or the MediaStore lookup failed, nothing further happens here; the
                // save has already shown its own failure toast in the copy case.
                if (mediaStoreUri != null)
                {
                    wallpaperIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                    wallpaperIntent.setDataAndType(mediaStoreUri, "image/*");
                    wallpaperIntent.putExtra("mimeType", "image/*");
                    // Read and write grants let the chosen app open the MediaStore Uri to apply it
                    // as wallpaper.
                    wallpaperIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                    chooserIntent = Intent.createChooser(wallpaperIntent, getString(R.string.set_as_chooser_title));
                    chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    getActivityTitleForAnalytics();

                    try
                    {
                        startActivity(chooserIntent);
                    }

                    catch (ActivityNotFoundException e)
                    {
                        // Reached only when no activity accepts the chooser intent; the custom
                        // setter is preferred, and streaming into WallpaperManager is the last
                        // resort.
                        if (WallpaperUtils.hasCustomSetter())
                            WallpaperUtils.launchCustomSetter(this);

                        else
                        {
                            try
                            {
                                if (assetFilename != "")
                                {
                                    try
                                    {
                                        wallpaperSetPending = true;

                                        InputStream ims = getResources().getAssets().open(assetFilename);

                                        try (ims)
                                        {
                                            WallpaperManager wm = WallpaperManager.getInstance(this);
                                            wm.setStream(ims);
                                        }

                                        getActivityTitleForAnalytics();
                                    }

                                    catch (IOException ee)
                                    {
                                        wallpaperSetPending = false;
                                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                    }
                                }
                            }

                            catch (NullPointerException ee)
                            {
                                // Do nothing
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public final void onPageScrollStateChanged(int index) {
    }

    // While dragging, the page at index and the one to its right are both on screen, so both get
    // the current caption state without animation; on the last page index + 1 is ignored by the
    // bounds check.
    @Override
    public final void onPageScrolled(int index, float scrollOffset, int scrollOffsetPixels) {
        applyFragmentState(index, captionsVisible, false);
        applyFragmentState(index + 1, captionsVisible, false);
    }

    @Override
    public final void onPageSelected(int index) {
        viewPager.currentView = null;
        // A newly selected page gets the caption state without animation in case it was created
        // before the last toggle.
        applyFragmentState(index, captionsVisible, false);
    }

    @Override
    protected String getActivityTitleForAnalytics()
    {
        return getString(R.string.Gallery226951_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics()
    {
        return "Photo";
    }

    // Swaps the unpinned detail styles for their pinned counterparts; any other style id is
    // returned unchanged.
    @Override
    protected int getDetailOverridesResId()
    {
        int result = super.getDetailOverridesResId();

        if (result == R.style.DetailOverrides_UnpinnedWithBackgroundImage)
            result = R.style.DetailOverrides_PinnedWithBackgroundImage;

        else if (result == R.style.DetailOverrides_UnpinnedNoImage)
            result = R.style.DetailOverrides_PinnedNoImage;

        return result;
    }

    @Override
    protected boolean getHandleCustomWindowColor()
    {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray()
    {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity()
    {
        return true;
    }

    @Override
    protected boolean isParentReachable()
    {
        // The parent is reachable only when the shared theme checker reports the "material" theme
        // for this activity.
        return Gallery226951_Content.themeHelper.usesTheme(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled()
    {
        return true;
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    // Group ids match those added in onCreateContextMenu: 1 sets the wallpaper and 3 shares, while
    // 2 is consumed with no action; unknown groups and a pager index of -1 go to the superclass.
    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        final int imageIndex = viewPager.getCurrentItem();

        if (imageIndex == -1)
        {
            return super.onContextItemSelected(item);
        }

        else
        {
            switch (item.getGroupId())
            {
                case 1:
                    if (canSetWallpaper)
                        requestStoragePermissionThenSetWallpaper();
                    break;

                case 2:
                    break;

                case 3:
                    if (canShare)
                    {
                        Intent shareChooser = createShareChooser(imageIndex);

                        if (shareChooser != null)
                        {
                            startActivity(shareChooser);
                        }
                    }
                    break;

                default:
                    return super.onContextItemSelected(item);
            }

            return true;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setToolbarTitle(R.string.Gallery226951_activity_title);

        // A saved state restores the caption flag, defaulting to true when the key is missing; a
        // fresh start uses captionsAvailable.
        captionsVisible = (savedInstanceState != null) ? savedInstanceState.getBoolean("CaptionState", true) : captionsAvailable;

        // The helper has to exist before setAdapter below, because getItem passes it into every
        // fragment it builds.
        captionHelper = CaptionHelper.from(this);

        // Set up the wallpaper result receiver
        IntentFilter wallpaperFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered here and unregistered in onDestroy, so the receiver lives for the whole
        // activity lifetime.
        registerReceiver(wallpaperReceiver, wallpaperFilter);

        // Initialize the PagerAdapter.
        pagerAdapter = new PhotoPagerAdapter(this.getSupportFragmentManager());

        // Initialize the PhotoViewPager.
        viewPager = findViewById(R.id.pager);

        // Set the margin between pages.
        final int pageMarginDp = 16;
        // Converts 16 dp to pixels for the current screen, for example 32 px at a density of 2.0.
        final int pageMarginPixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, pageMarginDp, getResources().getDisplayMetrics());
        viewPager.setPageMargin(pageMarginPixels);

        // Bind the PhotoViewerFragments to their corresponding data with the PhotoPagerAdapter.
        viewPager.setAdapter(pagerAdapter);

        // Set the viewPager's OnPageChangeListener to this Activity.
        viewPager.setOnPageChangeListener(this);

        // Restore previous position
        if (restorePosition)
        {
            Bundle extras = getIntent().getExtras();

            // -1 means no position was passed, and the pager then stays on its first page.
            int position = (extras != null) ? extras.getInt("index_position", -1) : -1;

            if (position != -1)
                viewPager.setCurrentItem(position, false);
        }

        // Banner Ad
        findViewById(R.id.contentAdLayout);
        int bannerMode = com.lorroto.anime.couple.wallpaper2020.config.AdConfig.bannerMode;
        AdLoader.loadBanner();

    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Items are added only for enabled features, using the group ids that
        // onContextItemSelected switches on.
        menu.setHeaderTitle(R.string.photo_context_menu_title);

        if (canSetWallpaper)
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);

        if (canShare)
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Captions and wallpaper items come from the inflated menu and are removed when disabled;
        // the share item is added in code with the R.id.share id that onOptionsItemSelected
        // handles.
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);

        if (menu != null)
        {
            if (!captionsAvailable)
                menu.removeItem(R.id.captions);

            if (!canSetWallpaper)
                menu.removeItem(R.id.set_as_wallpaper);
        }

        if (canShare)
        {
            MenuItem shareItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);

            if (shareItem != null)
            {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

                if (shareItem != null)
                {
                    shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad()
    {
        super.onDelayedAdLoad();
        // Banner Ad
        findViewById(R.id.contentAdLayout);
        int bannerMode = com.lorroto.anime.couple.wallpaper2020.config.AdConfig.bannerMode;
        AdLoader.loadBanner();

    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Pairs with the registration in onCreate; the receiver must not outlive the activity.
        unregisterReceiver(wallpaperReceiver);
    }

    @SuppressWarnings("deprecation")
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.set_as_wallpaper:
                requestStoragePermissionThenSetWallpaper();
                return true;

            // The current page animates its caption change, while other live fragments reached
            // through the weak references switch without animation; fragments created later pick
            // up the flag in getItem.
            case R.id.captions:
                captionsVisible = !captionsVisible;
                int index = viewPager.getCurrentItem();
                applyFragmentState(index, captionsVisible, true);

                for (int i = 0; i < pagerAdapter.getCount(); i++)
                {
                    WeakReference<Fragment> weakRef = pagerAdapter.fragmentRefs.get(i);
                    Fragment fragment = (weakRef != null) ? weakRef.get() : null;
                    PhotoViewerFragment fragRef = (PhotoViewerFragment) fragment;

                    if ((i != index) && (fragRef != null))
                        fragRef.setCaptionsVisible(captionsVisible, false);
                }

                return true;

            case R.id.share:
                int viewPagerIndex = viewPager.getCurrentItem();
                Intent shareChooser = createShareChooser(viewPagerIndex);

                if (shareChooser != null)
                {
                    startActivity(shareChooser);
                }

                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        // Reads the same "CaptionState" key and default as onCreate, updating the flag before the
        // superclass restore runs.
        if (savedInstanceState != null)
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);

        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume()
    {
        super.onResume();


    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        super.onSaveInstanceState(savedInstanceState);

        if (savedInstanceState != null) {
            // Saved under "CaptionState", the key read back in onCreate and
            // onRestoreInstanceState.
            savedInstanceState.putBoolean("CaptionState", captionsVisible);
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }

    @Override
    protected void setContentView()
    {
        // The photo_main layout must contain the R.id.pager view that onCreate looks up.
        setContentView(R.layout.photo_main);
    }
}
