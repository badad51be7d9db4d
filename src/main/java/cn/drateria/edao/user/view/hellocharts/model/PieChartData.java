package cn.drateria.edao.user.view.hellocharts.model;

import java.util.ArrayList;
import java.util.List;

/**
 * What a pie chart shows: its slices, and whether the middle is cut out as a ring.
 */
public class PieChartData {
    private List<SliceValue> values = new ArrayList<>();
    private boolean hasCenterCircle;

    public void setValues(List<SliceValue> values) {
        this.values = values == null ? new ArrayList<SliceValue>() : values;
    }

    public List<SliceValue> getValues() {
        return values;
    }

    public void setHasCenterCircle(boolean hasCenterCircle) {
        this.hasCenterCircle = hasCenterCircle;
    }

    public boolean hasCenterCircle() {
        return hasCenterCircle;
    }
}
