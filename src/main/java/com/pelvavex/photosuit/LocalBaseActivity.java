/*
 * Gives every subclassed screen a bottom banner ad, shared full-screen interstitial ads,
 * storage-permission helpers, progress dialogs and a static list of image paths. The banner flow
 * starts in startLoadAdd, which finds the container and posts the startLoadAdd runnable. That
 * runnable calls loadAdd, which either loads a per-activity Google or Facebook banner
 * (loadBannerAd) or attaches the shared AdBannerManager view, after which hideUnhideAd toggles the
 * container's visibility. Interstitials live in static fields, so an ad preloaded in one activity
 * can be shown from another; processAd, processDirectAd and onDownloadInterstitalAD decide when to
 * show them from counters kept in preferences. The lifecycle overrides pause, resume and destroy
 * the banner views and remove the runnables queued on the shared Handler.
 */
package com.pelvavex.photosuit;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.pelvavex.photosuit.utils.AdBannerManager;
import com.pelvavex.photosuit.utils.AdKeys;
import com.pelvavex.photosuit.utils.AdUnitIds;
import com.pelvavex.photosuit.utils.AppLog;
import com.pelvavex.photosuit.utils.AppUtils;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import com.pelvavex.photosuit.dialog.AlertDialogHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelvavex.photosuit.progress.MaterialProgressDialog;

import java.util.ArrayList;

public class LocalBaseActivity extends AppCompatActivity {
    /**
     * Static, so every LocalBaseActivity instance and subclass appends to and reads the same list
     * for the whole process; addImageArray adds to it.
     */
    public static ArrayList<String> imageArray = new ArrayList<>();
    public static ArrayList<String> imageArrayRedo = new ArrayList<>();
    public ImageLoader imageLoader;
    /**
     * Set true only in the Google load callback and reset to false whenever the Google ad is shown
     * or fails, so it pairs with googleInterstitialAd.
     */
    static boolean isInterstitialLoaded = false;
    /**
     * Static slot for the one preloaded Google interstitial; it is set to null right after show so
     * a shown ad is not shown again.
     */
    static com.google.android.gms.ads.interstitial.InterstitialAd googleInterstitialAd = null;
    /**
     * Static Facebook interstitial shared by all activities; its own isAdLoaded() is used as its
     * ready flag.
     */
    static InterstitialAd fbInterstitialAd = null;
    /**
     * Banner container, resolved lazily by startLoadAdd, loadFacebookBannerAdd or
     * loadGoogleBannerAdd through findViewById; every method that touches it checks for null
     * first.
     */
    protected LinearLayout addLayout;
    /**
     * Built from the runtime class, so each subclass logs under its own name.
     */
    public String TAG = getClass().getName();
    public AlertDialogHelper alert = new AlertDialogHelper();
    /**
     * Created during construction on the main thread, so every runnable posted here runs on the UI
     * thread and may touch views.
     */
    public Handler handler = new Handler();
    /**
     * True between onResume and onPause; the delayed show runnables read it so an interstitial is
     * never shown while the screen is in the background.
     */
    public boolean showAd_isinfore = true;
    MaterialProgressDialog materialProgressDialog;
    private ProgressDialog progressDialog;
    private AdView mAdmobAdView;
    /**
     * Listener for the Google banner: success marks the banner loaded; failure destroys the view
     * and, when this was a first attempt, hands over to the Facebook banner once.
     */
    private AdListener adGoogleListener = new AdListener() {
        public void onAdLoaded() {
            super.onAdLoaded();
            AppLog.debug(LocalBaseActivity.this.TAG, "loadGoogleBannerAdd onAdLoaded33||");
            try {
                LocalBaseActivity.this.isAdloaded = true;
            } catch (Exception e) {
                AppLog.error(e);
            }
        }

        public void onAdFailedToLoad(LoadAdError loadAdError) {
            super.onAdFailedToLoad(loadAdError);
            try {
                LocalBaseActivity.this.isAdloaded = false;
                if (LocalBaseActivity.this.mAdmobAdView != null) {
                    LocalBaseActivity.this.mAdmobAdView.destroy();
                    LocalBaseActivity.this.mAdmobAdView = null;
                }
                AppLog.debug("LocalBaseActivity", "isRetry:|| " + isRetry);
                // isRetry is true only for a load started by loadBannerAd. Clearing it before the
                // fallback call means a Google failure leads to one Facebook attempt (with isRetry
                // false), and a second failure stops there instead of alternating forever.
                if (isRetry) {
                    isRetry = false;
                    loadFacebookBannerAdd(false);
                }

            } catch (Exception e) {
                AppLog.error(e);
            }
        }

        @Override
        public void onAdOpened() {
            super.onAdOpened();
        }
    };
    private com.facebook.ads.AdView mFbAdView;
    /**
     * One-shot failover flag shared by both banner listeners; it is written by
     * loadFacebookBannerAdd and loadGoogleBannerAdd and cleared by whichever listener fails first.
     */
    private boolean isRetry = false;
    /**
     * Mirror of adGoogleListener for the Facebook banner: success marks it loaded; failure
     * destroys the view and, on a first attempt, falls back once to a Google banner.
     */
    com.facebook.ads.AdListener adFacebookListener = new com.facebook.ads.AdListener() {
        @Override
        public void onError(com.facebook.ads.Ad ad, com.facebook.ads.AdError adError) {
            try {
                LocalBaseActivity.this.isAdloaded = false;
                if (LocalBaseActivity.this.mFbAdView != null) {
                    LocalBaseActivity.this.mFbAdView.destroy();
                    LocalBaseActivity.this.mFbAdView = null;
                }
                if (isRetry) {
                    isRetry = false;
                    loadGoogleBannerAdd(false);
                }

            } catch (Exception e) {
                AppLog.error(e);
            }
        }

        @Override
        public void onAdLoaded(com.facebook.ads.Ad ad) {
            try {
                LocalBaseActivity.this.isAdloaded = true;
            } catch (Exception e) {
                AppLog.error(e);
            }
        }

        @Override
        public void onAdClicked(com.facebook.ads.Ad ad) {

        }

        @Override
        public void onLoggingImpression(com.facebook.ads.Ad ad) {

        }
    };
    /**
     * Three-way toggle for the banner container. When isHideUnhideStop is set it forces the banner
     * visible and stops. Otherwise, if not hidden, it hides and re-posts itself after 3000 ms; the
     * next run sees isHide true, shows the banner and does not re-post. Traced from rotateAd:
     * isHide is false, so the banner hides, then after 3 s it shows again, with no further posts.
     */
    protected Runnable hideUnhideAd = new Runnable() {
        @Override
        public void run() {
            if (isHideUnhideStop) {
                LocalBaseActivity.this.isHide = false;
                if (addLayout != null && addLayout.getVisibility() == View.GONE) {
                    addLayout.setVisibility(View.VISIBLE);
                }
            } else if (!LocalBaseActivity.this.isHide) {
                LocalBaseActivity.this.isHide = true;
                if (addLayout != null && addLayout.getVisibility() == View.VISIBLE) {
                    addLayout.setVisibility(View.GONE);
                }
                handler.postDelayed(hideUnhideAd, 3000L);
            } else {
                LocalBaseActivity.this.isHide = false;
                if (addLayout != null && addLayout.getVisibility() == View.GONE) {
                    addLayout.setVisibility(View.VISIBLE);
                }
            }
        }
    };
    /**
     * Checks canShowAds again when it runs, because it is posted with a delay and the answer may
     * have changed since it was queued.
     */
    protected Runnable startLoadAdd = new Runnable() {
        @Override
        public void run() {
            if (AppUtils.canShowAds(getActivity())) {
                loadAdd();
            }
        }
    };
    /**
     * Re-enters loadAdd. While the shared banner is not ready, loadAdd posts this again after 1
     * ms, so this polls on every loop pass until the banner is ready or the callbacks are removed.
     */
    protected Runnable waitforloadAD = new Runnable() {
        @Override
        public void run() {
            loadAdd();
        }
    };
    /**
     * Whether a banner is currently loaded; rotateAd does nothing while it is false, and
     * loadGoogleBannerAdd only issues a request while it is false.
     */
    protected boolean isAdloaded = false;
    /**
     * Starts true, so the first hideUnhideAd run, three seconds after a shared banner attaches,
     * takes the show branch.
     */
    protected boolean isHide = true;
    protected boolean isHideUnhideStop = false;
    private boolean isFromGoogle = false;
    private boolean isFromFB = false;

