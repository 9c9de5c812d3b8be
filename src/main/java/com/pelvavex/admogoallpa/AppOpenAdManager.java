/*
 * Loads an app open ad and then moves the splash flow on to StartActivity, either after the ad
 * closes or straight away. Control runs from loadAdIfNotAvailable or loadAd into the load
 * callback. That callback hides the splash animation and, when ads are allowed, hands off to
 * showAdIfAvailable with a listener that opens StartActivity. The appOpenAd field is the shared
 * state: loadAd fills it and the full-screen callbacks clear it. Every path that opens
 * StartActivity first checks that the "appopen" preference equals "yes"; with any other value this
 * class navigates nowhere.
 */
package com.pelvavex.admogoallpa;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.pelvavex.photosuit.SplashActivty2;
import com.pelvavex.photosuit.StartActivity;
import com.pelvavex.photosuit.utils.AdKeys;
import com.pelvavex.photosuit.utils.AdUnitIds;
import com.pelvavex.photosuit.utils.AppLog;
import com.pelvavex.photosuit.utils.AppUtils;

import java.util.Date;

public class AppOpenAdManager {

    private static final String LOG_TAG = "AppOpenAdManager";
    /**
     * True from the show call until the ad is dismissed or fails to show.
     */
    public boolean isShowingAd = false;
    /**
     * Non-null means an ad is ready; isAdAvailable tests only this field, not loadTime.
     */
    public AppOpenAd appOpenAd = null;
    private boolean isLoadingAd = false;
    /**
     * Epoch milliseconds of the last successful load; 0 until an ad has loaded.
     */
    private long loadTime = 0;
    private boolean adshownot = true;

    private boolean isAdAvailable() {
        return appOpenAd != null;
    }

    /**
     * Compares elapsed milliseconds with numHours × 3,600,000. For numHours 4 the limit is
     * 14,400,000, so an ad loaded three hours ago (10,800,000) passes. While loadTime is still 0
     * the difference is the whole epoch time, and the check fails for any small numHours.
     */
    private boolean wasLoadTimeLessThanNHoursAgo(long numHours) {
        long dateDifference = (new Date()).getTime() - loadTime;
        long numMilliSecondsPerHour = 3600000;
        return dateDifference < (numMilliSecondsPerHour * numHours);
    }

    /**
     * When an ad is already held this does nothing, and because navigation happens only in the
     * load callbacks, no screen change follows from the call.
     */
    public void loadAdIfNotAvailable(final Activity activity, final LottieAnimationView splashlogo, final TextView fstep) {
        if (!isAdAvailable()) {
            loadAd(activity, splashlogo, fstep);
        }
    }

    /**
     * The activity argument is not consulted; the result is the negation of isAdAvailable.
     */
    public boolean isAdNotAvailable(Activity activity) {
        if (!isAdAvailable()) {
            return true;
        } else {
            return false;
        }
    }

    public void loadAd(final Activity context, final LottieAnimationView splashlogo, final TextView fstep) {
        // Ad unit id from preferences, falling back to the default one.
        String adsid = AppUtils.getPrefString(context, AdKeys.appOpenKey, AdUnitIds.appOpenId);
        // Covers a null stored preference, so the request still gets the default id.
        if (adsid == null) {
            adsid = AdUnitIds.appOpenId;
        }

        AppLog.showStatus("Send request", fstep);
        isLoadingAd = true;
        AdRequest request = new AdRequest.Builder().build();
        AppOpenAd.load(
                context, adsid, request,
                new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAdLoaded(AppOpenAd ad) {
                        // Stored before the show call below, because showAdIfAvailable reads this
                        // field and would otherwise skip straight to its listener.
                        appOpenAd = ad;
                        isLoadingAd = false;
                        loadTime = (new Date()).getTime();
                        AppLog.showStatus("Load Open ads", fstep);
                        // Hides the splash animation on every successful load, whichever branch
                        // follows.
                        splashlogo.setVisibility(View.GONE);
                        // When ads are allowed, the ad is shown and StartActivity opens from the
                        // listener after it closes; otherwise StartActivity opens at once.
                        if (AppUtils.shouldShowAds(context)) {
                            AppLog.debug("TAG", "onTick2222onAdLoaded: ");
                            AppLog.debug("TAG", "onTick2222onAdLoaded: " + AppUtils.getPrefString(context, "appopen", "yes"));
                            // The default "yes" means a missing preference counts as enabled.
                            if (AppUtils.getPrefString(context, "appopen", "yes").equals("yes")) {
                                showAdIfAvailable(context, new SplashActivty2.OnShowAdCompleteListener() {
                                    @Override
                                    public void onShowAdComplete() {
                                        Intent intent = new Intent(context, StartActivity.class);
                                        context.startActivity(intent);
                                    }
                                });
                            }
                        } else {
                            if (AppUtils.getPrefString(context, "appopen", "yes").equals("yes")) {
                                Intent intent = new Intent(context, StartActivity.class);
                                context.startActivity(intent);
                            }
                        }
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // A failed load still moves on to StartActivity when enabled, so the
                        // splash does not wait on an ad that never comes.
                        isLoadingAd = false;
                        if (AppUtils.getPrefString(context, "appopen", "yes").equals("yes")) {
                            Intent intent = new Intent(context, StartActivity.class);
                            context.startActivity(intent);
                        }
                    }
                });
    }

    /**
     * The listener runs at once when no ad is held, or later from the dismissal or show-failure
     * callback; the ad merely appearing does not call it.
     */
    public void showAdIfAvailable(
            final Activity activity,
            final SplashActivty2.OnShowAdCompleteListener onShowAdCompleteListener) {
        // No loaded ad: continue right away.
        if (!isAdAvailable()) {

            onShowAdCompleteListener.onShowAdComplete();
            return;
        }

        AppLog.debug("TAG", "showAdIfAvailable: " + !isAdAvailable());
        // Attached before show so that dismissal and failure events reach this manager.
        appOpenAd.setFullScreenContentCallback(
                new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Clearing the field before the listener runs means a later
                        // showAdIfAvailable finds no ad and continues immediately.
                        appOpenAd = null;
                        isShowingAd = false;
                        onShowAdCompleteListener.onShowAdComplete();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        appOpenAd = null;
                        isShowingAd = false;
                        onShowAdCompleteListener.onShowAdComplete();
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                    }
                });
        isShowingAd = true;
        appOpenAd.show(activity);
    }
}
