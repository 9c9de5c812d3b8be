package com.pelvavex.photosuit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The photo being edited, opened as StartActivity opens it: it hands the photo to the sticker
 * screen, shows the picture that screen broadcasts, and hands that picture to the eraser.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerEditActivityTest {

    @Test
    public void opensStickerScreenShowsBroadcastPictureAndErasedPicture() throws Exception {
        String photo = EraserActivityTest.png(Color.BLUE);
        String picture = EraserActivityTest.png(Color.RED);
        // A third colour lets the last check tell the eraser's returned picture apart from the red
        // picture shown before it.
        String erased = EraserActivityTest.png(Color.GREEN);
        Intent start = new Intent(RuntimeEnvironment.getApplication(), StickerEditActivity.class)
                .putExtra("image_path", photo);
        StickerEditActivity activity = Robolectric.buildActivity(StickerEditActivity.class, start).setup().get();
        ImageView shown = activity.findViewById(R.id.img_picture);
        assertEquals(Color.BLUE, EraserActivityTest.pixel(activity.findViewById(R.id.img_photo), 100, 100));

        Intent sticker = shadowOf(activity).getNextStartedActivity();
        assertEquals(BoysStickerActivity.class.getName(), sticker.getComponent().getClassName());
        assertEquals(photo, sticker.getStringExtra("image_path"));
        // imageArray is a static field, so index 0 is read straight from the class rather than
        // from the activity.
        assertEquals("file://" + photo, LocalBaseActivity.imageArray.get(0));

        // Sent as BoysStickerActivity sends it after saving.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("ACTION_DASH").putExtra("sticker_path", picture));
        // The idle lets the activity's receiver handle the broadcast on the main looper before the
        // pixel check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Color.RED, EraserActivityTest.pixel(shown, 100, 100));

        View erase = activity.findViewById(R.id.btn_erase);
        assertEquals(View.VISIBLE, erase.getVisibility());
        erase.performClick();
        // The eraser is started for a result, so it is read with getNextStartedActivityForResult
        // rather than getNextStartedActivity.
        Intent eraser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(EraserActivity.class.getName(), eraser.getComponent().getClassName());
        assertEquals("file://" + photo, eraser.getStringExtra("image_path"));
        assertEquals("file://" + picture, eraser.getStringExtra("sticker_path"));

        // The result uses the "Sticker_path" key that EraserActivity returns, and the check
        // follows without idling the looper.
        shadowOf(activity).receiveResult(eraser, Activity.RESULT_OK, new Intent().putExtra("Sticker_path", erased));
        assertEquals(Color.GREEN, EraserActivityTest.pixel(shown, 100, 100));
    }
}
