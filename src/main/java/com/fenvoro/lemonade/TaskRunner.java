/*
 * Handler that lets native code schedule task ids on the thread whose Looper it was created on.
 * Each 64-bit id travels inside one Message and is handed back to nativeTaskRun.
 */
package com.fenvoro.lemonade;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class TaskRunner extends Handler {
    private static final int WHAT_TASK_RUN = 100;

    private long mNativeClass;

    @Override
    public final void handleMessage(Message msg) {
        if (msg.what == WHAT_TASK_RUN) {
            long data = msg.arg2;
            data <<= 32;
            // The mask stops sign extension: a low word of 0x80000000 would otherwise set all
            // upper 32 bits.
            data |= msg.arg1 & 0xFFFFFFFFL;
            nativeTaskRun(data);
        }
    }

    public native void nativeTaskRun(long taskId);

    public void postTaskDelayedNativeCallback(long taskIdLong, long delayMillis) {
        // Splits the id into arg1 (low 32 bits) and arg2 (high 32 bits); handleMessage rebuilds
        // it.
        sendMessageDelayed(
                obtainMessage(WHAT_TASK_RUN,
                        (int) ((taskIdLong >> 0) & 0xFFFFFFFFL),
                        (int) ((taskIdLong >> 32) & 0xFFFFFFFFL)),
                delayMillis);
    }

    public static TaskRunner getTaskRunnerNativeCallback() {
        // The new handler binds to the calling thread's Looper.
        return new TaskRunner();
    }

    public boolean belongsToCurrentThreadNativeCallback() {
        return Looper.myLooper() == getLooper();
    }

    public void quitNativeCallback() {
        removeMessages(WHAT_TASK_RUN);
    }
}
