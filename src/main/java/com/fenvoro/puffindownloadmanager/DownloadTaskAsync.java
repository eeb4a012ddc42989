/*
 * Opens an HTTP connection to the order's request URI and streams the body into the destination
 * URI, which is either a content URI or a file path. The connection bypasses any proxy for
 * localhost, and a resumed order adds Range and If-Range headers before the request's own headers
 * are copied in. The response code picks between appending (206) and rewriting from zero (200),
 * and Content-Length, when present, sets the reported total. Between chunks the loop polls
 * mOrder.paused, sends progress at most once per interval, and on a normal end broadcasts COMPLETE
 * and posts a DownloadFinishTask to the UI thread.
 */
package com.fenvoro.puffindownloadmanager;

import android.content.Context;

import com.fenvoro.lemonade.LemonUtilities;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.util.Map;

import org.chromium.base.ThreadUtils;

import unnamed.DownloadFinishTask;
import unnamed.DownloadState;
import unnamed.DownloadTask;

/**
 * Runnable that streams one DownloadTask to its file URI, resuming from order.bytesSoFar
 * when nonzero, and reports start, progress, completion or failure through mCallback, which must
 * be a PuffinDownloadService or every report throws ClassCastException.
 */
public final class DownloadTaskAsync implements Runnable {
    public final DownloadTask mOrder;
    public final DownloadCallback mCallback;
    public final Context mContext;
    public final int mUpdateIntervalMillis;

    /**
     * Both counters are passed to every callback; they start from the order's stored values and
     * are reassigned once the response headers arrive.
     */
    public long mBytesDownloaded;
    public long mTotalBytes;

    public DownloadTaskAsync(Context context, DownloadTask order, DownloadCallback callback) {
        mContext = context;
        mOrder = order;
        mCallback = callback;
        // Fixed at 1000 ms, so a fast download reports progress about once a second whatever the
        // chunk rate.
        mUpdateIntervalMillis = 1000;
        mBytesDownloaded = order.bytesSoFar;
        mTotalBytes = order.totalSize;
    }

