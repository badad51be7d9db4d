/*
 * Shows the picture fitted and centred through imageMatrix, dims everything outside the crop
 * frame, outlines the frame, and moves the frame as the finger drags. The frame is kept in picture
 * pixels and mapped into view coordinates only for drawing. Touch moves go the other way, from
 * view points into picture pixels, through the same matrix.
 */
package com.sellavo.library.imageCrop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * The picture fitted to the view with the crop frame over it; the part outside the frame is
 * dimmed, and dragging moves the frame inside the picture.
 */
public class CropImageView extends ImageView {

    private final Paint dimPaint = new Paint();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix imageMatrix = new Matrix();
    private Bitmap bitmap;
    /** The frame in the picture's pixels. */
    private final Rect frame = new Rect();
    private float lastX;
    private float lastY;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        dimPaint.setColor(0x99000000);
        framePaint.setStyle(Paint.Style.STROKE);
        // Two dp, turned into pixels by the display density.
        framePaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
        framePaint.setColor(0xFFFFFFFF);
    }

    public void setImage(Bitmap bitmap, Rect frame) {
        this.bitmap = bitmap;
        // set copies the values, so the caller's Rect stays apart from the frame moved here.
        this.frame.set(frame);
        setImageBitmap(bitmap);
        fit();
    }

    /** The frame in the picture's pixels. */
    public Rect getFrame() {
        // A copy, so callers cannot move the frame except by touch.
        return new Rect(frame);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fit();
    }

    private void fit() {
        // Before the first layout the view has no size; onSizeChanged calls fit again once it has
        // one.
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // CENTER keeps the aspect ratio and centres the picture; e.g. 2000x1000 in a 1000x1000
        // view scales by 0.5, leaving bands of 250 above and below.
        imageMatrix.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        setImageMatrix(imageMatrix);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) {
            return;
        }
        RectF shown = new RectF(frame);
        imageMatrix.mapRect(shown);
        // Four bands, above, below, left and right of the frame, dim the rest without covering the
        // frame itself.
        canvas.drawRect(0, 0, getWidth(), shown.top, dimPaint);
        canvas.drawRect(0, shown.bottom, getWidth(), getHeight(), dimPaint);
        canvas.drawRect(0, shown.top, shown.left, shown.bottom, dimPaint);
        canvas.drawRect(shown.right, shown.top, getWidth(), shown.bottom, dimPaint);
        canvas.drawRect(shown, framePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                // Claiming the press is what makes the following moves arrive here.
                return true;
            case MotionEvent.ACTION_MOVE:
                float[] scale = new float[9];
                imageMatrix.getValues(scale);
                // CENTER scales both axes alike, so MSCALE_X serves for both; its inverse turns
                // view points into picture pixels.
                float pixelsPerPoint = scale[Matrix.MSCALE_X] == 0 ? 1 : 1 / scale[Matrix.MSCALE_X];
                int dx = Math.round((event.getX() - lastX) * pixelsPerPoint);
                int dy = Math.round((event.getY() - lastY) * pixelsPerPoint);
                // Advancing by the rounded step, before clamping, carries the sub-pixel remainder
                // to the next move; at 2 pixels per point a 3.3-point move gives 7 pixels and
                // advances lastX by 3.5.
                lastX += dx / pixelsPerPoint;
                lastY += dy / pixelsPerPoint;
                // Keeps the frame wholly inside the picture; its size never changes.
                dx = Math.max(-frame.left, Math.min(bitmap.getWidth() - frame.right, dx));
                dy = Math.max(-frame.top, Math.min(bitmap.getHeight() - frame.bottom, dy));
                frame.offset(dx, dy);
                invalidate();
                return true;
            default:
                return true;
        }
    }
}
