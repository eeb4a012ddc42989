/*
 * Turns browser download requests into files in shared storage and keeps their records in step
 * with a download service. startDownload writes data: URLs itself, in one write, and gives any
 * other URL to the service as a queued request. Both paths first get a destination from
 * createDownloadUri and add a DownloadDatabase record. The entries map ties each service download
 * id to its record and privacy flag. The service's broadcasts come back through onProgress,
 * onRemoved and onResumeInterrupted, which look ids up in that map, update the record, post a
 * DownloadChangedEvent and show toasts.
 */
package unnamed;

import android.Manifest;
import android.app.Activity;

import androidx.collection.ArrayMap;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Base64;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;
import android.widget.Toast;

import com.fenvoro.lemonade.BrowserClient;
import com.fenvoro.lemonade.LemonUtilities;
import com.fenvoro.lemonade.PermissionManager;
import com.fenvoro.lemonade.PuffinPage;
import com.fenvoro.puffinChatGPT.R;
import com.fenvoro.puffindownloadmanager.PuffinDownloadRequest;
import com.fenvoro.puffindownloadmanager.PuffinDownloadService;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Set;

public final class DownloadController implements DownloadListener, DownloadEventReceiver.DownloadListener {
    public final Context context;
    public final AppEventBus eventBus;
    /**
     * Keys are the Long ids the service returns, and values are DownloadEntry objects; writes and
     * onRemoved lock on the map itself.
     */
    public final ArrayMap entries = new ArrayMap();
    public final ArrayMap<String, DownloadInfo.CloudProvider> pendingProviders = new ArrayMap<>();

    public DownloadController(Context context, AppEventBus eventBus) {
        new Handler();
        this.context = context;
        this.eventBus = eventBus;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Both branches register a DownloadEventReceiver built on this object for the
            // "PuffinDownloadServiceUpdate" action, so service broadcasts arrive as calls to this
            // controller's listener methods; the flagged form marks the receiver as not exported.
            context.registerReceiver(new DownloadEventReceiver(this), new IntentFilter("PuffinDownloadServiceUpdate"), Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(new DownloadEventReceiver(this), new IntentFilter("PuffinDownloadServiceUpdate"));
        }
    }

    /**
     * Adds one finished file to the media index: the constructor connects, the connection callback
     * scans the single path with its MIME type, and completion disconnects, so each instance
     * handles exactly one scan.
     */
    public static final class MediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {
        public final String filePath;
        public final String mimeType;
        public final MediaScannerConnection scanner;

        public MediaScanner(Context context, String path, String mime) {
            filePath = path;
            mimeType = mime;
            scanner = new MediaScannerConnection(context, this);
            scanner.connect();
        }

        @Override
        public final void onMediaScannerConnected() {
            scanner.scanFile(filePath, mimeType);
        }

        @Override
        public final void onScanCompleted(String path, Uri uri) {
            scanner.disconnect();
        }
    }

    /**
     * Pairs a download record with the flag that picks which DownloadDatabase (private or not)
     * holds it; the flag is fixed while the record reference can be replaced.
     */
    public static final class DownloadEntry {
        public DownloadMetadata record;
        public final boolean isPrivate;

        public DownloadEntry(boolean isPrivate, DownloadMetadata rec) {
            this.isPrivate = isPrivate;
            record = rec;
        }
    }

