/*
 * Static wrappers that pass a tag and message, or a Throwable, straight to android.util.Log at
 * debug, info or error level; none of them holds state.
 */
package com.pelvavex.photosuit.utils;

import android.content.Context;
import android.util.Log;
import android.widget.TextView;

/**
 * The app's log, over android.util.Log. The screens call it under many names; each is one line.
 */
public class AppLog {
    /**
     * Tag for the Throwable-only overloads and for showStatus, which take no tag of their own.
     */
    private static final String TAG = "AppLog";

    public static void d(String tag, String message) { Log.d(tag, message); }

    public static void debug(String tag, String message) { Log.d(tag, message); }

    public static void log(String tag, String message) { Log.d(tag, message); }

    public static void i(String tag, String message) { Log.i(tag, message); }

    public static void info(String tag, String message) { Log.i(tag, message); }

    public static void logInfo(String tag, String message) { Log.i(tag, message); }

    public static void logError(String tag, String message) { Log.e(tag, message); }

    /**
     * The message is the Throwable's toString, its class and message, and Log appends the stack
     * trace after it.
     */
    public static void e(Throwable t) { Log.e(TAG, String.valueOf(t), t); }

    public static void error(Throwable t) { Log.e(TAG, String.valueOf(t), t); }

    public static void logError(Throwable t) { Log.e(TAG, String.valueOf(t), t); }

    public static void logException(Throwable t) { Log.e(TAG, String.valueOf(t), t); }

    /**
     * Logs under the caller's tag rather than TAG.
     */
    public static void logException(Context context, String tag, Throwable t) { Log.e(tag, String.valueOf(t), t); }

    public static void reportError(Context context, String tag, Throwable t) { Log.e(tag, String.valueOf(t), t); }

    /**
     * Shows a splash status line in the TextView and logs it.
     */
    public static void showStatus(String message, TextView textView) {
        // The line is logged under TAG, so status messages from every screen share one tag.
        textView.setText(message);
        Log.d(TAG, message);
    }
}
