/*
 * Starts the app the way the launcher does, with a StubServer serving a temporary data directory,
 * and follows the splash to the start screen. The splash is built from a MAIN/LAUNCHER intent, and
 * one idle of the main looper must complete its ad flow. The next started activity must be
 * StartActivity. That intent is then used to build StartActivity, and the three buttons' texts are
 * printed without any assertion.
 */
package com.pelvavex.photosuit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import stubserver.StubServer;

/**
 * Starts the app as the launcher does: the splash loads the app open ad, the stand-in shows and
 * dismisses it, and StartActivity opens.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launcherOpensStartActivity() throws Exception {
        File dataDir = Files.createTempDirectory("stub-data").toFile();
        // The server is stopped in the finally block, so a failed assertion does not leave it
        // running.
        StubServer server = StubServer.start(dataDir);
        try {
            Intent launch = new Intent(Intent.ACTION_MAIN)
                    .addCategory(Intent.CATEGORY_LAUNCHER)
                    .setClassName("com.pelvavex.photosuit", SplashActivty2.class.getName());
            SplashActivty2 splash = Robolectric.buildActivity(SplashActivty2.class, launch).setup().get();
            // A single idle runs the posted tasks; the check below relies on the splash starting
            // StartActivity within them.
            shadowOf(Looper.getMainLooper()).idle();

            Intent next = shadowOf(splash).getNextStartedActivity();
            assertEquals(StartActivity.class.getName(), next.getComponent().getClassName());

            StartActivity start = Robolectric.buildActivity(StartActivity.class, next).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            // This loop only prints the labels; no expected text is asserted.
            for (int id : new int[]{R.id.btn_ideas, R.id.btn_my_photos, R.id.btn_edit_photo}) {
                System.out.println("StartActivity shows: " + ((Button) start.findViewById(id)).getText());
            }
        } finally {
            server.stop();
        }
    }
}
