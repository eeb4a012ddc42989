package com.fenvoro.app;

/**
 * Adds nothing to BrowserActivity and runs the browser screen unchanged.
 */
public class LemonActivity extends BrowserActivity {
}
