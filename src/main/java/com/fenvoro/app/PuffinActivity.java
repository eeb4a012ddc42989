/*
 * Connects the shared BrowserClient singleton to Android activity callbacks and browser dialogs.
 * onCreate takes the client and creates the FileUploadPicker, whose request, camera file and
 * pending URI onActivityResult and clearUploadState then use. Permission results are recorded in
 * default shared preferences and routed to the queued PermissionManager request. The auth, upgrade
 * and unresponsive dialogs are each held in a field that acts as a "showing" marker: the show
 * method returns early while it is set, and the dialog's own callbacks clear it. openExternalUrl
 * turns intent-scheme URLs into activity launches with page fallbacks, and the audio focus handler
 * is created lazily.
 */
package com.fenvoro.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.fenvoro.lemonade.BrowserClient;
import com.fenvoro.lemonade.LemonUtilities;
import com.fenvoro.lemonade.PermissionManager;
import com.fenvoro.lemonade.PermissionRequest;
import com.fenvoro.lemonade.ProxySetting;
import com.fenvoro.lemonade.PuffinPage;
import com.fenvoro.puffinChatGPT.R;

import java.io.File;
import java.util.ArrayList;

import unnamed.PuffinAlertDialogBuilder;
import unnamed.AppEventBus;
import unnamed.FileUploadPicker;
import unnamed.WebViewDialogLayout;

public abstract class PuffinActivity extends FragmentActivity implements AudioFocusHandler.ActivityHost {
    /**
     * Taken from BrowserClient.sInstance in onCreate; most methods here dereference it without a
     * check, so they assume onCreate has run and the singleton existed then.
     */
    public BrowserClient client;

    /**
     * Created in onCreate and never replaced; holds the in-flight upload request, the camera file
     * and the pending URI that results are matched against.
     */
    public FileUploadPicker uploadHelper;

    /**
     * Non-null while the upgrade dialog is open; onDismissed clears it so a later call can show it
     * again.
     */
    public WebViewDialogLayout upgradeDialog;

    /**
     * Non-null while the unresponsive dialog is open; its button and cancel callbacks set it back
     * to null.
     */
    public AlertDialog unresponsiveDialog;

    /**
     * Non-null while the proxy auth prompt is open; its OK, Cancel and cancel callbacks set it
     * back to null.
     */
    public AlertDialog authDialog;

    public AudioFocusHandler audioFocusHandler;

    /**
     * True between onStart and onStop.
     */
    public boolean started = false;

