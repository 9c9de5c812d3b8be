// Plain stand-in for Google Mobile Ads' AdRequest (the SDK is not served here). Carries nothing.
package com.google.android.gms.ads;

public class AdRequest {

    /** The SDK's code for an invalid request; the stand-in reports it for an empty ad unit id. */
    public static final int ERROR_CODE_INVALID_REQUEST = 1;

    private AdRequest() {
    }

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
