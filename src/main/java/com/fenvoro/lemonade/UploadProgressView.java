/*
 * Overlay that shows upload progress and a cancel link, and consumes every touch so views beneath
 * it get none.
 */
package com.fenvoro.lemonade;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenvoro.puffinChatGPT.R;

public final class UploadProgressView extends FrameLayout {

    // Listener notified when the user cancels the upload.
    public interface CancelListener {
        void onCancel();
    }

    /**
     * Read at click time by CancelClickListener, so it may be set or replaced after construction;
     * while null, cancel does nothing.
     */
    public CancelListener cancelListener = null;

    public UploadProgressView(Activity activity) {
        super(activity);
        LayoutInflater.from(activity).inflate(R.layout.upload_progress_view, this);
        ((TextView) findViewById(R.id.upload_message)).setText(activity.getString(
                R.string.upload_message, LemonUtilities.getActivityName()));
        TextView cancelView = (TextView) findViewById(R.id.upload_cancel);
        cancelView.setOnClickListener(new CancelClickListener(this));
    }

    public void setOnCancelListener(CancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    /**
     * The ProgressBar is looked up on every call and receives the value unchanged.
     */
    public void setProgress(int percent) {
        ((ProgressBar) findViewById(R.id.upload_progress)).setProgress(percent);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consume touches so they don't reach the views underneath.
        return true;
    }
}
