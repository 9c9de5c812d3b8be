package com.pelvavex.photosuit.utils;

import android.os.Environment;

import java.io.File;

/**
 * Preference keys for the ad settings, and the app's folder on external storage.
 */
public class AdKeys {
    public static final String appOpenKey = "app_open_id";
    public static final String BANNER_KEY = "banner_id";
    public static final String GOOGLE_INTERSTITIAL_KEY = "google_interstitial_id";
    public static final String FACEBOOK_BANNER_KEY = "facebook_banner_id";
    public static final String FACEBOOK_INTERSTITIAL_KEY = "facebook_interstitial_id";
    /**
     * Stored true, processDirectAd shows no interstitial and lets the caller go on at once.
     */
    public static final String DIRECT_AD = "direct_ad";
    /**
     * Set by the Ideas reply (status 2 sets it, status 1 clears it); AppUtils.isAdDisabled reads it.
     */
    public static final String ADS_REMOVED = "ads_removed";
    public static final String SERVICE_UNAVAILABLE = "service_unavailable";

    /**
     * The app's folder, ending in a separator. The sticker packs are downloaded under rootPath and
     * read from STORAGE_PATH: one folder under two names.
     */
    public static final String STORAGE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "PhotoSuit" + File.separator;
    public static final String rootPath = STORAGE_PATH;
}
