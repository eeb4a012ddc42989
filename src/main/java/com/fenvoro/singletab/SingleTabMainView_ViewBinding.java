/*
 * Connects SingleTabMainView to the views under source. Each @BindView field is found by id and
 * cast to its declared type, and the close, back, forward and menu views each get a listener that
 * calls the matching handler. Utils.findRequiredView and castView throw IllegalStateException,
 * naming the field or method from the description string, when an id is absent or a view has
 * another type. So the layout must hold every id listed here with the matching class. The four
 * clickable views are also kept in public fields.
 */
package com.fenvoro.singletab;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;

import com.fenvoro.puffinChatGPT.R;

import butterknife.internal.Utils;

public class SingleTabMainView_ViewBinding implements Unbinder {

    public void unbind() {}

    public SingleTabMainView_ViewBinding(final SingleTabMainView view, View source) {

        // browser_view must be a PullToRefreshLayout or a subclass of it, or the cast throws
        // during binding.
        view.mWebView = Utils.castView(Utils.findRequiredView(source, R.id.browser_view, "field 'mWebView'"),
            R.id.browser_view, "field 'mWebView'", PullToRefreshLayout.class);

        view.mWebContentView = Utils.castView(Utils.findRequiredView(source, R.id.webview, "field 'mWebContentView'"),
            R.id.webview, "field 'mWebContentView'", FrameLayout.class);

        view.mControlContainerView = Utils.castView(Utils.findRequiredView(source, R.id.controlContainer, "field 'mControlContainerView'"),
            R.id.controlContainer, "field 'mControlContainerView'", FrameLayout.class);

        view.mToolBar = Utils.castView(Utils.findRequiredView(source, R.id.single_tab_toolbar, "field 'mToolBar'"),
            R.id.single_tab_toolbar, "field 'mToolBar'", LinearLayout.class);

        // The description names both the field and the method, so a missing nav_back reports both
        // in the exception message.
        View navBackButton = Utils.findRequiredView(source, R.id.nav_back,
            "field 'mToolNavBackButton' and method 'onClickNavBackButton'");

        view.mToolNavBackButton = Utils.castView(navBackButton, R.id.nav_back,
            "field 'mToolNavBackButton'", ImageView.class);

        backNavView = navBackButton;
        // The listener is attached only after the cast succeeds, so a wrong view type fails
        // binding before any click can reach onClickNavBackButton.
        navBackButton.setOnClickListener(new NavBackClickListener(view));

        View navForwardButton = Utils.findRequiredView(source, R.id.nav_forward,
            "field 'mToolNavFwdButton' and method 'onClickNavForwardButton'");

        view.mToolNavFwdButton = Utils.castView(navForwardButton, R.id.nav_forward,
            "field 'mToolNavFwdButton'", ImageView.class);

        forwardNavView = navForwardButton;
        navForwardButton.setOnClickListener(new NavForwardClickListener(view));

        view.mToolTitleView = Utils.castView(Utils.findRequiredView(source, R.id.browser_view_title, "field 'mToolTitleView'"),
            R.id.browser_view_title, "field 'mToolTitleView'", TextView.class);

        view.mToolUrlView = Utils.castView(Utils.findRequiredView(source, R.id.browser_view_url, "field 'mToolUrlView'"),
            R.id.browser_view_url, "field 'mToolUrlView'", TextView.class);

        View menuButton = Utils.findRequiredView(source, R.id.menu,
            "field 'mToolMenuButton' and method 'onClickToolbarMenuButton'");

        view.mToolMenuButton = Utils.castView(menuButton, R.id.menu,
            "field 'mToolMenuButton'", ImageView.class);

        menuButtonView = menuButton;
        menuButton.setOnClickListener(new MenuClickListener(view));

        view.mProgressBar = Utils.castView(Utils.findRequiredView(source, R.id.progress_bar_view, "field 'mProgressBar'"),
            R.id.progress_bar_view, "field 'mProgressBar'", ProgressBar.class);

        view.mConnectionSpinner = Utils.castView(Utils.findRequiredView(source, R.id.connection_spinner, "field 'mConnectionSpinner'"),
            R.id.connection_spinner, "field 'mConnectionSpinner'", ProgressBar.class);

        view.mNoConnectionTextView = Utils.castView(Utils.findRequiredView(source, R.id.no_connection_view, "field 'mNoConnectionTextView'"),
            R.id.no_connection_view, "field 'mNoConnectionTextView'", TextView.class);

        view.mReconnectButton = Utils.castView(Utils.findRequiredView(source, R.id.reconnect_button, "field 'mReconnectButton'"),
            R.id.reconnect_button, "field 'mReconnectButton'", ImageView.class);

        // close_button has no field in SingleTabMainView, so the view is used without a cast and
        // only its click handler is bound.
        closeButtonView = Utils.findRequiredView(source, R.id.close_button, "method 'onClickCloseButton'");
        closeButtonView.setOnClickListener(new CloseClickListener(view));
    }

    /**
     * The clickable views found in the constructor, one for each listener set there.
     */
    public View backNavView;
    public View forwardNavView;
    public View menuButtonView;
    public View closeButtonView;
}
