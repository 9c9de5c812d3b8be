package com.pelvavex.photosuit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.pelvavex.photosuit.utils.AdKeys;
import com.pelvavex.photosuit.utils.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The interstitial rules of LocalBaseActivity (through StartActivity) and the AppUtils
 * preferences they read.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    private StartActivity start;
    private int dismissed;
    private final LocalBaseActivity.OnAdsListner listener = new LocalBaseActivity.OnAdsListner() {
        @Override
        public void onAdsDismissed() {
            dismissed++;
        }
    };

    @Before
    public void setUp() {
        // The interstitials are static: drop what an earlier test left.
        LocalBaseActivity.googleInterstitialAd = null;
        LocalBaseActivity.isInterstitialLoaded = false;
        LocalBaseActivity.fbInterstitialAd = null;
        start = Robolectric.buildActivity(StartActivity.class).setup().get();
    }

    /** One step (processAd), then the stand-in's answer; tells whether an interstitial is held. */
    private boolean step() {
        start.processAd();
        shadowOf(Looper.getMainLooper()).idle();
        return LocalBaseActivity.googleInterstitialAd != null;
    }

    @Test
    public void freshInstallUsesDefaultsAndContinuesAtOnce() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("yes", AppUtils.getString(context, "appopen", "yes"));
        assertEquals(1, AppUtils.getInt(context, "progress_ad_count", 1));
        assertTrue(AppUtils.getBoolean(context, "ads_enabled", true));
        assertFalse(AppUtils.isPurchased(context));
        assertTrue(AppUtils.canShowAds(context));

        start.processDirectAd(start, listener);
        assertEquals(1, dismissed);
    }

    @Test
    public void everyThirdStepRequestsAnInterstitialThatHoldsTheCallerUntilDismissed() {
        assertFalse(step());
        assertFalse(step());
        assertTrue(step());

        start.processDirectAd(start, listener);
        assertEquals(0, dismissed);
        assertNull(LocalBaseActivity.googleInterstitialAd); // taken for showing
        shadowOf(Looper.getMainLooper()).idle(); // the stand-in reports shown, then dismissed
        assertEquals(1, dismissed);

        // A new cycle: again nothing on two steps, a request on the third.
        assertFalse(step());
        assertFalse(step());
        assertTrue(step());
        assertEquals(1, dismissed);

        // With DIRECT_AD stored the held ad is not shown and the caller goes on at once.
        AppUtils.putBoolean(start, AdKeys.DIRECT_AD, true);
        start.processDirectAd(start, listener);
        assertEquals(2, dismissed);
        assertNotNull(LocalBaseActivity.googleInterstitialAd);
    }
}
