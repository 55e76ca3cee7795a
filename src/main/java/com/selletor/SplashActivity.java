/*
 * Shows the splash layout for 3 seconds, then opens MainActivity and finishes. The delayed
 * runnable starts a worker thread whose only job is to hand navigation back to the UI thread
 * through runOnUiThread.
 */
package com.selletor;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

import com.maheshmanseta.qrreaderscanner.R;
import com.selletor.utils.UtilsHelper;

public class SplashActivity extends AppCompatActivity {

    private Context context;
    private Dialog loadingDialog = null;
    private UtilsHelper utilsHelper;
    private final int requestCode = 101;

    /**
     * Calling finish after startActivity removes the splash from the back stack, so pressing back
     * in MainActivity does not return to this screen.
     */
    private void navigateToMain() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_splash);
        utilsHelper = new UtilsHelper(context);

        // Open the main screen after a 3 second delay
        Handler handler = new Handler();
        // The delay is posted to a handler on the main thread, and the navigation itself runs on
        // the UI thread through runOnUiThread.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                navigateToMain();
                            }
                        });
                    }
                });
                thread.start();
            }
        }, 3000);
    }
}
