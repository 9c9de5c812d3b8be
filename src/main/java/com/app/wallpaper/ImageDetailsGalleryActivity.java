/*
 * Shows the device's downloaded images one at a time in a full-screen, zoomable viewer, with
 * next/previous paging and an action bar for share, set as wallpaper, and delete or return. Intent
 * extras set the starting index, the total, an optional JSON image to show first, and a picking
 * mode. In picking mode the download button hands the downloaded path back to the caller;
 * otherwise it deletes the file, falling back to MediaStore and a system consent dialog, then
 * reloads the list and repositions through updatedeleteData. Images not yet downloaded go through
 * DownloadTask, whose callback then finishes the share or wallpaper action.
 */
package com.app.wallpaper;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.RecoverableSecurityException;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.IntentSenderRequest;
import androidx.appcompat.widget.Toolbar;

import com.android.objects.ImageData;
import com.android.objects.MyQueue;
import com.pelvavex.photosuit.LocalBaseActivity;
import com.pelvavex.photosuit.R;
import androidx.activity.result.ActivityResultLauncher;
import com.pelvavex.photosuit.dialog.AlertDialogHelper;
import com.pelvavex.photosuit.download.DownloadCallback;
import com.pelvavex.photosuit.download.DownloadTask;
import com.pelvavex.photosuit.images.ImageRequests;
import com.pelvavex.photosuit.utils.AdUnitIds;
import com.pelvavex.photosuit.utils.AppLog;
import com.pelvavex.photosuit.utils.AppUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * Every handler reads and moves the shared currentIndex, totalCount, imageList and currentImage,
 * so navigation, deletion and loading must stay in step on them.
 */
public class ImageDetailsGalleryActivity extends LocalBaseActivity {
    /**
     * Holds the most recently started download; a new tap replaces the reference with a new task.
     */
    public DownloadTask downloadTask;
    public LinearLayout dashboardLayout;
    public FrameLayout shareFrame, downloadFrame, setAsWallpaperFrame, nextFrame, previousFrame;
    public ImageView shareImage, downloadImage, setAsWallpaperImage, fullPhoto, nextImage, previousImage;
    /**
     * Wraps fullPhoto for pinch zoom; it is created in initTab and must be updated after each new
     * bitmap so its matrix fits the image.
     */
    public uk.co.senab.photoview.PhotoViewAttacher photoView;
    public Toolbar toolbar;
    /**
     * Set in onCreate before initTab runs, so even the first loadImage call passes it to
     * ImageRequests.getImageUri.
     */
    public int requiredHeight;
    /**
     * The callback reloads the list and repositions only when the user allowed the delete in the
     * consent dialog; a declined delete leaves the image shown.
     */
    public final ActivityResultLauncher<IntentSenderRequest> activityResultLauncher = registerForActivityResult(new androidx.activity.result.contract.ActivityResultContracts.StartIntentSenderForResult(), (ActivityResult result) -> {
        AppLog.log("TAG", ":IntentSenderRequest deletefile" + result.getResultCode());
        if (result.getResultCode() == Activity.RESULT_OK) {
            GetImagesFromSdcard(1);
        }
    });
    /**
     * Filled from the "isHandleimage" extra; when true, share and wallpaper are hidden and the
     * download button returns a path instead of deleting.
     */
    public boolean fromHandleImage = false;
    public String pickAction = Intent.ACTION_PICK;

