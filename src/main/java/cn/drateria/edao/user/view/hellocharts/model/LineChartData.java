package cn.drateria.edao.user.view.hellocharts.model;

import java.util.ArrayList;
import java.util.List;

/**
 * What a line chart shows: its lines, and its bottom and left axes (null for none).
 */
public class LineChartData {
    private final List<Line> lines = new ArrayList<>();
    private Axis axisXBottom;
    private Axis axisYLeft;
    private float baseValue;

    /** Takes the lines to show; null gives a chart without lines. */
    public LineChartData(List<Line> lines) {
        if (lines != null) {
            this.lines.addAll(lines);
        }
    }

    public List<Line> getLines() {
        return lines;
    }

    public void setAxisXBottom(Axis axisXBottom) {
        this.axisXBottom = axisXBottom;
    }

    public Axis getAxisXBottom() {
        return axisXBottom;
    }

    public void setAxisYLeft(Axis axisYLeft) {
        this.axisYLeft = axisYLeft;
    }

    public Axis getAxisYLeft() {
        return axisYLeft;
    }

    /** The value the areas under lines reach down to. */
    public void setBaseValue(float baseValue) {
        this.baseValue = baseValue;
    }

    public float getBaseValue() {
        return baseValue;
    }
}
