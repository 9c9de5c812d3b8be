package com.pelvavex.photosuit.n3;

/**
 * Told by DownloadDialog's cancel button: responce(true) asks to stop the download.
 */
public interface DialogCancelListener {
    void responce(Boolean cancel);
}
