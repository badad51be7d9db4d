// Stand-in for the outside MPAndroidChart library, which no registry serves: a chart's y axis and its fixed range.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
    private Float axisMaxValue;
    private Float axisMinValue;

    public void setAxisMaxValue(float max) {
        this.axisMaxValue = max;
    }

    /** The fixed top of the range, or null to follow the data. */
    public Float getAxisMaxValue() {
        return axisMaxValue;
    }

    public void setAxisMinValue(float min) {
        this.axisMinValue = min;
    }

    /** The fixed bottom of the range, or null to follow the data. */
    public Float getAxisMinValue() {
        return axisMinValue;
    }
}
