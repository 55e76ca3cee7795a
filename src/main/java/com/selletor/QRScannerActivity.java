/*
 * Shows a camera preview with an animated scan line and returns the first non-empty decoded QR
 * text to the calling activity as the "data" extra with RESULT_OK. On API 23+ the camera
 * permission is checked in onCreate, and the preview starts only once permission is held. That
 * moment is recorded in cameraStarted, which gates every later preview start and stop. A runnable
 * that reposts itself on a main-thread handler restarts the camera every 6 seconds; onResume posts
 * it, while onPause and onQRCodeRead remove it. The scan-again link puts the result views back
 * into their placeholder state.
 */
package com.selletor;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PointF;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.maheshmanseta.qrreaderscanner.R;
import com.selletor.qrutils.QRCodeReaderView;
import com.selletor.utils.TitleUtils;

public class QRScannerActivity extends AppCompatActivity implements QRCodeReaderView.OnQRCodeReadListener {

    LinearLayout scanAgainLayout, buyTagLayout;
    View textLayout;
    ImageView scanLineImage;
    Toolbar toolbar;
    QRCodeReaderView readerView;
    private Context context;
    TextView qrCodeText, messageText, scanAgainText, orderTagText;
    Button activateButton;
    String qrValue = "";
    private Runnable restartRunnable;
    private boolean isActive = false, cameraStarted = false;
    private ProgressDialog progressDialog;
    private Handler handler;

    /**
     * On API 23+ this either asks for CAMERA with request code 101, whose answer arrives in
     * onRequestPermissionsResult, or, if the permission is already granted, marks the camera as
     * started and starts it at once. Below API 23 it does nothing, because onCreate handles that
     * branch itself.
     */
    private void requestCameraPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkCallingOrSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.CAMERA}, 101);
            } else {
                cameraStarted = true;
                startCamera();
            }
        }
    }

    /**
     * Called on the first start and again on every restart cycle, so each call attaches a fresh
     * scan-line animation in place of the previous one before starting the preview.
     */
    private void startCamera() {
        // Scan line slides over the whole parent height and back
        TranslateAnimation translateAnimation = new TranslateAnimation(TranslateAnimation.ABSOLUTE, 0.0f, TranslateAnimation.ABSOLUTE, 0.0f, TranslateAnimation.RELATIVE_TO_PARENT, 0.0f, TranslateAnimation.RELATIVE_TO_PARENT, 1.0f);
        // With REVERSE repeat, one top-to-bottom pass takes 1000 ms, so a full down-and-up sweep
        // takes 2 seconds and repeats without end.
        translateAnimation.setDuration(1000);
        translateAnimation.setRepeatCount(TranslateAnimation.INFINITE);
        translateAnimation.setRepeatMode(TranslateAnimation.REVERSE);
        translateAnimation.setInterpolator(new LinearInterpolator());
        scanLineImage.setAnimation(translateAnimation);
        readerView.getCameraManager().startPreview();
    }

    @Override
    public void onQRCodeRead(String text, PointF[] points) {
        // An empty result is ignored, so scanning simply continues.
        if (!text.equalsIgnoreCase("")) {
            readerView.setVisibility(View.GONE);
            // Removing the pending restart keeps startCamera from running again on an activity
            // that is finishing.
            handler.removeCallbacks(restartRunnable);

            Intent resultIntent = new Intent();
            resultIntent.putExtra("data", text);
            setResult(Activity.RESULT_OK, resultIntent);
            finish();

        }
    }

    @Override
    public void onCameraNotFound() {

    }

    @Override
    public void onQRCodeNotFound() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_reader);

        context = this;
        toolbar = findViewById(R.id.mToolBar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(TitleUtils.getStyledTitle(context, "QR Reader", getResources().getColor(R.color.colorWhite)));
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        toolbar.setTitleTextColor(getResources().getColor(R.color.colorWhite));

        qrCodeText = findViewById(R.id.tvQrCode);
        messageText = findViewById(R.id.tv_message);
        scanAgainText = findViewById(R.id.tv_scan_again);
        readerView = findViewById(R.id.qrView);

        scanLineImage = findViewById(R.id.ivQrScanner);

        activateButton = findViewById(R.id.btnActivateIdQR);
        scanAgainLayout = findViewById(R.id.lay_scan_again);
        buyTagLayout = findViewById(R.id.lay_buy_tag);
        textLayout = findViewById(R.id.lay_text);
        orderTagText = findViewById(R.id.tvOrderTag);

        // The activate button starts disabled and hidden, and a scan-again reset puts it back to
        // disabled.
        activateButton.setEnabled(false);

        readerView.setOnQRCodeReadListener(this);
        buyTagLayout.setVisibility(View.GONE);
        textLayout.setVisibility(View.GONE);
        activateButton.setVisibility(View.GONE);

        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Please Wait...");

        // Below API 23 permissions are granted at install time, so the camera can start directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestCameraPermission();
        } else {
            cameraStarted = true;
            startCamera();
        }

        activateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        orderTagText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        scanAgainText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Restores the pre-scan state: the scan-again area is hidden, the reader is shown,
                // the placeholder code text is set and the activate button is disabled with a
                // transparent background.
                scanAgainLayout.setVisibility(View.GONE);
                readerView.setVisibility(View.VISIBLE);
                qrCodeText.setTextColor(getResources().getColor(R.color.colorAccent));
                qrCodeText.setText("QR CODE: XXXXXXXXXXX");
                activateButton.setEnabled(false);
                activateButton.setBackgroundColor(getResources().getColor(R.color.colorPrimaryTransparent));
            }
        });


        // The handler is created on the main thread, so both the restart runnable and startCamera
        // run on the UI thread.
        handler = new Handler();
        // Restarts the camera every 6 seconds until a code is read
        restartRunnable = new Runnable() {
            @Override
            public void run() {
                // Until permission is granted this tick does nothing, but the chain keeps running
                // so that the camera starts on a later tick.
                if (cameraStarted)
                    startCamera();
                // Posting itself again keeps the cycle going until it is removed.
                handler.postDelayed(restartRunnable, 6000);
            }
        };
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home acts like back, so the activity finishes without calling setResult and the caller
        // receives RESULT_CANCELED.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Drops the pending restart so the camera is not restarted while paused. The preview is
        // stopped only if it was ever started.
        handler.removeCallbacks(restartRunnable);
        if (cameraStarted)
            readerView.getCameraManager().stopPreview();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty grantResults, as happens when the request is interrupted, is treated as a
        // denial: a toast is shown and the camera stays off.
        if (requestCode == 101) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                cameraStarted = true;
                startCamera();
            } else {
                Toast.makeText(context, "Please accept the permissions to use this feature.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first restart happens 6 seconds after resuming. Because onPause removes the
        // callback, each pause–resume pair leaves a single pending chain.
        handler.postDelayed(restartRunnable, 6000);
        if (cameraStarted)
            readerView.getCameraManager().startPreview();
    }
}
