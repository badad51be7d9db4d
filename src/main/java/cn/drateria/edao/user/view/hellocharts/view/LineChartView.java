/*
 * Holds one LineChartData and two viewports, and maps data values to pixels through toX and toY
 * against the current viewport. The plot sits inside a 32dp left margin and above a 20dp bottom
 * strip kept for x labels. setLineChartData may reset both viewports to the bounds of the points.
 * onDraw paints the y axis, then the x axis, then the lines on top. onTouchEvent hit-tests points
 * with the same mapping, so what is touched matches what is drawn. The zoom and scroll setters
 * keep no state.
 */
package cn.drateria.edao.user.view.hellocharts.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import cn.drateria.edao.user.view.hellocharts.gesture.ZoomType;
import cn.drateria.edao.user.view.hellocharts.listener.LineChartOnValueSelectListener;
import cn.drateria.edao.user.view.hellocharts.model.Axis;
import cn.drateria.edao.user.view.hellocharts.model.AxisValue;
import cn.drateria.edao.user.view.hellocharts.model.Line;
import cn.drateria.edao.user.view.hellocharts.model.LineChartData;
import cn.drateria.edao.user.view.hellocharts.model.PointValue;
import cn.drateria.edao.user.view.hellocharts.model.Viewport;

import java.util.List;

/**
 * Draws a {@link LineChartData} inside the current viewport: the axes with their labels, grid
 * lines where an axis asks for them, and each line as a polyline with its points. When touchable,
 * a touch on a point tells the listener which one. It neither zooms
 * nor scrolls.
 */
public class LineChartView extends View {

    /**
     * One paint serves every stroke, circle and label, so its colour at any draw call is whatever
     * was set last.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    /**
     * Never null: setLineChartData swaps a null argument for an empty data object.
     */
    private LineChartData data = new LineChartData(null);
    private Viewport maximumViewport = new Viewport();
    /**
     * Drawing and hit-testing map through this viewport only; maximumViewport is stored and
     * returned but not used in drawing.
     */
    private Viewport currentViewport = new Viewport();
    private boolean viewportCalculationEnabled = true;
    private boolean touchable = true;
    private LineChartOnValueSelectListener onValueTouchListener;

    public LineChartView(Context context) {
        this(context, null);
    }

