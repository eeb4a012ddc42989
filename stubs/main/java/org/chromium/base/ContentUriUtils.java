// Stands in for Chromium's org.chromium.base.ContentUriUtils.
package org.chromium.base;

import android.content.ContentResolver;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

/** Turns files into content URIs (through the app's FileProviderUtil) and opens content URIs. */
public class ContentUriUtils {
    private static FileProviderUtil sFileProviderUtil;

    /** Gives the content URI under which the app's file provider serves a file. */
    public interface FileProviderUtil {
        Uri getContentUriFromFile(File file);
    }

    public static void setFileProviderUtil(FileProviderUtil util) {
        sFileProviderUtil = util;
    }

    /** The file's content URI, or null when no FileProviderUtil is set. */
    public static Uri getUriForFile(File file) {
        return sFileProviderUtil != null ? sFileProviderUtil.getContentUriFromFile(file) : null;
    }

    /** Opens the content URI for reading; returns its file descriptor, or -1 when it can't be opened. */
    @org.chromium.base.annotations.CalledByNative
    public static int openContentUriForRead(String uriString) {
        ContentResolver resolver = ContextUtils.getApplicationContext().getContentResolver();
        try {
            ParcelFileDescriptor pfd = resolver.openFileDescriptor(Uri.parse(uriString), "r");
            return pfd != null ? pfd.detachFd() : -1;
        } catch (FileNotFoundException | SecurityException e) {
            return -1;
        }
    }

    @org.chromium.base.annotations.CalledByNative
    public static String getMimeType(String uriString) {
        return ContextUtils.getApplicationContext().getContentResolver().getType(Uri.parse(uriString));
    }
}
