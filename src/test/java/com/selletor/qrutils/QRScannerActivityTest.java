/*
 * Robolectric tests of the scanner screen and its camera classes: the permission request and its
 * answers, the title, the back arrow, the scan-again reset, lifecycle control of the preview, and
 * decoding of frames fed through the shadow camera. scanner() starts the activity with a camera
 * registered and the permission granted. createSurface then creates the reader's surface, which is
 * what opens the camera.
 */
package com.selletor.qrutils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.PointF;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.maheshmanseta.qrreaderscanner.R;
import com.selletor.QRScannerActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class QRScannerActivityTest {

    /**
     * NV21 holds a full-size luminance plane of 640*480 = 307200 bytes plus half that again for
     * chroma, 460800 bytes in all. Left all zero, it holds no code.
     */
    private static final byte[] BLANK_FRAME = new byte[640 * 480 * 3 / 2];

    /** With CAMERA, on a device with a back camera */
    private static ActivityController<QRScannerActivity> scanner() {
        // Registered before setup, so a camera exists once a surface is created; the grant keeps
        // the activity from asking for CAMERA.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        return Robolectric.buildActivity(QRScannerActivity.class).setup();
    }

    /** Plays the host: creates the reader's surface */
    private static CameraManager createSurface(Activity activity) {
        QRCodeReaderView reader = activity.findViewById(R.id.qrView);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(reader).getFakeSurfaceHolder();
        // Calls surfaceCreated on every callback the fake holder has. These include the reader
        // view, so CameraManager.open runs here.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        return reader.getCameraManager();
    }

    /** A 640x480 NV21 frame */
    private static byte[] qrFrame(String text) throws Exception {
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 640, 480);
        byte[] frame = BLANK_FRAME.clone();
        for (int i = 0; i < 640 * 480; i++) {
            // Row-major: index i is pixel (i % 640, i / 640), so i = 1280 is pixel (0, 2). Dark
            // modules become 0 and light ones 255, and the chroma bytes stay zero.
            frame[i] = (byte) (code.get(i % 640, i / 640) ? 0 : 255);
        }
        return frame;
    }

    @Test
    public void firstFrameWithQrCodeReturnsItsText() throws Exception {
        QRScannerActivity activity = scanner().get();
        assertEquals("QR Reader", activity.getSupportActionBar().getTitle().toString());
        Camera camera = createSurface(activity).camera;
        shadowOf(camera).invokePreviewCallback(BLANK_FRAME);
        // A read with empty text must not end the screen; only one with text does.
        activity.onQRCodeRead("", new PointF[0]);
        assertFalse(activity.isFinishing());
        shadowOf(camera).invokePreviewCallback(qrFrame("tag 42"));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("tag 42", shadowOf(activity).getResultIntent().getStringExtra("data"));
    }

    /** No camera can be opened before the grant */
    @Test
    public void cameraPermissionIsRequestedAndItsAnswerHandled() {
        QRScannerActivity activity = Robolectric.buildActivity(QRScannerActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(101, request.requestCode);
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
        // The surface is created before any camera is registered, so its open fails and leaves the
        // manager with no camera, but with the surface still set.
        CameraManager manager = createSurface(activity);
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        activity.onRequestPermissionsResult(101, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Please accept the permissions to use this feature.", ShadowToast.getTextOfLatestToast());
        // Even after six seconds of queued work, a denial has opened no camera.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertNull(manager.camera);
        // A grant starts the preview on the surface created earlier, opening the camera there.
        activity.onRequestPermissionsResult(101, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(shadowOf(manager.camera).isPreviewing());
    }

    @Test
    public void toolbarBackArrowFinishes() {
        QRScannerActivity activity = scanner().get();
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void scanAgainRestoresWaitingState() {
        QRScannerActivity activity = scanner().get();
        TextView code = activity.findViewById(R.id.tvQrCode);
        activity.findViewById(R.id.tv_scan_again).performClick();
        assertEquals("QR CODE: XXXXXXXXXXX", code.getText().toString());
        assertEquals(activity.getResources().getColor(R.color.colorAccent), code.getCurrentTextColor());
    }

    @Test
    public void restartAndLifecycleDrivePreview() {
        ActivityController<QRScannerActivity> controller = scanner();
        CameraManager manager = createSurface(controller.get());
        controller.pause();
        // Pausing stops the preview, and nothing queued over the next six seconds restarts it;
        // resuming starts it again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertFalse(shadowOf(manager.camera).isPreviewing());
        controller.resume();
        assertTrue(shadowOf(manager.camera).isPreviewing());
        // A stop made outside the lifecycle is undone within six seconds of looper time, so the
        // activity restarts the preview by itself.
        manager.stopPreview();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertTrue(shadowOf(manager.camera).isPreviewing());
    }

    @Test
    public void readerTellsItsListenerOfNoCameraAndOfFramesWithoutCode() {
        Activity activity = Robolectric.buildActivity(QRScannerActivity.class).setup().get();
        final StringBuilder calls = new StringBuilder();
        QRCodeReaderView reader = activity.findViewById(R.id.qrView);
        reader.setOnQRCodeReadListener(new QRCodeReaderView.OnQRCodeReadListener() {
            public void onQRCodeRead(String text, PointF[] points) {
                calls.append(text);
            }

            public void onCameraNotFound() {
                calls.append("no camera;");
            }

            public void onQRCodeNotFound() {
                calls.append("no code;");
            }
        });
        CameraManager manager = createSurface(activity);
        // The surface was created with no camera, which gave "no camera;". With a camera
        // registered, this retry opens it, and the blank frame then gives "no code;".
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        manager.startPreview();
        shadowOf(manager.camera).invokePreviewCallback(BLANK_FRAME);
        assertEquals("no camera;no code;", calls.toString());
    }
}
