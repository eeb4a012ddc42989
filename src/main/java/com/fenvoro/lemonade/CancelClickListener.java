package com.fenvoro.lemonade;

import android.view.View;

public final class CancelClickListener implements View.OnClickListener {
    public final UploadProgressView view;
    public CancelClickListener(UploadProgressView view) {
        this.view = view;
    }
    @Override
    public final void onClick(View v) {
        // Clicks do nothing until a cancel listener is set.
        if (view.cancelListener != null) {
            view.cancelListener.onCancel();
        }
    }
}
