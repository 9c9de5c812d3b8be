// Replacement written for this project of the sticker view library's Sticker (the library is not
// served here): something StickerView draws through its own Matrix, which maps the sticker's
// (0,0)-(getWidth(),getHeight()) box onto the view.
package com.pelvavex.photosuit.sticker;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;

public abstract class Sticker {

    public String tag;
    private final Matrix matrix = new Matrix();

    /** The live matrix: changes to it move the sticker on the next draw. */
    public Matrix getMatrix() {
        return matrix;
    }

    public abstract int getWidth();

    public abstract int getHeight();

    /** Draws the sticker in its own coordinates; the caller has applied the matrix. */
    public abstract void draw(Canvas canvas);

    /** The centre of the sticker's own box, before the matrix. */
    public PointF getCenterPoint() {
        return new PointF(getWidth() / 2f, getHeight() / 2f);
    }

    /** The width the sticker is drawn at in the view, after the matrix. */
    public float getDrawableWidth() {
        RectF bounds = new RectF(0, 0, getWidth(), getHeight());
        matrix.mapRect(bounds);
        return bounds.width();
    }
}
