/*
 * Turns camera preview frames into QR code reads. The surface lifecycle opens and closes the
 * camera through its CameraManager, and each frame the camera delivers is decoded on the spot.
 * Every frame ends in one listener call: onQRCodeRead with the text and points, or
 * onQRCodeNotFound. The manager calls onCameraNotFound when an open fails. A listener has to be
 * set before frames or open failures arrive.
 */
package com.selletor.qrutils;

import android.content.Context;
import android.graphics.PointF;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

/**
 * Shows the camera preview and decodes each preview frame with ZXing's QR code reader.
 */
public class QRCodeReaderView extends SurfaceView implements SurfaceHolder.Callback, Camera.PreviewCallback {

    public interface OnQRCodeReadListener {
        void onQRCodeRead(String text, PointF[] points);

        void onCameraNotFound();

        void onQRCodeNotFound();
    }

    /**
     * Package-private because CameraManager reports open failures through it.
     */
    OnQRCodeReadListener listener;
    private final CameraManager cameraManager = new CameraManager(this);
    private final QRCodeReader reader = new QRCodeReader();

    public QRCodeReaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Registering here is what makes surfaceCreated and surfaceDestroyed drive the camera.
        getHolder().addCallback(this);
    }

    public void setOnQRCodeReadListener(OnQRCodeReadListener listener) {
        this.listener = listener;
    }

    public CameraManager getCameraManager() {
        return cameraManager;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        cameraManager.open(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        cameraManager.close();
    }

    /** Decodes the luminance, the first width * height bytes of an NV21 frame. */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Read once, when the camera opened, so every frame is taken to have that size.
        Camera.Size size = cameraManager.previewSize;
        // The crop spans the whole frame with no mirroring, so a 640x480 preview gives a 640x480
        // luminance image read from the first 307200 bytes.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0, size.width, size.height, false);
        try {
            Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
            ResultPoint[] resultPoints = result.getResultPoints();
            // The points are copied into Android PointF objects in frame pixel coordinates, one
            // for each point ZXing reported.
            PointF[] points = new PointF[resultPoints.length];
            for (int i = 0; i < points.length; i++) {
                points[i] = new PointF(resultPoints[i].getX(), resultPoints[i].getY());
            }
            listener.onQRCodeRead(result.getText(), points);
        } catch (ReaderException e) {
            listener.onQRCodeNotFound();
        }
    }
}
