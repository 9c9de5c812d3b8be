/*
 * Stands wherever a Detector<Face> is expected and forwards detect, isOperational and release to
 * the wrapped detector, returning its results unchanged.
 */
package com.pelvavex.photosuit.facedetection;

import android.util.SparseArray;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.face.Face;

/**
 * A face detector that hands every call on to the detector it wraps.
 */
public class FaceDetectorWrapper extends Detector<Face> {
    private Detector<Face> mDelegate;

    public FaceDetectorWrapper(Detector<Face> delegate) {
        mDelegate = delegate;
    }

    @Override
    public SparseArray<Face> detect(Frame frame) {
        return mDelegate.detect(frame);
    }

    @Override
    public boolean isOperational() {
        return mDelegate.isOperational();
    }

    @Override
    public void release() {
        // Releasing the wrapper also releases the wrapped detector.
        mDelegate.release();
    }
}
