package cn.drateria.edao.user.view.hellocharts.listener;

import cn.drateria.edao.user.view.hellocharts.model.PointValue;

/**
 * Told which point of a line chart was touched, or that a touch hit none.
 */
public interface LineChartOnValueSelectListener {
    void onValueSelected(int lineIndex, int pointIndex, PointValue value);

    void onValueDeselected();
}
