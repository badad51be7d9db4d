// Stand-in for the outside MPAndroidChart library, which no registry serves: a line chart's x labels and lines.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

public class LineData {
    private final List<String> xVals = new ArrayList<>();
    private final List<LineDataSet> dataSets = new ArrayList<>();

    public LineData(List<String> xVals, List<LineDataSet> dataSets) {
        if (xVals != null) {
            this.xVals.addAll(xVals);
        }
        this.dataSets.addAll(dataSets);
    }

    public List<String> getXVals() {
        return xVals;
    }

    public List<LineDataSet> getDataSets() {
        return dataSets;
    }

    public int getDataSetCount() {
        return dataSets.size();
    }

    /** Adds the entry to the data set at the index. */
    public void addEntry(Entry entry, int dataSetIndex) {
        dataSets.get(dataSetIndex).addEntry(entry);
    }
}
