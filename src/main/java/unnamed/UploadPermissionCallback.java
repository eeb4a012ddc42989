/*
 * Handles the camera permission answer for a file upload still pending on the picker. When
 * permission is granted, it starts the camera with request code 8 for a photo or 6 for a video,
 * and raises the client's locationTimeoutMs. A refusal, an already-ended request or a failure to
 * start the camera leaves no camera launched. In every one of those cases except an already-ended
 * request, picker.reset() is called.
 */
package unnamed;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;

import com.fenvoro.lemonade.BrowserClient;

import org.chromium.base.ContentUriUtils;

import java.io.File;
import java.io.IOException;

/**
 * Starts the camera for an upload once the camera permission is granted: a photo goes to a new
 * file shared through the FileProvider (result code 8), a video comes back as the result's data
 * (result code 6). A refusal or failure ends the upload request.
 */
public final class UploadPermissionCallback implements com.fenvoro.lemonade.PermissionManager.PermissionCallback {
    public final FileUploadPicker picker;
    public final Activity activity;
    public final FileUploadPicker.UploadSource source;

    public UploadPermissionCallback(FileUploadPicker picker, Activity activity, FileUploadPicker.UploadSource source) {
        this.picker = picker;
        this.activity = activity;
        this.source = source;
    }

    @Override
    public final void onPermissionResult(int[] grantResults) {
        // It goes ahead only when the first permission was granted and a request is still open. An
        // empty result array counts as a refusal.
        if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED || picker.request == null) {
            // Reset runs only when a request exists; with none, there is nothing to end.
            if (picker.request != null) {
                picker.reset();
            }
            return;
        }
        try {
            if (source == FileUploadPicker.UploadSource.IMAGE) {
                File file = FileUploadPicker.createImageFile(source, activity);
                Uri uri = ContentUriUtils.getUriForFile(file);
                // The file and its URI are stored on the picker before the camera starts. If
                // starting fails, the catch below clears cameraFile again.
                picker.cameraFile = file;
                picker.pendingUri = uri;
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                // The camera app writes the photo into the URI, so it gets write as well as read
                // access.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                activity.startActivityForResult(intent, 8);
            } else {
                activity.startActivityForResult(new Intent(MediaStore.ACTION_VIDEO_CAPTURE), 6);
            }
            // This is reached only when the camera started without an exception; 120000 ms is two
            // minutes.
            BrowserClient.sInstance.locationTimeoutMs = 120000;
        } catch (IOException | ActivityNotFoundException | IllegalArgumentException e) {
            // Failing to create the file, finding no camera app, or having the URI call reject the
            // file all end the request the same way.
            picker.cameraFile = null;
            picker.reset();
        }
    }
}
