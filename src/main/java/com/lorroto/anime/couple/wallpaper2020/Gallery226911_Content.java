/*
 * Shows a gallery's photos one per page in a swipeable pager and lets the user set the current
 * photo as wallpaper, share it, or toggle captions. Photos are app assets; getPhotoPath turns a
 * page index into an asset path from a string-array resource, and each action starts from that
 * path. Setting a wallpaper first checks the storage permission, then either copies the asset into
 * the public Pictures folder and offers it through an ATTACH_DATA chooser, or streams it to
 * WallpaperManager. The wallpaperSetPending flag is shared between those paths and a receiver that
 * lives from onCreate to onDestroy and shows a success toast on the system's wallpaper-changed
 * broadcast. Caption visibility is one flag, pushed to live page fragments that the pager adapter
 * tracks by position and saved across recreation under the key CaptionState.
 */
package com.lorroto.anime.couple.wallpaper2020;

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

/**
 * Detail screen that pages through the photos listed in Gallery226911_photo_files and offers
 * wallpaper, share and caption actions. onCreate registers it as the pager's page-change listener,
 * which is what calls the onPageScrolled and onPageSelected overrides below.
 */
public class Gallery226911_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {
    /**
     * Created in onCreate; supplies one page per entry of the photo files array and records live
     * fragments in fragmentRefs.
     */
    PhotoPagerAdapter pagerAdapter;
    PhotoViewPager viewPager;
    int pendingIndex = -1;
    /**
     * Set to 2 by ensureStoragePermission before the rationale dialog reads it;
     * onRequestPermissionsResult checks for the literal 2, so the two must stay equal.
     */
    private int permissionRequestCode;
    private static AndromoActivity.ThemeChecker themeChecker = new AndromoActivity.ThemeChecker();
    private boolean restoreIndexFromIntent = true;
    /**
     * Computed once per instance; when false, the wallpaper menu and context items are never
     * offered and applyWallpaper and attachAsWallpaper do nothing.
     */
    private boolean wallpaperAllowed = !DeviceUtils.isWallpaperDisabled();
    private boolean shareEnabled = true;
    private boolean captionsEnabled = true;
    /**
     * The same instance is registered in onCreate and unregistered in onDestroy, so the pairing
     * needs one fixed object.
     */
    private final BroadcastReceiver wallpaperChangeReceiver = new WallpaperSetReceiver();
    /**
     * True from just before a direct WallpaperManager.setStream call until the receiver sees the
     * change or the call fails, so a wallpaper change made elsewhere gives no toast.
     */
    private boolean wallpaperSetPending = false;
    private CaptionHelper captionHelper = null;
    /**
     * Field initializers run in declaration order, so this copies captionsEnabled (true) at
     * construction; onCreate and onRestoreInstanceState overwrite it.
     */
    private boolean captionsVisible = this.captionsEnabled;

    private Uri saveImageToPictures(int index, boolean asWallpaper) {
        String assetPath = getPhotoPath(index);
        File targetFile = null;
        if(assetPath != "") {
            Uri assetUri = Uri.parse(assetPath);
            if(assetUri != null) {
                String baseName = assetUri.getLastPathSegment();
                // The extension keeps its dot: for an asset path ending in photo.png, baseName is
                // photo.png and extension is .png.
                String extension = baseName.substring(baseName.lastIndexOf("."));
                if(asWallpaper) {
                    boolean noName = baseName == null || "".equals(baseName);
                    if(noName) {
                        baseName = "wallpaper";
                        extension = ".jpg";
                    } else {
                        extension = baseName.substring(baseName.lastIndexOf("."));
                        baseName = "wallpaper";
                    }
                } else if(baseName == null || "".equals(baseName)) {
                    extension = ".jpg";
                    baseName = "image";
                }

                File directory;
                // API 8 and later ask the system for the public Pictures directory; older versions
                // build the same path by hand from the storage root, so both end in the same
                // subfolder.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Anime Couple Wallpaper 2020");
                } else {
                    directory = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Anime Couple Wallpaper 2020");
                }

                // The first save creates the folder and any missing parents; later saves reuse it.
                if(!directory.exists()) {
                    directory.mkdirs();
                }

                String directoryPath = directory.getAbsolutePath();
                String targetPath;
                if(directoryPath != null) {
                    targetPath = uniqueFileName(directoryPath, baseName, extension);
                } else {
                    targetPath = null;
                }

                Uri targetUri;
                if(targetPath != null) {
                    targetUri = Uri.parse(targetPath);
                    if(targetUri != null) {
                        targetFile = new File(targetUri.getPath());
                    }
                } else {
                    targetUri = null;
                }

                if(targetFile != null) {
                    try {
                        copyAssetToFile(this.getResources().getAssets().openFd(assetPath), targetFile);
                        // The media scanner is told about the file only after the copy succeeds. A
                        // failed copy is reported, and no Uri is returned.
                        Intent scanIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", targetUri);
                        this.sendBroadcast(scanIntent);
                    } catch (IOException e) {
                        e.printStackTrace();
                        targetUri = null;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }

                return targetUri;
            }
        }

        return null;
    }

