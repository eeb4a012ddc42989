// Stand-in for the device's media store (the "media" provider and its primary external volume),
// which Robolectric lacks: a Downloads row is a file of that name in the public Downloads folder.
package host;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.os.Process;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import static org.robolectric.Shadows.shadowOf;

/**
 * A content provider registered under the media store authority that keeps its rows only in
 * memory: each insert creates an empty file named by DISPLAY_NAME in the public Downloads folder,
 * and the later calls find that file by the id at the end of the URI.
 */
public final class MediaStoreProvider extends ContentProvider {
    private final Map<Long, File> files = new HashMap<>();
    private long nextId;

    /** Mounts the primary volume and registers the provider, as a device has them. */
    public static void install(Application app) {
        File root = Environment.getExternalStorageDirectory();
        StorageVolume primary = ReflectionHelpers.callConstructor(StorageVolume.class,
                ClassParameter.from(String.class, "primary"), ClassParameter.from(File.class, root),
                ClassParameter.from(File.class, root), ClassParameter.from(String.class, "Internal storage"),
                ClassParameter.from(boolean.class, true), ClassParameter.from(boolean.class, false),
                ClassParameter.from(boolean.class, true), ClassParameter.from(boolean.class, false),
                ClassParameter.from(boolean.class, false), ClassParameter.from(long.class, 0L),
                ClassParameter.from(android.os.UserHandle.class, Process.myUserHandle()),
                ClassParameter.from(java.util.UUID.class, null), ClassParameter.from(String.class, null),
                ClassParameter.from(String.class, Environment.MEDIA_MOUNTED));
        shadowOf(app.getSystemService(StorageManager.class)).resetStorageVolumeList();
        shadowOf(app.getSystemService(StorageManager.class)).addStorageVolume(primary);
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    /** A name already taken in the folder is refused, as the media store refuses a duplicate. */
    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        File file = new File(dir, values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
        try {
            dir.mkdirs();
            if (!file.createNewFile()) {
                return null;
            }
        } catch (IOException e) {
            return null;
        }
        files.put(++nextId, file);
        return ContentUris.withAppendedId(uri, nextId);
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        // The cursor always has only the DATA column and at most one row, whatever projection,
        // selection or order is passed, unlike the device's media store, which honours the
        // projection.
        MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.MediaColumns.DATA});
        File file = files.get(ContentUris.parseId(uri));
        if (file != null) {
            cursor.addRow(new Object[] {file.getPath()});
        }
        return cursor;
    }

    @Override
    public synchronized ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        File file = files.get(ContentUris.parseId(uri));
        if (file == null) {
            throw new FileNotFoundException(uri.toString());
        }
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] args) {
        File file = files.remove(ContentUris.parseId(uri));
        return file != null && file.delete() ? 1 : 0;
    }

    /**
     * Every update reports zero rows and changes nothing, unlike the device's media store, which
     * applies the given values to the row.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
