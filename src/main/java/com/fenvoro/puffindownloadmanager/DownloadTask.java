package com.fenvoro.puffindownloadmanager;

import android.content.Context;

import com.fenvoro.lemonade.LemonUtilities;
import com.fenvoro.lemonade.ProxySetting;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.util.ArrayList;
import java.util.Map;

import org.chromium.base.ThreadUtils;

import unnamed.DownloadFinishTask;
import unnamed.DownloadOrder;
import unnamed.DownloadState;

/**
 * Runnable that streams one DownloadOrder to its file URI, resuming from order.downloadedBytes
 * when nonzero, and reports start, progress, completion or failure through mCallback, which must
 * be a PuffinDownloadService or every report throws ClassCastException.
 */
public final class DownloadTask implements Runnable {
    public final DownloadOrder mOrder;
    public final DownloadCallback mCallback;
    public final Context mContext;
    public final int mUpdateIntervalMillis;

    public long mBytesDownloaded;
    public long mTotalBytes;

    public DownloadTask(Context context, DownloadOrder order, DownloadCallback callback) {
        mContext = context;
        mOrder = order;
        mCallback = callback;
        mUpdateIntervalMillis = 1000;
        mBytesDownloaded = order.downloadedBytes;
        mTotalBytes = order.totalBytes;
    }

