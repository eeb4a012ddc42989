package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

import com.fenvoro.puffindownloadmanager.PuffinDownloadRequest;
import com.fenvoro.puffindownloadmanager.PuffinDownloadService;

/**
 * Opens the download service's database for one scope and hands requests to the service.
 */
public final class DownloadServiceBinder implements AutoCloseable {
    public final Context context;
    public final DownloadQueries helper;

    public DownloadServiceBinder(Context context) {
        this.context = context;
        this.helper = new DownloadQueries(context);
    }

    /**
     * Stores the request as a new row and starts the service on it; returns the row id, which is
     * the service's download id.
     */
    public final long enqueue(PuffinDownloadRequest request) {
        ContentValues values = new ContentValues();
        // The request is kept as JSON in the row.
        values.put("request", request.toJson());
        values.put("time", System.currentTimeMillis());
        // insert returns -1 on failure, and the service is still started with that id.
        long id = helper.getWritableDatabase().insert("downloads", null, values);
        Intent intent = new Intent(context, PuffinDownloadService.class);
        intent.setAction("enqueueDownloadRequest");
        intent.putExtra("id", id);
        // The request also goes in the intent, so the service gets it without reading the row.
        intent.putExtra("request", request);
        context.startService(intent);
        return id;
    }

    @Override
    public final void close() {
        // Only the database helper is closed; requests already sent to the service are not
        // recalled.
        helper.close();
    }
}