    @Override
    public void run() {
        HttpURLConnection urlConnection = null;
        OutputStream outputStream = null;
        InputStream inputStream = null;
        try {
            // A malformed URI string throws here and ends in the catch block's generic failure
            // report.
            URL url = new URL(mOrder.request.uri.toString());

            // Local addresses are reached directly, bypassing any proxy
            if (url.getHost().equals("localhost") || url.getHost().equals("127.0.0.1")) {
                urlConnection = (HttpURLConnection) url.openConnection(Proxy.NO_PROXY);
            } else {
                urlConnection = (HttpURLConnection) url.openConnection();
            }

            // Resume a partial download from the bytes already stored
            if (mOrder.bytesSoFar != 0) {
                // With If-Range, a server whose entity no longer matches the ETag sends 200 with
                // the full body, which the switch below handles by rewriting the file from zero.
                if (mOrder.etag != null && !mOrder.etag.isEmpty()) {
                    urlConnection.setRequestProperty("If-Range", mOrder.etag);
                }
                // Open-ended range, e.g. bytesSoFar 4000 sends "bytes=4000-".
                urlConnection.setRequestProperty("Range", "bytes=" + mOrder.bytesSoFar + "-");
            }

            // These are set after Range, so a request header of the same name overwrites the
            // resume value; null values are skipped.
            for (Map.Entry<String, String> entry : mOrder.request.headers.entrySet()) {
                if (entry.getValue() != null) urlConnection.setRequestProperty(entry.getKey(), entry.getValue());
            }

            // getResponseCode sends the request, so every request property must be set before this
            // point.
            int responseCode = urlConnection.getResponseCode();

            String contentTypeInOrder = mOrder.request.mimeType;
            // The check runs only when totalSize is known and compares whole strings ignoring
            // case, so "text/html; charset=utf-8" against "text/html" counts as a mismatch.
            if (mOrder.totalSize > 0 && null != urlConnection.getContentType() && !urlConnection.getContentType().isEmpty()
                    && !urlConnection.getContentType().equalsIgnoreCase(contentTypeInOrder)) {
                Throwable throwable = new Throwable("Content type mismatched");
                ((PuffinDownloadService) mCallback).notifyFailed(mOrder, mBytesDownloaded, mTotalBytes, throwable);
                return;
            } else if (mOrder.totalSize > 0) {
                mTotalBytes = mOrder.totalSize;
            }

            String contentLength = urlConnection.getHeaderField("Content-Length");
            if (null != contentLength) {
                // Content-Length of a 206 covers only the remaining bytes, so the stored prefix is
                // added back; e.g. 4000 stored plus a length of 6000 gives 10000. A 200 carries the
                // whole entity. A non-numeric value throws and ends in the generic failure path.
                mTotalBytes = Long.valueOf(contentLength) + (responseCode == HttpURLConnection.HTTP_PARTIAL ? mOrder.bytesSoFar : 0);
            }

            String eTag = urlConnection.getHeaderField("ETag");
            boolean append;
            // Reset before the switch so the 206 case continues from the stored count.
            mBytesDownloaded = mOrder.bytesSoFar;
            switch (responseCode) {
                case HttpURLConnection.HTTP_PARTIAL:
                    append = true;
                    break;
                case HttpURLConnection.HTTP_OK:
                    append = false;
                    // A 200 carries the whole entity and the stream opens in truncate mode, so
                    // counting restarts at zero.
                    mBytesDownloaded = 0;
                    break;
                // Any other code, e.g. 416 or 404, fails before a destination stream is opened.
                default:
                    Throwable throwable = new Throwable("responseCode=" + responseCode);
                    ((PuffinDownloadService) mCallback).notifyFailed(mOrder, mBytesDownloaded, mTotalBytes, throwable);
                    return;
            }

            // Content URIs open through the ContentResolver in mode "wa" (append) or "w"; any
            // other scheme is treated as a local file path.
            if ("content".equals(mOrder.request.destinationUri.getScheme()))
                outputStream = mContext.getContentResolver().openOutputStream(mOrder.request.destinationUri,
                        append ? "wa" : "w");
            else {
                File file = new File(mOrder.request.destinationUri.getPath());
                outputStream = new FileOutputStream(file, append);
            }

            // openOutputStream can return null for a provider that yields no stream.
            if (null == outputStream) {
                Throwable throwable = new Throwable("download file does not exist!");
                ((PuffinDownloadService) mCallback).notifyFailed(mOrder, mBytesDownloaded, mTotalBytes, throwable);
                return;
            }

            ((PuffinDownloadService) mCallback).notifyStarted(mOrder, mBytesDownloaded, mTotalBytes, eTag);

            // The body is copied in 10 KiB chunks; the start has already been reported with the
            // response's ETag.
            int bytesRead;
            byte[] buffer = new byte[10 * 1024];
            inputStream = urlConnection.getInputStream();
            // Starting at 0 makes the first chunk always send progress.
            long updateTime = 0;
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, bytesRead);
                mBytesDownloaded = mBytesDownloaded + bytesRead;

                // Pause is polled only after a chunk is written, so up to one more buffer lands in
                // the file after the flag is set.
                if (mOrder.paused) {
                    // Cancelling returns without any callback; the finally block still closes the
                    // streams and the connection.
                    // A resume continues from the bytes written so far.
                    mOrder.bytesSoFar = mBytesDownloaded;
                    return;
                } else {
                    if (System.currentTimeMillis() - updateTime >= mUpdateIntervalMillis) {
                        updateTime = System.currentTimeMillis();
                        if (!mOrder.paused)
                            ((PuffinDownloadService) mCallback).notifyProgress(mOrder, mBytesDownloaded, mTotalBytes);
                    }
                }
            }

            // The total is forced to the bytes actually written, e.g. a Content-Length of 10000
            // with 9500 received reports 9500/9500.
            if (mBytesDownloaded != mTotalBytes) {
                mTotalBytes = mBytesDownloaded;
            }

            // Completion is skipped if the order was paused once the stream ended.
            if (!mOrder.paused) {
                PuffinDownloadService service = (PuffinDownloadService) mCallback;
                service.broadcastUpdate(mOrder, mBytesDownloaded, mTotalBytes, DownloadState.COMPLETE);
                ThreadUtils.runOnUiThread(new DownloadFinishTask(service, mOrder));
            }
        } catch (Exception exception) {
            // Failures here carry a null throwable, and none is reported for a paused order.
            if (!mOrder.paused) {
                ((PuffinDownloadService) mCallback).notifyFailed(mOrder, mBytesDownloaded, mTotalBytes, null);
            }
        } finally {
            // The finally block runs on every early return, including the failure and pause paths.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
            LemonUtilities.closeQuietly(inputStream);
            LemonUtilities.closeQuietly(outputStream);
        }
    }

    public interface DownloadCallback {}
}
