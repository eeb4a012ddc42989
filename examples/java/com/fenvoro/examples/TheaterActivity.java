// Example caller of SingleTabActivity: the whole of a subclass's part in getting the Flash Theater
// view (theater container, more-menu, mouse pad and gamepad) is setting flashTheaterDelegate in
// initViews. Not part of the app; run by the theater tests.
package com.fenvoro.examples;

import com.fenvoro.singletab.SingleTabActivity;

import unnamed.FlashTheaterDelegate;

public class TheaterActivity extends SingleTabActivity {
    @Override
    public void initViews() {
        // The only hook with a body: the base class builds the theater container, more-menu, mouse
        // pad and gamepad from this delegate.
        flashTheaterDelegate = new FlashTheaterDelegate();
    }

    @Override
    public String getInitialUrl() {
        // Null when the launching intent carries no data URI.
        return getIntent().getDataString();
    }

    @Override
    public void setupActionBar() {
    }

    @Override
    public void setupWebView() {
    }

    @Override
    public void setupMenu() {
    }

    @Override
    public void onTabAttached() {
    }
}
