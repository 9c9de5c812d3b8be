package com.pelvavex.photosuit.download;

import android.app.Activity;
import android.os.AsyncTask;

import com.android.objects.MyQueue;
import com.pelvavex.photosuit.images.ImageRequests;
import com.pelvavex.photosuit.utils.AppLog;
import com.pelvavex.photosuit.utils.AppUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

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
            URLConnection connection = new URL(url).openConnection();
            InputStream input = connection.getInputStream();
            OutputStream output = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int count;
            while ((count = input.read(buffer)) != -1) {
                output.write(buffer, 0, count);
            }
            output.close();
            input.close();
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
