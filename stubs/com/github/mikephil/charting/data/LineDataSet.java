// Stand-in for the outside MPAndroidChart library, which no registry serves: one line's entries and how it is drawn.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public class LineDataSet {
    private final List<Entry> entries = new ArrayList<>();
    private final String label;
    private float lineWidth = 1f;
    private int color = Color.BLACK;
    private boolean drawCircles = true;
    private boolean drawValues = true;
    private boolean drawCubic;
    private float cubicIntensity = 0.2f;
    private boolean drawFilled;
    private int fillColor = Color.BLACK;

    public LineDataSet(List<Entry> entries, String label) {
        this.entries.addAll(entries);
        this.label = label;
    }

    public List<Entry> getEntries() {
        return entries;
    }

    public void addEntry(Entry entry) {
        entries.add(entry);
    }

    public String getLabel() {
        return label;
    }

    /** Line width in dp. */
    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }

    public void setDrawCircles(boolean drawCircles) {
        this.drawCircles = drawCircles;
    }

    public boolean isDrawCirclesEnabled() {
        return drawCircles;
    }

    public void setDrawValues(boolean drawValues) {
        this.drawValues = drawValues;
    }

    public boolean isDrawValuesEnabled() {
        return drawValues;
    }

    public void setDrawCubic(boolean drawCubic) {
        this.drawCubic = drawCubic;
    }

    public boolean isDrawCubicEnabled() {
        return drawCubic;
    }

    /**
     * MPAndroidChart keeps the intensity between 0.05 and 1, but this stub stores any value; at 0
     * the control points fall on the ends, so segments come out straight.
     */
    public void setCubicIntensity(float cubicIntensity) {
        this.cubicIntensity = cubicIntensity;
    }

    public float getCubicIntensity() {
        return cubicIntensity;
    }

    public void setDrawFilled(boolean drawFilled) {
        this.drawFilled = drawFilled;
    }

    public boolean isDrawFilledEnabled() {
        return drawFilled;
    }

    public void setFillColor(int fillColor) {
        this.fillColor = fillColor;
    }

    public int getFillColor() {
        return fillColor;
    }
}