    /**
     * Returns the MediaStore content Uri for an image file: an existing row whose _data equals the
     * absolute path is reused, e.g. row id 42 gives the images collection Uri with /42 appended.
     * Without a row, a file on disk gets a new row holding only its path and the inserted Uri is
     * returned; a missing file gives null. try-with-resources closes the cursor on each path.
     */
    private static Uri getMediaUriForFile(Context context, File file) {
        String absolutePath = file.getAbsolutePath();
        try (Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{"_id"}, "_data=? ", new String[]{absolutePath}, null)) {
            if(cursor != null && cursor.moveToFirst()) {
                int id = cursor.getInt(cursor.getColumnIndex("_id"));
                return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
            } else if(file.exists()) {
                ContentValues values = new ContentValues();
                values.put("_data", absolutePath);
                return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                return null;
            }
        }
    }

    // Appends an increasing counter to the name until no file with that name exists.
    private static String uniqueFileName(String directory, String baseName, String extension) {
        String fileName = baseName + extension;
        int counter = 0;

        File file;
        for(file = new File(directory, fileName); file.exists(); file = new File(directory, fileName)) {
            ++counter;
            fileName = baseName + counter + extension;
        }

        return "file://" + directory + File.separator + fileName;
    }

    /**
     * Makes sure the app may write to external storage before a wallpaper is set for the current
     * page. When already granted it calls applyWallpaper at once; otherwise the grant arrives in
     * onRequestPermissionsResult, which applies the page current at that moment. When the system
     * says a rationale is due, a dialog explains first and only its OK button requests.
     */
    private void ensureStoragePermission() {
        this.permissionRequestCode = 2;
        if(ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            if(ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                this.showPermissionRationale(this.getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        // Any other button dismisses without requesting.
                        if(which == DialogInterface.BUTTON_POSITIVE) {
                            ActivityCompat.requestPermissions(Gallery226911_Content.this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, Gallery226911_Content.this.permissionRequestCode);
                        }

                    }
                });
            } else {
                ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 2);
            }
        } else {
            this.applyWallpaper(this.viewPager.getCurrentItem());
        }

    }

    /**
     * Pushes a caption visibility to the fragment at index; indexes outside the adapter's range
     * are ignored, which covers position + 1 on the last page in onPageScrolled.
     */
    private void refreshFragmentAt(int index, boolean showCaption, boolean animate) {
        if(index >= 0 && index < this.pagerAdapter.getCount()) {
            // instantiateItem returns the fragment already held for this page or creates one
            // through getItem, and in both cases records it in fragmentRefs.
            PhotoViewerFragment fragment = (PhotoViewerFragment)this.pagerAdapter.instantiateItem(this.viewPager, index);
            if(fragment != null) {
                fragment.setCaptionsVisible(showCaption, animate);
            }
        }

    }

    /**
     * Streams an asset into file in 8 KB chunks until read returns -1, printing and rethrowing any
     * IOException so saveImageToPictures can report the failure. The finally block closes the
     * input before the output.
     */
    private static void copyAssetToFile(AssetFileDescriptor descriptor, File file) throws IOException {
        InputStream input = null;
        OutputStream output = null;

        byte[] buffer;
        try {
            buffer = new byte[8192];
            input = new BufferedInputStream(descriptor.createInputStream());
            output = new BufferedOutputStream(new FileOutputStream(file));

            while(true) {
                int read = input.read(buffer);
                if(read == -1) {
                    break;
                }

                output.write(buffer, 0, read);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if(input != null) {
                    input.close();
                }

                if(output != null) {
                    output.close();
                }

            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }

    }

    /**
     * Both buttons share one listener, which tells them apart by its which argument.
     */
    private void showPermissionRationale(String message, DialogInterface.OnClickListener listener) {
        (new android.support.v7.app.AlertDialog.Builder(this)).setMessage(message)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, listener).create().show();
    }

    /**
     * Builds an ACTION_SEND intent for the photo at index. The asset is copied into the app's
     * internal files directory under a name made of the current time in milliseconds plus the
     * asset's extension, so each share writes a new file, then exposed through the provider whose
     * authority is the package name plus .provider. Returns null when sharing is off, the index
     * has no photo, or any step throws.
     */
    private Intent buildShareIntent(int index) {
        if(!this.shareEnabled) {
            return null;
        } else {
            Intent intent = new Intent("android.intent.action.SEND");
            intent.setType("image/*");
            String assetPath = this.getPhotoPath(index);
            if(assetPath != "") {
                int dotIndex = assetPath.lastIndexOf(".");
                String fileName = System.currentTimeMillis() + assetPath.substring(dotIndex);
                File file = new File(this.getFilesDir(), fileName);

                try (InputStream input = this.getAssets().open(assetPath);
                     FileOutputStream output = new FileOutputStream(file)) {
                    // Copies in 1 KB chunks; the loop ends on the first read that returns zero or
                    // less.
                    byte[] buffer = new byte[1024];

                    while(true) {
                        int read = input.read(buffer, 0, 1024);
                        if(read <= 0) {
                            // Closing here completes the file before its Uri is handed out; the
                            // try-with-resources close that follows has nothing left to do.
                            output.close();
                            input.close();
                            Uri uri = FileProviderWrapper.getUriForFile(this.getApplicationContext(), this.getPackageName() + ".provider", file);
                            // Lets the receiving app read the provider Uri.
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            intent.putExtra("android.intent.extra.STREAM", uri);
                            return intent;
                        }

                        output.write(buffer, 0, read);
                    }
                } catch (Exception e) {
                    return null;
                }
            } else {
                return null;
            }
        }
    }

    /**
     * Wraps the share intent in a chooser titled share_using; a null intent stays null, so callers
     * check before startActivity.
     */
    private Intent createShareChooser(int index) {
        if(this.shareEnabled) {
            Intent intent = this.buildShareIntent(index);
            return intent != null?Intent.createChooser(intent, this.getString(R.string.share_using)):null;
        } else {
            return null;
        }
    }

    /**
     * Prefixes the photo folder to the entry at index in the photo files array; an index outside
     * the array yields an empty result that each caller treats as no photo. The array is read from
     * resources on each call.
     */
    private String getPhotoPath(int index) {
        String[] files = this.getResources().getStringArray(R.array.Gallery226911_photo_files);
        if(index >= 0 && index < files.length && files[index] != "") {
            return "Gallery226911/gallery_1071991_622955_226911/" + files[index];
        } else {
            return "";
        }
    }

    /**
     * On API 9 and later, or when WallpaperUtils.useChooser() is true, the work goes to
     * attachAsWallpaper. Otherwise the asset is streamed straight into WallpaperManager; the
     * pending flag is set first so the wallpaper-changed broadcast that follows finds it true, and
     * an IOException clears it and shows a failure toast.
     */
    private void applyWallpaper(int index) {
        if(this.wallpaperAllowed) {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperUtils.useChooser()) {
                this.attachAsWallpaper(index);
                return;
            }

            String assetPath = this.getPhotoPath(index);
            if(assetPath != "") {
                try {
                    this.wallpaperSetPending = true;
                    InputStream input = this.getResources().getAssets().open(assetPath);
                    // This try-with-resources form closes the existing stream once setStream
                    // returns or throws.
                    try (input) {
                        WallpaperManager.getInstance(this).setStream(input);
                    }
                    this.getActivityTitleForAnalytics();
                } catch (IOException e) {
                    this.wallpaperSetPending = false;
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                }
            }
        }

    }

    /**
     * Saves the photo into Pictures, looks up its MediaStore Uri and starts an ATTACH_DATA chooser
     * so the user picks an app to set it. A null from either the save or the lookup ends the
     * method quietly.
     */
    private void attachAsWallpaper(int index) {
        if(this.wallpaperAllowed) {
            String assetPath = this.getPhotoPath(index);
            if(assetPath != "") {
                // wallpaperAllowed is true here because the outer check passed, so the copy is
                // always named as a wallpaper file.
                Uri savedUri = this.saveImageToPictures(index, this.wallpaperAllowed);
                Uri mediaUri = savedUri != null ? getMediaUriForFile(this, new File(savedUri.getPath())) : null;
                if(mediaUri != null) {
                    Intent attachIntent = new Intent("android.intent.action.ATTACH_DATA");
                    attachIntent.setDataAndType(mediaUri, "image/*");
                    attachIntent.putExtra("mimeType", "image/*");
                    // The receiving app gets read and write grants on the MediaStore Uri, and the
                    // mimeType extra repeats the type.
                    attachIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    Intent chooser = Intent.createChooser(attachIntent, this.getString(R.string.set_as_chooser_title));
                    chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    this.getActivityTitleForAnalytics();

                    try {
                        this.startActivity(chooser);
                    } catch (ActivityNotFoundException e) {
                        if(WallpaperUtils.hasCustomSetter()) {
                            WallpaperUtils.launchCustomSetter(this);
                        } else {
                            try {
                                if(assetPath != "") {
                                    try {
                                        this.wallpaperSetPending = true;
                                        InputStream input = this.getResources().getAssets().open(assetPath);
                                        try (input) {
                                            WallpaperManager.getInstance(this).setStream(input);
                                        }
                                        this.getActivityTitleForAnalytics();
                                    } catch (IOException ioException) {
                                        this.wallpaperSetPending = false;
                                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                    }
                                }
                            } catch (NullPointerException npe) {
                                ;
                            }
                        }
                    }
                }
            }
        }

    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    /**
     * During a drag both the page at position and the one after it can be on screen, so both get
     * the current caption state, without animation.
     */
    @Override
    public final void onPageScrolled(int position, float offset, int offsetPixels) {
        this.refreshFragmentAt(position, this.captionsVisible, false);
        this.refreshFragmentAt(position + 1, this.captionsVisible, false);
    }

    @Override
    public final void onPageSelected(int position) {
        this.viewPager.currentView = null;
        // The newly selected page gets the current caption state without animation.
        this.refreshFragmentAt(position, this.captionsVisible, false);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return this.getString(R.string.Gallery226911_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    /**
     * Maps the two unpinned detail styles from the superclass to their pinned counterparts; any
     * other style id passes through unchanged.
     */
    @Override
    protected int getDetailOverridesResId() {
        int resId = super.getDetailOverridesResId();
        if(resId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            resId = R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else if(resId == R.style.DetailOverrides_UnpinnedNoImage) {
            resId = R.style.DetailOverrides_PinnedNoImage;
        }

        return resId;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return this.getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected boolean isParentReachable() {
        // The parent screen is reachable only when the theme checker reports the material theme.
        return themeChecker.usesTheme(this, "material");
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
    public boolean onContextItemSelected(MenuItem item) {
        int currentItem = this.viewPager.getCurrentItem();
        // A pager with no current item falls through to the superclass.
        if(currentItem != -1) {
            // Group ids match the ones added in onCreateContextMenu.
            switch(item.getGroupId()) {
                // Group 1 is the wallpaper item, group 3 share, and group 2 is consumed without
                // action; other groups go to the superclass.
                case 1:
                    if(this.wallpaperAllowed) {
                        this.ensureStoragePermission();
                    }
                    break;
                case 2:
                    break;
                case 3:
                    if(this.shareEnabled) {
                        Intent intent = this.createShareChooser(currentItem);
                        if(intent != null) {
                            this.startActivity(intent);
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(item);
            }
            return true;
        } else {
            return super.onContextItemSelected(item);
        }
    }

    /**
     * The order matters: captionsVisible and captionHelper are set before the adapter is attached,
     * because getItem reads both as soon as the pager builds its first fragments. A missing
     * index_position extra, or -1, leaves the pager on page 0; otherwise it jumps there without
     * animation.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setToolbarTitle(R.string.Gallery226911_activity_title);
        boolean captionState = this.captionsEnabled;
        if(savedInstanceState != null) {
            // A saved bundle without the key restores captions as visible.
            captionState = savedInstanceState.getBoolean("CaptionState", true);
        }

        this.captionsVisible = captionState;
        this.captionHelper = CaptionHelper.from(this);
        IntentFilter filter = new IntentFilter("android.intent.action.WALLPAPER_CHANGED");
        // Paired with unregisterReceiver in onDestroy; the receiver stays active for the whole
        // life of the activity, not only while it is visible.
        this.registerReceiver(this.wallpaperChangeReceiver, filter);
        this.pagerAdapter = new PhotoPagerAdapter(this.getSupportFragmentManager());
        this.viewPager = this.findViewById(R.id.pager);
        // The margin is 16dp, e.g. 32 px at density 2.0.
        int pageMargin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16.0F, this.getResources().getDisplayMetrics());
        this.viewPager.setPageMargin(pageMargin);
        this.viewPager.setAdapter(this.pagerAdapter);
        // Routes the scroll and selection callbacks above to this activity.
        this.viewPager.setOnPageChangeListener(this);
        if(this.restoreIndexFromIntent) {
            int startIndex;
            Bundle extras = this.getIntent().getExtras();
            if(extras != null) {
                startIndex = extras.getInt("index_position", -1);
            } else {
                startIndex = -1;
            }

            if(startIndex != -1) {
                this.viewPager.setCurrentItem(startIndex, false);
            }
        }

        this.findViewById(R.id.contentAdLayout);
        int adMode = com.lorroto.anime.couple.wallpaper2020.config.AdConfig.bannerMode;
        AdLoader.loadBanner();
    }

    /**
     * Adds the wallpaper item in group 1 and the share item in group 3, each only when its feature
     * is on; onContextItemSelected switches on these group ids.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if(this.wallpaperAllowed) {
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }

        if(this.shareEnabled) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }

    }

    /**
     * Removes the captions and wallpaper items from the inflated menu when their features are off,
     * then adds share in code with id R.id.share, always shown as an action with the share icon.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
        if(menu != null) {
            if(!this.captionsEnabled) {
                menu.removeItem(R.id.captions);
            }

            if(!this.wallpaperAllowed) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }

        if(this.shareEnabled) {
            MenuItem shareItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);
            if(shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if(shareItem != null) {
                    shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        this.findViewById(R.id.contentAdLayout);
        int adMode = com.lorroto.anime.couple.wallpaper2020.config.AdConfig.bannerMode;
        AdLoader.loadBanner();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering a receiver that was never registered throws IllegalArgumentException, so
        // this relies on onCreate having registered it.
        this.unregisterReceiver(this.wallpaperChangeReceiver);
    }

    /**
     * The captions item flips the shared flag, animates the change on the current page, then
     * updates every other tracked fragment without animation; pages built later pick up the flag
     * in getItem.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        switch(itemId) {
            case R.id.set_as_wallpaper:
                this.ensureStoragePermission();
                return true;
            case R.id.share:
                Intent shareChooser = this.createShareChooser(this.viewPager.getCurrentItem());
                if(shareChooser != null) {
                    this.startActivity(shareChooser);
                }
                return true;
            default:
                if(itemId != R.id.captions) {
                    return super.onOptionsItemSelected(item);
                } else {
                    this.captionsVisible = !this.captionsVisible;
                    int currentItem = this.viewPager.getCurrentItem();
                    this.refreshFragmentAt(currentItem, this.captionsVisible, true);

                    for(int index = 0; index < this.pagerAdapter.getCount(); ++index) {
                        Fragment fragment = null;
                        // A missing entry means the page was never instantiated; a present one can
                        // still give null after destroyItem cleared it or the fragment was
                        // collected.
                        WeakReference<Fragment> reference = this.pagerAdapter.fragmentRefs.get(index);
                        if(reference != null) {
                            fragment = reference.get();
                        }

                        // Positions without a live fragment are skipped by the null check below.
                        PhotoViewerFragment photoFragment = (PhotoViewerFragment)fragment;
                        if(index != currentItem && photoFragment != null) {
                            photoFragment.setCaptionsVisible(this.captionsVisible, false);
                        }
                    }

                    return true;
                }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Only request code 2 is handled here; a denial or an empty result array, as from a cancelled
     * request, leaves the wallpaper unset.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if(requestCode != 2) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            this.applyWallpaper(this.viewPager.getCurrentItem());
        }

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if(savedInstanceState != null) {
            // Uses the same key and default as onCreate, overwriting the flag from the restored
            // state.
            this.captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }

        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if(outState != null) {
            // Stores the visibility that onCreate and onRestoreInstanceState read back after
            // recreation.
            outState.putBoolean("CaptionState", this.captionsVisible);
        }

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void setContentView() {
        // The layout must contain the pager and ad container views that onCreate looks up by id.
        this.setContentView(R.layout.photo_main);
    }

    /**
     * Runs on every wallpaper-changed broadcast while registered, but toasts only when this
     * activity set the pending flag, and clears it so each set gives one toast.
     */
    final class WallpaperSetReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if(Gallery226911_Content.this.wallpaperSetPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                Gallery226911_Content.this.wallpaperSetPending = false;
            }

        }
    }

    /**
     * Builds one photo fragment per page and keeps weak references by position, so the activity
     * can reach live fragments to change captions without keeping removed ones in memory.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Keyed by page position; entries are never removed, only cleared.
         */
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<>();

        public PhotoPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            // The reference is cleared but left in the map, so later lookups for this position
            // return a null fragment.
            super.destroyItem(container, position, object);
            WeakReference<Fragment> reference = this.fragmentRefs.get(position);
            if(reference != null) {
                reference.clear();
            }

        }

        @Override
        public final int getCount() {
            // The page count is the length of the files array; getItem indexes the titles and
            // captions arrays by the same position, so they must be at least as long.
            return Gallery226911_Content.this.getResources().getStringArray(R.array.Gallery226911_photo_files).length;
        }

        @Override
        public final Fragment getItem(int position) {
            Resources resources = Gallery226911_Content.this.getResources();
            if(resources != null) {
                String[] files = resources.getStringArray(R.array.Gallery226911_photo_files);
                String[] titles = resources.getStringArray(R.array.Gallery226911_photo_titles);
                String[] captions = resources.getStringArray(R.array.Gallery226911_photo_captions);
                if(files != null && titles != null && captions != null) {
                    String photoPath = "Gallery226911/gallery_1071991_622955_226911/" + files[position];
                    // The new fragment starts with the caption visibility current at creation
                    // time.
                    return PhotoViewerFragment.newInstance(photoPath, titles[position], captions[position], Gallery226911_Content.this.captionsVisible, Gallery226911_Content.this.captionHelper);
                }
            }

            return null;
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            // The superclass returns the fragment the manager still holds for this position or
            // creates one through getItem; the cast expects a photo fragment, which getItem is the
            // only source of.
            Object item = super.instantiateItem(container, position);
            if(item != null) {
                PhotoViewerFragment fragment = (PhotoViewerFragment)item;
                // Each call replaces any earlier reference for this position, so the map points at
                // the fragment now in use.
                WeakReference<Fragment> reference = this.fragmentRefs.get(position);
                if(reference != null) {
                    reference.clear();
                }

                this.fragmentRefs.put(position, new WeakReference<Fragment>(fragment));
            }

            return item;
        }
    }
}
