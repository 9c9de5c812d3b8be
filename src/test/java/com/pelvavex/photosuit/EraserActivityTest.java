package com.pelvavex.photosuit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.pelvavex.photosuit.utils.AdKeys;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/**
 * The eraser: started as StickerEditActivity starts it, on a photo and a picture laid over it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EraserActivityTest {

    /** A 200x200 PNG of one colour; its path. */
    static String png(int color) throws Exception {
        // The 200x200 size is the width open() waits for, and it bounds the coordinates 5 to 195
        // checked later; ARGB_8888 carries an alpha channel.
        Bitmap bm = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        bm.eraseColor(color);
        // Each call makes a new temp file, so the photo and the picture never share a path.
        File file = File.createTempFile("img", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bm.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    /**
     * Polls up to 400 times with 25 ms sleeps, about ten seconds at most. Each idle runs whatever
     * work has been posted to the main thread, such as a finished decode. The final idle and
     * assert fail the test if the condition never becomes true.
     */
    static void waitFor(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done.getAsBoolean());
    }

    /**
     * The cast assumes the view's drawable is a BitmapDrawable; any other drawable throws
     * ClassCastException.
     */
    static int pixel(ImageView view, int x, int y) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(x, y);
    }

    /** Opens the eraser on a blue photo under a red picture and waits until both show. */
    static EraserActivity open(boolean permission) throws Exception {
        // Storage permissions are granted only on request, so open(false) leaves them denied for
        // the save-without-permission test.
        if (permission) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EraserActivity.class)
                .putExtra("image_path", "file://" + png(Color.BLUE))
                .putExtra("sticker_path", "file://" + png(Color.RED));
        EraserActivity activity = Robolectric.buildActivity(EraserActivity.class, intent).setup().get();
        ImageView photo = activity.findViewById(R.id.img_sticker);
        ImageView eraser = activity.findViewById(R.id.eraser_view);
        // Waiting for a width of 200, the PNGs' width, lets the touch and pixel checks below use
        // the same x and y for view and bitmap.
        waitFor(() -> photo.getDrawable() != null && eraser.getDrawable() != null && eraser.getWidth() == 200);
        assertEquals(Color.BLUE, pixel(photo, 100, 100));
        assertEquals(Color.RED, pixel(eraser, 100, 100));
        return activity;
    }

    @Test
    public void dragErasesAndSaveReturnsTheErasedPicture() throws Exception {
        EraserActivity activity = open(true);
        View eraser = activity.findViewById(R.id.eraser_view);
        // All four events share the down time t and are 10 ms apart; the stroke runs along y = 100
        // from x = 20 to x = 180.
        long t = SystemClock.uptimeMillis();
        eraser.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 100, 0));
        eraser.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 100, 0));
        eraser.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 180, 100, 0));
        eraser.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 180, 100, 0));
        // Alpha 0 at the stroke's midpoint shows the view's own bitmap is erased before anything
        // is saved.
        assertEquals(0, Color.alpha(pixel((ImageView) eraser, 100, 100)));

        // Saving finishes by finishing the activity, possibly after background work, so the test
        // polls isFinishing rather than checking at once.
        activity.findViewById(R.id.img_saveEffect).performClick();
        waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The result key is "Sticker_path" with a capital S, unlike the "sticker_path" input
        // extra; StickerEditActivityTest returns its result under the same key.
        String path = shadowOf(activity).getResultIntent().getStringExtra("Sticker_path");
        assertEquals(new File(AdKeys.STORAGE_PATH, "Erase.png").getAbsolutePath(), path);
        Bitmap saved = BitmapFactory.decodeFile(path);
        // Five points along the stroke, both end points included, must be fully transparent in the
        // decoded file.
        for (int x : new int[]{20, 60, 100, 140, 180}) {
            assertEquals(0, Color.alpha(saved.getPixel(x, 100)));
        }
        // Points 80 px above and below the stroke and two corners must stay exactly red, which
        // bounds how wide the erased band may be.
        for (int[] p : new int[][]{{100, 20}, {100, 180}, {5, 5}, {195, 195}}) {
            assertEquals(Color.RED, saved.getPixel(p[0], p[1]));
        }
    }

    @Test
    public void missingExtraShowsToastAndFinishes() {
        // The same check runs once per removed extra; the remaining path names a file that does
        // not exist.
        for (String missing : new String[]{"image_path", "sticker_path"}) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), EraserActivity.class)
                    .putExtra("image_path", "file:///none/photo.png")
                    .putExtra("sticker_path", "file:///none/picture.png");
            intent.removeExtra(missing);
            EraserActivity activity = Robolectric.buildActivity(EraserActivity.class, intent).setup().get();
            // No looper idling happens before this check, so the activity must already be
            // finishing when setup() returns.
            assertTrue(activity.isFinishing());
            assertEquals(missing.equals("image_path") ? "Failed to Load Image!!!" : "Failed to Load Sricker!!!",
                    ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void saveWithoutStoragePermissionAsksAndWritesNothing() throws Exception {
        EraserActivity activity = open(false);
        // AdKeys.STORAGE_PATH is shared with the drag test, so any Erase.png left there is deleted
        // first; otherwise the exists check could not show that this run wrote nothing.
        File erase = new File(AdKeys.STORAGE_PATH, "Erase.png");
        erase.delete();
        activity.findViewById(R.id.img_saveEffect).performClick();
        // There is no completion signal to wait for, so ten idles with 20 ms sleeps (about 200 ms)
        // give any save attempt time to run.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertNotNull(shadowOf(activity).getLastRequestedPermission());
        assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        assertFalse(erase.exists());
        // The activity stays open and sets no result intent.
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getResultIntent());
    }
}
