/*
 * Shows the splash layout and hands its Lottie logo view and fstep text view to a new
 * AppOpenAdManager. The manager is kept in a public field.
 */
package com.pelvavex.photosuit;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.pelvavex.admogoallpa.AppOpenAdManager;

/**
 * The launcher. AppOpenAdManager loads the app open ad and opens StartActivity after it.
 */
public class SplashActivty2 extends AppCompatActivity {

    public AppOpenAdManager appOpenAdManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        LottieAnimationView splashlogo = findViewById(R.id.splashlogo);
        TextView fstep = findViewById(R.id.fstep);
        appOpenAdManager = new AppOpenAdManager();
        appOpenAdManager.loadAdIfNotAvailable(this, splashlogo, fstep);
    }

    /**
     * A one-method listener type, nested here, for code that must hear when an ad has finished
     * showing.
     */
    public interface OnShowAdCompleteListener {
        void onShowAdComplete();
    }
}
