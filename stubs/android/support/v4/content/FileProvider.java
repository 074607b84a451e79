package android.support.v4.content;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Stand-in for the support library's FileProvider: serves, read-only, the files under the app's
 * files folder as content://authority/files/name.
 */
public class FileProvider extends ContentProvider {
    private static final String FILES = "files";

    /**
     * The library reads its roots from the provider's paths meta-data, while this serves only the
     * files folder, under the fixed name files.
     */
    public static Uri getUriForFile(Context context, String authority, File file) {
        String folder;
        String path;
        try {
            folder = context.getFilesDir().getCanonicalPath() + File.separator;
            path = file.getCanonicalPath();
        } catch (IOException e) {
            throw new IllegalArgumentException("Failed to resolve " + file, e);
        }
        if (!path.startsWith(folder)) {
            throw new IllegalArgumentException("Not in the files folder: " + file);
        }
        return new Uri.Builder().scheme("content").authority(authority)
                .appendPath(FILES).appendEncodedPath(Uri.encode(path.substring(folder.length()), "/")).build();
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // This is always read-only, whatever the mode, while the library opens the file with the
        // mode asked.
        return ParcelFileDescriptor.open(fileFor(uri), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        return type != null ? type : "application/octet-stream";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // This returns null, while the library returns display name and size columns.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("Read-only");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Read-only");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // The library deletes the file here.
        throw new UnsupportedOperationException("Read-only");
    }

    private File fileFor(Uri uri) throws FileNotFoundException {
        String path = uri.getPath();
        String prefix = "/" + FILES + "/";
        if (path == null || !path.startsWith(prefix)) {
            throw new FileNotFoundException(uri.toString());
        }
        return new File(getContext().getFilesDir(), path.substring(prefix.length()));
    }
}
