/*
 * Forwards each camera preview frame to the object view with its size, display orientation and
 * mirroring, then hands the buffer back to the camera. Every ninth frame pushes the holder's
 * restart runnable two seconds further out, so it only runs once frames stop arriving.
 */
package com.fenvoro.lemonade;

import android.hardware.Camera;

public final class CameraPreviewCallback implements Camera.PreviewCallback {

    public final PepperObjectView.CameraPreview holder;
    public final PepperObjectView view;

    public CameraPreviewCallback(PepperObjectView.CameraPreview holder, PepperObjectView view) {
        this.holder = holder;
        this.view = view;
    }

    @Override
    public final synchronized void onPreviewFrame(byte[] bytes, Camera camera) {
        // A null buffer or a cleared holder camera ends the call before anything is pushed.
        if (bytes == null || holder.camera == null) {
            return;
        }
        Camera.Parameters params = camera.getParameters();

        view.pushVideoFrame(bytes, params.getPreviewSize().width,
                params.getPreviewSize().height,
                PepperObjectView.CameraPreview.getDisplayOrientation(holder), holder.mirrored);

        // Returns the buffer so the camera can fill it again; the early return above skips this.
        camera.addCallbackBuffer(bytes);

        // Every 9 frames, push the delayed restart back by another 2 seconds
        holder.frameCounter++;
        boolean restart = holder.frameCounter >= 9;
        if (restart) {
            holder.frameCounter = 0;
        }
        if (restart) {
            holder.handler.removeCallbacks(holder.restartRunnable);
            holder.handler.postDelayed(holder.restartRunnable, 2000);
        }
    }
}