    /**
     * Returns the last path segment of the media DATA column, such as "report.pdf" for a path
     * ending in /Download/report.pdf. It returns an empty name when there is no row or the query
     * throws. A file URI gives its file's name.
     */
    public static String getFileName(Uri uri) {
        // A file: URI has no media row to query, so the name comes from its path directly.
        if ("file".equals(uri.getScheme())) {
            return new File(uri.getPath()).getName();
        }
        ContentResolver resolver = LemonUtilities.appContext.getContentResolver();
        String displayName = "";
        String[] projection = {MediaStore.MediaColumns.DATA};
        Cursor cursor = null;
        try {
            cursor = resolver.query(uri, projection, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                // A missing DATA column throws here and lands in the catch below, leaving the
                // empty name.
                int i = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
                displayName = new File(cursor.getString(i)).getName();
            }
        } catch (Exception e) {
            // the name stays empty
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return displayName;
    }

    @Override
    public final void onRemoved(long id) {
        synchronized (entries) {
            // The map entry is removed even when no DownloadEntry was found, and the helper is
            // told only when a BrowserClient instance exists; the helper call identifies the
            // download by the record's start time narrowed to int together with its referrer.
            DownloadEntry entry = (DownloadEntry) entries.getOrDefault(Long.valueOf(id), null);
            if (entry != null) {
                BrowserClient browserClient = BrowserClient.sInstance;
                if (browserClient != null) {
                    DownloadHelper dh = browserClient.helper;
                    DownloadMetadata rec = entry.record;
                    String ref = rec.referrer;
                    dh.remove((int) rec.startTime, ref);
                }
            }
            entries.remove(Long.valueOf(id));
        }
    }

    @Override
    public final void onProgress(long id, long bytesDownloaded, long bytesTotal, DownloadState state) {
        // Ids not registered by startDownload or onResumeInterrupted are ignored, so broadcasts
        // for other downloads change nothing here.
        if (!entries.containsKey(Long.valueOf(id))) {
            return;
        }
        DownloadEntry entry = (DownloadEntry) entries.getOrDefault(Long.valueOf(id), null);
        boolean priv = entry.isPrivate;
        DownloadMetadata rec = entry.record;
        // The entry's privacy flag selects the same database the record was added to.
        DownloadDatabase dm = DownloadDatabase.get(priv);
        // The record is addressed by its id, the record key throughout this class.
        dm.updateDownload(rec.id, bytesDownloaded, bytesTotal, state, null);
        eventBus.post(new DownloadChangedEvent());
        // Only COMPLETE and FAILED show a toast; any other state updates the record silently.
        if (state == DownloadState.COMPLETE) {
            if (!priv) {
                // Private downloads are not indexed; for others the stored URI string is parsed
                // back into a path for the scanner.
                new MediaScanner(context, Uri.parse(rec.filePath).getPath(), rec.mimeType);
            }
            Toast.makeText(context, context.getString(R.string.download_complete), Toast.LENGTH_SHORT).show();
        } else if (state == DownloadState.FAILED) {
            Toast.makeText(context, context.getString(R.string.download_unsuccessful), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public final void onResumeInterrupted(long id, PuffinDownloadRequest request) {
        // An id already in the map needs nothing more.
        if (entries.containsKey(Long.valueOf(id))) {
            return;
        }
        // The record is looked up by destination URI and webpage, first in the regular database
        // and then in the private one, so the entry gets the flag of the database that holds it.
        String src = request.destinationUri.toString();
        boolean priv = false;
        DownloadMetadata record = DownloadDatabase.get(priv).find(src, request.webpageUri);
        if (record == null) {
            priv = true;
            record = DownloadDatabase.get(priv).find(src, request.webpageUri);
        }
        // A matching record re-registers the service id so later progress broadcasts reach it
        // again.
        if (record != null) {
            DownloadEntry entry = new DownloadEntry(priv, record);
            synchronized (entries) {
                entries.put(id, entry);
            }
            return;
        }
        Context ctx = context;
        try (DownloadServiceBinder binder = new DownloadServiceBinder(ctx)) {
            request.webpageUri.toString();
            // With no record for this request, the service is sent a "deleteDownloadRequest"
            // intent carrying the id, so it drops the request; the binder is held open only while
            // the intent is sent.
            Intent intent = new Intent(ctx, PuffinDownloadService.class);
            intent.setAction("deleteDownloadRequest");
            intent.putExtra("id", id);
            ctx.startService(intent);
        }
    }

    /**
     * Returns a writable destination for fileName, or null when there is no external volume, when
     * a removable volume is asked for but none exists, or when both insert attempts fail.
     */
    public final Uri createDownloadUri(String fileName, String mimeType, boolean saveAsMovie) {
        StringBuilder sb;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            // Before API 29 the file goes straight into the public Downloads folder.
            return Uri.fromFile(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), fileName));
        }
        // From API 29 the file becomes a MediaStore Downloads row on an external volume instead of
        // a plain path.
        Set<String> volumeNames = MediaStore.getExternalVolumeNames(LemonUtilities.appContext);
        if (volumeNames.size() == 0) {
            return null;
        }
        String volumeName = MediaStore.VOLUME_EXTERNAL_PRIMARY;
        if (saveAsMovie) {
            // With one external volume or none, no volume besides the primary can be chosen, so
            // the user sees the no-SD-card alert and no URI is made.
            if (volumeNames.size() <= 1) {
                sb = new StringBuilder();
                sb.append(context.getString(R.string.cannot_start_downloading));
                sb.append(" ");
                sb.append(fileName);
                String alertMessage = sb.toString();
                new PuffinAlertDialogBuilder(context).setTitle(context.getString(R.string.no_sd_card)).setMessage(alertMessage).setPositiveButton(R.string.alert_dialog_ok, null).show();
                return null;
            }
            // Use the first volume other than the primary one
            for (String name : volumeNames) {
                if (!MediaStore.VOLUME_EXTERNAL_PRIMARY.equals(name)) {
                    volumeName = name;
                    break;
                }
            }
        }
        Uri collection = MediaStore.Downloads.getContentUri(volumeName);
        ContentResolver resolver = LemonUtilities.appContext.getContentResolver();
        ContentValues details = new ContentValues();
        details.put(MediaStore.Downloads.TITLE, fileName);
        details.put(MediaStore.Downloads.DISPLAY_NAME, fileName);
        details.put(MediaStore.Downloads.MIME_TYPE, mimeType);
        Uri uri = null;
        try {
            uri = resolver.insert(collection, details);
        } catch (Exception e) {
        }
        // A failed insert, by exception or null result, is retried once with a time-stamped name.
        if (uri == null) {
            //Trying to recover from fail to insert downloads
            String timeStamp = new SimpleDateFormat("yyyy-MM-dd'T'HHmmss.SSS").format(Calendar.getInstance().getTime());
            // The search finds the last '.', so "a.tar.gz" splits before ".gz".
            int pos = fileName.lastIndexOf('.');
            if (pos == -1) {
                pos = fileName.length();
            }
            // The stamp goes before the extension: "report.pdf" becomes "report -
            // <yyyy-MM-dd'T'HHmmss.SSS>.pdf", and a name with no dot gets the stamp at its end.
            sb = new StringBuilder();
            sb.append(fileName.substring(0, pos));
            sb.append(" - ");
            sb.append(timeStamp);
            sb.append(fileName.substring(pos));
            String newFileName = sb.toString();
            // The retry sends only the title and display name, not the MIME type.
            details.clear();
            details.put(MediaStore.Downloads.TITLE, newFileName);
            details.put(MediaStore.Downloads.DISPLAY_NAME, newFileName);
            try {
                uri = resolver.insert(collection, details);
            } catch (Exception e) {
            }
        }
        if (uri == null) {
            return null;
        }
        try {
            // The new entry is opened for writing and closed at once, with no bytes written; an
            // IOException here is ignored and the URI is still returned.
            resolver.openOutputStream(uri).close();
        } catch (IOException e) {
        }
        return uri;
    }

    @Override
    public final void startDownload(DownloadInfo info,
                                  PuffinPage page, Activity activity) {
        boolean isDataUrl = false;

        byte[] bytes = null;

        Uri uri = Uri.parse(info.url);

        // data: URLs are decoded and written here without the service. isDataUrl marks this
        // path so the service branch below is skipped.
        if (uri.getScheme().equals("data")) {
            isDataUrl = true;
            // The limit of 2 splits only at the first comma, so "data:text/plain,a,b" gives the
            // description "text/plain" and the payload "a,b"; with no comma nothing is written and
            // no toast is shown.
            String[] split = uri.getEncodedSchemeSpecificPart().split(",", 2);
            if (split.length == 2) {
                String descriptionStr = split[0];
                String data = split[1];
                String[] descriptionSplit = descriptionStr.split(";");
                // The last parameter marks Base64: "image/png;base64" and
                // "text/plain;charset=x;base64" decode as Base64, while "text/plain" is
                // percent-decoded and stored as its bytes.
                if (descriptionSplit.length >= 2 && descriptionSplit[descriptionSplit.length - 1].toLowerCase().equals("base64")) {
                    try {
                        bytes = Base64.decode(data, Base64.DEFAULT);
                    } catch (IllegalArgumentException e) {
                        // A bad Base64 payload leaves bytes null, which later shows the failure
                        // toast.
                        e.printStackTrace();
                    }
                } else {
                    // Non-Base64 payloads are percent-decoded and encoded with the platform
                    // charset, which is UTF-8 on Android.
                    bytes = Uri.decode(data).getBytes();
                }
                // The payload length is recorded as both the downloaded and the total size,
                // because the file is complete in a single write. A payload that failed to decode
                // makes no file and fails below.
                int count = bytes == null ? 0 : bytes.length;
                String filename = info.fileName;
                String requestedName = filename.isEmpty() ? "unknown" : filename;
                String mimeType = info.mimeType;

                // storageType 3 asks createDownloadUri for a volume other than the primary one;
                // createDownloadUri is not called at all when decoding failed.
                boolean downloadMovie = info.storageType == 3;
                Uri mediaContentUri = bytes == null ? null : createDownloadUri(requestedName, mimeType, downloadMovie);
                if (mediaContentUri != null) {
                    // The stored name is read back from the new entry because it may differ from
                    // the requested one, for example after the time-stamped retry.
                    String storedName = getFileName(mediaContentUri);
                    long startTime = System.currentTimeMillis();
                    OutputStream stream = null;
                    try {
                        stream = LemonUtilities.appContext.getContentResolver().openOutputStream(mediaContentUri);
                        stream.write(bytes);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Nothing was written, so no record is made and the download fails.
                        Toast.makeText(context, context.getString(R.string.download_unsuccessful), Toast.LENGTH_SHORT).show();
                        page.rdp(info.id, "direct");
                        return;
                    } finally {
                        LemonUtilities.closeQuietly(stream);
                    }

                    DownloadDatabase dm = DownloadDatabase.get(info.isPrivate);
                    String uriStr = mediaContentUri.toString();
                    // The record is added only after the write succeeds, with an empty string
                    // where the service path passes the user agent, and is marked COMPLETE at once
                    // since no service will report on it.
                    DownloadMetadata record = dm.addRecord(info, uriStr, count, startTime, "", storedName);
                    dm.updateDownload(record.id, (long) count, null, DownloadState.COMPLETE, null);
                    if (!info.isPrivate) {
                        new MediaScanner(
                                context,
                                mediaContentUri.getPath(),
                                info.mimeType);
                    }
                    eventBus.post(new DownloadChangedEvent());
                    // The notification id and the time are both taken from the start time, the id
                    // narrowed to int.
                    NotificationFactory.showNotification(context, (int) startTime, 1, null, null, mediaContentUri, info.isPrivate, startTime, info.mimeType);
                    Toast.makeText(context, context.getString(R.string.download_complete), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context,  context.getString(R.string.download_unsuccessful), Toast.LENGTH_SHORT).show();
                }
            }
        }

        // Any other scheme goes to the download service.
        if(!isDataUrl) {
            Uri downloadUri = null;

            BrowserClient browserClient = BrowserClient.sInstance;
            if (browserClient != null) {
                DownloadHelper dh = browserClient.helper;
                // An empty result from the helper, or no BrowserClient instance, falls back to the
                // page's own URL.
                String result = dh.resolveUrl(info.sourceId, info.sourceTag, info.url);
                if (!result.isEmpty()) {
                    downloadUri = Uri.parse(result);
                }
            }
            if (downloadUri == null) {
                downloadUri = Uri.parse(info.url);
            }

            MimeTypeMap mime = MimeTypeMap.getSingleton();

            String mimeType = info.mimeType;

            // With no MIME type given, it is guessed from the text after the last dot: "photo.jpg"
            // looks up "jpg", and a name with no dot is looked up whole.
            if (mimeType.isEmpty()) {
                String str = info.fileName;
                mimeType = mime.getMimeTypeFromExtension(str.substring(str.lastIndexOf(".") + 1));
            }

            String filename = info.fileName;

            // An empty file name is guessed from the URL and MIME type.
            String requestedName = filename.isEmpty() ?
                    URLUtil.guessFileName(info.url, null, mimeType) : filename;

            Uri destUri = createDownloadUri(requestedName, mimeType, info.storageType == 3);

            if (destUri == null) {
                Toast.makeText(activity, activity.getString(R.string.download_unsuccessful), Toast.LENGTH_SHORT).show();
            } else {
                // As on the data path, the record uses the name the storage actually gave the
                // destination, and the copy of info carries that name and the resolved MIME type.
                String fileName = getFileName(destUri);

                String userAgent = page.nativeGetUserAgent();

                DownloadInfo newInfo = new DownloadInfo(info);
                newInfo.fileName = fileName;
                newInfo.mimeType = mimeType;
                long startTime = System.currentTimeMillis();

                DownloadDatabase database = DownloadDatabase.get(newInfo.isPrivate);

                String destUriString = destUri.toString();

                // The record is added before the request is built, so its id can go into the
                // request tag.
                DownloadMetadata record = database.addRecord(newInfo, destUriString, 0L, startTime, userAgent, fileName);

                PuffinDownloadRequest downloadRequest = null;
                long downloadId = 0L;

                try {
                    Uri webpageUri = Uri.parse(newInfo.url);
                    ArrayMap headers = new ArrayMap();
                    long recordId = record.id;
                    String className = DownloadController.class.getSimpleName();
                    // The tag joins the class name and record id, for example
                    // "DownloadController#42".
                    String tag = className + "#" + recordId;
                    boolean privateMode = newInfo.isPrivate;
                    long contentLength = newInfo.size;
                    // Cookie, referrer and the page's user agent go out as request headers so the
                    // service fetches the file as the page would.
                    headers.put("Cookie", newInfo.cookie);
                    headers.put("Referer", newInfo.referrer);
                    headers.put("User-Agent", userAgent);
                    downloadRequest = new PuffinDownloadRequest(downloadUri, destUri, webpageUri, newInfo.mimeType, fileName, true, headers, privateMode, tag, contentLength);
                } catch (Exception e) {
                    //Can't start downloads
                }

                // A null request means its constructor threw; the user then sees the failure
                // toast.
                if (downloadRequest == null) {
                    Toast.makeText(activity, activity.getString(R.string.download_unsuccessful), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(activity, activity.getString(R.string.start_downloading), Toast.LENGTH_SHORT).show();

                    try (DownloadServiceBinder serviceBinder = new DownloadServiceBinder(context)) {
                        // The service returns the id that later broadcasts carry; storing it in
                        // entries with the record lets onProgress and onRemoved find the record.
                        downloadId = serviceBinder.enqueue(downloadRequest);
                    }
                    eventBus.post(new DownloadChangedEvent());
                    synchronized (entries) {
                        entries.put(downloadId, new DownloadEntry(newInfo.isPrivate, record));
                    }
                }
            }
        }

        // Both the data and service paths end here; the data path's write failure makes this same
        // call before returning early.
        page.rdp(info.id, "direct");
    }

    /**
     * Before API 29 a download needs the storage permission; it starts once the user grants it.
     */
    @Override
    public final void requestStoragePermission(DownloadInfo info, PuffinPage page, Activity activity) {
        // The callback is given this controller with the page, info and activity, everything
        // startDownload takes.
        PermissionManager.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new StoragePermissionCallback(this, page, info, activity));
    }
}
