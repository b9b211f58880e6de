package ph.synobex.iptv;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Serves the verified update APK to the system installer. The file lives in the app's cache, so
 * the installer can only reach it through this provider's content URI and the read grant.
 */
public final class UpdateApkProvider extends ContentProvider {
    private static final String AUTHORITY = "ph.synobex.iptv.updates";
    private static final String FILE_NAME = "update.apk";
    private static final String APK_TYPE = "application/vnd.android.package-archive";

    /** IptvUpdateManager creates the folder and writes update.part beside this file. */
    public static File downloadLocation(Context context) {
        return new File(new File(context.getCacheDir(), "updates"), FILE_NAME);
    }

    public static Uri uriFor(Context context) {
        return new Uri.Builder().scheme("content").authority(AUTHORITY).appendPath(FILE_NAME).build();
    }

    @Override public boolean onCreate() { return true; }

    @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // Only the one verified file is served, and never for writing.
        if (!FILE_NAME.equals(uri.getLastPathSegment())) throw new FileNotFoundException(uri.toString());
        return ParcelFileDescriptor.open(downloadLocation(getContext()), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override public String getType(Uri uri) { return APK_TYPE; }
    @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return null; }
    @Override public Uri insert(Uri uri, ContentValues values) { return null; }
    @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
    @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
}
