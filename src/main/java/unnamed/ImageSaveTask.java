/*
 * AsyncTask that downloads the context-menu image on a worker thread, decodes it and writes it as
 * PNG into the external cache. On the main thread it wraps the file in a content Uri and opens a
 * share chooser. Any failure yields null and nothing is shown.
 */
package unnamed;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;

import com.fenvoro.lemonade.PuffinPage;

import org.chromium.base.ContentUriUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

/**
 * Context menu "share image": fetches the menu's image (its srcUrl) off the main thread, saves it
 * as PNG under fileName in the external cache, then offers it to a share chooser.
 */
public final class ImageSaveTask extends AsyncTask<PuffinPage, Void, File> {
    public final PuffinPage page;
    public final String fileName;
    public final long imageId;

    public ImageSaveTask(PuffinPage page, String fileName, long imageId) {
        this.page = page;
        this.fileName = fileName;
        this.imageId = imageId;
    }

    @Override
    protected File doInBackground(PuffinPage... pages) {
        // The page passed to execute() supplies the cache directory and image address; the page
        // field is used only afterwards, to start the chooser.
        File file = new File(pages[0].activity.getExternalCacheDir(), fileName);
        try (InputStream in = new URL(pages[0].contextMenuData.srcUrl).openStream();
                FileOutputStream out = new FileOutputStream(file)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            // PNG is lossless, so quality 100 has no effect; a stream that is not a decodable
            // image or a failed compress gives null.
            if (bitmap == null || !bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                return null;
            }
            return file;
        } catch (Exception e) {
            // Network, file and decode errors all end here, and no share happens; the file may
            // already exist, partly written.
            return null;
        }
    }

    @Override
    protected void onPostExecute(File file) {
        // No share happens if saving failed or no content Uri was given for the file.
        Uri uri = file != null ? ContentUriUtils.getUriForFile(file) : null;
        if (uri == null) {
            return;
        }
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, uri)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // A null title leaves the chooser with the system's default title.
        page.activity.startActivity(Intent.createChooser(send, null));
    }
}
