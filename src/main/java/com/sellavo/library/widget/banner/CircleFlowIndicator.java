/*
 * Draws one dot per item of the ViewFlow it is attached to. ViewFlow.setFlowIndicator hands itself
 * over through setViewFlow, and ViewFlow.show reports each new position through onSwitched. The
 * number of dots comes from ViewFlow.getViewsCount, not from the adapter. A position beyond that
 * number wraps round it, so an endless adapter still lights one of the dots.
 */
package com.sellavo.library.widget.banner;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots under a ViewFlow, one for each of its items: the shown item's dot is filled,
 * the others are rings.
 */
public class CircleFlowIndicator extends View implements FlowIndicator {

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Dot radius 4dp and gap between dots 8dp, converted to pixels once from the display density.
     */
    private final float radius;
    private final float separation;
    private ViewFlow viewFlow;
    private int currentPosition;

    public CircleFlowIndicator(Context context) {
        this(context, null);
    }

    public CircleFlowIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        radius = 4 * density;
        separation = 8 * density;
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(Color.WHITE);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(density);
        strokePaint.setColor(Color.WHITE);
    }

    public void setFillColor(int color) {
        fillPaint.setColor(color);
        invalidate();
    }

    public void setStrokeColor(int color) {
        strokePaint.setColor(color);
        invalidate();
    }

    @Override
    public void setViewFlow(ViewFlow view) {
        this.viewFlow = view;
        currentPosition = view.getSelectedItemPosition();
        // The dot count may change with the new ViewFlow, so the width is measured again.
        requestLayout();
        invalidate();
    }

    @Override
    public void onSwitched(View view, int position) {
        currentPosition = position;
        invalidate();
    }

    @Override
    public void onScrolled(int horizontalOffset, int verticalOffset, int oldHorizontalOffset, int oldVerticalOffset) {
        // The filled dot moves when a page turn ends (onSwitched).
    }

    private int getCount() {
        return viewFlow == null ? 0 : viewFlow.getViewsCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getCount();
        // Width is every dot's diameter plus the gaps between them. Example: density 2, 3 dots, so
        // radius 8 and gap 16: 3×16 + 2×16 = 80, plus padding, plus 1 pixel ahead of the int cast
        // that truncates.
        int width = (int) (getPaddingLeft() + getPaddingRight() + count * 2 * radius
                + Math.max(0, count - 1) * separation + 1);
        int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * radius + 1);
        // resolveSize keeps the wanted size within what the parent's spec allows.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getCount();
        if (count == 0) {
            return;
        }
        float rowWidth = count * 2 * radius + (count - 1) * separation;
        // Centres the row of dots inside the padded area; when the view is wider than the row the
        // margin is split equally on both sides.
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - rowWidth) / 2;
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        // Wraps adapter positions onto the dots: with 3 dots, position 7 lights dot 1.
        int active = currentPosition % count;
        for (int i = 0; i < count; i++) {
            float centerX = left + radius + i * (2 * radius + separation);
            canvas.drawCircle(centerX, centerY, radius, i == active ? fillPaint : strokePaint);
        }
    }
}
