package com.selletor.qrutils;

import android.hardware.Camera;
import android.view.SurfaceHolder;

/**
 * Opens the device camera on the reader's surface and starts and stops its preview.
 */
public class CameraManager {

    private final QRCodeReaderView readerView;
    private SurfaceHolder surface;
    Camera camera;
    private boolean previewing;

    CameraManager(QRCodeReaderView readerView) {
        this.readerView = readerView;
    }

    /** Opens the camera on the surface, handing its frames to the reader. */
    void open(SurfaceHolder holder) {
        surface = holder;
        try {
            // No camera: open() gives null without a back camera, and so does this.
            camera = Camera.getNumberOfCameras() > 0 ? Camera.open() : null;
            camera.setPreviewDisplay(holder);
            camera.setPreviewCallback(readerView);
        } catch (Exception e) {
            releaseCamera();
            readerView.listener.onCameraNotFound();
        }
    }

    /** Opens the camera first where the surface came before the permission. */
    public void startPreview() {
        if (surface == null || previewing) {
            return;
        }
        if (camera == null) {
            open(surface);
        }
        if (camera != null) {
            camera.startPreview();
            previewing = true;
        }
    }

    public void stopPreview() {
        if (camera != null) {
            camera.stopPreview();
        }
        previewing = false;
    }

    void close() {
        releaseCamera();
        surface = null;
    }

    private void releaseCamera() {
        stopPreview();
        if (camera != null) {
            camera.release();
        }
        camera = null;
    }
}
