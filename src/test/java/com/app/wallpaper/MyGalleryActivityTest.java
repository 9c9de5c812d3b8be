/*
 * Drives the download gallery under Robolectric. gallery() refills the download folder with small
 * PNGs and starts MyGalleryActivity, open() taps a thumbnail and builds the details screen from
 * the intent that tap started, and waitFor() pumps the main looper until image loading settles.
 * The tests cover the first page of three images, paging across twelve, the empty-folder message,
 * and pick mode. In pick mode the details screen's result is fed back so that the gallery finishes
 * with the chosen path.
 */
package com.app.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.android.objects.ImageData;
import com.pelvavex.photosuit.R;
import com.pelvavex.photosuit.utils.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class MyGalleryActivityTest {

    /** Leaves one PNG per name (and nothing else) in the download folder and opens My photos. */
    static ActivityController<MyGalleryActivity> gallery(Intent intent, String... names) throws Exception {
        // Granted before the activity is built, so it starts with storage access.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        File dir = new File(AppUtils.getDownloadPath(RuntimeEnvironment.getApplication(), true));
        // Earlier tests share this folder, so it is emptied first and the gallery then shows
        // exactly the names passed in.
        for (File old : dir.listFiles()) {
            old.delete();
        }
        for (String name : names) {
            ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", new File(dir, name + ".png"));
        }
        // setup() takes the activity through create, start and resume; the idle afterwards runs
        // whatever was posted to the main looper meanwhile.
        ActivityController<MyGalleryActivity> gallery = Robolectric.buildActivity(MyGalleryActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return gallery;
    }

    /** Taps a thumbnail and starts the details screen from the intent the gallery started. */
    static ImageDetailsGalleryActivity open(MyGalleryActivity gallery, ImageView thumbnail) throws Exception {
        thumbnail.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Peeking leaves the intent queued, so the pick-mode test can still take it with
        // getNextStartedActivityForResult when it delivers the result.
        Intent started = shadowOf(gallery).peekNextStartedActivityForResult().intent;
        ImageDetailsGalleryActivity details = Robolectric.buildActivity(ImageDetailsGalleryActivity.class, started).setup().get();
        waitFor(() -> details.shareFrame.isEnabled());
        return details;
    }

    /** The bottom bar is enabled again once the details image has loaded. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 400 rounds of 25 ms, about ten seconds, each running what background loading
        // posted back; the final assert fails the test if the condition never held.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void showsDownloadsAndOpensTappedImage() throws Exception {
        MyGalleryActivity gallery = gallery(null, "a", "b", "c").get();
        assertEquals("1", gallery.pageText.getText().toString());
        assertEquals(View.GONE, gallery.noMediaText.getVisibility());
        // With three files the third slot holds c and the fourth slot has no image data.
        assertEquals("c", ((ImageData) gallery.thirdImageView.getTag()).id);
        assertNull(gallery.fourthImageView.getTag());
        // The third thumbnail leaves the home_bg placeholder once its file is decoded, while the
        // empty fourth keeps it.
        waitFor(() -> shadowOf(gallery.thirdImageView.getDrawable()).getCreatedFromResId() != R.drawable.home_bg);
        assertEquals(R.drawable.home_bg, shadowOf(gallery.fourthImageView.getDrawable()).getCreatedFromResId());

        ImageDetailsGalleryActivity details = open(gallery, gallery.secondImageView);
        assertEquals("b", details.currentImage.id);
    }

    @Test
    public void twelveDownloadsEndOnPageTwo() throws Exception {
        String[] names = new String[12];
        for (int i = 0; i < 12; i++) {
            // Names n10 to n21 all have two digits, so name order and number order agree.
            names[i] = "n" + (10 + i);
        }
        MyGalleryActivity gallery = gallery(null, names).get();
        gallery.nextFrame.performClick();
        // Page two starting at the seventh name, n16, means six per page, so twelve files fill two
        // pages and next is dimmed on the last.
        assertEquals("n16", ((ImageData) gallery.firstImageView.getTag()).id);
        assertEquals(ImageDetailsGalleryActivityTest.DIM, gallery.nextImage.getColorFilter());
    }

    @Test
    public void withNoImagesShowsNoDownload() throws Exception {
        MyGalleryActivity gallery = gallery(null).get();
        assertEquals(View.VISIBLE, gallery.noMediaText.getVisibility());
        assertEquals(gallery.getString(R.string.no_download), gallery.noMediaText.getText().toString());
    }

    @Test
    public void pickModeHandsPickedPathToCaller() throws Exception {
        // These extras put the gallery in pick mode, where the details screen hides sharing and
        // its download button returns the file.
        Intent pick = new Intent().putExtra("isHandleimage", true).putExtra("action", Intent.ACTION_PICK);
        MyGalleryActivity gallery = gallery(pick, "a", "b", "c").get();
        ImageDetailsGalleryActivity details = open(gallery, gallery.firstImageView);
        assertEquals(View.INVISIBLE, details.shareFrame.getVisibility());
        details.downloadFrame.performClick();
        // The expected path comes from getDownloadPath with false, not the true used when the
        // files were written.
        String path = new File(AppUtils.getDownloadPath(gallery, false), "a.png").getAbsolutePath();
        assertTrue(details.isFinishing());
        assertTrue(new File(path).exists());

        // Robolectric does not pass results between activities by itself, so the details screen's
        // code and intent are handed to the gallery against the request it made.
        shadowOf(gallery).receiveResult(shadowOf(gallery).getNextStartedActivityForResult().intent,
                shadowOf(details).getResultCode(), shadowOf(details).getResultIntent());
        assertTrue(gallery.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());
        assertEquals(path, shadowOf(gallery).getResultIntent().getStringExtra("sdcardPath"));
    }
}
