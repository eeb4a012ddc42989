// Stand-in for Android's print spooler and print dialog, which Robolectric lacks: a print job is
// laid out on A4 at 300 dpi and all its pages are written to a PDF file in the cache folder, as
// when the user presses Print in the system dialog.
package host;

import android.content.Context;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintJob;
import android.print.PrintManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

/**
 * Replaces PrintManager.print for the test run: instead of showing a dialog, it posts to the main
 * looper a layout on A4 at 300 dpi, and then a write of every page to a new PDF in the cache
 * folder. A job that completes is added to printed, and the adapter's onFinish runs on every
 * outcome.
 */
@Implements(PrintManager.class)
public class ShadowPrintManager {
    /** The file of each print job whose document was written in full. */
    public static final List<File> printed = new ArrayList<>();

    @RealObject
    protected PrintManager manager;

    @Implementation
    protected PrintJob print(String jobName, PrintDocumentAdapter adapter, PrintAttributes attributes) {
        Context context = ReflectionHelpers.getField(manager, "mContext");
        PrintAttributes a4 = new PrintAttributes.Builder().setMediaSize(PrintAttributes.MediaSize.ISO_A4)
                .setResolution(new PrintAttributes.Resolution("300", "300 dpi", 300, 300))
                .setMinMargins(PrintAttributes.Margins.NO_MARGINS).build();
        new Handler(Looper.getMainLooper()).post(() -> {
            adapter.onStart();
            adapter.onLayout(null, a4, new CancellationSignal(), new PrintDocumentAdapter.LayoutResultCallback() {
                @Override
                public void onLayoutFinished(PrintDocumentInfo info, boolean changed) {
                    write(context, adapter);
                }

                @Override
                public void onLayoutFailed(CharSequence error) {
                    adapter.onFinish();
                }

                @Override
                public void onLayoutCancelled() {
                    adapter.onFinish();
                }
            }, new Bundle());
        });
        return null;
    }

    private static void write(Context context, PrintDocumentAdapter adapter) {
        try {
            File file = File.createTempFile("print", ".pdf", context.getCacheDir());
            ParcelFileDescriptor out = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_WRITE_ONLY);
            adapter.onWrite(new PageRange[]{PageRange.ALL_PAGES}, out, new CancellationSignal(), new PrintDocumentAdapter.WriteResultCallback() {
                @Override
                public void onWriteFinished(PageRange[] pages) {
                    printed.add(file);
                    done();
                }

                @Override
                public void onWriteFailed(CharSequence error) {
                    done();
                }

                @Override
                public void onWriteCancelled() {
                    done();
                }

                private void done() {
                    try {
                        out.close();
                    } catch (IOException e) {
                        // The spooler has what was written.
                    }
                    adapter.onFinish();
                }
            });
        } catch (IOException e) {
            adapter.onFinish();
        }
    }
}
