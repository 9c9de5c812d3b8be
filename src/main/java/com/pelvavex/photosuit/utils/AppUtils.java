package com.pelvavex.photosuit.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.android.objects.ImageData;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Preferences, network state, the ad rules, bitmaps and the download folder.
 */
public class AppUtils {
    private static final String PREFS_NAME = "photosuit";
    /**
     * The folder under AdKeys.STORAGE_PATH that holds the downloaded images (My photos).
     */
    public static final String DOWNLOAD_FOLDER = "downloads";

    /**
     * The ad counter rule. Each processAd call is one step: progress_ad_count counts the steps and
     * Common_Counter is the step's place (1 to AD_STEPS) in the current ad cycle.
     * ad_counter_progress is the step that ends the cycle: there progress_ad_count equals it and an
     * interstitial is requested (processAd, LoadGoogleInterstital); on the cycle's other steps
     * progress_ad_count is below it and a loaded ad may be shown (processDirectAd). A request and
     * a dismissed ad each start a new cycle, as does EraserActivity's reset of Common_Counter. With
     * nothing stored (1 and 0) neither holds, so nothing is requested or shown before the first
     * step.
     */
    public static final int AD_STEPS = 3;
    private static final String PROGRESS_COUNT = "progress_ad_count";
    private static final String AD_COUNTER = "ad_counter_progress";
    private static final String COMMON_COUNTER = "Common_Counter";

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static int getInt(Context context, String key, int defValue) {
        return getPrefs(context).getInt(key, defValue);
    }

