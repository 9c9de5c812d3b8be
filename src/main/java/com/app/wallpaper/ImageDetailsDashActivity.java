package com.app.wallpaper;

import android.os.Bundle;
import android.view.View;

import com.android.objects.MyQueue;
import com.pelvavex.photosuit.MyApplication;
import com.pelvavex.photosuit.R;
import com.pelvavex.photosuit.utils.AppUtils;

import java.io.File;

/**
 * The details of an Ideas image: ImageDetailsGalleryActivity over the list and total that
 * DashboardActivity keeps in MyApplication. Its download button downloads the image while it is
 * not on disk (btn_dowload_list), and deletes the downloaded copy once it is (ic_delete).
 */
public class ImageDetailsDashActivity extends ImageDetailsGalleryActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        updateDownloadIcon();
        final View.OnClickListener galleryNavigation = navigationClickListener;
        View.OnClickListener navigation = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                galleryNavigation.onClick(v);
                updateDownloadIcon();
            }
        };
        nextFrame.setOnClickListener(navigation);
        previousFrame.setOnClickListener(navigation);
        downloadFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AppUtils.isImageDownloaded(getActivity(), currentImage.id)) {
                    // Neither flag is set, so downloadCallback shows "Downloaded_successfully".
                    MyQueue mediaInfo = new MyQueue();
                    mediaInfo.photo = currentImage;
                    mediaInfo.setAsWallpaper = false;
                    mediaInfo.isShare = false;
                    startDownload(getActivity(), mediaInfo);
                    processAd();
                    rotateAd();
                } else if (fromHandleImage) {
                    actionClickListener.onClick(v);
                } else {
                    // An Ideas image has no sdcardPath, so the downloaded file is removed by its id.
                    AppUtils.deleteFile(getActivity(), new File(AppUtils.getDownloadedPath(getActivity(), currentImage.id)));
                    updateDownloadIcon();
                }
            }
        });
    }

    /**
     * Replaces the saved images with the Ideas list; nothing is deleted from it, so there is no
     * repositioning to do.
     */
    @Override
    public void GetImagesFromSdcard(int imagecallType) {
        MyApplication myApp = (MyApplication) getApplicationContext();
        imageList.clear();
        imageList.addAll(myApp.getImageData());
        totalCount = myApp.gettotalImages();
    }

    public void updateDownloadIcon() {
        refreshDownloadIcon();
        if (!AppUtils.isImageDownloaded(getActivity(), currentImage.id)) {
            downloadImage.setImageResource(R.drawable.btn_dowload_list);
        }
    }
}
