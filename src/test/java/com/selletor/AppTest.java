/*
 * Robolectric tests of the app's flow. The launcher opens the splash, which hands over to the main
 * screen. The main screen shows whatever the scanner returns. The custom text view picks its font
 * from an attribute. The splash test drives the paused main looper by hand, so delayed work and
 * work from other threads run at points the test controls.
 */
package com.selletor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.maheshmanseta.qrreaderscanner.R;
import com.selletor.utils.MyTextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    /** Runs the main looper on, then lets the splash's thread hand back to it. */
    private static void waitOn(Activity splash, long millis) throws InterruptedException {
        // Moves the looper clock forward, so tasks posted with delays up to that time run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        // Polls for about one second of real time at most and stops once the splash is finishing,
        // because work posted from another thread reaches the looper only after that thread has
        // run.
        for (int i = 0; i < 100 && !splash.isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The README's start */
    @Test
    public void launcherShowsSplashThenMainScreen() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        System.out.println("Showing " + splash.getLocalClassName());
        // Together with the next wait, this pins the splash delay: still showing at 2900 ms,
        // finished by 3000 ms.
        waitOn(splash, 2900);
        assertFalse(splash.isFinishing());
        waitOn(splash, 100);
        assertTrue(splash.isFinishing());
        // Robolectric records the started intent instead of launching it, so the main screen is
        // built from that intent here.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        System.out.println("Showing " + main.getLocalClassName());
    }

    @Test
    public void mainScreenShowsScannedText() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_scan).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(QRScannerActivity.class.getName(), scan.intent.getComponent().getClassName());
        TextView result = main.findViewById(R.id.tv_result);
        shadowOf(main).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("data", "code"));
        assertEquals("code", result.getText().toString());
        // A cancelled result with no intent leaves the earlier text as it was.
        shadowOf(main).receiveResult(scan.intent, Activity.RESULT_CANCELED, null);
        assertEquals("code", result.getText().toString());
    }

    /** Bold when unset */
    @Test
    public void textViewUsesTheFontItsAttributePicks() {
        String[] fonts = {"p_bold", "p_reg", "p_regular", "p_semibold"};
        // Style -1 leaves the attribute unset, and Math.max maps it to index 0, so unset expects
        // p_bold. Styles 0 to 3 expect the array entry at the same index.
        for (int style = -1; style < fonts.length; style++) {
            Robolectric.AttributeSetBuilder attrs = Robolectric.buildAttributeSet();
            if (style >= 0) {
                attrs.addAttribute(R.attr.Font, String.valueOf(style));
            }
            MyTextView view = new MyTextView(RuntimeEnvironment.getApplication(), attrs.build());
            assertEquals("fonts/" + fonts[Math.max(style, 0)] + ".ttf",
                    shadowOf(view.getTypeface()).getFontDescription().getFamilyName());
        }
    }
}
