/*
 * Runs the file-upload flow for a page. An UploadSourceDialog offers a local file, photo or video
 * capture, or cancel, filtered by the page's accept string and by whether the app declares the
 * camera permission. A local pick opens a content chooser, and handleSelectedUri later reads the
 * returned item's name and size and passes them to sendUpload. Camera picks go through a
 * permission request first. Every path works on the shared request field, which must be set
 * beforehand; reset clears it after telling the page its chooser was cancelled.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.fenvoro.lemonade.BrowserClient;
import com.fenvoro.lemonade.LemonUtilities;
import com.fenvoro.lemonade.PepperObjectView;
import com.fenvoro.lemonade.PermissionManager;
import com.fenvoro.lemonade.PuffinPage;
import com.fenvoro.puffinChatGPT.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public final class FileUploadPicker {

    public AlertDialog dialog;
    public Activity activity;
    /**
     * Static, so once any instance finds CAMERA in the manifest, the flag stays true for all later
     * instances.
     */
    public static boolean hasCamera;
    public File cameraFile = null;
    public Uri pendingUri;

    public FileUploadPicker(Activity activity) {
        this.activity = activity;
        try {
            // Reads the permissions this app declares; if the package lookup fails, hasCamera is
            // left unchanged.
            PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS);
            String[] permissions = info.requestedPermissions;
            if (permissions != null) {
                for (String perm : permissions) {
                    if (perm.equals(android.Manifest.permission.CAMERA)) {
                        hasCamera = true;
                        // Stops at the first match, since nothing else follows in the constructor.
                        return;
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
    }

    /**
     * State for an in-progress upload
     */
    public UploadRequest request;

    /**
     * Declaration order sets the order of rows in the source dialog, and labelRes is the string
     * shown for each row.
     */
    public enum UploadSource {
        LOCAL(R.string.upload_choose_from_local),
        IMAGE(R.string.upload_take_picture),
        VIDEO(R.string.upload_record_video),
        CANCEL(R.string.alert_dialog_cancel);

        public int labelRes;

        UploadSource(int labelRes) {
            this.labelRes = labelRes;
        }
    }

    public final class UploadSourceDialog extends PuffinAlertDialogBuilder {

        public UploadSourceDialog(final Activity activity, String accept) {
            super(activity);

            // The two lists grow in step, so the clicked row index maps straight back to its
            // source.
            final ArrayList<String> list = new ArrayList<>();
            final ArrayList<UploadSource> sources = new ArrayList<>();
            for (UploadSource source : UploadSource.values()) {
                boolean add = true;
                switch (source) {
                    // The local-file and cancel rows are always offered.
                    case LOCAL:
                        break;
                    case IMAGE:
                        if (hasCamera) {
                            // Example: with the camera declared, accept "image/png" offers the
                            // photo row but not video, and an empty accept offers both. accept
                            // must not be null.
                            add = accept.length() == 0 || accept.contains("*/*") || accept.contains("image/") || accept.contains(".jpg") || accept.contains(".*");
                        } else {
                            add = false;
                        }
                        if (add) {
                            // The row is dropped when no installed app handles image capture.
                            if (new Intent(MediaStore.ACTION_IMAGE_CAPTURE).resolveActivity(activity.getPackageManager()) == null) {
                                add = false;
                            }
                        }
                        break;
                    case VIDEO:
                        if (hasCamera) {
                            add = accept.length() == 0 || accept.contains("*/*") || accept.contains("video/") || accept.contains(".mp4") || accept.contains(".*");
                        } else {
                            add = false;
                        }
                        if (add) {
                            if (new Intent(MediaStore.ACTION_VIDEO_CAPTURE).resolveActivity(activity.getPackageManager()) == null) {
                                add = false;
                            }
                        }
                        break;
                    case CANCEL:
                        break;
                    default:
                        break;
                }

                if (add) {
                    String item = getContext().getString(source.labelRes);
                    list.add(item);
                    sources.add(source);
                }
            }
            // Sized to the list, so toArray fills this array instead of allocating a new one.
            String[] items = new String[list.size()];
            setTitle(activity.getString(R.string.upload_pick_source));
            setItems(list.toArray(items), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (sources.get(which)) {
                        case LOCAL: {
                            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                            intent.addCategory(Intent.CATEGORY_OPENABLE);

                            String mimeType = Intent.normalizeMimeType(FileUploadPicker.this.request.acceptType);
                            if (mimeType.indexOf('/') == -1 || mimeType.indexOf(',') != -1) {
                                intent.setType("*/*");
                            } else {
                                intent.setType(mimeType);
                            }

                            try {
                                // The pick returns to the activity's result handling with request
                                // code 2.
                                activity.startActivityForResult(
                                        Intent.createChooser(
                                                intent,
                                                activity.getString(R.string.choosertitle_sendto)
                                        ),
                                        2
                                );
                                // Runs only if the chooser launched; a missing handler jumps to
                                // the catch instead.
                                BrowserClient.sInstance.locationTimeoutMs = 120000;
                            } catch (ActivityNotFoundException e) {
                                // Cancels the pending request before telling the user that no app
                                // is available.
                                FileUploadPicker.this.reset();
                                new PuffinAlertDialogBuilder(activity)
                                        .setTitle(R.string.application_not_available)
                                        .setMessage(R.string.application_not_available)
                                        .setPositiveButton(R.string.alert_dialog_ok, null)
                                        .show();
                            }
                            break;
                        }
                        case IMAGE:
                            // Capture waits on the camera permission, and the callback is told
                            // which source was picked.
                            PermissionManager.requestPermissions(activity, new String[]{android.Manifest.permission.CAMERA}, new UploadPermissionCallback(FileUploadPicker.this, activity, UploadSource.IMAGE));
                            break;
                        case VIDEO:
                            PermissionManager.requestPermissions(activity, new String[]{android.Manifest.permission.CAMERA}, new UploadPermissionCallback(FileUploadPicker.this, activity, UploadSource.VIDEO));
                            break;
                        case CANCEL:
                            // The cancel row and dismissing the dialog both drop the dialog
                            // reference and cancel the request.
                            FileUploadPicker.this.dialog = null;
                            FileUploadPicker.this.reset();
                            break;
                        default:
                            break;
                    }

                }
            });
            setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    FileUploadPicker.this.dialog = null;
                    FileUploadPicker.this.reset();
                }
            });
        }

    }

    /**
     * request must be set. The page is told to cancel through its pepper view when it has one,
     * otherwise through cufc, and then request is cleared so a new pick can start.
     */
    public final void reset() {

        PuffinPage page = request.page;
        if (page != null) {
            PepperObjectView pepperView = page.pepperView;
            if (pepperView != null) {
                pepperView.cancelFileChooser();
            } else {
                page.cufc();
            }
        }
        request = null;
    }

    public static File createImageFile(UploadSource source, Activity activity) throws IOException {
        // The name is IMG_ plus a yyyyMMdd_HHmmss stamp in the default locale, and createTempFile
        // adds a unique part between that prefix and ".jpg".
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        String filename;
        File dir;
        switch (source) {
            case IMAGE:
                filename = "IMG_" + timeStamp;
                // Files go in a tmp folder under the app's external files directory, created if
                // absent.
                dir = new File(activity.getExternalFilesDir(null), "tmp");
                dir.mkdirs();
                break;
            default:
                // Only IMAGE gets a file; any other source returns null.
                return null;
        }
        return File.createTempFile(
                filename,  /* prefix */
                ".jpg",         /* suffix */
                dir             /* directory */
        );
    }

    public final void handleSelectedUri(Activity activity, Uri uri) {
        String[] projection = new String[]{MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.SIZE};

        // Stays true on the path without a cursor, so a path-only upload does not reset the
        // request.
        boolean handled = true;
        Cursor cursor = activity.getContentResolver().query(uri, projection, null, null, null);
        if (cursor != null) {
            try {
                String fileName;
                InputStream inputStream = null;
                long fileSize = 0;
                // The body runs at most once; the loop exists so break can leave early when data
                // is missing.
                do {
                    if (!cursor.moveToNext()) {
                        // An empty result leaves nothing to upload, so the request is reset below.
                        handled = false;
                        break;
                    }

                    // Note it's called "Display Name".  This is provider-specific, and might not necessarily be the file name.
                    int columnIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME);
                    if (columnIndex == -1) {
                        handled = false;
                        break;
                    }

                    // An exception here or in the cursor reads lands in the outer catch and resets
                    // the request.
                    inputStream = activity.getContentResolver().openInputStream(uri);
                    fileName = cursor.getString(columnIndex);

                    // The size stays 0 when the provider has no size column.
                    int sizeColumnIndex = cursor.getColumnIndex(MediaStore.MediaColumns.SIZE);
                    if (sizeColumnIndex != -1) {
                        fileSize = cursor.getLong(sizeColumnIndex);
                    }

                    // A failure while sending does not cancel the pick.
                    try {
                        this.sendUpload(fileName, inputStream, fileSize);
                    } catch (Exception e) {
                        // Closes the opened stream so it does not stay open after the failed send.
                        LemonUtilities.closeQuietly(inputStream);
                    }
                    break;
                } while (true);
            } catch (Exception e) {
                handled = false;
            } finally {
                // The cursor is closed on every path, including after a failed read.
                cursor.close();
            }
        } else {
            // Without a cursor, the raw URI path is sent with no stream and a size of 0.
            sendUpload(uri.getPath(), null, 0);
        }

        if (!handled) {
            reset();
        }
    }

    /**
     * request must be set; it is marked as uploading and given the name before the page is
     * checked.
     */
    public final void sendUpload(String fileName, InputStream inputStream, long fileSize) {
        this.request.uploading = true;
        this.request.fileName = fileName;
        PuffinPage page = this.request.page;
        // A missing or destroyed page gets nothing, and the stream is closed because nothing else
        // will read it.
        boolean pageDead = page == null || page.isPageDestroyed();

        if (pageDead) {
            LemonUtilities.closeQuietly(inputStream);
            return;
        }

        page.showUploadProgress(request.uploading);
        PepperObjectView pepperView = page.pepperView;
        // With a stream, the upload sends it along with its size; without one, only the name or
        // path is sent. The pepper view and the page take the flag and the name in opposite
        // orders.
        if (inputStream != null) {
            if (pepperView != null) {
                pepperView.uploadFileStream(request.uploading, request.fileName, inputStream, fileSize);
            } else {
                page.ufs(request.uploading, request.fileName, inputStream, fileSize);
            }
        } else {
            if (pepperView != null) {
                pepperView.uploadFile(request.fileName, request.uploading);
            } else {
                page.uf(request.uploading, request.fileName);
            }
        }
    }
}
