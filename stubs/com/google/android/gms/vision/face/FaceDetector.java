// Plain stand-in for Google Play services vision's FaceDetector. It DETECTS NOTHING: for any frame
// it reports one face (id 0) whose landmarks (with ALL_LANDMARKS) sit at fixed fractions of the
// frame bitmap's width and height, so the sticker fitting rules have a face to use.
package com.google.android.gms.vision.face;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.util.SparseArray;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;

import java.util.ArrayList;
import java.util.List;

public class FaceDetector extends Detector<Face> {

    public static final int NO_LANDMARKS = 0;
    public static final int ALL_LANDMARKS = 1;

    /** {type, x fraction, y fraction}, the person's left on the image's right. */
    private static final float[][] LANDMARKS = {
            {Landmark.LEFT_EYE, 0.65f, 0.40f},
            {Landmark.RIGHT_EYE, 0.35f, 0.40f},
            {Landmark.NOSE_BASE, 0.50f, 0.58f},
            {Landmark.LEFT_CHEEK, 0.62f, 0.60f},
            {Landmark.RIGHT_CHEEK, 0.38f, 0.60f},
            {Landmark.LEFT_MOUTH, 0.60f, 0.68f},
            {Landmark.RIGHT_MOUTH, 0.40f, 0.68f},
            {Landmark.BOTTOM_MOUTH, 0.50f, 0.72f},
            {Landmark.LEFT_EAR, 0.85f, 0.45f},
            {Landmark.RIGHT_EAR, 0.15f, 0.45f},
            {Landmark.LEFT_EAR_TIP, 0.86f, 0.32f},
            {Landmark.RIGHT_EAR_TIP, 0.14f, 0.32f},
    };

    private final int landmarkType;

    private FaceDetector(int landmarkType) {
        this.landmarkType = landmarkType;
    }

    @Override
    public SparseArray<Face> detect(Frame frame) {
        Bitmap bitmap = frame.getBitmap();
        List<Landmark> landmarks = new ArrayList<>();
        if (landmarkType == ALL_LANDMARKS) {
            for (float[] l : LANDMARKS) {
                landmarks.add(new Landmark(new PointF(l[1] * bitmap.getWidth(), l[2] * bitmap.getHeight()), (int) l[0]));
            }
        }
        SparseArray<Face> faces = new SparseArray<>();
        faces.put(0, new Face(landmarks));
        return faces;
    }

    public static class Builder {

        private int landmarkType = NO_LANDMARKS;

        public Builder(Context context) {
        }

        /** Tracking only matters across video frames; the stand-in keeps no state. */
        public Builder setTrackingEnabled(boolean trackingEnabled) {
            return this;
        }

        public Builder setLandmarkType(int landmarkType) {
            this.landmarkType = landmarkType;
            return this;
        }

        public FaceDetector build() {
            return new FaceDetector(landmarkType);
        }
    }
}