    @Override
    public final void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Request codes of the upload helper's chooser and capture intents
        if (requestCode == 2
                || requestCode == 6
                || requestCode == 8) {
            FileUploadPicker helper = uploadHelper;
            boolean success = resultCode == RESULT_OK;
            // Only forces a null check, so a missing helper throws here before any state changes.
            helper.getClass();
            // Set on every upload result, successful or not, before the request is inspected.
            BrowserClient.sInstance.locationTimeoutMs = 5000;
            // Before Lollipop a capture result always revokes the read and write grants on
            // pendingUri and forgets it, whatever the result code.
            if (requestCode == 8
                    && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                if (helper.pendingUri != null) {
                    PuffinActivity.this.revokeUriPermission(helper.pendingUri,
                            Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                                    | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
                helper.pendingUri = null;
            }
            // Only a request whose page is still alive is answered; with no request or a destroyed
            // page, control falls through to the toast below.
            if (helper.request != null) {
                PuffinPage page = helper.request.page;
                if (page != null && !page.isPageDestroyed()) {
                    // A cancelled or failed picker returns here; reset lets the page know and clears
                    // the request.
                    if (!success) {
                        helper.reset();
                        return;
                    }
                    // Chooser results use the URI in the returned intent; a successful result
                    // without data delivers nothing but still clears the request below.
                    if ((requestCode == 2 || requestCode == 6) && data != null && data.getData() != null) {
                        helper.handleSelectedUri(PuffinActivity.this, data.getData());
                    } else if (requestCode == 8) {
                        // Capture results prefer the file the helper prepared and fall back to a
                        // URI in the returned intent.
                        File file = helper.cameraFile;
                        if (file != null) {
                            helper.handleSelectedUri(PuffinActivity.this, Uri.fromFile(file));
                            // Cleared after use so a later capture result cannot deliver the same
                            // file again.
                            helper.cameraFile = null;
                        } else if (data != null && data.getData() != null) {
                            helper.handleSelectedUri(PuffinActivity.this, data.getData());
                        }
                    }
                    // Cleared on every live-page path so no later result is delivered to this
                    // request.
                    helper.request = null;
                    return;
                }
            }
            // Reached when no live request exists; only a successful pick shows the failure toast,
            // a cancelled one stays silent.
            if (success) {
                Toast.makeText(LemonUtilities.appContext, R.string.upload_failed,
                        Toast.LENGTH_SHORT).show();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public final void onConfigurationChanged(final Configuration config) {
        super.onConfigurationChanged(config);
        final Display display = getWindowManager().getDefaultDisplay();
        client.onDisplayRotated(display);

        final BrowserClient client = this.client;
        // Night mode is read from the client context's configuration, not from config;
        // refreshUiMode runs only when the flag flips, e.g. stored false and a night system mode
        // give one refresh, while repeated night changes give none.
        boolean isNight = (client.context.getResources().getConfiguration().uiMode
                & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
        if (client.settings.nightMode != isNight) {
            client.settings.nightMode = isNight;
            client.refreshUiMode();
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before any content view is set, so it comes straight after
        // super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        client = BrowserClient.sInstance;
        uploadHelper = new FileUploadPicker(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removal is done under the AppEventBus class lock, so this activity is no longer listed
        // in instances after destruction.
        synchronized (AppEventBus.class) {
            AppEventBus.instances.remove(this);
        }
    }

    @Override
    public final void onRequestPermissionsResult
            (final int requestCode, final String[] permissions, final int[] grantResults) {
        SharedPreferences.Editor hasRequestedAndroidPermission =
                PreferenceManager.getDefaultSharedPreferences(this).edit();
        // Each permission is stored under "HasRequestedAndroidPermission::" plus its name; before
        // Android O a grouped permission is stored under its group instead, e.g.
        // android.permission.CAMERA becomes android.permission-group.CAMERA.
        for (String permission : permissions) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                try {
                    PermissionInfo info = getPackageManager().getPermissionInfo(permission,
                            PackageManager.GET_META_DATA);
                    if (!TextUtils.isEmpty(info.group)) {
                        permission = info.group;
                    }
                } catch (PackageManager.NameNotFoundException ignored) {
                }
            }
            hasRequestedAndroidPermission
                    .putBoolean("HasRequestedAndroidPermission::" + permission, true);
        }
        // apply() writes asynchronously, so the flags are in memory at once but reach disk later.
        hasRequestedAndroidPermission.apply();

        // The queued request is cleared before its callback runs, so each request code is answered
        // once. An unknown code makes req null and the callback call throws.
        final PermissionRequest req = PermissionManager.pendingRequests.get(requestCode);

        PermissionManager.pendingRequests.set(requestCode, null);

        req.callback.onPermissionResult(grantResults);
    }

    @Override
    public void onStart() {
        super.onStart();
        started = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        started = false;
    }

    @Override
    public void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
    }

    public final AudioFocusHandler getAudioFocusHandler() {
        // One instance is reused because audio focus is abandoned by listener identity; a new
        // object could not release focus taken by the old one.
        if (audioFocusHandler == null) {
            audioFocusHandler = new AudioFocusHandler(getWindow(), this);
        }

        return audioFocusHandler;
    }

    public final void openExternalUrl(PuffinPage page, String url) {
        if (url.equals("about:blank;")) {
            return;
        }
        if (url.startsWith("fenvoro://")) {
            return;
        }
        try {
            // Intent.URI_INTENT_SCHEME parses "intent:" URLs with their extras and package; other
            // schemes become a view intent, and a malformed URL throws into the outer catch, which
            // ignores it.
            Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
            // The BROWSABLE category limits resolution to activities that accept links from a
            // browser.
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            if (intent.resolveActivity(getPackageManager()) == null) {
                String fallbackUrl = intent.getStringExtra("browser_fallback_url");
                boolean navigationDone = true;
                if ((fallbackUrl == null) || (fallbackUrl.equals(""))) {
                    navigationDone = false;
                } else {
                    page.navigateTo(fallbackUrl);
                }

                if (!navigationDone) {
                    String packageName = intent.getPackage();
                    if ((packageName != null) && (!packageName.equals(""))) {
                        openExternalUrl(page, "market://details?id=" + packageName);
                    }
                }
            } else {
                // Drop any explicit component and selector from the parsed intent
                intent.setComponent(null);
                // setSelector exists only from API 15, hence the version check.
                if (LemonUtilities.isSdkAtLeast(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)) {
                    intent.setSelector(null);
                }

                try {
                    // A request code of -1 asks for no result; startActivityIfNeeded launches
                    // nothing and returns false when this activity would handle the intent itself,
                    // and a launch exception falls back to browser_fallback_url.
                    startActivityIfNeeded(intent, -1);
                } catch (Exception e) {
                    String fallbackUrl = intent.getStringExtra("browser_fallback_url");
                    if ((fallbackUrl != null) && (!fallbackUrl.equals(""))) {
                        page.navigateTo(fallbackUrl);
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    public void clearUploadState(final boolean dismissDialog) {
        FileUploadPicker helper = uploadHelper;
        // With false the call only checks the helper is non-null; with true it dismisses any open
        // picker dialog and drops the pending request without calling reset.
        if (!dismissDialog) {
            helper.getClass();
        } else {
            if (helper.dialog != null) {
                helper.dialog.dismiss();
                helper.dialog = null;
            }
            helper.request = null;
        }
    }

    public final void showAuthDialog(final int type, final String host,
            final int port, final String realm, final DialogInterface.OnDismissListener dismissListener) {
        // Only one prompt at a time; a second request while one is open is dropped, and its
        // dismissListener is never attached.
        if (authDialog != null) {
            return;
        }

        final String address = host + ":" + port;
        final String message = String.format(getString(R.string.auth_request), address, realm);

        final LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.auth_request_prompt, null);
        TextView messageView = view.findViewById(R.id.auth_message);
        final EditText usernameField = view.findViewById(R.id.auth_username);
        final EditText passwordField = view.findViewById(R.id.auth_password);
        messageView.setText(message);

        authDialog = new PuffinAlertDialogBuilder(this)
                .setView(view)
                .setPositiveButton(R.string.alert_dialog_ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                                // Clearing the field first lets a new prompt open even if the
                                // proxy update below throws.
                                authDialog = null;

                                String username = usernameField.getText().toString();
                                String password = passwordField.getText().toString();

                                // Update the credentials of a matching proxy, or add a new proxy entry
                                ArrayList<ProxySetting> proxySettings = LemonUtilities.savedProxySettings;
                                boolean found = false;
                                for (int i = 0; i < proxySettings.size(); i++) {
                                    // Matching uses the exact host string and port; type is
                                    // written only for new entries, so an existing entry keeps its
                                    // type.
                                    if (proxySettings.get(i).mAddress.equals(host)
                                            && proxySettings.get(i).mPort == port) {
                                        proxySettings.get(i).mUsername = username;
                                        proxySettings.get(i).mPassword = password;
                                        found = true;
                                        break;
                                    }
                                }
                                if (!found) {
                                    ProxySetting setting = new ProxySetting();
                                    setting.mType = type;
                                    setting.mAddress = host;
                                    setting.mPort = port;
                                    setting.mUsername = username;
                                    setting.mPassword = password;
                                    proxySettings.add(setting);
                                }
                                // Credentials are uploaded only on OK, while orc runs on all three
                                // paths: OK, Cancel and cancel.
                                client.uploadProxyCredentials();
                                client.orc();
                            }
                        })
                .setNegativeButton(R.string.alert_dialog_cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                                authDialog = null;
                                client.orc();
                            }
                        })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(final DialogInterface dialog) {
                        authDialog = null;
                        client.orc();
                    }
                })
                .show();

        // The listener is attached after show(), so it fires on every later dismissal, including
        // the automatic one after either button.
        if (dismissListener != null) {
            authDialog.setOnDismissListener(dismissListener);
        }
    }

    public final void showUpgradeDialog(final String latestVersion, String upgradeUrl) {
        if (upgradeDialog != null) {
            return;
        }

        upgradeUrl = Uri.parse(upgradeUrl).buildUpon()
                .appendQueryParameter("clientType", BrowserClient.gct())
                .appendQueryParameter("puffinId", client.gpi())
                .appendQueryParameter("force", "1")
                .toString();

        upgradeDialog = new WebViewDialogLayout(this, upgradeUrl, false);
        upgradeDialog.setOnChangedListener(new WebViewDialogLayout.WebViewListener() {

            @Override
            public void onDismissed() {
                upgradeDialog = null;
            }

            @Override
            public void onError() {
                // If the upgrade page fails to load, a non-cancelable alert offers the store page
                // and then finishes this activity.
                new PuffinAlertDialogBuilder(PuffinActivity.this)
                        .setTitle(R.string.requireUpgrade_dialog_title)
                        .setMessage(String.format(getString(R.string.requireUpgrade_dialog_body),
                                latestVersion))
                        .setCancelable(false)
                        .setPositiveButton(R.string.alert_dialog_ok,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(final DialogInterface dialog,
                                            final int which) {
                                        LemonUtilities.openStorePage(PuffinActivity.this);
                                        finish();
                                    }
                                })
                        .show();
            }
        });
    }

    /**
     * Shows the dialog for an unresponsive page or Flash content, unless one is already showing.
     */
    public final void showUnresponsiveDialog(
            final boolean isFlash, final DialogInterface.OnDismissListener dismissListener) {
        if (unresponsiveDialog != null) {
            return;
        }

        PuffinAlertDialogBuilder builder = new PuffinAlertDialogBuilder(this);
        // Flash stalls offer reload and page stalls offer reconnect; respondServerNotResponding
        // gets false for that positive button and true for Wait or a cancel.
        builder.setTitle(isFlash ? R.string.flash_not_responding : R.string.webpage_not_responding)
                .setPositiveButton(isFlash ? R.string.reload_the_page : R.string.reconnect,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                unresponsiveDialog = null;
                                client.respondServerNotResponding(isFlash, false);
                            }
                        })
                .setNegativeButton(R.string.dialog_wait,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                unresponsiveDialog = null;
                                client.respondServerNotResponding(isFlash, true);
                            }
                        })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(final DialogInterface dialog) {
                        unresponsiveDialog = null;
                        client.respondServerNotResponding(isFlash, true);
                    }
                });

        // show() returns the displayed dialog, which becomes the "already showing" marker checked
        // above.
        unresponsiveDialog = builder.show();

        // Attached after show(), so it fires on any later dismissal, including those from the
        // buttons.
        if (dismissListener != null) {
            unresponsiveDialog.setOnDismissListener(dismissListener);
        }
    }

    /**
     * Subclasses supply pages by index and the single-tab controller.
     */
    public abstract PuffinPage getPage(final int index);
    public abstract com.fenvoro.singletab.TabStackController getSingleTab();
}
