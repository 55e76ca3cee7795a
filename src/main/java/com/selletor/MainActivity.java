/*
 * Opens the scanner screen when the scan button is tapped and puts the text it sends back into the
 * result view. The request code links the returned result to that launch. The scanner returns its
 * text under the "data" extra.
 */
package com.selletor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.maheshmanseta.qrreaderscanner.R;

/**
 * The main screen: starts QRScannerActivity and shows the text it returns.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Any fixed value works, as long as onActivityResult checks the same one.
     */
    private static final int SCAN_REQUEST = 1;
    private TextView resultText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        resultText = findViewById(R.id.tv_result);

        findViewById(R.id.btn_scan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starting the scanner for a result, rather than plainly, is what routes its
                // finish back into onActivityResult.
                startActivityForResult(new Intent(MainActivity.this, QRScannerActivity.class), SCAN_REQUEST);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled scan leaves the shown text as it was.
        if (requestCode == SCAN_REQUEST && resultCode == Activity.RESULT_OK) {
            resultText.setText(data.getStringExtra("data"));
        }
    }
}