    /**
     * Counts one step toward the next interstitial, runs the banner rotation, then closes the
     * screen with finish() directly rather than the default back handling.
     */
    public void onBackPressed() {
        Log.e("TAG", "onBackPressed: loacalbase");
        processAd();
        rotateAd();
        getActivity().finish();
    }

    public void addImageArray(String path) {
        imageArray.add(path);
        AppLog.debug(TAG, "imageArray: " + imageArray.size() + " "  + path);
    }

    public boolean canReadWritePermission() {
        // Below API 23, permissions are granted at install. From 23, both storage permissions must
        // return PERMISSION_GRANTED from ContextCompat.checkSelfPermission.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Checks only READ_MEDIA_IMAGES, the Android 13 (API 33) media permission, with no SDK version
     * branch.
     */
    public boolean canReadWritePermission2() {
        AppLog.debug(TAG, "checkPermission__0022");
        return ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_MEDIA_IMAGES) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Removes every pending banner runnable first, so no queued load or toggle can run after the
     * clear. Unless the reload_ad_view preference is true, it empties the container. dispose picks
     * GONE, which frees the layout space, over INVISIBLE, which keeps it; either change happens
     * only while the container is currently VISIBLE.
     */
    public void clearAdView(boolean dispose) {
        try {
            handler.removeCallbacks(startLoadAdd);
            handler.removeCallbacks(waitforloadAD);
            handler.removeCallbacks(hideUnhideAd);
        } catch (Exception e) {
            AppLog.error(e);
        }
        try {
            if (!AppUtils.getBoolean(getActivity(), "reload_ad_view", false)) {
                if (addLayout != null) {
                    addLayout.removeAllViews();
                    if (dispose) {
                        
                        if (addLayout.getVisibility() == View.VISIBLE) {
                            addLayout.setVisibility(View.GONE);

                        }
                    } else {
                      
                        if (addLayout.getVisibility() == View.VISIBLE) {
                            addLayout.setVisibility(View.INVISIBLE);

                        }
                    }
                }
            }
        } catch (Exception e) {
            AppLog.error(e);
        }
    }

    /**
     * Returns the activity itself, so code written in the fragment style (getActivity()) works
     * unchanged here.
     */
    public FragmentActivity getActivity() {
        return this;
    }

    /**
     * Any failure is only logged, so imageLoader can remain null and callers should check it.
     */
    public void initImageLoader() {
        try {
            this.imageLoader = AppUtils.createImageLoader(getActivity());
        } catch (Exception e) {
            AppLog.error(e);
        }
    }

    /**
     * Dismisses a still-showing dialog before the field is overwritten, because once replaced it
     * could no longer be dismissed through this class. The dialog is only built, not shown;
     * ShowFBAdAfterDelay and ShowGoogleAdAfterDelay show it. It becomes non-cancelable when the
     * rotate_data preference is true.
     */
    public ProgressDialog initProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = new ProgressDialog(AppUtils.getDialogContext(getActivity()));
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.setTitle("");
        progressDialog.setIndeterminate(true);
        if (AppUtils.getBoolean(getActivity(), "rotate_data", false)) {
            progressDialog.setCancelable(false);
        } else {
            progressDialog.setCancelable(true);
        }
        return progressDialog;
    }

    /**
     * Setter for the flag that makes hideUnhideAd force the banner visible and stop cycling.
     */
    public void isHideUnhideStop(boolean stop) {
        isHideUnhideStop = stop;
    }

