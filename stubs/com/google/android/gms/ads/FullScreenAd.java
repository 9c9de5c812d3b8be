// Plain stand-in, of this project's own: what the stand-ins of Google Mobile Ads' full-screen ads
// (AppOpenAd, InterstitialAd) share. Like the SDK they answer on the main thread after the call
// returns: a load with a non-empty ad unit id succeeds, with an empty (or null) one fails; show
// reports shown, then dismissed.
package com.google.android.gms.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public abstract class FullScreenAd {

    private FullScreenContentCallback callback;

    /** Posts the load's answer: onFailed with the error for an empty id, else onLoaded. */
    protected static void answerLoad(final String adUnitId, final Runnable onLoaded, final LoadFailure onFailed) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adUnitId == null || adUnitId.isEmpty()) {
                    onFailed.onAdFailedToLoad(new LoadAdError(AdRequest.ERROR_CODE_INVALID_REQUEST, "Empty ad unit id", "com.google.android.gms.ads"));
                } else {
                    onLoaded.run();
                }
            }
        });
    }

    protected interface LoadFailure {
        void onAdFailedToLoad(LoadAdError loadAdError);
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public void show(Activity activity) {
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onAdShowedFullScreenContent();
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onAdDismissedFullScreenContent();
                        }
                    }
                });
            }
        });
    }
}
