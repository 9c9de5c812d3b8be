package com.pelvavex.photosuit.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Default ad unit ids (the networks' test ids), the sticker packs, screen-based image sizes and
 * sharing.
 */
public class AdUnitIds {
    public static final String appOpenId = "ca-app-pub-3940256099942544/9257395921";
    public static final String BANNER_ID = "ca-app-pub-3940256099942544/6300978111";
    public static final String GOOGLE_INTERSTITIAL = "ca-app-pub-3940256099942544/1033173712";
    public static final String FACEBOOK_BANNER_ID = "IMG_16_9_APP_INSTALL#YOUR_PLACEMENT_ID";
    public static final String FACEBOOK_INTERSTITIAL = "IMG_16_9_APP_INSTALL#YOUR_PLACEMENT_ID";

    /**
     * The sticker packs, as the Download*FromServerAsync tasks fetch them: the zip's file name on
     * the device and its URL, read with the same index.
     */
    public static final String[] zipNames = {"beard.zip", "goggles.zip", "mustache.zip", "hair.zip", "cap.zip"};
    public static final String[] zipUrls = {
            "https://www.downloads.example/data/uploads/ais_resources/beard.zip",
            "https://www.downloads.example/data/uploads/ais_resources/goggles.zip",
            "https://downloads.example/data/uploads/ais_resources/mustache.zip",
            "https://downloads.example/data/uploads/ais_resources/hairstyle.zip",
            "https://www.downloads.example/data/uploads/ais_resources/cap.zip"};

    /**
     * Half the screen width: the gallery shows two thumbnails a row.
     */
    public static int getDefaultThumbnailSize(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels / 2;
    }

    /**
     * The screen height, for a full-screen photo.
     */
    public static int getRequiredHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Opens an ACTION_SEND chooser for the image file at path, handed on as a content Uri of the
     * app's FileProvider.
     */
    public static void shareImage(Activity activity, String path, String fileName) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", new File(path)));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra(Intent.EXTRA_SUBJECT, fileName);
        activity.startActivity(Intent.createChooser(intent, "Share via"));
    }
}
