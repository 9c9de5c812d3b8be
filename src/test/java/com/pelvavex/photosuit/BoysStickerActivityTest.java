package com.pelvavex.photosuit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.stickerview.StickerView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelvavex.photosuit.sticker.Sticker;
import com.pelvavex.photosuit.utils.AdKeys;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The sticker screen, opened by StickerEditActivity on a photo, with two stickers per category. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BoysStickerActivityTest {

    static final String[] DIRS = {"beard", "goggles", "mustache", "hair", "cap"};
    static final String[] TAGS = {"beard", "goggle", "mustache", "hair", "cap"};
    static final int[] TABS = {R.id.tab_beard, R.id.tab_goggles, R.id.tab_mustache, R.id.tab_hair, R.id.tab_cap};
    static final int[] ROWS = {R.id.beard_hor, R.id.goggles_hor, R.id.mustache_hor, R.id.hair_hor, R.id.cap_hor};
    static final int[] LISTS = {R.id.beard_layout, R.id.goggles_layout, R.id.mustache_layout, R.id.hair_layout, R.id.cap_layout};
    static final int PHOTO = 0xFF808080, RED = 0xFFFF0000, BLUE = 0xFF0000FF, GREEN = 0xFF00FF00;

    final Application app = RuntimeEnvironment.getApplication();
    File photo;

    @Before
    public void setUp() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        ImageLoader.getInstance().clearMemoryCache();
        photo = png(new File(AdKeys.STORAGE_PATH, "photo.png"), 240, 160, PHOTO);
        removeStickers();
        for (String dir : DIRS) {
            png(new File(folder(dir), "a.data"), 40, 40, RED);
            png(new File(folder(dir), "b.data"), 50, 20, BLUE);
        }
    }

    /** Leaves each folder with only its download tile, as MyApplication makes it. */
    @After
    public void removeStickers() {
        for (String dir : DIRS) {
            for (File f : folder(dir).listFiles()) {
                if (!f.getName().endsWith("down.data")) {
                    f.delete();
                }
            }
        }
    }

    @Test
    public void stickersAreListedFittedResetDeletedAndSaved() throws Exception {
        BoysStickerActivity a = open();
        StickerView sv = a.findViewById(R.id.stickerView);
        waitFor(50, () -> a.faces != null);
        Bitmap shown = ((BitmapDrawable) ((ImageView) a.findViewById(R.id.img_main)).getDrawable()).getBitmap();
        assertEquals(240, shown.getWidth());
        assertEquals(PHOTO, shown.getPixel(120, 80));

        // The only sticker deleted with its delete mark (its top-left corner) hides its row.
        a.findViewById(R.id.tab_beard).performClick();
        ViewGroup beards = openRow(a, 0);
        beards.getChildAt(0).performClick();
        waitFor(50, () -> sv.findStickerByTag("beard") != null);
        float[] corner = {0, 0};
        sv.findStickerByTag("beard").getMatrix().mapPoints(corner);
        touch(sv, MotionEvent.ACTION_DOWN, corner);
        touch(sv, MotionEvent.ACTION_UP, corner);
        waitFor(50, () -> a.findViewById(R.id.beard_hor).getVisibility() == View.GONE);
        assertEquals(0, sv.getStickerCount());

        // Each tab lists its two .data files and the download tile; a tapped sticker is fitted.
        for (int i = 0; i < 5; i++) {
            a.findViewById(TABS[i]).performClick();
            ViewGroup row = openRow(a, i);
            assertEquals(Arrays.asList(RED, BLUE, tileColor(DIRS[i])), colors(row));
            row.getChildAt(1).performClick();
            String tag = TAGS[i];
            waitFor(50, () -> sv.findStickerByTag(tag) != null);
            assertFitted(a, tag);
            sv.findStickerByTag(tag).getMatrix().postTranslate(9, -9);
        }
        assertEquals(5, sv.getStickerCount());
        a.findViewById(R.id.img_reset).performClick();
        for (String tag : TAGS) {
            assertFitted(a, tag);
        }

        // OK saves the frame (photo and stickers) and broadcasts its path.
        Sticker goggle = sv.findStickerByTag("goggle");
        float[] middle = {goggle.getWidth() / 2f, goggle.getHeight() / 2f};
        goggle.getMatrix().mapPoints(middle);
        a.findViewById(R.id.img_ok).performClick();
        waitFor(50, a::isFinishing);
        Bitmap saved = BitmapFactory.decodeFile(broadcast("ACTION_DASH").getStringExtra("sticker_path"));
        View frame = a.findViewById(R.id.layout_main_frame);
        assertEquals(frame.getWidth(), saved.getWidth());
        assertEquals(frame.getHeight(), saved.getHeight());
        assertEquals(PHOTO, saved.getPixel(2, 2));
        assertEquals(BLUE, saved.getPixel((int) middle[0], (int) middle[1]));
    }

    @Test
    public void stickerTappedBeforeTheFaceIsFoundWaitsForReset() throws Exception {
        // Without moving the clock, the detection the photo load queues for 500 ms later waits.
        // Goggles have no landmark check (their width is at least 20): only "no face yet" stops them.
        BoysStickerActivity a = open();
        StickerView sv = a.findViewById(R.id.stickerView);
        a.findViewById(R.id.tab_goggles).performClick();
        waitFor(0, () -> items(a, 1).getChildCount() == 3);
        items(a, 1).getChildAt(1).performClick();
        waitFor(0, () -> sv.findStickerByTag("goggle") != null);
        assertNull(a.faces);
        assertEquals(1f, values(sv.findStickerByTag("goggle"))[Matrix.MSCALE_X], 0f);

        waitFor(50, () -> a.faces != null);
        a.findViewById(R.id.img_reset).performClick();
        assertFitted(a, "goggle");
    }

    @Test
    public void downloadTileOnlyWhileAFolderHoldsAtMost25Stickers() throws Exception {
        for (int i = 0; i < 24; i++) {
            png(new File(folder("goggles"), "g" + (100 + i) + ".data"), 8, 8, GREEN);
            if (i < 23) {
                png(new File(folder("beard"), "g" + (100 + i) + ".data"), 8, 8, GREEN);
            }
        }
        new File(folder("beard"), "c.png").createNewFile();
        BoysStickerActivity a = open();
        // beard: a, b and 23 more = 25 stickers (c.png is no .data file) -> 26 items, the tile last.
        a.findViewById(R.id.tab_beard).performClick();
        List<Integer> beard = colors(openRow(a, 0));
        assertEquals(26, beard.size());
        assertEquals(tileColor("beard"), (int) beard.get(25));
        // goggles: a, b and 24 more = 26 stickers -> 26 items, no tile.
        a.findViewById(R.id.tab_goggles).performClick();
        List<Integer> goggles = colors(openRow(a, 1));
        assertEquals(26, goggles.size());
        assertFalse(goggles.contains(tileColor("goggles")));
    }

    @Test
    public void backAfterAChangeAsksToSave() throws Exception {
        BoysStickerActivity a = open();
        a.onBackPressed();
        assertTrue(a.isFinishing());
        assertNull(saveDialog());

        // close keeps the screen; exit leaves without saving.
        BoysStickerActivity b = changed();
        saveDialog().findViewById(R.id.iv_close_dialog).performClick();
        assertNull(saveDialog());
        assertFalse(b.isFinishing());
        b.onBackPressed();
        saveDialog().findViewById(R.id.txt_exit).performClick();
        waitFor(50, b::isFinishing);
        assertNull(broadcast("ACTION_DASH"));

        // save sends ACTION_STICKER_FINISH, then ACTION_DASH with the saved picture.
        BoysStickerActivity c = changed();
        saveDialog().findViewById(R.id.txt_save).performClick();
        waitFor(50, c::isFinishing);
        assertNotNull(broadcast("ACTION_STICKER_FINISH"));
        assertTrue(new File(broadcast("ACTION_DASH").getStringExtra("sticker_path")).isFile());

        // Deleting one of two stickers is a change too.
        BoysStickerActivity d = open();
        StickerView sv = d.findViewById(R.id.stickerView);
        for (int i = 0; i < 2; i++) {
            d.findViewById(TABS[i]).performClick();
            openRow(d, i).getChildAt(0).performClick();
            String tag = TAGS[i];
            waitFor(50, () -> sv.findStickerByTag(tag) != null);
        }
        float[] corner = {0, 0};
        sv.findStickerByTag("goggle").getMatrix().mapPoints(corner);
        touch(sv, MotionEvent.ACTION_DOWN, corner);
        touch(sv, MotionEvent.ACTION_UP, corner);
        assertEquals(1, sv.getStickerCount());
        d.onBackPressed();
        assertFalse(d.isFinishing());
        assertTrue(saveDialog().isShowing());
    }

    /** Opens the screen from the Intent StickerEditActivity starts for the photo. */
    BoysStickerActivity open() {
        Intent edit = new Intent(app, StickerEditActivity.class).putExtra("image_path", photo.getPath());
        StickerEditActivity editor = Robolectric.buildActivity(StickerEditActivity.class, edit).setup().get();
        Intent next = shadowOf(editor).getNextStartedActivity();
        return Robolectric.buildActivity(BoysStickerActivity.class, next).setup().get();
    }

    /** A screen where a beard was tapped and back pressed: the save dialog shows. */
    BoysStickerActivity changed() throws Exception {
        BoysStickerActivity a = open();
        a.findViewById(R.id.tab_beard).performClick();
        openRow(a, 0).getChildAt(0).performClick();
        a.onBackPressed();
        assertTrue(saveDialog().isShowing());
        return a;
    }

    /**
     * Where Set*OnFace puts a category's sticker. The stand-in face (stubs/.../face/FaceDetector)
     * has its eyes at x 0.35 and 0.65 of the frame, y 0.40; cheeks at x 0.38 and 0.62; nose base at
     * (0.50, 0.58); bottom of the mouth at y 0.72; CalculateLandMarks truncates them to pixels.
     * The width comes from the eyes or cheeks; the translation ends at the landmark less half the
     * sticker's unscaled size (the mustache's top at the nose base).
     */
    static void assertFitted(BoysStickerActivity a, String tag) {
        ViewGroup.LayoutParams frame = a.findViewById(R.id.layout_main_frame).getLayoutParams();
        int fw = frame.width, fh = frame.height;
        int eyes = (int) (0.65f * fw) - (int) (0.35f * fw), cheeks = (int) (0.62f * fw) - (int) (0.38f * fw);
        float noseX = (int) (0.50f * fw), noseY = (int) (0.58f * fh), eyeY = (int) (0.40f * fh), mouthY = (int) (0.72f * fh);
        Sticker s = ((StickerView) a.findViewById(R.id.stickerView)).findStickerByTag(tag);
        float w = s.getWidth(), h = s.getHeight(), scaleX, scaleY, top;
        if (tag.equals("beard")) {
            scaleX = scaleY = (2 * cheeks + 40) / w;
            top = mouthY - h / 2 + 10;
        } else if (tag.equals("goggle")) {
            scaleX = (2 * eyes + 20) / w;
            scaleY = (int) ((2 * eyes + 20) * (h / w)) / h;
            top = eyeY - h / 2;
        } else if (tag.equals("mustache")) {
            int width = (int) (cheeks + cheeks / 2f);
            scaleX = width / w;
            scaleY = (int) (width * (h / w)) / h;
            top = noseY;
        } else {
            scaleX = scaleY = 4 * eyes / w;
            top = eyeY - h / 2 - (tag.equals("cap") ? 100 : 50);
        }
        float[] v = values(s);
        assertArrayEquals(tag, new float[]{scaleX, scaleY, noseX - w / 2, top},
                new float[]{v[Matrix.MSCALE_X], v[Matrix.MSCALE_Y], v[Matrix.MTRANS_X], v[Matrix.MTRANS_Y]}, 0.01f);
    }

    /** Waits until row i is shown with all its item images loaded; returns its items. */
    static ViewGroup openRow(BoysStickerActivity a, int i) throws Exception {
        waitFor(50, () -> a.findViewById(ROWS[i]).getVisibility() == View.VISIBLE
                && items(a, i).getChildCount() > 0 && !colors(items(a, i)).contains(null));
        return items(a, i);
    }

    static ViewGroup items(BoysStickerActivity a, int i) {
        return (ViewGroup) ((ViewGroup) a.findViewById(LISTS[i])).getChildAt(0);
    }

    /** The centre colour of each item's image, null while not loaded. */
    static List<Integer> colors(ViewGroup items) {
        List<Integer> colors = new ArrayList<>();
        for (int i = 0; i < items.getChildCount(); i++) {
            BitmapDrawable d = (BitmapDrawable) ((ImageView) items.getChildAt(i).findViewById(R.id.img_sticker)).getDrawable();
            colors.add(d == null ? null : d.getBitmap().getPixel(d.getBitmap().getWidth() / 2, d.getBitmap().getHeight() / 2));
        }
        return colors;
    }

    static int tileColor(String dir) {
        Bitmap tile = BitmapFactory.decodeFile(new File(folder(dir), dir + "_down.data").getPath());
        return tile.getPixel(tile.getWidth() / 2, tile.getHeight() / 2);
    }

    static float[] values(Sticker s) {
        float[] v = new float[9];
        s.getMatrix().getValues(v);
        return v;
    }

    static void touch(View v, int action, float[] at) {
        long now = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, at[0], at[1], 0));
    }

    static Dialog saveDialog() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(R.id.txt_save) != null) {
                return d;
            }
        }
        return null;
    }

    static Intent broadcast(String action) {
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (action.equals(i.getAction())) {
                return i;
            }
        }
        return null;
    }

    static File folder(String dir) {
        return new File(AdKeys.STORAGE_PATH + "boys_sticker/" + dir + "/");
    }

    static File png(File file, int w, int h, int color) throws Exception {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Runs the main looper (moving its clock by step ms) until the condition holds, at most 10 s. */
    static void waitFor(long step, BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
            Thread.sleep(30);
        }
        assertTrue(condition.getAsBoolean());
    }
}