    /**
     * Chooses one of three banner paths. With reload_ad_view true, the activity loads its own
     * network banner. Otherwise, if the shared banner is ready, it is attached, marked loaded, and
     * a visibility toggle is scheduled 3 s later. Otherwise the container is hidden, the shared
     * banner is requested, and waitforloadAD polls until it is ready.
     */
    public void loadAdd() {
        if (AppUtils.canShowAds(getActivity())) {
            // Drops any queued poll so at most one waitforloadAD is pending at a time.
            handler.removeCallbacks(waitforloadAD);
            if (AppUtils.getBoolean(getActivity(), "reload_ad_view", false)) {
                loadBannerAd();
            } else if (AdBannerManager.isBannerReady(getActivity())) {
                loadBannerAd();
                isAdloaded = true;
                // Removing before posting keeps a single toggle in the queue even when loadAdd
                // runs repeatedly.
                handler.removeCallbacks(hideUnhideAd);
                handler.postDelayed(hideUnhideAd, 3000L);
            } else {
                isAdloaded = false;
                if (addLayout != null && addLayout.getVisibility() == View.VISIBLE) {
                    addLayout.setVisibility(View.GONE);
                }
                AdBannerManager.requestBanner(getActivity());
                handler.postDelayed(waitforloadAD, 1);
            }
        }
    }

    /**
     * Returns silently while addLayout is null, so startLoadAdd or a banner loader must have
     * resolved the container first.
     */
    public void loadBannerAd() {
        AppLog.debug(TAG, "loadBannerAd ||");

        if (AppUtils.canShowAds(getActivity())) {
            if (addLayout == null) {
                return;
            }
            try {
                if (AppUtils.getBoolean(getActivity(), "reload_ad_view", false)) {
                    // A new network request starts only when no Google view exists or nothing is
                    // loaded yet, so an already loaded banner is kept across calls.
                    if (mAdmobAdView == null || !isAdloaded) {

                        AppLog.debug(TAG, "loadBannerAd  IN ||");
                        int getRandom_ad = AppUtils.getRandomAdType(getApplicationContext());
                        AppLog.debug(TAG, "*** getRandomAd **" + getRandom_ad);

                        // Random type 1 gives Google and 2 gives Facebook; any other value also
                        // gives Google. Passing true allows one fallback to the other network on
                        // failure.
                        if (getRandom_ad == 1) {
                            loadGoogleBannerAdd(true);
                        } else if (getRandom_ad == 2) {
                            loadFacebookBannerAdd(true);

                        } else {
                            loadGoogleBannerAdd(true);
                        }

                    }
                } else {
                    AppLog.debug(TAG, "AddUtils.getAdView Call");
                    // Shared path: whatever the container held is replaced by the view from
                    // AdBannerManager, and the container is made visible.
                    addLayout.removeAllViews();
                    addLayout.setVisibility(View.VISIBLE);
                    addLayout.addView(AdBannerManager.createBannerView(getActivity()));
                }
            } catch (Exception e) {
                AppLog.error(e);
            }
        }
    }

