/*
 * Sets up the application process. attachBaseContext can force a screen density taken from
 * manifest metadata. onCreate initializes the shared status and context holders, then compares the
 * version code stored in a private file with the current one and rewrites the file when they
 * differ. It finally registers the activity lifecycle callbacks.
 */
package com.fenvoro.app;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

import androidx.multidex.MultiDexApplication;

import com.fenvoro.lemonade.LemonUtilities;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import org.chromium.base.ApplicationStatus;

import unnamed.AppContainer;
import unnamed.PuffinLifecycleManager;

public class LemonApplication extends MultiDexApplication {
    @Override
    public final void attachBaseContext(Context context) {
        try {
            // GET_META_DATA is needed so that metaData is filled in; a value of 0 means no forced
            // density.
            int forcedDPI = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData.getInt("force_density_dpi");
            // Only a nonzero density triggers an override. Without the metadata key, getInt
            // returns 0 and the context is left as it is.
            if (forcedDPI != 0) {
                // From Android N on, a new configuration context carries the density. Older
                // releases update the existing Resources object in place.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Configuration configuration = context.getResources().getConfiguration();
                    configuration.densityDpi = forcedDPI;
                    context = context.createConfigurationContext(configuration);
                } else {
                    Resources resources = context.getResources();
                    Configuration configuration = resources.getConfiguration();
                    configuration.densityDpi = forcedDPI;
                    resources.updateConfiguration(configuration, resources.getDisplayMetrics());
                }
                // The adjusted context is wrapped before it is handed to super.attachBaseContext.
                context = new ContextWrapper(context);
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        // If the package lookup fails, the unmodified context is attached.
        super.attachBaseContext(context);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ApplicationStatus.initialize(this);
        // Stored before anything else reads it, because BrowserActivity later opens its
        // SharedPreferences through LemonUtilities.appContext.
        LemonUtilities.appContext = this;
        new AppContainer(this);
        File dirVersion = new File(getDir("version", Context.MODE_PRIVATE), "version.txt");
        int versionCode = LemonUtilities.getVersionCode();

        boolean overwriteVersionFile;
        if (dirVersion.exists()) {
            String storedVersion = "";
            InputStreamReader inputStreamReader = null;
            FileInputStream inputStream = null;
            BufferedReader bufferedReader = null;
            try {
                try {
                    inputStream = new FileInputStream(dirVersion);
                    inputStreamReader = new InputStreamReader(inputStream);
                    bufferedReader = new BufferedReader(inputStreamReader);
                    while (true) {
                        String line = bufferedReader.readLine();
                        if (line == null) {
                            break;
                        }
                        // Lines are joined without separators, so a single number spread over
                        // several lines still parses as one value.
                        storedVersion = storedVersion + line;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } finally {
                LemonUtilities.closeQuietly(inputStreamReader);
                LemonUtilities.closeQuietly(inputStream);
                LemonUtilities.closeQuietly(bufferedReader);
            }
            try {
                // If parsing fails, proxyIndex keeps its earlier value and the comparison below
                // decides on that value.
                LemonUtilities.proxyIndex = Integer.parseInt(storedVersion);
            } catch (NumberFormatException e) {
            }

            // A file that holds the current version code is left alone. A missing file, a
            // different number or an unreadable one leads to the rewrite.
            if (LemonUtilities.proxyIndex == versionCode) {
                overwriteVersionFile = false;
            } else {
                overwriteVersionFile = true;
            }
        } else {
            overwriteVersionFile = true;
        }

        if (overwriteVersionFile) {
            File versionFile = new File(getDir("version", Context.MODE_PRIVATE), "version.txt");
            FileOutputStream fileOutputStream = null;
            try {
                try {
                    fileOutputStream = new FileOutputStream(versionFile);
                    // Writes the version code as decimal text with no newline, which is the form
                    // the read above parses back.
                    fileOutputStream.write(String.valueOf(LemonUtilities.getVersionCode()).getBytes());
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            } finally {
                LemonUtilities.closeQuietly(fileOutputStream);
            }
        }
        // Registered last, after the context holders and version file are ready.
        registerActivityLifecycleCallbacks(new PuffinLifecycleManager(this));
    }
}
