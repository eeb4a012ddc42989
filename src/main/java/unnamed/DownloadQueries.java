/*
 * SQLite store for download tasks: one table keeps each request as JSON text with its byte counts,
 * etag and a timestamp. The helper creates the table on first open and, on any version change,
 * drops it and builds it again empty. updateDownload and deleteDownload open the writable database
 * themselves. queryDownloads takes a database from the caller and rebuilds DownloadTask objects
 * from the matching rows.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.fenvoro.puffindownloadmanager.PuffinDownloadRequest;

import java.util.ArrayList;

public final class DownloadQueries extends SQLiteOpenHelper {
    /**
     * Raising this number makes onUpgrade run, which throws away every stored download.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "puffin_download_service.db";
    private static final String DOWNLOADS_TABLE_NAME = "downloads";
    private static final String DOWNLOADS_COLUMN_ID = "_id";
    private static final String DOWNLOADS_COLUMN_REQUEST = "request";
    private static final String DOWNLOADS_COLUMN_CURRENT_SIZE = "currentSize";
    private static final String DOWNLOADS_COLUMN_SIZE = "size";
    private static final String DOWNLOADS_COLUMN_ETAG = "etag";
    private static final String DOWNLOADS_COLUMN_TIME = "time";

    public DownloadQueries(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        // request and time must be present in each row; size, currentSize and etag may stay NULL
        // until an update fills them.
        db.execSQL("CREATE TABLE " + DOWNLOADS_TABLE_NAME + " ("
                + DOWNLOADS_COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + DOWNLOADS_COLUMN_REQUEST + " TEXT NOT NULL,"
                + DOWNLOADS_COLUMN_TIME + " INTEGER NOT NULL,"
                + DOWNLOADS_COLUMN_SIZE + " INTEGER,"
                + DOWNLOADS_COLUMN_CURRENT_SIZE + " INTEGER,"
                + DOWNLOADS_COLUMN_ETAG + " TEXT"
                + ");");
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // No migration is done: the old table and all its rows are dropped before onCreate builds
        // an empty one.
        db.execSQL("DROP TABLE IF EXISTS " + DOWNLOADS_TABLE_NAME);
        onCreate(db);
    }

    /**
     * A null argument leaves its column untouched, and time is refreshed only when at least one
     * value is written; for example updateDownload(5, 1024L, null, null) sets only currentSize and
     * time of row 5.
     */
    public final void updateDownload(long id, Long currentSize, Long size, String etag) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues cv = new ContentValues();
        boolean changed = false;
        if (currentSize != null) {
            cv.put(DOWNLOADS_COLUMN_CURRENT_SIZE, currentSize);
            changed = true;
        }
        if (size != null) {
            cv.put(DOWNLOADS_COLUMN_SIZE, size);
            changed = true;
        }
        if (etag != null) {
            cv.put(DOWNLOADS_COLUMN_ETAG, etag);
            changed = true;
        }
        if (changed) {
            cv.put(DOWNLOADS_COLUMN_TIME, System.currentTimeMillis());
        }
        // The id is bound as a ? argument; an id with no row updates nothing and raises no error.
        db.update(DOWNLOADS_TABLE_NAME, cv, DOWNLOADS_COLUMN_ID + " = ?", new String[]{String.valueOf(id)});
    }

    public final void deleteDownload(long id) {
        SQLiteDatabase db = getWritableDatabase();
        // Deleting an id that has no row removes nothing and raises no error.
        db.delete(DOWNLOADS_TABLE_NAME, DOWNLOADS_COLUMN_ID + " = ?", new String[]{String.valueOf(id)});
    }

    /**
     * selection and selectionArgs go straight to SQLite as the WHERE clause and its ? bindings, so
     * a null selection returns every row. The untyped list holds DownloadTask objects in cursor
     * order.
     */
    public static ArrayList queryDownloads(SQLiteDatabase db, String selection, String[] selectionArgs) {
        ArrayList<DownloadTask> result = new ArrayList<DownloadTask>();
        // try-with-resources closes the cursor even when rebuilding a request throws partway
        // through the rows.
        try (Cursor cursor = db.query(
                DOWNLOADS_TABLE_NAME,
                new String[]{DOWNLOADS_COLUMN_ID, DOWNLOADS_COLUMN_REQUEST,
                        DOWNLOADS_COLUMN_CURRENT_SIZE, DOWNLOADS_COLUMN_SIZE,
                        DOWNLOADS_COLUMN_ETAG, DOWNLOADS_COLUMN_TIME},
                selection,
                selectionArgs,
                null,
                null,
                null
        )) {
            // Column indexes are looked up once by name, before the row loop, and reused for every
            // row.
            int idIndex = cursor.getColumnIndex(DOWNLOADS_COLUMN_ID);
            int requestIndex = cursor.getColumnIndex(DOWNLOADS_COLUMN_REQUEST);
            int currentSizeIndex = cursor.getColumnIndex(DOWNLOADS_COLUMN_CURRENT_SIZE);
            int sizeIndex = cursor.getColumnIndex(DOWNLOADS_COLUMN_SIZE);
            int etagIndex = cursor.getColumnIndex(DOWNLOADS_COLUMN_ETAG);
            int timeIndex = cursor.getColumnIndex(DOWNLOADS_COLUMN_TIME);
            while (cursor.moveToNext()) {
                long id = cursor.getLong(idIndex);
                String requestString = cursor.getString(requestIndex);
                // Each row's stored JSON text is turned back into a request object before the task
                // is built around it.
                PuffinDownloadRequest puffinDownloadRequest = PuffinDownloadRequest.fromJson(requestString);
                DownloadTask downloadTask = new DownloadTask(id, puffinDownloadRequest);
                // Android cursors read a NULL integer column as 0, so a row never updated yields 0
                // for bytesSoFar and totalSize and a null etag.
                downloadTask.bytesSoFar = cursor.getLong(currentSizeIndex);
                downloadTask.totalSize = cursor.getLong(sizeIndex);
                downloadTask.etag = cursor.getString(etagIndex);
                // startTime takes the time column, which updateDownload overwrites whenever it
                // writes a value, so it holds the last write time.
                downloadTask.startTime = cursor.getLong(timeIndex);
                result.add(downloadTask);
            }
        }
        return result;
    }
}
