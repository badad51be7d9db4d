// Stand-in for the outside MPAndroidChart library, which no registry serves: a chart's legend (each line's colour and label).
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