    public LineChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, getResources().getDisplayMetrics()));
    }

    /** Sets what to draw; with viewport calculation on, the viewport becomes the data's bounds. */
    public void setLineChartData(LineChartData data) {
        this.data = data == null ? new LineChartData(null) : data;
        // With calculation on, both viewports become the smallest box holding every point of every
        // line; if there are no points at all, they are left as they were.
        if (viewportCalculationEnabled) {
            Viewport bounds = null;
            for (Line line : this.data.getLines()) {
                for (PointValue p : line.getValues()) {
                    // The first point seeds the box, so the min and max below start from a real
                    // value rather than from zero.
                    if (bounds == null) {
                        bounds = new Viewport();
                        bounds.left = bounds.right = p.getX();
                        bounds.top = bounds.bottom = p.getY();
                    }
                    bounds.left = Math.min(bounds.left, p.getX());
                    bounds.right = Math.max(bounds.right, p.getX());
                    bounds.bottom = Math.min(bounds.bottom, p.getY());
                    bounds.top = Math.max(bounds.top, p.getY());
                }
            }
            if (bounds != null) {
                maximumViewport = bounds;
                // A copy, so later changes to the current viewport leave the maximum one alone.
                currentViewport = new Viewport(bounds);
            }
        }
        invalidate();
    }

    public void setViewportCalculationEnabled(boolean enabled) {
        this.viewportCalculationEnabled = enabled;
    }

    public Viewport getMaximumViewport() {
        // Returns the stored object itself, not a copy.
        return maximumViewport;
    }

    public void setMaximumViewport(Viewport viewport) {
        // Copies its argument, so the caller can change that Viewport afterwards without affecting
        // the chart.
        this.maximumViewport = new Viewport(viewport);
    }

    public void setCurrentViewport(Viewport viewport) {
        this.currentViewport = new Viewport(viewport);
        invalidate();
    }

    public void setOnValueTouchListener(LineChartOnValueSelectListener listener) {
        this.onValueTouchListener = listener;
    }

    public void setTouchable(boolean touchable) {
        this.touchable = touchable;
    }

    /** This chart neither zooms nor scrolls; the setting is accepted and has no effect. */
    public void setZoomEnabled(boolean zoomEnabled) {
    }

    /** This chart neither zooms nor scrolls; the setting is accepted and has no effect. */
    public void setScrollEnabled(boolean scrollEnabled) {
    }

    /** This chart neither zooms nor scrolls; the setting is accepted and has no effect. */
    public void setZoomType(ZoomType zoomType) {
    }

    /**
     * Left margin in pixels, where y labels go; the plot area starts here.
     */
    private float left() {
        return 32 * density;
    }

    /**
     * Pixel y of the x axis; the 20dp below it hold the x labels.
     */
    private float bottom() {
        return getHeight() - 20 * density;
    }

    /**
     * Maps a data x linearly from the viewport's left..right onto left()..getWidth(). For example,
     * at density 1 with width 332 and viewport 0..10, x = 5 lands at 32 + 0.5 × 300 = 182. A
     * zero-width viewport, as from a single point, puts every x at left().
     */
    private float toX(float x) {
        float w = currentViewport.width();
        return left() + (w == 0 ? 0 : (x - currentViewport.left) / w * (getWidth() - left()));
    }

    /**
     * Maps a data y from the viewport's bottom..top onto bottom()..0, reversed because screen y
     * grows downward. For example, at density 1 with height 220 and viewport 0..100, y = 50 lands
     * at 200 − 0.5 × 200 = 100. A zero-height viewport puts every y on the axis line.
     */
    private float toY(float y) {
        float h = currentViewport.height();
        return bottom() - (h == 0 ? 0 : (y - currentViewport.bottom) / h * bottom());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Axis axisX = data.getAxisXBottom();
        Axis axisY = data.getAxisYLeft();
        // A stroke one density unit wide, used for every line drawn below.
        paint.setStrokeWidth(density);
        if (axisY != null) {
            for (AxisValue v : axisY.getValues()) {
                float y = toY(v.getValue());
                if (axisY.hasLines()) {
                    paint.setColor(Color.LTGRAY);
                    // Grid lines run from the plot's left edge to the view's right edge at each y
                    // mark.
                    canvas.drawLine(left(), y, getWidth(), y, paint);
                }
                paint.setColor(Color.GRAY);
                // The label's baseline sits on the mark's y, near the view's left edge.
                canvas.drawText(v.getLabel(), 2 * density, y, paint);
            }
            if (axisY.hasSeparationLine()) {
                canvas.drawLine(left(), 0, left(), bottom(), paint);
            }
            if (axisY.getName() != null) {
                // The axis name's baseline sits one text size down from the top.
                canvas.drawText(axisY.getName(), 2 * density, paint.getTextSize(), paint);
            }
        }
        if (axisX != null) {
            paint.setColor(Color.GRAY);
            for (AxisValue v : axisX.getValues()) {
                // X labels sit 4dp above the view's bottom edge, starting at the mark's x.
                canvas.drawText(v.getLabel(), toX(v.getValue()), getHeight() - 4 * density, paint);
            }
            if (axisX.hasSeparationLine()) {
                canvas.drawLine(left(), bottom(), getWidth(), bottom(), paint);
            }
            if (axisX.getName() != null) {
                // Right-aligned by measuring the name, with its baseline on the x axis.
                canvas.drawText(axisX.getName(), getWidth() - paint.measureText(axisX.getName()), bottom(), paint);
            }
        }
        for (Line line : data.getLines()) {
            paint.setColor(line.getColor());
            PointValue previous = null;
            for (PointValue p : line.getValues()) {
                if (previous != null) {
                    // Each point is joined to the one before it in list order, which need not be
                    // sorted by x.
                    canvas.drawLine(toX(previous.getX()), toY(previous.getY()), toX(p.getX()), toY(p.getY()), paint);
                }
                // Each point gets a dot of radius 3dp, drawn over the segment ends.
                canvas.drawCircle(toX(p.getX()), toY(p.getY()), 3 * density, paint);
                previous = p;
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false lets touches pass to parent views when there is nothing to report.
        if (!touchable || onValueTouchListener == null) {
            return false;
        }
        // Only the lift-off is tested; every other event is still consumed by the final return
        // true, so the view keeps receiving the gesture up to ACTION_UP.
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            float touchRadius = 12 * density;
            for (int l = 0; l < data.getLines().size(); l++) {
                List<PointValue> values = data.getLines().get(l).getValues();
                for (int i = 0; i < values.size(); i++) {
                    PointValue p = values.get(i);
                    // A point counts as hit within 12dp of the lift-off. Lines and points are
                    // checked in order, and the first hit wins even if a later point is nearer.
                    if (Math.hypot(toX(p.getX()) - event.getX(), toY(p.getY()) - event.getY()) <= touchRadius) {
                        onValueTouchListener.onValueSelected(l, i, p);
                        return true;
                    }
                }
            }
            // A lift-off far from every point, including on a chart with no lines, reports a
            // deselection.
            onValueTouchListener.onValueDeselected();
        }
        return true;
    }
}
