package cn.drateria.edao.user.view.hellocharts.model;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

/**
 * The points of one line of a {@link LineChartData}, drawn joined in order in the line's colour.
 */
public class Line {
    private final List<PointValue> values = new ArrayList<>();
    private int color = Color.parseColor("#33b5e5");

    public Line(List<PointValue> values) {
        this.values.addAll(values);
    }

    public List<PointValue> getValues() {
        return values;
    }

    public int getColor() {
        return color;
    }
}
