package com.pelvavex.photosuit;

import android.app.Application;

import com.android.objects.ImageData;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.pelvavex.photosuit.utils.AdKeys;
import com.pelvavex.photosuit.utils.AppLog;
import com.pelvavex.photosuit.utils.AppUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Holds the loaded Ideas list for the screens, and before the first screen opens sets up the
 * image loader and the starter sticker files.
 */
public class MyApplication extends Application {

    private ArrayList<ImageData> imageData = new ArrayList<>();
    private int totalImages = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .memoryCacheSize(4 * 1024 * 1024)
                .diskCacheSize(50 * 1024 * 1024)
                .defaultDisplayImageOptions(options)
                .build();
        ImageLoader.getInstance().init(config);
        copyAssets("boys_sticker");
    }

    /**
     * Copies every asset file under path to the same relative path under AdKeys.STORAGE_PATH.
     * A file already there is kept. An asset path that lists no entries is a file.
     */
    private void copyAssets(String path) {
        try {
            String[] names = getAssets().list(path);
            if (names.length > 0) {
                for (String name : names) {
                    copyAssets(path + "/" + name);
                }
                return;
            }
            File file = new File(AdKeys.STORAGE_PATH + path);
            if (!file.exists()) {
                file.getParentFile().mkdirs();
                AppUtils.copyToFile(getAssets().open(path), file);
            }
        } catch (IOException e) {
            AppLog.error(e);
        }
    }

    public ArrayList<ImageData> getImageData() {
        return imageData;
    }

    /**
     * Keeps a copy: DashboardActivity passes its own list, which it clears before reading back.
     */
    public void setImageData(ArrayList<ImageData> imageData) {
        this.imageData = new ArrayList<>(imageData);
    }

    public int gettotalImages() {
        return totalImages;
    }

    public void settotalImages(int totalImages) {
        this.totalImages = totalImages;
    }
}
