/*
 * SQLiteOpenHelper for the download list. get() lazily makes a single process-wide instance for
 * each mode under the class lock. The incognito instance has a null name, so its rows go when the
 * process ends. addRecord inserts a row and reads it back through getDownload, updateDownload
 * rewrites only the columns it is given, and getDownload and find map one matching row to a
 * DownloadMetadata through queryOne.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.fenvoro.lemonade.LemonUtilities;

/**
 * The browser's list of downloads, one database for normal and one (in memory) for incognito
 * downloads. A row's _id is the record key, DownloadMetadata.id.
 */
public final class DownloadDatabase extends SQLiteOpenHelper {
    private static DownloadDatabase normal;
    private static DownloadDatabase incognito;

    public DownloadDatabase(Context context, String name) {
        // Schema version 1; raising it makes onUpgrade run for existing files and discard their
        // rows.
        super(context, name, null, 1);
    }

    public static synchronized DownloadDatabase get(boolean isPrivate) {
        if (isPrivate) {
            if (incognito == null) {
                incognito = new DownloadDatabase(LemonUtilities.appContext, null);
            }
            return incognito;
        }
        if (normal == null) {
            normal = new DownloadDatabase(LemonUtilities.appContext, "puffin_downloads.db");
        }
        return normal;
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        // cookie, rbsAddr, rbsPort and canceled are written by addRecord but are not read back by
        // queryOne.
        db.execSQL("CREATE TABLE downloads (_id INTEGER PRIMARY KEY AUTOINCREMENT, filename TEXT, path TEXT,"
                + " webpage TEXT, time INTEGER, size INTEGER, currentSize INTEGER, cloudProvider INTEGER,"
                + " state INTEGER, cookie TEXT, mimetype TEXT, referrer TEXT, userAgent TEXT, rbsAddr TEXT,"
                + " rbsPort INTEGER, canceled INTEGER, message TEXT)");
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A version change drops every download record and creates an empty table; nothing is
        // migrated.
        db.execSQL("DROP TABLE IF EXISTS downloads");
        onCreate(db);
    }

    /**
     * Inserts a new row in state START with nothing downloaded yet, and returns it.
     */
    public final synchronized DownloadMetadata addRecord(DownloadInfo info, String path, long size, long time, String userAgent, String fileName) {
        ContentValues values = new ContentValues();
        values.put("filename", fileName);
        values.put("path", path);
        values.put("webpage", info.url);
        values.put("time", time);
        values.put("size", size);
        values.put("currentSize", 0);
        // Enums are stored by ordinal, so reordering CloudProvider or DownloadState changes what
        // existing rows mean.
        values.put("cloudProvider", info.cloudProvider.ordinal());
        values.put("state", DownloadState.START.ordinal());
        values.put("cookie", info.cookie);
        values.put("mimetype", info.mimeType);
        values.put("referrer", info.referrer);
        values.put("userAgent", userAgent);
        values.put("rbsAddr", info.rbsAddr);
        values.put("rbsPort", info.rbsPort);
        values.put("canceled", 0);
        // insert returns -1 on failure, and getDownload(-1) matches no row, so the caller gets
        // null.
        return getDownload(getWritableDatabase().insert("downloads", null, values));
    }

    /**
     * A null argument leaves that column unchanged.
     */
    public final void updateDownload(long id, Long currentSize, Long size, DownloadState state, String message) {
        ContentValues values = new ContentValues();
        if (currentSize != null) {
            values.put("currentSize", currentSize);
        }
        if (size != null) {
            values.put("size", size);
        }
        if (state != null) {
            values.put("state", state.ordinal());
        }
        if (message != null) {
            values.put("message", message);
        }
        // When all four arguments are null no update is issued.
        if (values.size() > 0) {
            getWritableDatabase().update("downloads", values, "_id = ?", new String[]{String.valueOf(id)});
        }
    }

    public final DownloadMetadata getDownload(long id) {
        return queryOne("_id = ?", new String[]{String.valueOf(id)});
    }

    /**
     * The row for a file path downloaded from the given page address, or null.
     */
    public final DownloadMetadata find(String path, Uri webpage) {
        // The Uri is matched by its string form; a null Uri is compared as the text "null".
        return queryOne("path = ? AND webpage = ?", new String[]{path, String.valueOf(webpage)});
    }

    private DownloadMetadata queryOne(String selection, String[] args) {
        // try-with-resources closes the cursor on every path. With no ordering, when several rows
        // match, the first row the cursor gives is returned.
        try (Cursor c = getReadableDatabase().query("downloads", null, selection, args, null, null, null)) {
            if (!c.moveToFirst()) {
                return null;
            }
            DownloadMetadata row = new DownloadMetadata();
            row.id = c.getLong(c.getColumnIndexOrThrow("_id"));
            row.fileName = c.getString(c.getColumnIndexOrThrow("filename"));
            row.filePath = c.getString(c.getColumnIndexOrThrow("path"));
            row.url = c.getString(c.getColumnIndexOrThrow("webpage"));
            row.startTime = c.getLong(c.getColumnIndexOrThrow("time"));
            row.totalBytes = c.getLong(c.getColumnIndexOrThrow("size"));
            row.downloadedBytes = c.getLong(c.getColumnIndexOrThrow("currentSize"));
            // A stored ordinal outside CloudProvider throws ArrayIndexOutOfBoundsException,
            // whereas an out-of-range state becomes UNKNOWN through fromValue. With UNKNOWN as the
            // only constant, only 0 reads back.
            row.cloudProvider = DownloadInfo.CloudProvider.values()[c.getInt(c.getColumnIndexOrThrow("cloudProvider"))];
            row.state = DownloadState.fromValue(c.getInt(c.getColumnIndexOrThrow("state")));
            row.mimeType = c.getString(c.getColumnIndexOrThrow("mimetype"));
            row.referrer = c.getString(c.getColumnIndexOrThrow("referrer"));
            row.userAgent = c.getString(c.getColumnIndexOrThrow("userAgent"));
            // message stays null until updateDownload supplies one.
            row.message = c.getString(c.getColumnIndexOrThrow("message"));
            return row;
        }
    }
}
