// Stand-in for the outside MPAndroidChart library, which no registry serves: a chart's x axis, labelled with the data's x values.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {

    /** Where the labels go. */
    public enum XAxisPosition {
        BOTTOM
    }

    /** The labels are drawn below the chart, the one position there is. */
    public void setPosition(XAxisPosition position) {
    }
}