    @Override
    public void run() {
        HttpURLConnection urlConnection = null;
        OutputStream outputStream = null;
        InputStream inputStream = null;
        try {
            URL url = new URL(mOrder.request.url.toString());

            // Local addresses are reached directly, bypassing any proxy
            if (url.getHost().equals("localhost") || url.getHost().equals("127.0.0.1")) {
                urlConnection = (HttpURLConnection) url.openConnection(Proxy.NO_PROXY);
            } else {
                urlConnection = (HttpURLConnection) url.openConnection();
            }

            // Resume a partial download from the bytes already stored
            if (mOrder.downloadedBytes != 0) {
                if (mOrder.eTag != null && !mOrder.eTag.isEmpty()) {
                    urlConnection.setRequestProperty("If-Range", mOrder.eTag);
                }
                // Open-ended range asks for everything after the stored bytes; with If-Range set
                // the server may answer 200 with the full body instead of 206 if the entity
                // changed.
                urlConnection.setRequestProperty("Range", "bytes=" + mOrder.downloadedBytes + "-");
            }

            // Order headers are applied after Range and If-Range, so a header with the same name
            // in the request replaces them.
            for (Map.Entry<String, String> entry : mOrder.request.headers.entrySet()) {
                urlConnection.setRequestProperty(entry.getKey(), entry.getValue());
            }

            int responseCode = urlConnection.getResponseCode();

            String contentTypeInOrder = mOrder.request.mimeType;
            // Only checked when the order already knows a total size; an empty or missing
            // Content-Type never counts as a mismatch, and the comparison ignores case.
            if (mOrder.totalBytes > 0 && null != urlConnection.getContentType() && !urlConnection.getContentType().isEmpty()
                    && !urlConnection.getContentType().equalsIgnoreCase(contentTypeInOrder)) {
                Throwable throwable = new Throwable("Content type mismatched");
                ((PuffinDownloadService) mCallback).onDownloadFailed(mOrder, mBytesDownloaded, mTotalBytes, throwable);
                ArrayList<ProxySetting> proxySettings = LemonUtilities.proxySettings;
                return;
            } else if (mOrder.totalBytes > 0) {
                mTotalBytes = mOrder.totalBytes;
            }

            String contentLength = urlConnection.getHeaderField("Content-Length");
            if (null != contentLength) {
                // Content-Length of a 206 covers only the remaining bytes, so the stored prefix is
                // added back; e.g. 4000 stored plus a length of 6000 gives 10000. A non-numeric
                // value throws and ends in the generic failure path.
                mTotalBytes = Long.valueOf(contentLength) + mOrder.downloadedBytes;
            }

            String eTag = urlConnection.getHeaderField("ETag");
            boolean append;
            // Reset here so a 200 response, which restarts from byte 0, does not count the earlier
            // prefix.
            mBytesDownloaded = mOrder.downloadedBytes;
            switch (responseCode) {
                // 206 means the server honoured the range, so new bytes are appended to the
                // existing file.
                case HttpURLConnection.HTTP_PARTIAL:
                    append = true;
                    break;
                // 200 carries the whole entity, so the file is truncated and the count restarts at
                // 0. Any other code, including 416, fails without writing.
                case HttpURLConnection.HTTP_OK:
                    append = false;
                    mBytesDownloaded = 0;
                    break;
                default:
                    Throwable throwable = new Throwable("responseCode=" + responseCode);
                    ((PuffinDownloadService) mCallback).onDownloadFailed(mOrder, mBytesDownloaded, mTotalBytes, throwable);
                    ArrayList<ProxySetting> proxySettings = LemonUtilities.proxySettings;
                    return;
            }

            // Content URIs go through the resolver, where "wa" appends and "w" truncates; other
            // URIs are treated as plain file paths.
            if ("content".equals(mOrder.request.fileUri.getScheme()))
                outputStream = mContext.getContentResolver().openOutputStream(mOrder.request.fileUri,
                        append ? "wa" : "w");
            else {
                File file = new File(mOrder.request.fileUri.getPath());
                outputStream = new FileOutputStream(file, append);
            }

            if (null == outputStream) {
                Throwable throwable = new Throwable("download file does not exist!");
                ((PuffinDownloadService) mCallback).onDownloadFailed(mOrder, mBytesDownloaded, mTotalBytes, throwable);
                return;
            }

            ((PuffinDownloadService) mCallback).onDownloadStarted(mOrder, mBytesDownloaded, mTotalBytes, eTag);

            int bytesRead;
            byte[] buffer = new byte[10 * 1024];
            inputStream = urlConnection.getInputStream();
            long updateTime = 0;
            // Bytes are written before the cancel check, so a cancelled download may leave up to
            // one extra buffer of data in the file.
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, bytesRead);
                mBytesDownloaded = mBytesDownloaded + bytesRead;

                if (mOrder.cancelled) {
                    // Cancelling returns without any callback; the finally block still closes the
                    // streams and the connection.
                    return;
                } else {
                    // updateTime starts at 0, so the first chunk always reports progress; after
                    // that, reports come at most once per mUpdateIntervalMillis.
                    if (System.currentTimeMillis() - updateTime >= mUpdateIntervalMillis) {
                        updateTime = System.currentTimeMillis();
                        if (!mOrder.cancelled)
                            ((PuffinDownloadService) mCallback).onDownloadProgress(mOrder, mBytesDownloaded, mTotalBytes);
                    }
                }
                ArrayList<ProxySetting> proxySettings = LemonUtilities.proxySettings;
            }

            // When the server gave no length or sent a different amount, the received byte count
            // becomes the final total.
            if (mBytesDownloaded != mTotalBytes) {
                mTotalBytes = mBytesDownloaded;
            }

            if (!mOrder.cancelled) {
                PuffinDownloadService service = (PuffinDownloadService) mCallback;
                service.onDownloadStateChanged(mOrder, mBytesDownloaded, mTotalBytes, DownloadState.COMPLETE);
                // The finish task is posted to the UI thread after COMPLETE has been reported from
                // this worker thread.
                ThreadUtils.runOnUiThread(new DownloadFinishTask(service, mOrder));
            }
        } catch (Exception exception) {
            if (!mOrder.cancelled) {
                ((PuffinDownloadService) mCallback).onDownloadFailed(mOrder, mBytesDownloaded, mTotalBytes, null);
            }
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
            LemonUtilities.closeQuietly(inputStream);
            LemonUtilities.closeQuietly(outputStream);
        }
    }

    public interface DownloadCallback {}
}
