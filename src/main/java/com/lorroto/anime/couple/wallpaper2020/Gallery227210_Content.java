/*
 * Shows the bundled gallery photos in a swipeable pager and lets the user toggle captions, share
 * the current photo, or set it as wallpaper. PhotoPagerAdapter builds one PhotoViewerFragment per
 * entry of the photo file array. The page-change callbacks and the caption toggle push the shared
 * captionsVisible flag into those fragments. A wallpaper request first checks storage permission,
 * then either copies the asset into the public Pictures folder, registers it with MediaStore and
 * offers an attach chooser, or streams the asset into WallpaperManager. Sharing copies the asset
 * into private storage and hands it out through a provider URI, and the wallpaperSetPending flag
 * ties a stream-based wallpaper change to the success toast shown by the receiver registered in
 * onCreate.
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
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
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

public class Gallery227210_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {

    /**
     * This is a reference to the ViewPager containing the fragments that display the
     * wallpaper photos.
     */
    PhotoViewPager pager;

    /**
     * Created in onCreate; besides feeding the pager, its weak fragment map is what the caption
     * toggle walks to update pages other than the current one.
     */
    PhotoPagerAdapter pagerAdapter;

    int lastPosition = -1;

    /**
     * Whether to open the photo whose index was passed with the
     * intent used to start this activity.
     */
    private boolean restoreStartIndex = true;

    /**
     * Enables wallpaper functionality
     */
    private boolean wallpaperSupported = !DeviceUtils.isWallpaperDisabled();

    /**
     * Enables sharing functionality
     */
    private boolean shareSupported = true;

    /**
     * Enables captions
     */
    private boolean captionsSupported = true;

    /**
     * Registered for ACTION_WALLPAPER_CHANGED in onCreate and unregistered in onDestroy; both
     * calls must use this same instance.
     */
    private final BroadcastReceiver wallpaperChangedReceiver = new WallpaperChangedReceiver();
    /**
     * Set to true just before a wallpaper is streamed into WallpaperManager and reset by the
     * receiver or by a failed stream. The attach-chooser path never sets it, so a wallpaper
     * applied through another app's chooser produces no toast here.
     */
    private boolean wallpaperSetPending = false;

    /**
     * Starts from captionsSupported but is overwritten from the saved "CaptionState" key in
     * onCreate and onRestoreInstanceState, defaulting to true when the key is absent.
     */
    private boolean captionsVisible = captionsSupported;

    /**
     * Assigned in onCreate before the adapter exists, because getItem passes it into every new
     * fragment.
     */
    private CaptionHelper captionHelper = null;


    private class WallpaperChangedReceiver extends BroadcastReceiver {
        private WallpaperChangedReceiver() {

        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Any wallpaper change broadcast arrives here, so the flag keeps the toast limited to
            // changes this activity started, and resetting it shows the toast once per request.
            if (wallpaperSetPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperSetPending = false;
            }
        }
    }

    private Uri exportPhotoToPictures(int index, boolean wallpaper) {
        String uriString = getPhotoPath(index);
        Uri externalUri = null;

        // Only proceed if we have a valid input uri.
        if (uriString != "") {
            Uri u = Uri.parse(uriString);

            // Check that u is not null, as this is a possibility...
            if (u != null) {
                String filename = u.getLastPathSegment();
                // The extension includes the dot, for example ".jpg" for "p3.jpg".
                String extension = filename.substring(filename.lastIndexOf("."));

                if (wallpaper) {
                    if ((filename == null) || ("".equals(filename))) {
                        filename = "wallpaper";
                        extension = ".jpg";
                    } else {
                        extension = filename.substring(filename.lastIndexOf("."));
                        filename = "wallpaper";
                    }
                } else {
                    if ((filename == null) || ("".equals(filename))) {
                        filename = "image";
                        extension = ".jpg";
                    }
                }

                File storageLocation;

                // From API 8 the public Pictures directory is asked for directly; older releases
                // build the same Pictures path by hand under external storage, so both branches
                // end in the same subfolder.
                if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO) {
                    storageLocation = new File(
                        Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_PICTURES
                        ),
                                File.separator + "Anime Couple Wallpaper 2020"
                        );
                } else {
                    storageLocation = new File(
                        Environment.getExternalStorageDirectory()
                                + File.separator
                                + "Pictures"
                                + File.separator
                                + "Anime Couple Wallpaper 2020"
                    );
                }

                // mkdirs also creates any missing parent directories.
                if (!storageLocation.exists()) {
                    storageLocation.mkdirs();
                }

                String uniqueFileName = storageLocation.getAbsolutePath();

                if (uniqueFileName != null) {
                    uniqueFileName = uniqueFileName(uniqueFileName, filename, extension);
                }

                if (uniqueFileName != null) {
                    externalUri = Uri.parse(uniqueFileName);
                }

                File externalFile = null;

                if (externalUri != null) {
                    externalFile = new File(externalUri.getPath());
                }

                if (externalFile != null) {
                    try {
                        // openFd only works for assets stored uncompressed in the package. If it
                        // or the copy throws, nothing is scanned and no URI is returned.
                        AssetFileDescriptor afd = getResources().getAssets().openFd(uriString);
                        copyAssetToFile(afd, externalFile);

                        // The scan broadcast lets gallery apps and MediaStore see the new file.
                        Intent mediaScan = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, externalUri);
                        sendBroadcast(mediaScan);
                    } catch (IOException e) {
                        e.printStackTrace();
                        // A null return tells setWallpaperViaAttach to stop, so the user only sees
                        // this failure toast.
                        externalUri = null;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }

        return externalUri;
    }

    /**
     * Looks up the MediaStore image row whose DATA column equals the file's absolute path and
     * returns a content URI built from its _ID, for example EXTERNAL_CONTENT_URI/42. With no row
     * but an existing file, a new row holding only DATA is inserted and its URI returned;
     * otherwise the result is null. The cursor is closed whichever branch runs.
     */
    private static Uri findOrInsertMediaUri(Context context, File file) {
        String absolutePath = file.getAbsolutePath();

        // Find the photo in the MediaStore to see if we are fine
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] {MediaStore.Images.Media._ID},
                MediaStore.Images.Media.DATA + "=? ",
                new String[] {absolutePath}, null
        );

        Uri mediaStoreEntryUri = null;

        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            mediaStoreEntryUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
        } else if (file.exists()) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, absolutePath);
            mediaStoreEntryUri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }

        if (cursor != null) {
            cursor.close();
        }

        return mediaStoreEntryUri;
    }

    private static String uniqueFileName(String basePath, String root, String extension) {
        String fileName = root + extension;

        File f = new File(basePath, fileName);
        int i = 0;

        while (f.exists()) {
            i++;
            fileName = root + i + extension;
            f = new File(basePath, fileName);
        }

        return "file://" + basePath + File.separator + fileName;
    }

    /**
     * Always 2 in practice, matching the case handled in onRequestPermissionsResult.
     */
    private int permissionRequestCode;

    /**
     * With WRITE_EXTERNAL_STORAGE already granted, the current page is set as wallpaper at once.
     * Otherwise the permission is requested, after a rationale dialog when the system says one
     * should be shown, and the wallpaper is set later from onRequestPermissionsResult.
     */
    private void setWallpaperWithPermission() {
        permissionRequestCode = 2;

        if (ContextCompat.checkSelfPermission(
                this, Manifest.permission.WRITE_EXTERNAL_STORAGE
        ) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showPermissionRationale(
                        getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The same listener serves OK and Cancel, so only the positive
                                // button leads to a request; Cancel leaves the wallpaper
                                // unchanged.
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    ActivityCompat.requestPermissions(
                                            Gallery227210_Content.this,
                                            new String [] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                            permissionRequestCode
                                    );
                                }
                            }
                        }

                );
            } else {
                // The literal 2 has to stay equal to permissionRequestCode and to the case in
                // onRequestPermissionsResult.
                ActivityCompat.requestPermissions(
                        this, new String [] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2
                );
            }

        } else {
            setWallpaperFromAssets(pager.getCurrentItem());
        }
    }

    /**
     * This is the callback that the OS invokes when the permission
     * request dialog box has been dealt with by the user. If storage
     * access was granted, the wallpaper is set for the current photo.
     *
     * @param requestCode int
     * @param permissions String[]
     * @param grantResults int[]
     */
    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            String permissions[],
            int [] grantResults) {
        switch (requestCode) {
            case 2: {
                // An empty result array means the permission interaction was cancelled, so nothing
                // is set.
                if ((grantResults.length > 0) &&
                        (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    setWallpaperFromAssets(pager.getCurrentItem());
                }
                break;
            }
            default: {
                // Unknown request code, so just let the superclass handle it...
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    /**
     * Both buttons share one listener, which tells them apart by the which argument.
     */
    private void showPermissionRationale(String rationale, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(this).setMessage(rationale)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, listener)
                .create().show();
    }

    /**
     * The bounds check makes calls for position + 1 on the last page, or for a negative index, do
     * nothing. Going through the adapter's instantiateItem returns the fragment for that position
     * and also refreshes the adapter's weak reference map.
     */
    private void updatePhotoFragment(int index, boolean captionsVisible, boolean animate) {
        if (index >= 0 && index < pagerAdapter.getCount()) {
            PhotoViewerFragment fragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(pager, index);
            if (fragment != null) {
                fragment.setCaptionsVisible(captionsVisible, animate);
            }
        }
    }

    /**
     * Builds pages from the photo file, title and caption resource arrays, which are read with the
     * same position and so must be at least as long as the file array.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Maps each position to the fragment last returned for it; references are cleared on
         * replacement or destruction, so get() can return null.
         */
        Map<Integer, WeakReference<Fragment>> fragments = new HashMap<>();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // The count is read from resources on every call rather than cached.
            return getResources().getStringArray(R.array.Gallery227210_photo_files).length;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment f = null;
            Resources res = getResources();

            if (res != null) {
                String[] photoFiles = res.getStringArray(R.array.Gallery227210_photo_files);
                String[] photoTitles = res.getStringArray(R.array.Gallery227210_photo_titles);
                String[] photoCaptions = res.getStringArray(R.array.Gallery227210_photo_captions);

                if (photoFiles != null && photoTitles != null && photoCaptions != null) {
                    StringBuilder sb = new StringBuilder();

                    // Produces the same asset path as getPhotoPath, for example an entry "p1.jpg"
                    // becomes "Gallery227210/gallery_1071991_622955_227210/p1.jpg"; the two
                    // builders must be changed together.
                    sb
                        .append("Gallery227210")
                        .append("/")
                        .append("gallery_1071991_622955_227210")
                        .append("/")
                        .append(photoFiles[position]);

                    // captionsVisible is read when the fragment is created, so pages built after a
                    // toggle start in the current state.
                    f = PhotoViewerFragment.newInstance(
                            sb.toString(),
                            photoTitles[position], photoCaptions[position],
                            captionsVisible, captionHelper
                    );
                }
            }

            // Null only when the resources or one of the arrays could not be read.
            return f;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment f = (Fragment) super.instantiateItem(container, position);

            if (f != null) {
                // Clearing the old reference only empties the weak pointer; it does not affect the
                // old fragment itself.
                WeakReference<Fragment> old = fragments.get(position);
                if (old != null) {
                    old.clear();
                }

                fragments.put(position, new WeakReference<>(f));
            }

            return f;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);

            // The map entry stays after destruction, but its cleared reference yields null, so the
            // caption loop skips it.
            WeakReference<Fragment> fragmentRef = fragments.get(position);
            if (fragmentRef != null) {
                fragmentRef.clear();
            }
        }
    }

    /**
     * Handles the items of the photo context menu.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        // Group ids match those added in onCreateContextMenu: 1 for wallpaper and 3 for share;
        // group 2 is consumed without any action.
        boolean result = true;
        int index = pager.getCurrentItem();

        if (index != -1) {
            switch (item.getGroupId()) {
                case 1:
                    if (wallpaperSupported) {
                        setWallpaperWithPermission();
                    }

                    break;
                case 2:
                    break;
                case 3:
                    if (shareSupported) {
                        Intent intent = createShareChooser(index);
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }

                    break;
                default:
                    result = super.onContextItemSelected(item);
            }
        } else {
            result = super.onContextItemSelected(item);
        }

        return result;
    }

    /**
     * On API 9 and newer, or when WallpaperUtils asks for it, this goes through the attach
     * chooser. Otherwise the asset is streamed straight into WallpaperManager.
     */
    private void setWallpaperFromAssets(int index) {
        if (wallpaperSupported) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperUtils.useChooser()) {
                setWallpaperViaAttach(index);
            } else {
                String photoPath = getPhotoPath(index);
                if (photoPath != "") {
                    try {
                        // Set before streaming so the receiver can attribute the following
                        // wallpaper-changed broadcast to this request.
                        wallpaperSetPending = true;
                        InputStream is = getResources().getAssets().open(photoPath);
                        // The try block closes the asset stream once setStream returns or throws.
                        try (is) {
                            WallpaperManager wpm = WallpaperManager.getInstance(this);
                            wpm.setStream(is);
                        }

                        getActivityTitleForAnalytics();

                    } catch (IOException e) {
                        // Reset on failure so that an unrelated later wallpaper change does not
                        // produce the success toast.
                        wallpaperSetPending = false;
                        Toast.makeText(
                            Gallery227210_Content.this,
                            R.string.failed_to_set_wallpaper,
                            Toast.LENGTH_LONG)
                        .show();
                    }
                }
            }
        }
    }

    /**
     * Exports a copy of the photo, registers it in MediaStore and offers an ACTION_ATTACH_DATA
     * chooser with read and write grants. If no activity handles the chooser, it tries the
     * WallpaperUtils custom setter first and only then streams the asset directly.
     */
    private void setWallpaperViaAttach(int index) {
        if (wallpaperSupported) {
            String photoPath = getPhotoPath(index);
            if (photoPath != "") {
                // wallpaperSupported is true inside this block, so the export is always named
                // "wallpaper" with an optional number.
                Uri exportedUri = exportPhotoToPictures(index, wallpaperSupported);

                Uri mediaStoreUri = (exportedUri != null) ? findOrInsertMediaUri(this, new File(exportedUri.getPath())) : null;

                // When the export or the MediaStore step returns null, the method does nothing
                // more.
                if (mediaStoreUri != null) {
                    Intent intent = new Intent(Intent.ACTION_ATTACH_DATA)
                            .setDataAndType(mediaStoreUri, "image/*")
                            .putExtra("mimeType", "image/*")
                            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                    Intent chooser = Intent.createChooser(
                            intent,
                            getString(R.string.set_as_chooser_title)
                    );

                    // NEW_TASK starts the chooser in its own task.
                    chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    getActivityTitleForAnalytics();
                    try {
                        startActivity(chooser);
                    } catch (ActivityNotFoundException e) {
                        // Nothing handles ACTION_ATTACH_DATA, so try the fallback first.
                        if (WallpaperUtils.hasCustomSetter()) {
                            WallpaperUtils.launchCustomSetter(this);
                        } else {
                            // Otherwise set the wallpaper directly from the asset.
                            try {
                                if (photoPath != "") {
                                    try {
                                        // Same streaming path as in setWallpaperFromAssets, with
                                        // the same flag handling for the success toast.
                                        wallpaperSetPending = true;
                                        InputStream is = getResources().getAssets().open(photoPath);
                                        try (is) {
                                            WallpaperManager wpm = WallpaperManager.getInstance(this);
                                            wpm.setStream(is);
                                        }

                                        getActivityTitleForAnalytics();

                                    } catch (IOException ioe) {
                                        wallpaperSetPending = false;
                                        Toast.makeText(
                                            Gallery227210_Content.this,
                                            R.string.failed_to_set_wallpaper,
                                            Toast.LENGTH_LONG
                                        ).show();
                                    }
                                }
                            } catch (NullPointerException npe) {
                                // Eat this...
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the asset-relative path for the photo at photoArrayIndex, or an empty string when
     * the index falls outside the photo file array.
     */
    private String getPhotoPath(int photoArrayIndex) {
        String photoPath = "";

        String [] photoFiles = getResources().getStringArray(R.array.Gallery227210_photo_files);
        if (photoArrayIndex >= 0
                && photoArrayIndex < photoFiles.length
                && photoFiles[photoArrayIndex] != "") {
            StringBuilder sb = new StringBuilder();
            sb
                    .append("Gallery227210")
                    .append("/")
                    .append("gallery_1071991_622955_227210")
                    .append("/")
                    .append(photoFiles[photoArrayIndex]);
            photoPath = sb.toString();
        }

        return photoPath;
    }

    /**
     * Copies the asset into the app's private files directory under a millisecond timestamp name
     * that keeps the asset's extension, for example 12345.jpg, then exposes it through a provider
     * URI whose authority is the package name plus ".provider". The read grant lets the receiving
     * app open that URI. Any failure while copying or building the URI yields null.
     */
    private Intent buildShareIntent(int index) {
        Intent intent = null;

        if (shareSupported) {
            intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/*");

            String assetPath = getPhotoPath(index);

            if (assetPath != "") {
                String ext = assetPath.substring(assetPath.lastIndexOf("."));

                String fileName = System.currentTimeMillis() + ext;
                File shareFile = new File(getFilesDir(), fileName);

                try (InputStream in = getAssets().open(assetPath);
                     FileOutputStream out = new FileOutputStream(shareFile)) {
                    byte[] buf = new byte[1024];
                    int len = 0;

                    // read returns -1 at end of stream, which ends the loop.
                    while ((len = in.read(buf, 0, 1024)) > 0) {
                        out.write(buf, 0, len);
                    }

                    out.close();
                    in.close();

                    Uri externalUri = FileProviderWrapper.getUriForFile(
                            getApplicationContext(), getPackageName() + ".provider", shareFile
                    );

                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.putExtra(Intent.EXTRA_STREAM, externalUri);
                } catch (Exception e) {
                    intent = null;
                }
            } else {
                intent = null;
            }
        }

        return intent;
    }

    /**
     * Wraps the share intent in a chooser titled with share_using; null from buildShareIntent
     * passes straight through.
     */
    private Intent createShareChooser(int index) {
        Intent intent = null;

        if (shareSupported) {
            intent = buildShareIntent(index);
            if (intent != null) {
                intent = Intent.createChooser(intent, getString(R.string.share_using));
            }
        }

        return intent;
    }

    /**
     * During a swipe the current page and the one to its right can both be on screen, so both get
     * the caption state, without animation.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        updatePhotoFragment(position, captionsVisible, false);
        updatePhotoFragment(position + 1, captionsVisible, false);
    }

    @Override
    public void onPageSelected(int position) {
        pager.currentView = null;
        updatePhotoFragment(position, captionsVisible, false);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Order matters: caption state is restored and captionHelper created before the adapter can
     * build fragments, and the adapter is attached before jumping to the start index.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.Gallery227210_activity_title);

        if (savedInstanceState != null) {
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }

        captionHelper = CaptionHelper.from(this);

        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperChangedReceiver, filter);

        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());

        this.pager = findViewById(R.id.pager);
        // 16 dp is converted to pixels for the current density, for example 32 px at a density of
        // 2.0.
        this.pager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()));
        this.pager.setAdapter(pagerAdapter);

        this.pager.setOnPageChangeListener(this);


        // Verify if we have an intent object with integer-based parameters that
        // gives us the original selected image, and go to it.
        if (restoreStartIndex) {
            Bundle b = getIntent().getExtras();
            int imageIndex = -1;

            if (b != null) {
                // A missing "index_position" extra gives -1, which leaves the pager on its first
                // page.
                imageIndex = b.getInt("index_position", -1);
            }

            // Go to the photo that was specified by the parent activity
            // that launched the fragmentPager.
            if (imageIndex != -1) {
                // false jumps directly to the page without a scroll animation.
                this.pager.setCurrentItem(imageIndex, false);
            }
        }

        findViewById(R.id.contentAdLayout);
        int adMode = com.lorroto.anime.couple.wallpaper2020.config.AdConfig.bannerMode;
        AdLoader.loadBanner();
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_main);
    }

    @Override
    protected int getDetailOverridesResId() {
        // Unpinned detail styles are mapped to their pinned equivalents; any other style is
        // returned unchanged.
        int result = super.getDetailOverridesResId();
        if (result == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            result = R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else if (result == R.style.DetailOverrides_UnpinnedNoImage) {
            result =  R.style.DetailOverrides_PinnedNoImage;
        }

        return result;
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }


    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery227210_activity_title);
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    /**
     * One checker is shared by every instance of this activity.
     */
    private static AndromoActivity.ThemeChecker themeChecker = new AndromoActivity.ThemeChecker();

    @Override
    protected boolean isParentReachable() {
        // Navigation to the parent screen is offered only when the activity uses a material theme.
        return themeChecker.usesTheme(this, "material");
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        findViewById(R.id.contentAdLayout);
        int adMode = com.lorroto.anime.couple.wallpaper2020.config.AdConfig.bannerMode;
        AdLoader.loadBanner();
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Reads the same key that onSaveInstanceState writes and onCreate also reads.
        if (savedInstanceState != null) {
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }

        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (outState != null) {
            // Saved under "CaptionState" so the caption toggle survives recreation.
            outState.putBoolean("CaptionState", captionsVisible);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate.
        unregisterReceiver(wallpaperChangedReceiver);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);

        if (wallpaperSupported) {
            // Group ids 1 and 3 are what onContextItemSelected switches on; the item ids are all
            // 0.
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }

        if (shareSupported) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.photo_viewer_options_menu, menu);

        // Remove menu items for features that are disabled
        if (menu != null) {
            if (!captionsSupported) {
                menu.removeItem(R.id.captions);
            }

            if (!wallpaperSupported) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }

        if (shareSupported) {
            // Added in code with the R.id.share id so that onOptionsItemSelected handles it in the
            // share case.
            MenuItem menuItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);

            if (menuItem != null) {
                menuItem.setShowAsAction(android.view.MenuItem.SHOW_AS_ACTION_ALWAYS);

                if (menuItem != null) {
                    menuItem.setShowAsAction(android.view.MenuItem.SHOW_AS_ACTION_ALWAYS);
                    menuItem.setIcon(R.drawable.ic_share_black_24dp );
                }
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        int id = item.getItemId();

        switch (id) {
            case R.id.captions:
                // The current page is updated with animation; every other live page in the
                // adapter's weak map is switched without animation.
                captionsVisible = !captionsVisible;

                int index = pager.getCurrentItem();
                updatePhotoFragment(index, captionsVisible, true);

                for (int i = 0; i < pagerAdapter.getCount(); i++) {
                    WeakReference<Fragment> fragmentRef = pagerAdapter.fragments.get(i);
                    Fragment f = null;

                    if (fragmentRef != null) {
                        f = fragmentRef.get();
                    }

                    PhotoViewerFragment photoFragment = (PhotoViewerFragment) f;

                    // The current page is skipped here because it was already updated above.
                    if ((i != index) && (photoFragment != null)) {
                        photoFragment.setCaptionsVisible(captionsVisible, false);
                    }
                }
                break;
            case R.id.share:
                Intent shareChooser = createShareChooser(pager.getCurrentItem());
                if (shareChooser != null) {
                    startActivity(shareChooser);
                }
                break;
            case R.id.set_as_wallpaper:
                setWallpaperWithPermission();
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    /**
     * Copies the descriptor's asset bytes into file through 8 KB buffered streams. Both streams
     * are closed in the finally block, and any IOException is printed and then rethrown to the
     * caller.
     */
    private static void copyAssetToFile(AssetFileDescriptor afd, File file) throws IOException {
        final int BUFFER_SIZE = 8192;
        OutputStream output = null;
        InputStream input = null;

        try {
            input = new BufferedInputStream(afd.createInputStream());
            output = new BufferedOutputStream(
                    new java.io.FileOutputStream(file)
            );
            byte[] buffer = new byte[BUFFER_SIZE];
            int count = 0;
            while ((count = input.read(buffer)) != -1) {
                output.write(buffer, 0, count);
            }
        } catch (IOException ioe) {
            ioe.printStackTrace();
            throw ioe;
        } finally {
            try {
                if (input != null) {
                    input.close();
                }
                if (output != null) {
                    output.close();
                }
            } catch (IOException ioe) {
                ioe.printStackTrace();
                throw ioe;
            }
        }
    }
}
