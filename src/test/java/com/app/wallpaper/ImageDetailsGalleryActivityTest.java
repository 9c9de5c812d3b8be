/*
 * Drives ImageDetailsGalleryActivity over a gallery that MyGalleryActivityTest.gallery fills with
 * images a, b and c, opened from a slot by open. After each move or delete the test waits until
 * the share frame is enabled again, which it takes as the sign that the new image has loaded. The
 * end icons are checked against DIM, which DashboardActivityTest also uses for its next icon.
 */
package com.app.wallpaper;

import static com.app.wallpaper.MyGalleryActivityTest.gallery;
import static com.app.wallpaper.MyGalleryActivityTest.open;
import static com.app.wallpaper.MyGalleryActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.pelvavex.photosuit.utils.AdKeys;
import com.pelvavex.photosuit.utils.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class ImageDetailsGalleryActivityTest {
    /**
     * assertEquals relies on PorterDuffColorFilter.equals, which compares the color and the mode.
     */
    static final PorterDuffColorFilter DIM = new PorterDuffColorFilter(0x77777777, PorterDuff.Mode.MULTIPLY);

    @Test
    public void nextAndPreviousMoveThroughImagesAndDimAtEnds() throws Exception {
        MyGalleryActivity gallery = gallery(null, "a", "b", "c").get();
        ImageDetailsGalleryActivity details = open(gallery, gallery.firstImageView);
        assertEquals("a", details.currentImage.id);
        assertEquals(DIM, details.previousImage.getColorFilter());
        // Not dimmed: the filter, which may be null, has to differ from DIM.
        assertFalse(DIM.equals(details.nextImage.getColorFilter()));

        // The third click at c leaves c shown, because next at the last image stays put.
        for (String id : new String[]{"b", "c", "c"}) {
            details.nextFrame.performClick();
            waitFor(() -> details.shareFrame.isEnabled());
            assertEquals(id, details.currentImage.id);
        }
        assertEquals(DIM, details.nextImage.getColorFilter());
        assertFalse(DIM.equals(details.previousImage.getColorFilter()));

        // Likewise previous at a stays at a, and the dimming moves to the other end.
        for (String id : new String[]{"b", "a", "a"}) {
            details.previousFrame.performClick();
            waitFor(() -> details.shareFrame.isEnabled());
            assertEquals(id, details.currentImage.id);
        }
        assertEquals(DIM, details.previousImage.getColorFilter());
        assertFalse(DIM.equals(details.nextImage.getColorFilter()));
    }

    @Test
    public void withoutACategoryTheImageAtStartLoads() throws Exception {
        gallery(null, "a", "b", "c");
        // No Category extra: start is read as a zero-based index into the three images, so "1" is
        // b.
        Intent intent = new Intent().putExtra("start", "1").putExtra("total", "3");
        ImageDetailsGalleryActivity details = Robolectric.buildActivity(ImageDetailsGalleryActivity.class, intent).setup().get();
        waitFor(() -> details.shareFrame.isEnabled());
        assertEquals("b", details.currentImage.id);
    }

    @Test
    public void deleteShowsNextThenPreviousThenReturnsToGallery() throws Exception {
        ActivityController<MyGalleryActivity> controller = gallery(null, "a", "b", "c");
        MyGalleryActivity gallery = controller.get();
        ImageDetailsGalleryActivity details = open(gallery, gallery.firstImageView);
        // The gallery's images are files named id + ".png" in the download folder.
        File dir = new File(AppUtils.getDownloadPath(details, false));

        // The first image: the next one takes its place.
        details.downloadFrame.performClick();
        waitFor(() -> "b".equals(details.currentImage.id) && details.shareFrame.isEnabled());
        assertFalse(new File(dir, "a.png").exists());

        // The last image: the previous one is shown.
        details.nextFrame.performClick();
        waitFor(() -> details.shareFrame.isEnabled());
        details.downloadFrame.performClick();
        waitFor(() -> "b".equals(details.currentImage.id) && details.shareFrame.isEnabled());
        assertFalse(new File(dir, "c.png").exists());

        // The only image: back to the gallery, which reloads (a new instance) and shows "no download".
        details.downloadFrame.performClick();
        // Idle so the delete and finish run before the file and the screen state are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(new File(dir, "b.png").exists());
        // Deleting the only image finishes the screen.
        assertTrue(details.isFinishing());
        // Robolectric does not pass results between activities by itself, so the details result is
        // handed to the gallery's recorded request.
        shadowOf(gallery).receiveResult(shadowOf(gallery).getNextStartedActivityForResult().intent,
                shadowOf(details).getResultCode(), shadowOf(details).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertNotSame(gallery, controller.get());
        assertEquals(View.VISIBLE, controller.get().noMediaText.getVisibility());
    }

    /**
     * With CompletingScan the scan reports Uri.fromFile of the image, which is the Uri the
     * wallpaper chooser is expected to carry.
     */
    @Test
    @Config(shadows = CompletingScan.class)
    public void setAsWallpaperAndShareStartChoosersForTheImage() throws Exception {
        // Robolectric gives each test a new external storage folder, while AdKeys.STORAGE_PATH
        // keeps the first test's: FileProvider's external-path root must be the one the images are in.
        ShadowEnvironment.setExternalStorageDirectory(new File(AdKeys.STORAGE_PATH).getParentFile().toPath());
        MyGalleryActivity gallery = gallery(null, "a", "b", "c").get();
        ImageDetailsGalleryActivity details = open(gallery, gallery.secondImageView);
        File image = new File(AppUtils.getDownloadPath(details, false), "b.png");

        details.setAsWallpaperFrame.performClick();
        // The wallpaper action is an ATTACH_DATA intent wrapped in a chooser.
        Intent chooser = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertEquals(Uri.fromFile(image), attach.getData());
        assertEquals("image/*", attach.getType());

        details.shareFrame.performClick();
        chooser = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The package name plus ".fileprovider", the same authority AdUnitIds.shareImage builds.
        assertEquals("com.pelvavex.photosuit.fileprovider", stream.getAuthority());
        // Opening the Uri through the resolver checks that the provider maps it back to the image
        // file.
        try (InputStream in = details.getContentResolver().openInputStream(stream)) {
            assertEquals(image.length(), in.readAllBytes().length);
        }
    }

    /**
     * Robolectric's MediaScannerConnection.scanFile only records the path and never calls back;
     * this one completes the scan with the file's Uri, as the scanner would with its content Uri.
     */
    @Implements(MediaScannerConnection.class)
    public static class CompletingScan {
        @Implementation
        protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                MediaScannerConnection.OnScanCompletedListener callback) {
            // Completes at once, on the caller's thread, with a file Uri for the first path only.
            callback.onScanCompleted(paths[0], Uri.fromFile(new File(paths[0])));
        }
    }
}