    public static void putInt(Context context, String key, int value) {
        getPrefs(context).edit().putInt(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, Boolean defValue) {
        return getPrefs(context).getBoolean(key, defValue);
    }

    public static void setPrefBoolean(Context context, String key, boolean value) {
        getPrefs(context).edit().putBoolean(key, value).apply();
    }

    public static void putBoolean(Context context, String key, Boolean value) { setPrefBoolean(context, key, value); }

    public static String getString(Context context, String key, String defValue) {
        return getPrefs(context).getString(key, defValue);
    }

    public static String getPrefString(Context context, String key, String defValue) { return getString(context, key, defValue); }

    public static String getPreference(Context context, String key, String defValue) { return getString(context, key, defValue); }

    public static String getStringPreference(Context context, String key, String defValue) { return getString(context, key, defValue); }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isNetworkConnected(Context context) { return isNetworkAvailable(context); }

    /**
     * Ads are on unless "ads_enabled" is stored false.
     */
    public static boolean isAdEnabled(Context context) {
        return getBoolean(context, "ads_enabled", true);
    }

    /**
     * The purchase check: true only once "is_purchased" is stored true.
     */
    public static boolean isPurchased(Context context) {
        return getBoolean(context, "is_purchased", false);
    }

    /**
     * True while the Ideas reply has removed the ads (AdKeys.ADS_REMOVED).
     */
    public static boolean isAdDisabled(Context context) {
        return getBoolean(context, AdKeys.ADS_REMOVED, false);
    }

    public static boolean canShowAds(Context context) {
        return isAdEnabled(context) && !isPurchased(context) && !isAdDisabled(context);
    }

    public static boolean shouldShowAds(Context context) {
        return canShowAds(context);
    }

    /**
     * 1 (Google) or 2 (Facebook), drawn in the ratio of google_ad_ratio to facebook_ad_ratio
     * (100 to 0 when nothing is stored).
     */
    public static int getRandomAdType(Context context) {
        int google = getInt(context, "google_ad_ratio", 100);
        int facebook = getInt(context, "facebook_ad_ratio", 0);
        return Math.random() * (google + facebook) < google ? 1 : 2;
    }

    public static void incrementProgressCount(Context context) {
        putInt(context, PROGRESS_COUNT, getInt(context, PROGRESS_COUNT, 1) + 1);
    }

    /**
     * Moves Common_Counter to this step's place in the cycle (after AD_STEPS it starts at 1 again)
     * and stores the cycle's last step.
     */
    public static void saveAdCounters(Context context) {
        putInt(context, COMMON_COUNTER, getInt(context, COMMON_COUNTER, 0) % AD_STEPS + 1);
        refreshCounter(context);
    }

    /**
     * Stores the step that ends the cycle Common_Counter is in.
     */
    public static void refreshCounter(Context context) {
        putInt(context, AD_COUNTER, getInt(context, PROGRESS_COUNT, 1) - getInt(context, COMMON_COUNTER, 0) + AD_STEPS);
    }

    /**
     * A request starts a new cycle, so no second one is made while this one waits.
     */
    public static void markInterstitialRequested(Context context) {
        putInt(context, COMMON_COUNTER, 0);
        refreshCounter(context);
    }

    /**
     * A dismissed interstitial starts a new cycle, which moves ad_counter_progress on.
     */
    public static void incrementAdCounter(Context context) {
        putInt(context, COMMON_COUNTER, 0);
        refreshCounter(context);
    }

    public static void markBannerRequested(Context context) {
        getPrefs(context).edit().putLong("banner_request_time", System.currentTimeMillis()).apply();
    }

    public static void updateRotationTime(Context context) {
        getPrefs(context).edit().putLong("rotation_time", System.currentTimeMillis()).apply();
    }

    /**
     * The banner's hide/show rotation is on unless "rotate_ad" is stored false.
     */
    public static boolean isRotationEnabled(Context context) {
        return getBoolean(context, "rotate_ad", true);
    }

    public static Bitmap getBitmapFromView(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Writes the bitmap as name + ".png" into the app's folder and returns its path, or null when
     * it cannot be written.
     */
    public static String saveBitmap(Context context, Bitmap bitmap, String name) {
        File file = new File(AdKeys.STORAGE_PATH, name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            return file.getAbsolutePath();
        } catch (IOException e) {
            AppLog.error(e);
            return null;
        }
    }

    public static Context getDialogContext(Activity activity) {
        return activity;
    }

    public static Typeface getTypeface(Context context) {
        return Typeface.create("sans-serif-medium", Typeface.NORMAL);
    }

    /**
     * The one image loader, set up by MyApplication.
     */
    public static ImageLoader createImageLoader(Context context) {
        return ImageLoader.getInstance();
    }

    /**
     * The files in the download folder, sorted by name: id is the name without its extension.
     */
    public static ArrayList<ImageData> getSdcardImages() {
        ArrayList<ImageData> images = new ArrayList<>();
        File[] files = new File(AdKeys.STORAGE_PATH + DOWNLOAD_FOLDER).listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (File file : files) {
                if (file.isFile()) {
                    ImageData image = new ImageData();
                    String name = file.getName();
                    image.id = name.lastIndexOf('.') > 0 ? name.substring(0, name.lastIndexOf('.')) : name;
                    image.file = name;
                    image.sdcardPath = file.getAbsolutePath();
                    images.add(image);
                }
            }
        }
        return images;
    }

    /**
     * The download folder, made first when create is true.
     */
    public static String getDownloadPath(Context context, boolean create) {
        File folder = new File(AdKeys.STORAGE_PATH + DOWNLOAD_FOLDER);
        if (create) {
            folder.mkdirs();
        }
        return folder.getAbsolutePath();
    }

    /**
     * The file of the image with this id in the download folder; id + ".jpg" there when there is
     * none yet.
     */
    public static String getDownloadedPath(Context context, String id) {
        for (ImageData image : getSdcardImages()) {
            if (image.id.equals(id)) {
                return image.sdcardPath;
            }
        }
        return getDownloadPath(context, false) + File.separator + id + ".jpg";
    }

    public static boolean isImageDownloaded(Context context, String id) {
        return new File(getDownloadedPath(context, id)).exists();
    }

    /**
     * The delete step of the image screens: deletes the file and tells whether it did.
     */
    public static boolean deleteFile(Context context, File file) {
        return file.delete();
    }

    /**
     * Writes all that the stream holds into the file, then closes both.
     */
    public static void copyToFile(InputStream in, File file) throws IOException {
        try (InputStream input = in; OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = input.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        }
    }

    public static void refreshMediaStore(Context context, File file) {
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
    }
}
