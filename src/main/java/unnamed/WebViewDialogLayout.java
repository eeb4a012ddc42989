/*
 * Loads a URL in a JavaScript-enabled WebView that fills this layout, and shows the layout in a
 * full-screen Dialog only after a page finishes loading without error. Load errors and window
 * close requests go through dismiss, which marks the layout dismissed, closes any dialog and
 * notifies the listener. The error path calls onError on the listener before that. Proxy HTTP auth
 * requests are answered from saved proxy settings, and navigations that parse as intents are
 * handed to other apps.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.webkit.HttpAuthHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.fenvoro.lemonade.LemonUtilities;
import com.fenvoro.lemonade.ProxySetting;

import java.util.ArrayList;

public final class WebViewDialogLayout extends RelativeLayout{
    public interface WebViewListener {
        void onDismissed();

        void onError();
    }

    public static final int NO_ERROR = 0;
    /**
     * Passed to Dialog.setCancelable when the dialog is created.
     */
    public boolean cancelable;
    public Dialog dialog;
    /**
     * Once set, later page loads never create a dialog.
     */
    public boolean dismissed;
    public WebViewListener listener;
    public WebView webView;

    public WebViewDialogLayout(Activity activity, String url, boolean cancelable) {
        super(activity);
        this.dismissed = false;
        this.listener = null;
        this.dialog = null;
        this.cancelable = cancelable;
        this.webView = new WebView(this.getContext());
        WebSettings settings = this.webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(false);
        settings.setLoadsImagesAutomatically(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportMultipleWindows(false);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setUseWideViewPort(true);
        settings.setAllowFileAccess(false);
        this.webView.loadUrl(url);
        this.webView.setWebViewClient(new WebViewClient() {
            // Holds the last reported error code; once it is nonzero, no later page finish shows
            // the dialog.
            public int errorCode = 0;

            @Override  // android.webkit.WebViewClient
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            }

            @Override  // android.webkit.WebViewClient
            public void onPageFinished(WebView view, String url) {
                // The dialog is created at most once, and never after an error or after dismiss
                // has run.
                if(this.errorCode != 0 || (WebViewDialogLayout.this.dialog != null) || WebViewDialogLayout.this.dismissed) {
                    return;
                }

                WebViewDialogLayout.this.dialog = new Dialog(WebViewDialogLayout.this.getContext(), android.R.style.Theme_Black_NoTitleBar);
                // The layout itself becomes the dialog's content, so the WebView appears inside
                // the dialog.
                WebViewDialogLayout.this.dialog.setContentView(WebViewDialogLayout.this);
                WebViewDialogLayout.this.dialog.setCancelable(WebViewDialogLayout.this.cancelable);
                WebViewDialogLayout.this.dialog.setOnDismissListener(new DialogDismissListener(WebViewDialogLayout.this));
                WebViewDialogLayout.this.dialog.show();
            }

            @Override  // android.webkit.WebViewClient
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                this.errorCode = errorCode;
                if(WebViewDialogLayout.this.listener != null) {
                    WebViewDialogLayout.this.listener.onError();
                }

                // dismiss runs after onError, so the listener sees onError and then onDismissed.
                WebViewDialogLayout.this.dismiss();
            }

            @Override  // android.webkit.WebViewClient
            public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
                ArrayList proxySettings = LemonUtilities.savedProxySettings;
                for(int i = 0; i < proxySettings.size(); ++i) {
                    // The auth host is compared case-insensitively with "address:port", so a
                    // setting with address A and port 8080 matches only host "A:8080"; the first
                    // match in list order supplies the credentials.
                    if((((ProxySetting)proxySettings.get(i)).mAddress + ":" + ((ProxySetting)proxySettings.get(i)).mPort).equalsIgnoreCase(host)) {
                        handler.proceed(((ProxySetting)proxySettings.get(i)).mUsername, ((ProxySetting)proxySettings.get(i)).mPassword);
                        return;
                    }
                }
                // With no match the request is cancelled, so the load finishes without credentials.
                handler.cancel();
            }

            @Override  // android.webkit.WebViewClient
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Intent intent;
                try {
                    // URI_INTENT_SCHEME parses "intent:" URLs into full intents. Returning false
                    // on a parse failure lets the WebView load the URL itself.
                    intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                }
                catch(Exception parseException) {
                    return false;
                }

                // Clearing the component and selector leaves the intent to be resolved by its
                // action, data and the BROWSABLE category, not by a named target.
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                // Intent.setSelector is only available from this API level.
                if(LemonUtilities.isSdkAtLeast(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)) {
                    intent.setSelector(null);
                }

                try {
                    // Any exception, such as no activity being able to handle the intent, returns
                    // false so the WebView loads the URL itself; true means another app took it.
                    WebViewDialogLayout.this.getContext().startActivity(intent, null);
                }
                catch(Exception startException) {
                    return false;
                }

                return true;
            }
        });
        this.webView.setWebChromeClient(new WebChromeClient() {
            @Override  // android.webkit.WebChromeClient
            public void onCloseWindow(WebView view) {
                super.onCloseWindow(view);
                // A page closing its window dismisses the layout like an error does, but without
                // onError.
                WebViewDialogLayout.this.dismiss();
            }

            @Override  // android.webkit.WebChromeClient
            public void onProgressChanged(WebView view, int progress) {
            }
        });
        this.addView(this.webView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * Can run before any dialog exists; it still marks the layout dismissed, so onPageFinished
     * will not show one later, and it notifies the listener on each call.
     */
    public void dismiss() {
        this.dismissed = true;
        if(this.dialog != null) {
            this.dialog.dismiss();
            this.dialog = null;
        }

        if(this.listener != null) {
            this.listener.onDismissed();
        }
    }

    /**
     * Replaces any previous listener; passing null stops the notifications.
     */
    public void setOnChangedListener(WebViewListener listener) {
        this.listener = listener;
    }
}
