// Plain stand-in for Facebook Audience Network's Ad: what its banner and interstitial share.
package com.facebook.ads;

public interface Ad {

    void loadAd();

    void destroy();
}