    /**
     * Asks in order. If a rationale is due for write, only write is requested; else if one is due
     * for read, only read is requested. On the first call overall (preference default true), both
     * are requested. After that, with no rationale due, the app's own AlertDialogHelper dialog is
     * shown instead of a system prompt.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void openReadWritePermissionDialog(int requestCode) {
        boolean isFirstTimePermission = AppUtils.getBoolean(getActivity(), "firstTimePermission", true);
        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, requestCode);
        } else if (isFirstTimePermission) {
            // The flag is written before the request, so even if the prompt is dismissed, the
            // combined request is never repeated.
            AppUtils.putBoolean(getActivity(), "firstTimePermission", false);
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, requestCode);
        } else {
            alert.showPermissionDialog(getActivity());
        }
    }

    /**
     * Requests READ_MEDIA_IMAGES directly, with none of the rationale or first-time handling of
     * the storage variant.
     */
    public void openReadWritePermissionDialog2(int requestCode) {
        ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_MEDIA_IMAGES}, requestCode);
    }

    /**
     * Runs only when ads are enabled, not purchased, not disabled and allowed to show. It bumps
     * and saves the counters, then starts a Google preload when progress_ad_count equals
     * ad_counter_progress (read with defaults 1 and 0). For example, both reading 3 starts a load,
     * while 2 against 3 does nothing. LoadGoogleInterstital checks the same equality again.
     */
    public void processAd() {
        try {
            if (AppUtils.isAdEnabled(getActivity()) && !AppUtils.isPurchased(getActivity()) && !AppUtils.isAdDisabled(getActivity())) {
                if (AppUtils.canShowAds(getActivity())) {
                    AppUtils.incrementProgressCount(getActivity());
                    AppUtils.saveAdCounters(getActivity());
                    if (AppUtils.getInt(LocalBaseActivity.this, "progress_ad_count", 1) == AppUtils.getInt(LocalBaseActivity.this, "ad_counter_progress", 0)) {
                        LoadGoogleInterstital();
                    }
                }
            }

        } catch (Exception e) {
            AppLog.error(e);
        }
    }

    /**
     * Shows a preloaded interstitial before the caller continues. Paths that decide not to show
     * call onAdsDismissed at once and apply the fade transition, so the caller's next step runs
     * either way. Exceptions are caught and logged, and the listener is then not called.
     */
    public void processDirectAd(Activity activity, final OnAdsListner onAdsListner) {
        try {
            if (AppUtils.canShowAds(getActivity())) {
                if (!AppUtils.isAdDisabled(activity)) {
                    AppLog.debug(TAG, "ProcessDir");
                    // At least one static interstitial must exist. Callbacks are attached first,
                    // with Google preferred whenever its object exists and the caller's listener
                    // passed in so dismissal resumes the caller.
                    if (googleInterstitialAd != null || fbInterstitialAd != null) {
                        if (googleInterstitialAd == null) {
                            if (fbInterstitialAd != null) {
                                AppLog.debug(TAG, "processDirectAd: FaceboookInterstial is not null....");
                                HandleFbInters(activity);
                            } else {

                                AppLog.debug(TAG, "processDirectAd: FaceboookInterstial is null....");

                                LoadAdFbInterstitial();
                            }

                        } else {
                            if (googleInterstitialAd != null) {
                                AppLog.debug(TAG, "processDirectAd: googleInterstial is not null....");

                                HandleGoogleInters(activity, onAdsListner);
                            } else {
                                AppLog.debug(TAG, "processDirectAd: googleInterstial is null....");
                                LoadGoogleInterstital();
                            }

                        }
                        // When the DIRECT_AD preference is true, nothing is shown here and the
                        // caller continues immediately.
                        if (!AppUtils.getBoolean(activity, AdKeys.DIRECT_AD, false)) {
                            boolean isAdLoaded = false, isGoogleAdLoaded = false, isFacebookAdLoaded = false, isShowGoogle;
                            if (googleInterstitialAd != null) {
                                isGoogleAdLoaded = isInterstitialLoaded;
                            }
                            if (fbInterstitialAd != null) {
                                isFacebookAdLoaded = fbInterstitialAd.isAdLoaded();
                            }
                            // Google wins whenever it is loaded; Facebook is used only when Google
                            // is not ready.
                            if (isGoogleAdLoaded) {
                                isAdLoaded = true;
                                isShowGoogle = true;
                            } else if (isFacebookAdLoaded) {
                                isAdLoaded = true;
                                isShowGoogle = false;
                            } else {
                                isShowGoogle = false;
                            }
                            AppLog.debug(TAG, "*******************************************************");
                            AppLog.debug(TAG, "*** isAdLoaded : " + isAdLoaded);
                            AppLog.debug(TAG, "*** isGoogleAdLoaded : " + isGoogleAdLoaded);
                            AppLog.debug(TAG, "*** isFacebookAdLoaded : " + isFacebookAdLoaded);
                            AppLog.debug(TAG, "*** isShowGoogle: " + isShowGoogle);
                            AppLog.debug(TAG, "*******************************************************");
                            if (isAdLoaded) {
                                AppLog.debug("LocalBaseActivity", "counter: " + AppUtils.getInt(activity, "ad_counter_progress", 0));
                                AppLog.debug("LocalBaseActivity", "PROGRESS_AD_COUNT: " + AppUtils.getInt(activity, "progress_ad_count", 1));
                                // Shows only when progress_ad_count is strictly below
                                // ad_counter_progress. For example, 2 < 5 shows; 5 < 5 does not,
                                // and the caller continues without an ad.
                                if (AppUtils.getInt(activity, "progress_ad_count", 1) < AppUtils.getInt(activity, "ad_counter_progress", 0)) {
                                    // With show_progress on, a please-wait dialog covers the
                                    // PROGRESS_DELAY pause before the ad; otherwise the ad is
                                    // shown at once.
                                    if (AppUtils.getBoolean(activity, "show_progress", false)) {
                                        progressDialog = initProgressDialog();
                                        if (isShowGoogle) {
                                            if (isGoogleAdLoaded) {

                                                ShowGoogleAdAfterDelay();
                                            }
                                        } else if (isFacebookAdLoaded) {

                                            ShowFBAdAfterDelay();
                                        }
                                    } else if (isShowGoogle) {
                                        if (isGoogleAdLoaded) {
                                            AppLog.debug(TAG, "isGoogleAdLoaded");
                                            // The Google reference and flag are cleared right
                                            // after show, so the next call loads a fresh ad
                                            // instead of reusing a consumed one; callbacks still
                                            // arrive through the shown object.
                                            googleInterstitialAd.show(getActivity());
                                            googleInterstitialAd = null;
                                            isInterstitialLoaded = false;
                                        }
                                    } else if (isFacebookAdLoaded) {
                                        fbInterstitialAd.show();
                                    }
                                } else {
                                    onAdsListner.onAdsDismissed();
                                    overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                                    return;
                                }
                            } else {
                                // Nothing is ready, so one network load starts for next time and
                                // the caller continues now.
                                LoadBothInterstitalAd();
                                onAdsListner.onAdsDismissed();
                                overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                                return;
                            }
                        } else {
                            onAdsListner.onAdsDismissed();
                            overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                        }
                        return;
                    }
                    onAdsListner.onAdsDismissed();
                    overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                } else {
                    onAdsListner.onAdsDismissed();
                    overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                }
            } else {
                onAdsListner.onAdsDismissed();
                overridePendingTransition(R.anim.fadein, R.anim.fadeout);
            }
        } catch (Exception e) {
            AppLog.error(e);
        }
    }

    /**
     * Attaches the full-screen callbacks only when the Google ad object exists and is marked
     * loaded; otherwise it does nothing.
     */
    private void HandleGoogleInters(final Activity activity, OnAdsListner onAdsListner) {
        if (googleInterstitialAd != null) {
            if (isInterstitialLoaded) {
                googleInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdClicked() {
                        // Called when a click is recorded for an ad.
                        super.onAdClicked();

                        Log.e("DataHEre", "click");
                    }

                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Called when ad is dismissed.
                        super.onAdDismissedFullScreenContent();

                        Log.e(TAG, "process ******* onAdClosed");
                        // Dismissal counts a shown ad, clears the slot and, when a listener was
                        // given, resumes the caller and preloads the next Google ad.
                        AppUtils.incrementAdCounter(activity);
                        googleInterstitialAd = null;
                        if (onAdsListner!=null)
                        {
                            Log.e("DataHEre", "here");

                            onAdsListner.onAdsDismissed();
                            LoadGoogleInterstital();
                        }
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(com.google.android.gms.ads.AdError adError) {
                        // Called when ad fails to show.
                        super.onAdFailedToShowFullScreenContent(adError);
                        googleInterstitialAd = null;
                        Log.e("DataHEre", "here");

                        onAdsListner.onAdsDismissed();
                    }

                    @Override
                    public void onAdImpression() {
                        // Called when an impression is recorded for an ad.
                        super.onAdImpression();
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        // Called when ad is shown.
                        super.onAdShowedFullScreenContent();

                        Log.e("DataHEre", "full");
                        googleInterstitialAd = null;
                        // The please-wait dialog is closed once the ad covers the screen, so it is
                        // not left behind when the ad closes.
                        if (progressDialog != null) {
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        }
                        if (isFromFB) {
                            isFromFB = false;
                        }

                    }
                });


            }
        }
    }

    /**
     * Listener for the Facebook interstitial: display closes the progress dialog and clears the
     * fallback mark, and dismissal counts a shown ad.
     */
    private void HandleFbInters(final Activity activity) {
        if (fbInterstitialAd != null) {
            fbInterstitialAd.setAdListener(new InterstitialAdListener() {
                @Override
                public void onInterstitialDisplayed(Ad ad) {
                    if (progressDialog != null) {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                    if (isFromGoogle) {
                        isFromGoogle = false;
                    }

                }

                @Override
                public void onInterstitialDismissed(Ad ad) {


                    AppUtils.incrementAdCounter(activity);
                }

                @Override
                public void onError(Ad ad, com.facebook.ads.AdError adError) {

                    AppLog.debug(TAG, "FacebookInterstial processdir onError: ");
                    if (googleInterstitialAd != null && isInterstitialLoaded) {
                        isFromFB = true;
                        AppLog.debug(TAG, "onError: ----Facebook error show google GoogleInt show: ");
                        googleInterstitialAd = null;
                        isInterstitialLoaded = false;
                    } else {
                        // With facebook_ad_ratio at exactly 100, a Facebook error leads to a
                        // Google load so an ad can still be ready next time.
                        if (AppUtils.getInt(getActivity(), "facebook_ad_ratio", 0) == 100) {

                            LoadGoogleInterstital();
                        }
                    }
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    AppLog.debug(TAG, "ProcessDir fb");
                }

                @Override
                public void onAdClicked(Ad ad) {

                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }
            });

        }
    }

    /**
     * Removes all three runnables so none fires on a destroyed activity, then destroys both banner
     * views. The Facebook interstitial destroy sits outside the try, so it still runs if the
     * banner cleanup throws; super.onDestroy is called last.
     */
    @Override
    public void onDestroy() {
        try {
            handler.removeCallbacks(startLoadAdd);
            handler.removeCallbacks(waitforloadAD);
            handler.removeCallbacks(hideUnhideAd);
            AppLog.debug(TAG, "Desttoy");
            if (mAdmobAdView != null) {
                mAdmobAdView.destroy();
                mAdmobAdView = null;
            }
            if (mFbAdView != null) {
                mFbAdView.destroy();
                mFbAdView = null;
            }
        } catch (Exception e) {
            AppLog.error(e);
        }
        if (fbInterstitialAd != null) {
            fbInterstitialAd.destroy();
        }
        super.onDestroy();
    }

    /**
     * Shows an interstitial with no counter check, provided a Google ad object exists. It installs
     * fresh callbacks on both networks; dismissing either counts the ad and loads the next one
     * through LoadBothInterstitalAd. Display of either closes the progress dialog.
     */
    public void onDownloadInterstitalAD(final Activity activity) {
        try {
            if (AppUtils.canShowAds(getActivity()) && !AppUtils.isAdDisabled(activity)) {
                if (googleInterstitialAd != null) {
                    googleInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdClicked() {
                            super.onAdClicked();
                        }

                        @Override
                        public void onAdDismissedFullScreenContent() {
                            super.onAdDismissedFullScreenContent();
                            AppLog.debug(TAG, "onAdClosed");
                            AppUtils.incrementAdCounter(activity);
                            googleInterstitialAd = null;
                            LoadBothInterstitalAd();
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(com.google.android.gms.ads.AdError adError) {
                            super.onAdFailedToShowFullScreenContent(adError);
                            Log.e(TAG, "LoadGoogleInterstital: fail to load ");
                            googleInterstitialAd = null;
                            if (!isInterstitialLoaded) {
                                if (fbInterstitialAd != null && fbInterstitialAd.isAdLoaded()) {
                                    isFromGoogle = true;
                                    fbInterstitialAd.show();
                                }
                            } else {
                                googleInterstitialAd.show(getActivity());
                                googleInterstitialAd = null;
                                isInterstitialLoaded = false;
                            }
                        }

                        @Override
                        public void onAdImpression() {
                            super.onAdImpression();
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            super.onAdShowedFullScreenContent();
                            AppLog.debug(TAG, "onAdOpened");
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            if (isFromFB) {
                                isFromFB = false;
                            }
                            googleInterstitialAd = null;
                        }
                    });
                    fbInterstitialAd.setAdListener(new InterstitialAdListener() {
                        @Override
                        public void onAdClicked(Ad ad) {

                        }

                        @Override
                        public void onAdLoaded(Ad ad) {

                        }

                        @Override
                        public void onError(Ad ad, AdError adError) {
                            // A Facebook error that is not itself a fallback from Google marks
                            // isFromFB and shows the Google ad in its place, clearing the Google
                            // slot.
                            if (!isFromGoogle) {
                                isFromFB = true;
                                if (googleInterstitialAd != null) {
                                    googleInterstitialAd.show(getActivity());
                                    googleInterstitialAd = null;
                                    isInterstitialLoaded = false;
                                }
                            }
                        }

                        @Override
                        public void onInterstitialDismissed(Ad ad) {
                            AppUtils.incrementAdCounter(activity);
                            LoadBothInterstitalAd();
                        }

                        @Override
                        public void onInterstitialDisplayed(Ad ad) {
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            if (isFromGoogle) {
                                isFromGoogle = false;
                            }
                        }

                        @Override
                        public void onLoggingImpression(Ad ad) {

                        }
                    });
                    AppLog.debug(TAG, "*** DISABLE_AD **" + AppUtils.isAdDisabled(activity));
                    if (!AppUtils.isAdDisabled(activity)) {
                        // Random type 2 tries Facebook first, then Google; any other value tries
                        // Google first, then Facebook. For example, with type 2 and only Google
                        // loaded, isAdLoaded is true and isShowGoogle stays true, so Google is
                        // shown. With type 1 and only Facebook loaded, isShowGoogle becomes false
                        // and Facebook is shown.
                        int getRandom_ad = AppUtils.getRandomAdType(getApplicationContext());
                        boolean isGoogleAdLoaded = isInterstitialLoaded;
                        boolean isFacebookAdLoaded = fbInterstitialAd.isAdLoaded();
                        AppLog.debug(TAG, "*** getRandomAd **" + getRandom_ad);
                        boolean isShowGoogle = true;
                        boolean isAdLoaded;
                        if (getRandom_ad == 1) {
                            isAdLoaded = isInterstitialLoaded;
                            if (!isAdLoaded) {
                                isAdLoaded = fbInterstitialAd.isAdLoaded();
                                isShowGoogle = false;
                            }
                        } else if (getRandom_ad == 2) {
                            isAdLoaded = fbInterstitialAd.isAdLoaded();
                            if (!isAdLoaded) {
                                isAdLoaded = isInterstitialLoaded;
                            } else {
                                isShowGoogle = false;
                            }
                        } else {
                            isAdLoaded = isInterstitialLoaded;
                            if (!isAdLoaded) {
                                isAdLoaded = fbInterstitialAd.isAdLoaded();
                                isShowGoogle = false;
                            }
                        }
                        AppLog.debug(TAG, "*******************************************************");
                        AppLog.debug(TAG, "*** isAdLoaded : " + isAdLoaded);
                        AppLog.debug(TAG, "*** isGoogleAdLoaded : " + isGoogleAdLoaded);
                        AppLog.debug(TAG, "*** isFacebookAdLoaded : " + isFacebookAdLoaded);
                        AppLog.debug(TAG, "*** isShowGoogle: " + isShowGoogle);
                        AppLog.debug(TAG, "*******************************************************");
                        // Same show step as processDirectAd: a delayed show behind a dialog when
                        // show_progress is on, else an immediate show. When nothing is loaded, a
                        // load starts instead.
                        if (isAdLoaded) {
                            if (AppUtils.getBoolean(activity, "show_progress", false)) {
                                progressDialog = initProgressDialog();
                                if (isShowGoogle) {
                                    if (isGoogleAdLoaded) {
                                        ShowGoogleAdAfterDelay();
                                    }
                                } else if (isFacebookAdLoaded) {
                                    ShowFBAdAfterDelay();
                                }
                            } else if (isShowGoogle) {
                                if (isGoogleAdLoaded) {
                                    AppLog.debug(TAG, "isGoogleAdLoaded");
                                    googleInterstitialAd.show(getActivity());
                                    googleInterstitialAd = null;
                                    isInterstitialLoaded = false;
                                }
                            } else if (isFacebookAdLoaded) {
                                fbInterstitialAd.show();
                            }
                        } else {
                            LoadBothInterstitalAd();
                        }
                    }
                }
            }
        } catch (Exception e) {
            AppLog.error(e);
        }
    }

    /**
     * Clearing showAd_isinfore makes any pending delayed show dismiss its dialog instead of
     * showing. Both the shared banner and this activity's own Google banner are paused.
     */
    public void onPause() {
        super.onPause();
        showAd_isinfore = false;
        try {
            if (AdBannerManager.isBannerEnabled(getActivity()) && AdBannerManager.isBannerReady(getActivity())) {
                AdBannerManager.pauseBanner(getActivity());
            }
            if (mAdmobAdView != null) {
                mAdmobAdView.pause();
            }
        } catch (Exception e) {
            AppLog.error(e);
        }
    }

    /**
     * Marks the screen as in the foreground. When the shared banner is enabled and ready, it is
     * resumed and the banner flow restarts on R.id.adLayout. The per-activity Google banner is
     * resumed too.
     */
    public void onResume() {
        super.onResume();
        AppLog.debug(TAG, "LocalBaseActivity :: onResume");
        showAd_isinfore = true;
        AppLog.debug(TAG, "0");
        try {
            if (AdBannerManager.isBannerEnabled(getActivity()) && AdBannerManager.isBannerReady(getActivity())) {
                AdBannerManager.resumeBanner(getActivity());
                AppLog.debug(TAG, "1");
                startLoadAdd(R.id.adLayout);
            }
            if (mAdmobAdView != null) {
                AppLog.debug(TAG, "2");
                mAdmobAdView.resume();
            }
        } catch (Exception e) {
            AppLog.error(e);
        }
    }

    public void onStart() {
        super.onStart();
    }

    public void onStop() {
        super.onStop();
    }

    /**
     * Stops all banner runnables, empties and hides the container, and destroys the shared banner
     * when it is ready. It then marks nothing loaded and destroys this activity's Google banner
     * view. Each stage is wrapped so a failure is logged without stopping the rest.
     */
    public void removeAd() {
        try {
            handler.removeCallbacks(startLoadAdd);
            handler.removeCallbacks(waitforloadAD);
            handler.removeCallbacks(hideUnhideAd);
            if (addLayout != null) {
                addLayout.removeAllViews();
                if (addLayout.getVisibility() == View.VISIBLE) {
                    addLayout.setVisibility(View.GONE);
                }
            }
            try {
                if (AdBannerManager.isBannerEnabled(getActivity()) && AdBannerManager.isBannerReady(getActivity())) {
                    AdBannerManager.destroyBanner(getActivity());
                }
                isAdloaded = false;
                if (mAdmobAdView != null) {
                    mAdmobAdView.destroy();
                    mAdmobAdView = null;
                }
            } catch (Exception e) {
                AppLog.error(e);
            }
        } catch (Exception e) {
            AppLog.error(e);
        }
    }

    /**
     * Acts only with a container and a loaded banner. It records the rotation time, then, when
     * rotation is enabled, refreshes the stop flag from rotate_data. Setting isHide to false and
     * posting at once makes hideUnhideAd hide the banner for 3 s and then show it, or show it
     * immediately when the stop flag is on.
     */
    public void rotateAd() {
        try {
            AppLog.debug(TAG, "rotateAd Call");
            if (addLayout == null || !isAdloaded) {
                return;
            }
            AppLog.debug(TAG, "rotateAd Call with add loaded");
            AppUtils.updateRotationTime(getActivity());
            if (AppUtils.isRotationEnabled(getActivity())) {
               
                isHideUnhideStop(AppUtils.getBoolean(getActivity(), "rotate_data", false));
                
                AppLog.debug(TAG, "canShowRotateAd Now");
                isHide = false;
                handler.removeCallbacks(hideUnhideAd);
                handler.post(hideUnhideAd);
            }
        } catch (Exception e) {
            AppLog.error(e);
        }
    }

    /**
     * Builds the material dialog once and reuses it. Its colour comes from the APP_COLOR_THEME
     * preference, falling back to a fixed hex value. A string Color.parseColor rejects throws, and
     * that is caught and logged like any other failure.
     */
    public void setProgress(boolean isVisible) {
        if (isVisible) {
            try {
                if (materialProgressDialog == null) {
                    materialProgressDialog = new MaterialProgressDialog(getActivity());
                }
                int appColor = Color.parseColor(AppUtils.getString(getActivity(), "APP_COLOR_THEME", "#2b124c"));
                materialProgressDialog.setColor(appColor);
                materialProgressDialog.run();
            } catch (Exception e) {
                try {
                    AppLog.logException(getActivity(), TAG, e);
                } catch (Exception e2) {
                    AppLog.logException(getActivity(), TAG, e2);
                }
            }
        } else {
            try {
                if (materialProgressDialog != null) {
                    materialProgressDialog.dismiss();
                }
            } catch (Exception e) {
                try {
                    AppLog.logException(getActivity(), TAG, e);
                } catch (Exception e2) {
                    AppLog.logException(getActivity(), TAG, e2);
                }
            }
        }
    }

    /**
     * Refreshes the stop flag from rotate_data on every call and resolves the container only once,
     * using a software layer on models whose name contains "nexus". It then removes all ads when
     * ads are off, purchased, disabled or not allowed. Otherwise it replaces any queued
     * startLoadAdd with a fresh one 1 ms out, so repeated calls (one per onResume) collapse into a
     * single load.
     */
    public void startLoadAdd(int layoutId) {
        isHideUnhideStop(AppUtils.getBoolean(getActivity(), "rotate_data", false));
        if (addLayout == null) {
            addLayout = findViewById(layoutId);
            try {
                if (android.os.Build.MODEL.toLowerCase().contains("nexus")) {
                    addLayout.setLayerType(LinearLayout.LAYER_TYPE_SOFTWARE, null);
                }
            } catch (Exception e) {
                AppLog.error(e);
            }
        }
        try {
            if (AppUtils.isAdEnabled(getActivity())) {
                if (AppUtils.isPurchased(getActivity()) || AppUtils.isAdDisabled(getActivity()) || !AppUtils.canShowAds(getActivity())) {
                    removeAd();
                } else {
                    handler.removeCallbacks(startLoadAdd);
                    handler.postDelayed(startLoadAdd, 1);
                }
            } else {
                removeAd();
            }
        } catch (Exception e) {
            AppLog.error(e);
        }
    }

    /**
     * Keeps a Facebook interstitial that is already loaded. Otherwise it replaces the static slot
     * with a new ad, using the unit id from preferences or the AdUnitIds default, starts the load,
     * and attaches the HandleFbInters listener.
     */
    public void LoadAdFbInterstitial() {
        try {
            if (fbInterstitialAd != null && fbInterstitialAd.isAdLoaded()) {
                AppLog.debug(TAG, "LoadAdFbInterstitial: loaded ");
            } else {
                AppLog.debug(TAG, "LoadAdFbInterstitial: not loaded ");
                fbInterstitialAd = new InterstitialAd(this, AppUtils.getString(getActivity(), AdKeys.FACEBOOK_INTERSTITIAL_KEY, AdUnitIds.FACEBOOK_INTERSTITIAL));
                fbInterstitialAd.loadAd();
                HandleFbInters(null);


            }
        } catch (Exception e) {
            AppLog.error(e);
        }
    }

    /**
     * Starts a load on one network only: random type 2 picks Facebook, and any other value, 1
     * included, picks Google.
     */
    public void LoadBothInterstitalAd() {
        int getRandom = AppUtils.getRandomAdType(getApplicationContext());
        AppLog.debug(TAG, "*** getRandomAd **" + getRandom);
        if (getRandom != 1) {
            if (getRandom != 2) {

                LoadGoogleInterstital();
            } else {

                LoadAdFbInterstitial();
            }

        } else {
            LoadGoogleInterstital();
        }

    }

    /**
     * Skips the load when the user purchased or disabled ads, when a Google ad is already held, or
     * when progress_ad_count differs from ad_counter_progress. markInterstitialRequested is called
     * before the request goes out.
     */
    public void LoadGoogleInterstital() {
        try {
            AppLog.debug(TAG, "LocalBaseActivitykkkkkLoadGoogleInterstital: not loaded00 " + googleInterstitialAd);
            AppLog.debug(TAG, "LocalBaseActivitykkkkkLoadGoogleInterstital: not loaded00 " + isInterstitialLoaded);

            if (!AppUtils.isPurchased(getActivity()) && !AppUtils.isAdDisabled(getActivity())) {
                if (googleInterstitialAd == null && AppUtils.getInt(LocalBaseActivity.this, "progress_ad_count", 1) == AppUtils.getInt(LocalBaseActivity.this, "ad_counter_progress", 0)) {
                    AppLog.debug(TAG, "TAGGrlprocessAd6: not loaded00 loaddddd.....---...,,,, " + googleInterstitialAd);

                    AdRequest adRequest = new AdRequest.Builder().build();
                    AppUtils.markInterstitialRequested(getActivity());
                    com.google.android.gms.ads.interstitial.InterstitialAd.load(
                            this,
                            AppUtils.getString(getActivity(), AdKeys.GOOGLE_INTERSTITIAL_KEY, AdUnitIds.GOOGLE_INTERSTITIAL),
                            adRequest,
                            new InterstitialAdLoadCallback() {
                                @Override
                                public void onAdLoaded(com.google.android.gms.ads.interstitial.InterstitialAd interstitialAd) {
                                    // The loaded ad is stored in the static slot and flagged,
                                    // where processDirectAd, onDownloadInterstitalAD and the
                                    // delayed show read it.
                                    googleInterstitialAd = interstitialAd;
                                    isInterstitialLoaded = true;
                                    AppLog.debug(TAG, "LocalBaseActivitykkkkkLoadGoogleInterstital: not loaded00 loaddddd.....---...,,,, 11" + googleInterstitialAd);

                                }

                                @Override
                                public void onAdFailedToLoad(LoadAdError loadAdError) {
                                    googleInterstitialAd = null;
                                    isInterstitialLoaded = false;
                                    LoadGoogleInterstital();
                                    if (!isInterstitialLoaded) {
                                        // On a failed load, a ready Facebook ad is shown in its
                                        // place and marked with isFromGoogle. When none is ready
                                        // and google_ad_ratio is exactly 100, a Facebook load
                                        // starts instead.
                                        if (fbInterstitialAd != null && fbInterstitialAd.isAdLoaded()) {
                                            isFromGoogle = true;
                                            fbInterstitialAd.show();
                                        } else if (AppUtils.getInt(getActivity(), "google_ad_ratio", 0) == 100) {
                                            LoadAdFbInterstitial();

                                        }
                                    } else {
                                        googleInterstitialAd.show(getActivity());
                                        googleInterstitialAd = null;
                                        isInterstitialLoaded = false;
                                    }


                                }
                            });


                    HandleGoogleInters(getActivity(), null);
                }
            }
        } catch (
                Exception e) {
            AppLog.error(e);
        }

    }

    /**
     * Needs progressDialog built by initProgressDialog first, because it is shown here without a
     * null check; both callers build it just before. After PROGRESS_DELAY ms (default 1000), a
     * missing or unloaded ad triggers a reload. Otherwise the ad is shown only if the screen is
     * still in the foreground; if not, the dialog is dismissed instead.
     */
    public void ShowFBAdAfterDelay() {
        try {
            if (fbInterstitialAd != null) {
                progressDialog.show();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (fbInterstitialAd == null || !fbInterstitialAd.isAdLoaded()) {
                            LoadAdFbInterstitial();
                        } else {
                            if (showAd_isinfore) {
                                fbInterstitialAd.show();

                            } else {
                                progressDialog.dismiss();
                            }

                        }
                    }
                }, AppUtils.getInt(getActivity(), "PROGRESS_DELAY", 1000));
            }
        } catch (Exception e) {
            AppLog.error(e);
        }
    }

    /**
     * Google counterpart of ShowFBAdAfterDelay, with the same dialog precondition and
     * PROGRESS_DELAY wait. After showing, the slot and flag are cleared so the consumed ad is not
     * shown again.
     */
    public void ShowGoogleAdAfterDelay() {
        try {
            if (googleInterstitialAd != null) {
                progressDialog.show();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (googleInterstitialAd == null || !isInterstitialLoaded) {
                            LoadGoogleInterstital();
                        } else {
                            if (showAd_isinfore) {
                                googleInterstitialAd.show(getActivity());
                                googleInterstitialAd = null;
                                isInterstitialLoaded = false;
                            } else {
                                progressDialog.dismiss();
                            }

                        }
                    }
                }, AppUtils.getInt(getActivity(), "PROGRESS_DELAY", 1000));

            }
        } catch (Exception e) {
            AppLog.error(e);
        }
    }

    /**
     * Marks nothing loaded and records whether a fallback is still allowed. It resolves the
     * container if needed, using a software layer on API 21 or "nexus" models, and destroys any
     * previous Facebook banner before building a new one.
     */
    public void loadFacebookBannerAdd(boolean isRetry) {
        try {


            AppLog.debug(TAG, "loadFacebookBannerAdd Call ||");
            isAdloaded = false;

            this.isRetry = isRetry;
            if (addLayout == null) {
                addLayout = findViewById(R.id.adLayout);
                try {
                    if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP || Build.MODEL.toLowerCase().contains("nexus")) {
                        addLayout.setLayerType(LinearLayout.LAYER_TYPE_SOFTWARE, null);
                    }
                } catch (Exception e) {
                    AppLog.error(e);
                }
            }

            // Tablets get a 90 dp banner. Phones get BANNER_320_50 on a first attempt and
            // BANNER_HEIGHT_50 when loaded as a fallback.
            boolean isTablet = getResources().getBoolean(R.bool.is_tablet);
            AppLog.debug("LocalBaseActivity", "isRetry:|| " + isRetry);
            if (mFbAdView != null) {
                mFbAdView.destroy();
            }
            if (isRetry) {
                mFbAdView = new com.facebook.ads.AdView(getActivity(), AppUtils.getString(getActivity(), AdKeys.FACEBOOK_BANNER_KEY, AdUnitIds.FACEBOOK_BANNER_ID), isTablet ? com.facebook.ads.AdSize.BANNER_HEIGHT_90 : com.facebook.ads.AdSize.BANNER_320_50);

            } else {
                mFbAdView = new com.facebook.ads.AdView(getActivity(), AppUtils.getString(getActivity(), AdKeys.FACEBOOK_BANNER_KEY, AdUnitIds.FACEBOOK_BANNER_ID), isTablet ? com.facebook.ads.AdSize.BANNER_HEIGHT_90 : com.facebook.ads.AdSize.BANNER_HEIGHT_50);

            }


            // The listener is set before loadAd so no load result is missed.
            mFbAdView.setAdListener(adFacebookListener);
            mFbAdView.loadAd();


            // The view goes into the container right away, before its ad arrives, and the
            // container is made visible if it was gone.
            if (addLayout != null) {
                addLayout.removeAllViews();
                addLayout.addView(mFbAdView);
                if (addLayout.getVisibility() == View.GONE) {
                    addLayout.setVisibility(View.VISIBLE);
                }
            }
        } catch (Resources.NotFoundException e) {
            AppLog.error(e);
        }
    }

    /**
     * Records the fallback flag, resolves the container as the Facebook loader does, and replaces
     * any earlier Google view with a fresh standard-size BANNER. It requests an ad while none is
     * marked loaded, then puts the view into the container, which is shown if it was gone.
     */
    private void loadGoogleBannerAdd(boolean isRetry) {
        AppLog.debug(TAG, "loadGoogleBannerAdd Call33||");
        this.isRetry = isRetry;

        if (addLayout == null) {
            addLayout = findViewById(R.id.adLayout);
            try {
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP || Build.MODEL.toLowerCase().contains("nexus")) {
                    addLayout.setLayerType(LinearLayout.LAYER_TYPE_SOFTWARE, null);
                }
            } catch (Exception e) {
                AppLog.error(e);
            }
        }

        // The view from an earlier load is released before it is replaced.
        if (mAdmobAdView != null) {
            mAdmobAdView.destroy();
        }
        mAdmobAdView = new AdView(getActivity());
        mAdmobAdView.setAdUnitId(AppUtils.getString(getActivity(), AdKeys.BANNER_KEY, AdUnitIds.BANNER_ID));

        mAdmobAdView.setAdSize(AdSize.BANNER);
        if (mAdmobAdView == null || !isAdloaded) {
            AdRequest adRequest = new AdRequest.Builder().build();

            // The request is recorded through AppUtils before the network call is made.
            AppUtils.markBannerRequested(getActivity());

            mAdmobAdView.loadAd(adRequest);


        }
        mAdmobAdView.setAdListener(adGoogleListener);

        if (addLayout != null) {
            addLayout.removeAllViews();
            addLayout.addView(mAdmobAdView);
            if (addLayout.getVisibility() == View.GONE) {
                addLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Callback for processDirectAd callers; it fires when an interstitial is dismissed or fails to
     * show, or right away when no ad is shown, so the caller can go on to its next step.
     */
    public interface OnAdsListner {
        void onAdsDismissed();
    }

}
