package cn.drateria.edao.user.view.hellocharts.model;

import java.util.ArrayList;
import java.util.List;

/**
 * An axis of a line chart: its marks, its name, and whether grid lines run from its marks across
 * the chart.
 */
public class Axis {
    private List<AxisValue> values = new ArrayList<>();
    private String name;
    private boolean hasLines;
    private boolean hasSeparationLine = true;

    public Axis setValues(List<AxisValue> values) {
        this.values = values;
        return this;
    }

    public List<AxisValue> getValues() {
        return values;
    }

    public Axis setName(String name) {
        this.name = name;
        return this;
    }

    public String getName() {
        return name;
    }

    public Axis setHasLines(boolean hasLines) {
        this.hasLines = hasLines;
        return this;
    }

    public boolean hasLines() {
        return hasLines;
    }

    /** Whether the axis line itself is drawn. */
    public Axis setHasSeparationLine(boolean hasSeparationLine) {
        this.hasSeparationLine = hasSeparationLine;
        return this;
    }

    public boolean hasSeparationLine() {
        return hasSeparationLine;
    }
}
