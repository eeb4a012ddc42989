package unnamed;

import android.content.Context;
import android.net.Uri;

import androidx.core.content.FileProvider;

import org.chromium.base.ContentUriUtils;

import java.io.File;

/**
 * Shares app files through the app's FileProvider (authority "<package>.fileprovider").
 */
public final class FileProviderHelper implements ContentUriUtils.FileProviderUtil {
    public final Context context;

    public FileProviderHelper(Context context) {
        this.context = context;
    }

    @Override
    public final Uri getContentUriFromFile(File file) {
        // FileProvider throws IllegalArgumentException for a file outside the paths set up for
        // this authority.
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }
}
