package com.pelvavex.photosuit.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

/**
 * One Google banner shared by every screen. A screen requests it, polls isBannerReady, then
 * moves the loaded view into its own ad layout with createBannerView.
 */
public class AdBannerManager {

    private static AdView adView = null;
    private static boolean isLoaded = false;

    public static boolean isBannerEnabled(Context context) {
        return AppUtils.canShowAds(context);
    }

    public static boolean isBannerReady(Context context) {
        return adView != null && isLoaded;
    }

    /**
     * Starts a load unless a banner is held or loading. A failed load drops the banner, so the
     * next request tries again. The view is built on the application context, since it outlives
     * the screen that asked for it.
     */
    public static void requestBanner(Context context) {
        if (adView != null) {
            return;
        }
        isLoaded = false;
        adView = new AdView(context.getApplicationContext());
        adView.setAdUnitId(AppUtils.getString(context, AdKeys.BANNER_KEY, AdUnitIds.BANNER_ID));
        adView.setAdSize(AdSize.BANNER);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                isLoaded = true;
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                destroyBanner(null);
            }
        });
        AppUtils.markBannerRequested(context);
        adView.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Returns the loaded banner, taken out of the layout of the screen that showed it before.
     */
    public static View createBannerView(Context context) {
        if (adView.getParent() != null) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
        return adView;
    }

    public static void pauseBanner(Context context) {
        adView.pause();
    }

    public static void resumeBanner(Context context) {
        adView.resume();
    }

    public static void destroyBanner(Context context) {
        if (adView != null) {
            if (adView.getParent() != null) {
                ((ViewGroup) adView.getParent()).removeView(adView);
            }
            adView.destroy();
            adView = null;
        }
        isLoaded = false;
    }
}
