/*
 * DownloadTask reports here, on the main thread, whether the request's file was written.
 */
package com.pelvavex.photosuit.download;

import com.android.objects.MyQueue;

public interface DownloadCallback {
    void onDownloadComplete(Boolean downloaded, MyQueue mediaInfo);
}
