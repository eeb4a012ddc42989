package unnamed;

import android.app.Activity;
import android.app.AlertDialog;

import com.fenvoro.lemonade.PuffinPage;

/**
 * The pages' dialog factory: builds the upload source dialog for a file input and gives the
 * other page dialogs their activity.
 */
public final class FileChooserFactory implements PuffinPage.DialogFactory {
    public final Activity activity;
    public final FileUploadPicker uploadHelper;

    public FileChooserFactory(Activity activity, FileUploadPicker uploadHelper) {
        this.activity = activity;
        this.uploadHelper = uploadHelper;
    }

    public final AlertDialog createFileChooserDialog(PuffinPage page, String filter, boolean directory) {
        // Always opens the single-file chooser; the filter becomes the accept type.
        return createChooser(page, filter, false);
    }

    /**
     * The new request replaces any earlier one; the returned dialog offers the upload sources.
     */
    public final AlertDialog createChooser(PuffinPage page, String acceptType, boolean multiple) {
        // The picker is shared: each call replaces its request and dialog fields, so only the
        // latest request is kept.
        FileUploadPicker picker = uploadHelper;
        picker.request = new UploadRequest(page, acceptType);
        picker.dialog = picker.new UploadSourceDialog(activity, picker.request.acceptType).create();
        return picker.dialog;
    }
}
