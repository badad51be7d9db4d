// Stand-in for the outside MPAndroidChart library, which no registry serves: a plain view that keeps its line data and draws it simply.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.List;

/**
 * Draws its {@link LineData}: x labels below, the left axis's range (fixed, or the data's) with
 * grid lines, each data set as a line (curved when cubic, filled below when asked), and the
 * description at the bottom right. It takes no touch, drag or scale gestures.
 */
public class LineChart extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();
    private LineData data;
    private String description;
    private String noDataTextDescription;
    private boolean drawBorders;
    private boolean drawGridBackground = true;
    private int gridBackgroundColor = Color.rgb(240, 240, 240);

    public LineChart(Context context) {
        this(context, null);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        paint.setTextSize(10 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setData(LineData data) {
        this.data = data;
        invalidate();
    }

    public LineData getData() {
        return data;
    }

    public LineData getLineData() {
        return data;
    }

    /** Redraws after the data was changed in place. */
    public void notifyDataSetChanged() {
        invalidate();
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    /**
     * The right axis is stored but onDraw never reads it, so its settings do nothing in this stub,
     * unlike MPAndroidChart, which draws a right axis by default.
     */
    public YAxis getAxisRight() {
        return axisRight;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setDescription(String description) {
        this.description = description;
        invalidate();
    }

    /** The text shown while there is no data. */
    public void setNoDataTextDescription(String text) {
        this.noDataTextDescription = text;
    }

    public void setDrawBorders(boolean drawBorders) {
        this.drawBorders = drawBorders;
    }

    public void setDrawGridBackground(boolean drawGridBackground) {
        this.drawGridBackground = drawGridBackground;
    }

    public void setGridBackgroundColor(int color) {
        this.gridBackgroundColor = color;
    }

    /** This chart has no gestures; the setting is accepted and has no effect. */
    public void setTouchEnabled(boolean touchEnabled) {
    }

    /** This chart has no gestures; the setting is accepted and has no effect. */
    public void setDragEnabled(boolean dragEnabled) {
    }

    /** This chart has no gestures; the setting is accepted and has no effect. */
    public void setScaleEnabled(boolean scaleEnabled) {
    }

    /** This chart has no gestures; the setting is accepted and has no effect. */
    public void setPinchZoom(boolean pinchZoom) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.GRAY);
        if (data == null) {
            // With no data this stub draws nothing unless a no-data text was set, unlike
            // MPAndroidChart, which shows a default no-data message.
            if (noDataTextDescription != null) {
                canvas.drawText(noDataTextDescription, (getWidth() - paint.measureText(noDataTextDescription)) / 2,
                        getHeight() / 2f, paint);
            }
            return;
        }
        float left = axisLeft.isEnabled() ? 32 * density : 4 * density;
        float right = getWidth() - 4 * density;
        float top = 8 * density;
        float bottom = getHeight() - 20 * density;

        float min = Float.MAX_VALUE, max = -Float.MAX_VALUE;
        int xCount = data.getXVals().size();
        for (LineDataSet set : data.getDataSets()) {
            for (Entry e : set.getEntries()) {
                min = Math.min(min, e.getVal());
                max = Math.max(max, e.getVal());
                xCount = Math.max(xCount, e.getXIndex() + 1);
            }
        }
        if (axisLeft.getAxisMinValue() != null) {
            min = axisLeft.getAxisMinValue();
        }
        if (axisLeft.getAxisMaxValue() != null) {
            max = axisLeft.getAxisMaxValue();
        }
        if (min > max) {
            min = 0;
            max = 1;
        } else if (min == max) {
            max = min + 1;
        }
        float xStep = (right - left) / Math.max(1, xCount - 1);
        float yScale = (bottom - top) / (max - min);

        if (drawGridBackground) {
            paint.setColor(gridBackgroundColor);
            canvas.drawRect(left, top, right, bottom, paint);
        }
        paint.setStrokeWidth(density / 2);
        if (axisLeft.isEnabled()) {
            for (int i = 0; i <= 4; i++) {
                float value = min + (max - min) * i / 4;
                float y = bottom - (value - min) * yScale;
                paint.setColor(Color.LTGRAY);
                if (axisLeft.isDrawGridLinesEnabled()) {
                    canvas.drawLine(left, y, right, y, paint);
                }
                paint.setColor(Color.GRAY);
                canvas.drawText(String.valueOf(Math.round(value)), 2 * density, y, paint);
            }
        }
        if (xAxis.isEnabled()) {
            paint.setColor(Color.GRAY);
            canvas.drawLine(left, bottom, right, bottom, paint);
            int every = Math.max(1, (int) Math.ceil(data.getXVals().size() * paint.measureText("000") / (right - left)));
            for (int i = 0; i < data.getXVals().size(); i += every) {
                float x = left + i * xStep;
                if (xAxis.isDrawGridLinesEnabled()) {
                    canvas.drawLine(x, top, x, bottom, paint);
                }
                canvas.drawText(data.getXVals().get(i), x, getHeight() - 4 * density, paint);
            }
        }
        if (drawBorders) {
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawRect(left, top, right, bottom, paint);
        }

        for (LineDataSet set : data.getDataSets()) {
            List<Entry> entries = set.getEntries();
            if (entries.isEmpty()) {
                continue;
            }
            Path path = new Path();
            float prevX = 0, prevY = 0;
            for (int i = 0; i < entries.size(); i++) {
                float x = left + entries.get(i).getXIndex() * xStep;
                float y = bottom - (entries.get(i).getVal() - min) * yScale;
                if (i == 0) {
                    path.moveTo(x, y);
                } else if (set.isDrawCubicEnabled()) {
                    float dx = (x - prevX) * set.getCubicIntensity();
                    path.cubicTo(prevX + dx, prevY, x - dx, y, x, y);
                } else {
                    path.lineTo(x, y);
                }
                prevX = x;
                prevY = y;
            }
            if (set.isDrawFilledEnabled()) {
                Path fill = new Path(path);
                fill.lineTo(prevX, bottom);
                fill.lineTo(left + entries.get(0).getXIndex() * xStep, bottom);
                fill.close();
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(set.getFillColor());
                // Fill opacity is fixed at 85 of 255 in this stub; MPAndroidChart takes it from
                // the data set's fill alpha, which can be changed.
                paint.setAlpha(85);
                canvas.drawPath(fill, paint);
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(set.getColor());
            paint.setStrokeWidth(set.getLineWidth() * density);
            canvas.drawPath(path, paint);
            paint.setStyle(Paint.Style.FILL);
            for (Entry e : entries) {
                float x = left + e.getXIndex() * xStep;
                float y = bottom - (e.getVal() - min) * yScale;
                if (set.isDrawCirclesEnabled()) {
                    canvas.drawCircle(x, y, 3 * density, paint);
                }
                if (set.isDrawValuesEnabled()) {
                    canvas.drawText(String.valueOf(e.getVal()), x, y - 4 * density, paint);
                }
            }
        }
        paint.setColor(Color.GRAY);
        // The legend here is only each label, drawn in its line's colour along the top, with no
        // colour shapes, unlike MPAndroidChart's legend.
        if (legend.isEnabled()) {
            float x = left;
            for (LineDataSet set : data.getDataSets()) {
                if (set.getLabel() != null) {
                    paint.setColor(set.getColor());
                    canvas.drawText(set.getLabel(), x, top + paint.getTextSize(), paint);
                    x += paint.measureText(set.getLabel()) + 8 * density;
                }
            }
        }
        // Nothing is drawn until a description is set, unlike MPAndroidChart, which draws a
        // default description text.
        if (description != null) {
            paint.setColor(Color.GRAY);
            canvas.drawText(description, right - paint.measureText(description), bottom - 4 * density, paint);
        }
    }
}
