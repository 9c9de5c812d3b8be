/*
 * A Dialog whose only content is an indeterminate ProgressBar, drawn on a transparent window so
 * the spinner floats over the screen; setColor tints it and run() is the same as show().
 */
package com.pelvavex.photosuit.progress;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * An indeterminate progress spinner in a dialog with no frame: run() shows it, dismiss() hides it.
 */
public class MaterialProgressDialog extends Dialog {
    private final ProgressBar progressBar;

    public MaterialProgressDialog(Context context) {
        super(context);
        // The title feature has to be requested before setContentView, or the window throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        setContentView(progressBar);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void setColor(int color) {
        progressBar.setIndeterminateTintList(ColorStateList.valueOf(color));
    }

    public void run() {
        show();
    }
}
