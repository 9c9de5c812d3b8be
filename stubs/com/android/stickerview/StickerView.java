// Replacement written for this project of the sticker view library's StickerView (the library is
// not served here). It holds stickers and draws each through its own Matrix, the last added on top.
// While unlocked: touching a sticker selects it, one finger drags it, two fingers scale it, and the
// selected sticker shows a border and a delete mark on its top-left corner (its own (0,0) mapped
// through its matrix); a tap on that mark removes it and calls onStickerDeleted.
package com.android.stickerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.pelvavex.photosuit.sticker.Sticker;

import java.util.ArrayList;
import java.util.List;

public class StickerView extends View {

    public interface OnStickerOperationListener {
        void onStickerAdded(Sticker sticker);

        void onStickerClicked(Sticker sticker);

        void onStickerDeleted(Sticker sticker);

        void onStickerDragFinished(Sticker sticker);

        void onStickerTouchedDown(Sticker sticker);

        void onStickerZoomFinished(Sticker sticker);

        /** Never called: this view has no flip action. */
        void onStickerFlipped(Sticker sticker);

        void onStickerDoubleTapped(Sticker sticker);
    }

    private static final int NONE = 0, DRAG = 1, ZOOM = 2, DELETE = 3;

    private final List<Sticker> stickers = new ArrayList<>();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint crossPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float markRadius;
    private final int touchSlop;
    private boolean locked, constrained;
    private OnStickerOperationListener listener;
    private Sticker selected, lastClicked;
    private long lastClickTime;
    private int mode = NONE;
    private boolean moved;
    private final Matrix startMatrix = new Matrix();
    private float downX, downY, startDistance, midX, midY;

