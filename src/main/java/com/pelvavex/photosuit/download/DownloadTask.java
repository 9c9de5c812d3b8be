package com.pelvavex.photosuit.download;

import android.app.Activity;
import android.os.AsyncTask;

import com.android.objects.MyQueue;
import com.pelvavex.photosuit.images.ImageRequests;
import com.pelvavex.photosuit.utils.AppLog;
import com.pelvavex.photosuit.utils.AppUtils;

import java.io.File;
import java.net.URL;

/**
 * Fetches the queued image into AppUtils.getDownloadedPath on a background thread, then tells the
 * callback on the main thread whether the file was written.
 */
public class DownloadTask extends AsyncTask<Void, Void, Boolean> {
    private final Activity activity;
    private final MyQueue mediaInfo;
    private final DownloadCallback callback;

    /**
     * type is the kind of download the caller asks for; there is only one kind.
     */
    public DownloadTask(Activity activity, MyQueue mediaInfo, int type, DownloadCallback callback) {
        this.activity = activity;
        this.mediaInfo = mediaInfo;
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        File file = new File(AppUtils.getDownloadedPath(activity, mediaInfo.photo.id));
        try {
            String url = ImageRequests.getImageUrl(activity, mediaInfo.photo, 0, false);
            AppUtils.copyToFile(new URL(url).openConnection().getInputStream(), file);
            return true;
        } catch (Exception e) {
            AppLog.logError(e);
            // A partly written file would count as downloaded.
            file.delete();
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean downloaded) {
        callback.onDownloadComplete(downloaded, mediaInfo);
    }
}
