// Plain stand-in for Google Play services vision's Detector (the real one runs inside Google Play
// services, which no machine here has).
package com.google.android.gms.vision;

import android.util.SparseArray;

public abstract class Detector<T> {

    public abstract SparseArray<T> detect(Frame frame);

    public boolean isOperational() {
        return true;
    }

    public void release() {
    }
}