    /**
     * Hides the home and up affordances, sets a fixed title and background colour; a failure while
     * styling is logged so onCreate still goes on.
     */
    public final void setupToolbar() {
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        toolbar.invalidate();
        if (getSupportActionBar() != null) {
            try {
                getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                getSupportActionBar().setHomeButtonEnabled(false);
                getSupportActionBar().setDisplayShowHomeEnabled(false);
                getSupportActionBar().setTitle(R.string.title_downloaded);
                ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor("#2b124c"));
                getSupportActionBar().setBackgroundDrawable(colorDrawable);
            } catch (Exception e) {
                AppLog.logError(e);
            }
        }
    }

    /**
     * Used as the log tag for this screen's messages.
     */
    public String className = this.getClass().getSimpleName();
    public AlertDialogHelper alertDialogHelper = new AlertDialogHelper();
    /**
     * Set true after a load succeeds and never set back to false.
     */
    public boolean imageLoaded = false;
    public ArrayList<ImageData> imageList = new ArrayList<>();
    public ImageData currentImage;
    /**
     * currentIndex comes from the "start" extra and totalCount from "total"; navigation keeps
     * currentIndex within 0..totalCount-1, and GetImagesFromSdcard later replaces totalCount with
     * the real list size.
     */
    public int currentIndex = 0, totalCount = 0;
    /**
     * Created during construction of the activity, so posted work runs on the main thread after
     * the current callback returns.
     */
    public Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The order matters: intent data is read before initTab so fromHandleImage and
        // currentImage are known when buttons are wired, and the toolbar view must be found before
        // setupToolbar uses it.
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_image_details_gallery);
        // The ad is requested only when a network is reported available.
        if (AppUtils.isNetworkAvailable(getActivity())) {
            startLoadAdd(R.id.adLayout);
        }
        getIntentData();
        initImageLoader();
        toolbar = findViewById(R.id.toolbar);
        setupToolbar();
        dashboardLayout = findViewById(R.id.lay_dashboard);
        initImageLoader();
        // Only posts the reload; it runs after initTab, so the views that loadImage uses already
        // exist when getImages fires from it.
        GetImagesFromSdcard(0);
        requiredHeight = AdUnitIds.getRequiredHeight(getActivity());
        initTab();
    }

    /**
     * The work is posted to the handler, so it runs after the current callback (in onCreate, after
     * initTab). totalCount is then replaced by the real list size, overriding the "total" extra. A
     * type of 1 also repositions after a delete; 0 reloads, and loads the image at currentIndex
     * when no "Category" extra gave one.
     */
    public void GetImagesFromSdcard(final int imagecallType) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Clearing and refilling keeps the same list object, and the new size then becomes
                // the bound for navigation.
                imageList.clear();
                imageList.addAll(AppUtils.getSdcardImages());
                totalCount = imageList.size();
                if (imagecallType == 1) {
                    updatedeleteData();
                } else if (currentImage == null && AppUtils.isNetworkAvailable(getActivity())) {
                    getImages();
                }

            }
        });

    }

    /**
     * Returns without downloading when no download path is available; otherwise the task runs with
     * mode 1 and reports to downloadCallback, which carries on the share or wallpaper action.
     */
    public final void startDownload(Activity activity, MyQueue mediaInfo) {
        try {
            String downloadPath = AppUtils.getDownloadPath(getActivity(), true);
            if (downloadPath == null || downloadPath.length() == 0) {
                return;
            }
            downloadTask = new DownloadTask(activity, mediaInfo, 1, downloadCallback);
            downloadTask.execute();
        } catch (Exception e) {
            AppLog.logError(e);
        }
    }

    /**
     * Called when a load starts so actions can't act on an image still loading; only a completed
     * load re-enables them, so a failed load leaves them disabled.
     */
    public final void disableBottomBar() {
        downloadFrame.setEnabled(false);
        setAsWallpaperFrame.setEnabled(false);
        shareFrame.setEnabled(false);
    }

    /**
     * Only greys the arrow by multiplying a translucent grey; the frame still takes clicks, and
     * goToNext checks the bounds itself.
     */
    public final void disableNext() {
        int color = Color.parseColor("#77777777");
        nextImage.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
    }

    public final void disablePrevious() {
        int color = Color.parseColor("#77777777");
        previousImage.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
    }

    public final void enableBottomBar() {
        downloadFrame.setEnabled(true);
        setAsWallpaperFrame.setEnabled(true);
        shareFrame.setEnabled(true);
    }

    /**
     * Restores the theme colour from the APP_COLOR_THEME preference, defaulting to the toolbar
     * colour.
     */
    public final void enableNext() {
        int color = Color.parseColor(AppUtils.getPreference(getActivity(), "APP_COLOR_THEME", "#2b124c"));
        nextImage.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
    }

    public final void enablePrevious() {
        int color = Color.parseColor(AppUtils.getPreference(getActivity(), "APP_COLOR_THEME", "#2b124c"));
        previousImage.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
    }

    /**
     * Looks up the MediaStore image row whose DATA column equals absPath and builds its content
     * Uri from the row id; returns null when the query gives no cursor or no matching row, and
     * closes the cursor in both branches.
     */
    public Uri getImageDeleteUri(Context context, String absPath) {
        Uri result = null;
        ContentResolver cr = getContentResolver();
        Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.ImageColumns._ID},
                MediaStore.Images.ImageColumns.DATA + " = ?",
                new String[]{absPath}, null);
        if (cursor != null && cursor.moveToFirst()) {
            int idIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns._ID);
            long id = cursor.getLong(idIndex);
            result = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    id);
            cursor.close();
        } else if (cursor != null) {
            cursor.close();
        }

        return result;
    }

    /**
     * Loads the image at currentIndex without changing the index; if the index is past the list
     * (for example 3 in a list of size 3) nothing loads. Without network only the connection
     * dialog shows.
     */
    public final void getImages() {
        if (AppUtils.isNetworkAvailable(getActivity())) {
            try {
                if (imageList.size() > currentIndex) {
                    currentImage = imageList.get(currentIndex);
                    loadImage();
                }
            } catch (Exception e) {
                AppLog.logError(e);
            }
        } else {
            alertDialogHelper.showDialog(getActivity(), getString(R.string.connection_title),
                    getString(R.string.connection_not_available));
        }
    }

    /**
     * "start" and "total" are stored as strings and must parse as decimal integers, or
     * Integer.parseInt throws out of onCreate.
     */
    public final void getIntentData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("start")) {
                currentIndex = Integer.parseInt(bundle.getString("start"));
            }
            if (bundle.containsKey("total")) {
                totalCount = Integer.parseInt(bundle.getString("total"));
            }

            if (bundle.containsKey("Category")) {
                String category = bundle.getString("Category");
                AppLog.log(className, "Category Image Deatails::" + category);
                currentImage = new ImageData();
                com.google.gson.Gson gson = new com.google.gson.Gson();
                // A non-null result makes initTab show this image at once and makes the first
                // posted reload skip getImages.
                currentImage = gson.fromJson(category, ImageData.class);
            }
            if (bundle.containsKey("isHandleimage")) {
                fromHandleImage = bundle.getBoolean("isHandleimage", false);
            }
        }
    }

    /**
     * Mode 1 is used after a delete and keeps the index, because removing the item at currentIndex
     * shifts the next one into that slot: with [A,B,C] at 0, deleting A gives [B,C], totalCount 2,
     * and 0 < 1 loads B at index 0. Mode 0 is a normal forward step.
     */
    public final void goToNext(int mode) {
        if (mode == 1) {
            if (currentIndex < totalCount - 1) {
                enableNext();
                enablePrevious();
                getImages();
                processAd();
                rotateAd();
            } else {
                disableNext();
            }

        } else {
            if (currentIndex < totalCount - 1) {
                currentIndex++;
                enableNext();
                enablePrevious();
                getImages();
                processAd();
                rotateAd();
            } else {
                disableNext();
            }
        }
    }

    /**
     * Steps back one and loads, or just greys the arrow when already at the first image.
     */
    public final void goToPrevious() {
        if (currentIndex > 0) {
            currentIndex--;
            enableNext();
            enablePrevious();
            getImages();
            processAd();
            rotateAd();
        } else {
            disablePrevious();
        }
    }

    /**
     * Runs after each successful load and greys the arrow at either end; with one image both are
     * greyed. Enabling happens only in goToNext and goToPrevious, before the load.
     */
    public final void initNextPrevious() {
        if (currentIndex == totalCount - 1) {
            disableNext();
        }
        if (currentIndex == 0) {
            disablePrevious();
        }
    }

    /**
     * Finds the views and wires listeners, and must run before updateColorTheme, which tints all
     * five icons. INVISIBLE keeps the hidden buttons' layout space. When no image came from the
     * extras, imageList is still empty here, so getImages loads nothing and the first image comes
     * from the posted reload.
     */
    public final void initTab() {
        nextImage = findViewById(R.id.img_next);
        nextFrame = findViewById(R.id.frm_next);
        nextFrame.setOnClickListener(navigationClickListener);

        previousImage = findViewById(R.id.img_previous);
        previousFrame = findViewById(R.id.frm_previous);
        previousFrame.setOnClickListener(navigationClickListener);

        shareImage = findViewById(R.id.imgShare);
        shareFrame = findViewById(R.id.frmShare);
        shareFrame.setOnClickListener(actionClickListener);

        downloadImage = findViewById(R.id.imgDownload);
        downloadFrame = findViewById(R.id.frmDownload);
        downloadFrame.setOnClickListener(actionClickListener);
        setAsWallpaperImage = findViewById(R.id.imgSetAsWallpaper);
        setAsWallpaperFrame = findViewById(R.id.frmSetAsWallpaper);
        setAsWallpaperFrame.setOnClickListener(actionClickListener);
        if (fromHandleImage) {
            downloadImage.setImageResource(R.drawable.right);
            setAsWallpaperFrame.setVisibility(View.INVISIBLE);
            shareFrame.setVisibility(View.INVISIBLE);
        } else {
            downloadImage.setImageResource(R.drawable.ic_delete);
        }
        fullPhoto = findViewById(R.id.imgFullPhoto);
        // Attached only after fullPhoto has been found.
        photoView = new uk.co.senab.photoview.PhotoViewAttacher(fullPhoto);
        photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        updateColorTheme();

        if (currentImage != null) {
            loadImage();
        } else {
            if (AppUtils.isNetworkAvailable(getActivity())) {
                getImages();
            } else {
                alertDialogHelper.showDialog(getActivity(), getString(R.string.connection_title),
                        getString(R.string.connection_not_available));
            }
        }
    }

    public final void loadImage() {
        // Clears the previous bitmap so the last image doesn't stay on screen while the next one
        // loads.
        fullPhoto.setImageResource(android.R.color.transparent);
        fullPhoto.setImageBitmap(null);
        AppLog.log(className, "required_height:" + requiredHeight);
        // The URL is sized for requiredHeight; callbacks below drive the progress indicator, the
        // bottom bar and the arrows.
        String photoUrl = ImageRequests.getImageUri(getActivity(), currentImage, requiredHeight,true);
        imageLoader.displayImage(photoUrl, fullPhoto, new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {
                setProgress(true);
                disableBottomBar();
            }

            @Override
            public void onLoadingFailed(String s, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
                try {
                    setProgress(false);
                    alertDialogHelper.showMessage(getActivity(), getString(R.string.Fail_to_load_image));
                } catch (Exception e) {
                    AppLog.logError(e);
                }
            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                try {
                    setProgress(false);
                    // Makes the zoom attacher re-read the new drawable so scaling fits the new
                    // bitmap.
                    photoView.update();
                    imageLoaded = true;
                    enableBottomBar();
                    initNextPrevious();
                } catch (Exception e) {
                    AppLog.logError(e);
                }
            }

            @Override
            public void onLoadingCancelled(String s, View view) {
                try {
                    setProgress(false);
                } catch (Exception e) {
                    AppLog.logError(e);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The caller gets result code 9987 with an empty intent; updatedeleteData also ends here
        // when the last image is deleted.
        setResult(9987, new Intent());
        finish();
    }

    /**
     * An image not yet downloaded is queued with setAsWallpaper set, and downloadCallback calls
     * setAsWallPaper once the file exists; a downloaded one goes straight to the chooser.
     */
    public final void onClickOfSetAsWallpaper() {
        if (!AppUtils.isImageDownloaded(getActivity(), currentImage.id)) {
            MyQueue mediaInfo = new MyQueue();
            mediaInfo.photo = currentImage;
            mediaInfo.setAsWallpaper = true;
            mediaInfo.isShare = false;
            startDownload(getActivity(), mediaInfo);
            processAd();
            rotateAd();
        } else {
            setAsWallPaper(AppUtils.getDownloadedPath(getActivity(), currentImage.id));
        }
    }

    /**
     * Works like the wallpaper path but sets isShare; a downloaded image is shared at once using
     * its stored path and currentImage.file.
     */
    public void onClickShare() {
        if (!AppUtils.isImageDownloaded(getActivity(), currentImage.id)) {
            MyQueue mediaInfo = new MyQueue();
            mediaInfo.photo = currentImage;
            mediaInfo.setAsWallpaper = false;
            mediaInfo.isShare = true;
            startDownload(getActivity(), mediaInfo);
            processAd();
        } else {
            String imagePath = AppUtils.getDownloadedPath(getActivity(), currentImage.id);
            AdUnitIds.shareImage(getActivity(), imagePath, currentImage.file);
        }
    }

    /**
     * Both directions need a network; the pressed frame is matched by identity against nextFrame
     * and previousFrame.
     */
    public View.OnClickListener navigationClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!AppUtils.isNetworkAvailable(getActivity())) {
                alertDialogHelper.showDialog(getActivity(), getString(R.string.connection_title),
                        getString(R.string.connection_not_available));
                return;
            }
            if (v == nextFrame) {
                goToNext(0);
            } else if (v == previousFrame) {
                goToPrevious();
            }
        }
    };

    public View.OnClickListener actionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The download frame only acts when isImageDownloaded reports the image present;
            // otherwise a tap does nothing.
            if (v == downloadFrame) {
                if (AppUtils.isImageDownloaded(getActivity(), currentImage.id)) {
                    if (fromHandleImage) {
                        returnResultAndFinish(AppUtils.getDownloadedPath(getActivity(), currentImage.id));
                    } else {
                        File file = new File(currentImage.sdcardPath);
                        // A direct delete is tried first; on success the list reloads with type 1
                        // so updatedeleteData moves to a neighbour.
                        if (AppUtils.deleteFile(getActivity(), file)) {
                            GetImagesFromSdcard(1);
                        } else {
                            PendingIntent deletePendingIntent = null;
                            // When the direct delete fails, the file is deleted through its
                            // MediaStore Uri instead.
                            Uri uri = getImageDeleteUri(ImageDetailsGalleryActivity.this, file.getAbsolutePath());

                            ContentResolver contentResolver = getContentResolver();
                            try {
                                // A path with no MediaStore row has no Uri to delete.
                                if (uri != null) {
                                    contentResolver.delete(uri, null, null);
                                    GetImagesFromSdcard(1);
                                }
                            } catch (SecurityException e) {
                                // Media owned by another app needs the user's consent before it can be deleted
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                    // On Android 11 and above createDeleteRequest builds a system
                                    // consent request for the Uri list; on Android 10 the
                                    // RecoverableSecurityException itself carries the action
                                    // intent. Below Android 10 no intent is built and nothing is
                                    // shown.
                                    ArrayList<Uri> uriList = new ArrayList<>();

                                    uriList.add(uri);
                                    deletePendingIntent = MediaStore
                                            .createDeleteRequest(contentResolver, uriList);

                                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

                                    if (e instanceof RecoverableSecurityException) {
                                        deletePendingIntent =
                                                ((RecoverableSecurityException) e).getUserAction().getActionIntent();

                                    }

                                }
                                // The consent dialog's result arrives in activityResultLauncher,
                                // which reloads only on RESULT_OK.
                                if (deletePendingIntent != null) {
                                    IntentSender intentSender = deletePendingIntent.getIntentSender();
                                    IntentSenderRequest intentSenderRequest = new IntentSenderRequest.Builder(intentSender).build();
                                    activityResultLauncher.launch(intentSenderRequest);

                                }
                            }


                        }

                    }
                }
            } else if (v == setAsWallpaperFrame) {
                onClickOfSetAsWallpaper();

            } else if (v == shareFrame) {
                onClickShare();
            }
        }
    };

    /**
     * Scans the file so MediaStore gives it a content Uri, then on the UI thread offers an
     * ACTION_ATTACH_DATA chooser; if that start throws, it falls back to a plain ACTION_VIEW. A
     * path that is not an existing file does nothing.
     */
    public void setAsWallPaper(final String imgPath) {
        try {
            final File file = new File(imgPath);
            if (file.isFile()) {
                MediaScannerConnection.scanFile(getActivity(), new String[]{file.toString()}, null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            @Override
                            public void onScanCompleted(String path, final Uri uri) {
                                try {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            setProgress(false);
                                            AppLog.log(className, "picUri : " + String.valueOf(uri));
                                            try {
                                                Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                                                intent.addCategory(Intent.CATEGORY_DEFAULT);
                                                intent.setDataAndType(uri, "image/*");
                                                intent.putExtra("mimeType", "image/*");
                                                startActivity(Intent.createChooser(intent, "Set as:"));
                                            } catch (Exception e) {
                                                AppLog.logError(e);
                                                try {
                                                    Intent intent = new Intent();
                                                    intent.setAction(Intent.ACTION_VIEW);
                                                    intent.setDataAndType(uri, "image/*");
                                                    startActivity(intent);
                                                } catch (Exception e1) {
                                                    AppLog.logError(e1);
                                                }
                                            }

                                        }
                                    });

                                } catch (Exception e) {
                                    AppLog.logError(e);
                                    setProgress(false);
                                    alertDialogHelper.showMessage(getActivity(), getString(R.string.Fail_to_load_image));
                                }
                            }
                        });
            }
        } catch (Exception e) {
            AppLog.logError(e);
            setProgress(false);
            alertDialogHelper.showMessage(getActivity(), getString(R.string.Fail_to_load_image));
        }
    }

    /**
     * Multiplies the preferred theme colour onto all five icons; the stored value must be a colour
     * string that Color.parseColor accepts, or it throws.
     */
    public void updateColorTheme() {
        int color = Color.parseColor(AppUtils.getPreference(getActivity(), "APP_COLOR_THEME", "#2b124c"));
        nextImage.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        previousImage.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        shareImage.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        downloadImage.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        setAsWallpaperImage.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
    }

    /**
     * Runs after a delete has reloaded the list, so totalCount is the new size while currentIndex
     * still points at the removed slot. With [A,B], deleting B at 1 gives total 1, so index equals
     * total and goToPrevious shows A. With [A,B,C,D], deleting C at 2 gives total 3 and the last
     * branch steps back to B. An empty list closes the screen.
     */
    public final void updatedeleteData() {
        if (currentIndex == totalCount) {
            if (totalCount == 0) {
                onBackPressed();
            } else {
                goToPrevious();
            }
        } else {
            // A single remaining image at index 0 is loaded in place, since there is nothing to
            // step to.
            if (totalCount == 1 && currentIndex == 0) {
                getImages();
                processAd();
                rotateAd();
            } else {
                if (totalCount > 1 && currentIndex == 0) {
                    goToNext(1);
                } else {
                    goToPrevious();

                }

            }
        }
    }

    //To return the result and finish the activity
    public void returnResultAndFinish(final String imagePath) {
        Intent intent = new Intent();
        // The caller reads the chosen path from the "sdcardPath" extra together with RESULT_OK.
        intent.putExtra("sdcardPath", imagePath);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * The icon depends only on fromHandleImage; the downloaded check leads to the same choice
     * either way.
     */
    public final void refreshDownloadIcon() {
        if (fromHandleImage) {
            downloadImage.setImageResource(R.drawable.right);
        } else {
            downloadImage.setImageResource(R.drawable.ic_delete);
        }
        if (!AppUtils.isImageDownloaded(getActivity(), currentImage.id)) {
            if (fromHandleImage)
                downloadImage.setImageResource(R.drawable.right);
            else downloadImage.setImageResource(R.drawable.ic_delete);

        } else {
            if (fromHandleImage)
                downloadImage.setImageResource(R.drawable.right);
            else downloadImage.setImageResource(R.drawable.ic_delete);
        }
    }

    /**
     * Acts only on a successful download: it resolves the stored path by the photo id, refreshes
     * the media store so other apps see the file, announces "image_downloaded" through a local
     * broadcast, then continues whichever action the queue entry's flags requested.
     */
    public DownloadCallback downloadCallback = new DownloadCallback() {
        @Override
        public void onDownloadComplete(Boolean downloaded, MyQueue mediaInfo) {
            if (downloaded) {
                String sdcardPath = AppUtils.getDownloadedPath(getActivity(), mediaInfo.photo.id);
                // Without a resolved path none of the follow-up steps run.
                if (sdcardPath == null || sdcardPath.length() == 0) {
                    return;
                }
                AppLog.log("sdcardPath", sdcardPath);
                File file = new File(sdcardPath);
                AppUtils.refreshMediaStore(getActivity(), file);
                refreshDownloadIcon();
                try {
                    androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(getActivity())
                            .sendBroadcast(new Intent("image_downloaded"));
                } catch (Exception e) {
                    AppLog.logError(e);
                }
                if (mediaInfo.setAsWallpaper) {
                    setAsWallPaper(sdcardPath);
                } else if (mediaInfo.isShare) {
                    AdUnitIds.shareImage(getActivity(), sdcardPath, mediaInfo.photo.file);
                } else {
                    // A download with neither flag set only shows a confirmation message.
                    alertDialogHelper.showMessage(getActivity(), getString(R.string.Downloaded_successfully));
                }
                // In picking mode the screen then finishes, returning the path looked up for
                // currentImage rather than for mediaInfo.photo.
                if (fromHandleImage) {
                    returnResultAndFinish(AppUtils.getDownloadedPath(getActivity(), currentImage.id));
                }
            }
        }
    };

}
