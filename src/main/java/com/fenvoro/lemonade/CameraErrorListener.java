package com.fenvoro.lemonade;

import android.hardware.Camera;

public final class CameraErrorListener implements Camera.ErrorCallback {

    public final PepperObjectView.CameraPreview listener;

    public CameraErrorListener(PepperObjectView.CameraPreview listener) {
        this.listener = listener;
    }

    /**
     * Only a died camera server (error 100) triggers recovery, which closes and then reopens the camera and shows it on
     * the surface again. Any other error is ignored.
     */
    @Override
    public final void onError(int error, Camera camera) {
        if (Camera.CAMERA_ERROR_SERVER_DIED == error) {
            listener.closeCamera();
            listener.openCamera();
            listener.surfaceChanged(listener.surfaceHolder, 0, 0, 0);
        }
    }
}
