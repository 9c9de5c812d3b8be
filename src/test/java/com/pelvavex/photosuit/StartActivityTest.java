/*
 * Robolectric tests of the splash's behaviour under different stored preferences, StartActivity's
 * three buttons, and the banner ad. putPref writes directly to the "photosuit" preference file
 * before an activity is built. launchSplash then runs the splash and idles the main looper once.
 * The splash tests check where it went next and the state of its appOpenAdManager fields. The
 * entry test clicks each button and reads the started intents in order from a single shadow. It
 * also feeds back gallery results.
 */
package com.pelvavex.photosuit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import com.app.wallpaper.DashboardActivity;
import com.app.wallpaper.MyGalleryActivity;
import com.google.android.gms.ads.AdView;
import com.pelvavex.photosuit.utils.AdBannerManager;
import com.pelvavex.photosuit.utils.AdKeys;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

/**
 * The splash's branches after the app open ad load, StartActivity's entries, and a screen's banner.
 */
@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    /** Stores a string in the app's preference file (AppUtils has no string setter). */
    private static void putPref(String key, String value) {
        // commit() writes synchronously, so the value is stored before the activity built next
        // reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("photosuit", Context.MODE_PRIVATE)
                .edit().putString(key, value).commit();
    }

    private static SplashActivty2 launchSplash() {
        // Built without an intent, unlike LaunchTest, so only the splash's own flow is exercised.
        SplashActivty2 splash = Robolectric.buildActivity(SplashActivty2.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return splash;
    }

    @Test
    public void emptyAppOpenIdStillOpensStartActivity() {
        // An empty app open id is expected to make the ad load fail, yet the splash must still
        // move on to StartActivity.
        putPref(AdKeys.appOpenKey, "");
        SplashActivty2 splash = launchSplash();

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), next.getComponent().getClassName());
        // The load failed: nothing was loaded, so the logo was never hidden for an ad.
        assertNull(splash.appOpenAdManager.appOpenAd);
        assertEquals(View.VISIBLE, splash.findViewById(R.id.splashlogo).getVisibility());
    }

    @Test
    public void appOpenSwitchedOffKeepsTheSplash() {
        // The "no" value is expected to stop the ad from being shown and StartActivity from being
        // opened, while the ad is still loaded.
        putPref("appopen", "no");
        SplashActivty2 splash = launchSplash();

        // No started activity and no finishing means the splash stays as the current screen.
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(splash.isFinishing());
        // The ad loaded and is held, but neither shown nor followed by StartActivity.
        assertNotNull(splash.appOpenAdManager.appOpenAd);
        assertFalse(splash.appOpenAdManager.isShowingAd);
    }

    @Test
    public void eachEntryOpensItsScreen() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // Each getNextStartedActivity call takes the next recorded intent off the shadow, so each
        // click's intent is read in turn; this is also why the null check after the cancelled
        // result means nothing new was started.
        ShadowActivity shadow = shadowOf(start);

        start.findViewById(R.id.btn_ideas).performClick();
        assertEquals(DashboardActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

        start.findViewById(R.id.btn_my_photos).performClick();
        Intent gallery = shadow.getNextStartedActivity();
        assertEquals(MyGalleryActivity.class.getName(), gallery.getComponent().getClassName());
        // Both gallery buttons open MyGalleryActivity; they differ only in the isHandleimage extra
        // and, for editing, the ACTION_PICK action extra.
        assertFalse(gallery.getBooleanExtra("isHandleimage", false));

        start.findViewById(R.id.btn_edit_photo).performClick();
        Intent pick = shadow.getNextStartedActivity();
        assertEquals(MyGalleryActivity.class.getName(), pick.getComponent().getClassName());
        assertTrue(pick.getBooleanExtra("isHandleimage", false));
        assertEquals(Intent.ACTION_PICK, pick.getStringExtra("action"));

        // Backing out of the gallery opens nothing; a picked photo opens the editor on it.
        shadow.receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertNull(shadow.getNextStartedActivity());
        // The picked path comes back under "sdcardPath" and must be passed on unchanged as the
        // editor's image_path.
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("sdcardPath", "/photos/a.jpg"));
        Intent edit = shadow.getNextStartedActivity();
        assertEquals(StickerEditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("/photos/a.jpg", edit.getStringExtra("image_path"));
    }

    @Test
    public void adLayoutShowsTheBanner() {
        AdBannerManager.destroyBanner(null); // the banner is process-wide: start from none
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // idleFor advances the looper clock four seconds, so delayed banner work posted during
        // setup runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));

        LinearLayout adLayout = start.findViewById(R.id.adLayout);
        assertEquals(View.VISIBLE, adLayout.getVisibility());
        // Exactly one child is expected, the AdView itself.
        assertEquals(1, adLayout.getChildCount());
        AdView banner = (AdView) adLayout.getChildAt(0);
        assertEquals(1, banner.getChildCount()); // the stand-in's loaded placeholder
    }
}
