package com.fenvoro.app;

import android.app.Activity;
import android.os.Bundle;

/**
 * Finishes in onCreate, so it never shows a screen of its own.
 */
public class DispatcherActivity extends Activity
{
    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        finish();
    }
}
