/*
 * Builds and shows AlertDialogs on the activity it is given. Most have a single OK button; the
 * permission dialog has a settings button and a cancel button. A reference to the last dialog
 * shown is kept so callers can check it or close it.
 */
package com.pelvavex.photosuit.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;

import com.pelvavex.photosuit.R;

/**
 * Message dialogs with an OK button. The last dialog shown is kept for isShowing and dismiss.
 */
public class AlertDialogHelper {
    /**
     * Every show call overwrites this, and it is null until the first dialog appears.
     */
    private AlertDialog dialog;

    public void showMessage(Activity activity, String title, String message) {
        dialog = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * These three alias names all show the same titled OK dialog as showMessage.
     */
    public void showAlert(Activity activity, String title, String message) { showMessage(activity, title, message); }

    public void showAlertDialog(Activity activity, String title, String message) { showMessage(activity, title, message); }

    public void showDialog(Activity activity, String title, String message) { showMessage(activity, title, message); }

    public void showMessage(Activity activity, String message) {
        dialog = new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * finishOnOk: OK also closes the activity; cancelable: back or a touch outside closes the
     * dialog.
     */
    public void showMessage(final Activity activity, String message, final boolean finishOnOk, boolean cancelable) {
        // The OK listener is attached even when finishOnOk is false; in that case OK only closes
        // the dialog.
        dialog = new AlertDialog.Builder(activity)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (finishOnOk) {
                            activity.finish();
                        }
                    }
                })
                .show();
    }

    /**
     * The storage permission was denied for good: says so and offers the app's settings page.
     */
    public void showPermissionDialog(final Activity activity) {
        dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.permission_title)
                .setMessage(R.string.permission_denied)
                .setPositiveButton(R.string.open_settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // A package: URI carrying this app's own package name opens the app's
                        // details page in system settings, where the user can grant the
                        // permission.
                        activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null)));
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * False before any dialog has been shown, and false again once the last one has closed.
     */
    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    /**
     * Closes only the dialog shown most recently; any earlier one that is still showing stays
     * open.
     */
    public void dismiss() {
        dialog.dismiss();
    }
}
