package com.pelvavex.photosuit.n3;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

/**
 * The download progress dialog: a 0-100 bar under the title, holding its task, with a cancel
 * button that reports true to the listener.
 */
public class DownloadDialog extends ProgressDialog {
    private AsyncTask<?, ?, ?> task;

    public DownloadDialog(Context context, String title, final DialogCancelListener listener) {
        super(context);
        setTitle(title);
        setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        setMax(100);
        setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.responce(true);
            }
        });
    }

    public void attachTask(AsyncTask<?, ?, ?> task) {
        this.task = task;
    }
}