    public StickerView(Context context) {
        this(context, null);
    }

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        markRadius = 12 * density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStrokeWidth(density);
        markPaint.setColor(Color.RED);
        crossPaint.setColor(Color.WHITE);
        crossPaint.setStrokeWidth(2 * density);
    }

    /** Starts afresh: no stickers, none selected. */
    public void init() {
        stickers.clear();
        selected = null;
        mode = NONE;
        invalidate();
    }

    /** A locked view ignores touches and draws neither border nor delete mark. */
    public void setLocked(boolean locked) {
        this.locked = locked;
        invalidate();
    }

    /** A constrained view keeps a touched sticker's centre inside the view. */
    public void setConstrained(boolean constrained) {
        this.constrained = constrained;
    }

    public void setOnStickerOperationListener(OnStickerOperationListener listener) {
        this.listener = listener;
    }

    /** Centres the sticker in the view at its own size, on top of the others, and selects it. */
    public void addSticker(Sticker sticker) {
        sticker.getMatrix().setTranslate((getWidth() - sticker.getWidth()) / 2f, (getHeight() - sticker.getHeight()) / 2f);
        stickers.add(sticker);
        selected = sticker;
        if (listener != null) {
            listener.onStickerAdded(sticker);
        }
        invalidate();
    }

    /** Removes the sticker if held (null is allowed); does not call onStickerDeleted. */
    public boolean removeSticker(Sticker sticker) {
        if (!stickers.remove(sticker)) {
            return false;
        }
        if (selected == sticker) {
            selected = null;
        }
        invalidate();
        return true;
    }

    public Sticker findStickerByTag(String tag) {
        for (Sticker sticker : stickers) {
            if (tag.equals(sticker.tag)) {
                return sticker;
            }
        }
        return null;
    }

    public int getStickerCount() {
        return stickers.size();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Sticker sticker : stickers) {
            canvas.save();
            canvas.concat(sticker.getMatrix());
            sticker.draw(canvas);
            canvas.restore();
        }
        if (selected != null && !locked) {
            float w = selected.getWidth(), h = selected.getHeight();
            float[] c = {0, 0, w, 0, w, h, 0, h};
            selected.getMatrix().mapPoints(c);
            for (int i = 0; i < 8; i += 2) {
                canvas.drawLine(c[i], c[i + 1], c[(i + 2) % 8], c[(i + 3) % 8], borderPaint);
            }
            float d = markRadius / 2;
            canvas.drawCircle(c[0], c[1], markRadius, markPaint);
            canvas.drawLine(c[0] - d, c[1] - d, c[0] + d, c[1] + d, crossPaint);
            canvas.drawLine(c[0] - d, c[1] + d, c[0] + d, c[1] - d, crossPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (locked) {
            return false;
        }
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                moved = false;
                if (onDeleteMark(x, y)) {
                    mode = DELETE;
                    return true;
                }
                selected = stickerAt(x, y);
                mode = selected == null ? NONE : DRAG;
                if (selected != null) {
                    startMatrix.set(selected.getMatrix());
                    if (listener != null) {
                        listener.onStickerTouchedDown(selected);
                    }
                }
                invalidate();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (selected != null && mode != DELETE) {
                    startDistance = distance(event);
                    midX = (event.getX(0) + event.getX(1)) / 2;
                    midY = (event.getY(0) + event.getY(1)) / 2;
                    startMatrix.set(selected.getMatrix());
                    mode = ZOOM;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG && (moved || Math.hypot(x - downX, y - downY) > touchSlop)) {
                    moved = true;
                    selected.getMatrix().set(startMatrix);
                    selected.getMatrix().postTranslate(x - downX, y - downY);
                    keepInside(selected);
                    invalidate();
                } else if (mode == ZOOM && event.getPointerCount() >= 2 && startDistance > 0) {
                    float scale = distance(event) / startDistance;
                    selected.getMatrix().set(startMatrix);
                    selected.getMatrix().postScale(scale, scale, midX, midY);
                    keepInside(selected);
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                if (mode == ZOOM) {
                    mode = NONE;
                    if (listener != null) {
                        listener.onStickerZoomFinished(selected);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mode == DELETE && onDeleteMark(x, y)) {
                    Sticker deleted = selected;
                    removeSticker(deleted);
                    if (listener != null) {
                        listener.onStickerDeleted(deleted);
                    }
                } else if (mode == DRAG && moved) {
                    if (listener != null) {
                        listener.onStickerDragFinished(selected);
                    }
                } else if (mode == DRAG) {
                    boolean doubleTap = lastClicked == selected
                            && event.getEventTime() - lastClickTime <= ViewConfiguration.getDoubleTapTimeout();
                    lastClicked = doubleTap ? null : selected;
                    lastClickTime = event.getEventTime();
                    if (listener != null) {
                        listener.onStickerClicked(selected);
                        if (doubleTap) {
                            listener.onStickerDoubleTapped(selected);
                        }
                    }
                }
                mode = NONE;
                break;
            case MotionEvent.ACTION_CANCEL:
                mode = NONE;
                break;
        }
        return true;
    }

    private boolean onDeleteMark(float x, float y) {
        if (selected == null) {
            return false;
        }
        float[] corner = {0, 0};
        selected.getMatrix().mapPoints(corner);
        return Math.hypot(x - corner[0], y - corner[1]) <= markRadius;
    }

    /** The topmost sticker whose box holds the point, or null. */
    private Sticker stickerAt(float x, float y) {
        Matrix inverse = new Matrix();
        for (int i = stickers.size() - 1; i >= 0; i--) {
            Sticker sticker = stickers.get(i);
            if (sticker.getMatrix().invert(inverse)) {
                float[] p = {x, y};
                inverse.mapPoints(p);
                if (p[0] >= 0 && p[1] >= 0 && p[0] <= sticker.getWidth() && p[1] <= sticker.getHeight()) {
                    return sticker;
                }
            }
        }
        return null;
    }

    private void keepInside(Sticker sticker) {
        if (!constrained) {
            return;
        }
        float[] c = {sticker.getWidth() / 2f, sticker.getHeight() / 2f};
        sticker.getMatrix().mapPoints(c);
        float cx = Math.max(0, Math.min(getWidth(), c[0]));
        float cy = Math.max(0, Math.min(getHeight(), c[1]));
        sticker.getMatrix().postTranslate(cx - c[0], cy - c[1]);
    }

    private static float distance(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }
}
