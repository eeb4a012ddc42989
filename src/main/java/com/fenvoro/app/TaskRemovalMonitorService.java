/*
 * Android service that only exists to be started: onBind returns null, so clients cannot bind to
 * it.
 */
package com.fenvoro.app;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class TaskRemovalMonitorService extends Service {

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }
}
