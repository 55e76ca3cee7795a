/*
 * Owns the camera behind one QRCodeReaderView. The view's surface callbacks call open and close,
 * while the host screen can stop and restart the preview. Frames reach the reader view as preview
 * callbacks, and a failed open is reported through the view's listener.
 */
package com.selletor.qrutils;

import android.hardware.Camera;
import android.view.SurfaceHolder;

/**
 * Opens the device camera on the reader's surface and starts and stops its preview.
 */
public class CameraManager {

    private final QRCodeReaderView readerView;
    private SurfaceHolder surface;
    /**
     * Package-private so QRCodeReaderView and code in this package can reach the open camera; it
     * is null whenever none is held.
     */
    Camera camera;
    Camera.Size previewSize;
    /**
     * Stops a second startPreview from restarting a preview that is already running.
     */
    private boolean previewing;

    CameraManager(QRCodeReaderView readerView) {
        this.readerView = readerView;
    }

    /** Opens the camera on the surface and starts its preview. */
    void open(SurfaceHolder holder) {
        surface = holder;
        startPreview();
    }

    /** Opens the camera first where it is not open yet: the permission came after the surface. */
    public void startPreview() {
        if (surface == null || previewing) {
            return;
        }
        try {
            if (camera == null) {
                // open() gives null without a back camera.
                camera = Camera.getNumberOfCameras() > 0 ? Camera.open() : null;
                camera.setPreviewDisplay(surface);
                camera.setPreviewCallback(readerView);
                previewSize = camera.getParameters().getPreviewSize();
            }
            camera.startPreview();
            previewing = true;
        } catch (Exception e) {
            // The surface stays set, so a later startPreview, for example once a camera exists,
            // tries the open again.
            releaseCamera();
            readerView.listener.onCameraNotFound();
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
        // Without a surface, startPreview returns at once until the next open.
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
