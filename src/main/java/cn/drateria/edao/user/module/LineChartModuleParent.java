/*
 * Wraps a hellocharts LineChartView, inflated from view_line_chart, in a LinearLayout and builds
 * its LineChartData from lines and axis labels that the caller supplies. Construction inflates the
 * chart, turns off scrolling and touch, and fixes the viewport to y 0..100 and x
 * 0..numberOfPoints. Callers pass lines with setLines and optional axis labels with setAxisValuesX
 * and setAxisValuesY. generateData must run after that to push a fresh LineChartData to the chart.
 * toggleAxesNames calls generateData again, so the lines must already be set by then.
 */
package cn.drateria.edao.user.module;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.drateria.edao.user.R;
import cn.drateria.edao.user.view.hellocharts.gesture.ZoomType;
import cn.drateria.edao.user.view.hellocharts.listener.LineChartOnValueSelectListener;
import cn.drateria.edao.user.view.hellocharts.model.Axis;
import cn.drateria.edao.user.view.hellocharts.model.AxisValue;
import cn.drateria.edao.user.view.hellocharts.model.Line;
import cn.drateria.edao.user.view.hellocharts.model.LineChartData;
import cn.drateria.edao.user.view.hellocharts.model.PointValue;
import cn.drateria.edao.user.view.hellocharts.model.ValueShape;
import cn.drateria.edao.user.view.hellocharts.model.Viewport;
import cn.drateria.edao.user.view.hellocharts.view.LineChartView;

import java.util.ArrayList;
import java.util.List;

public class LineChartModuleParent extends LinearLayout {
    private LineChartView chart;
    private LineChartData data;
    public int maxNumberOfLines = 4;
    public int numberOfPoints = 37;
    private Context context;

    private boolean hasAxes = true;
    private boolean hasAxesNames = false;
    public boolean hasLines = true;
    //点
    public boolean hasPoints = false;
    public ValueShape shape = ValueShape.CIRCLE;
    //填充部分
    public boolean isFilled = true;
    //数字
    public boolean hasLabels = false;
    //弧度
    public boolean isCubic = true;
    public boolean hasLabelForSelected = false;

    /**
     * Axis labels for the two axes; when a list is empty, generateData leaves that axis without
     * explicit values.
     */
    List<AxisValue> mAxisValuesX = new ArrayList<>();
    List<AxisValue> mAxisValuesY = new ArrayList<>();

    public LineChartModuleParent(Context context) {
        super(context);
        init(context);
    }

    public LineChartModuleParent(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Both constructors call this after the field initializers have run, so numberOfPoints is
     * still 37 when resetViewport reads it here.
     */
    private void init(Context context) {
        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.view_line_chart, this,
                true);
        chart = (LineChartView) view.findViewById(R.id.chartView);
        chart.setOnValueTouchListener(new ValueTouchListener());
        chart.setScrollEnabled(false);
        chart.setTouchable(false);

        chart.setViewportCalculationEnabled(true);
        resetViewport();
    }

    /**
     * Also stores the label count in numberOfPoints, so 12 labels give 12.
     */
    public void setAxisValuesX(List<AxisValue> axisValuesX) {
        numberOfPoints = axisValuesX.size();
        mAxisValuesX = axisValuesX;
    }

    public void setAxisValuesY(List<AxisValue> axisValuesY) {
        mAxisValuesY = axisValuesY;
    }

    private List<Line> lines;

    public void setLines(List<Line> lines) {
        this.lines = lines;
    }


    /**
     * Builds a new LineChartData on every call from the current lines, so the previous data object
     * is replaced; hasAxes and hasAxesNames are read at call time.
     */
    public void generateData() {

        data = new LineChartData(lines);

        if (hasAxes) {
            Axis axisX = new Axis();
            if(mAxisValuesX.size()>0)
            axisX.setValues(mAxisValuesX);
            axisX.setHasSeparationLine(false);
            // Only the Y axis draws grid lines across the plot.
            Axis axisY = new Axis().setHasLines(true);
            if(mAxisValuesY.size()>0)
            axisY.setValues(mAxisValuesY);
            axisY.setHasSeparationLine(false);
            if (hasAxesNames) {
                // The axis names are fixed strings and appear only while hasAxesNames is true.
                axisX.setName("M");
                axisY.setName("cm");
            }
            data.setAxisXBottom(axisX);
            data.setAxisYLeft(axisY);
        } else {
            // With axes off, both axes are cleared explicitly, so a chart built earlier with axes
            // loses them.
            data.setAxisXBottom(null);
            data.setAxisYLeft(null);
        }

        // Filled areas are drawn down to y = 2 instead of the default 0.
        data.setBaseValue(2);

        chart.setLineChartData(data);

    }


    /**
     * 切换描述
     *
     * @param hasAxesNames
     */
    public void toggleAxesNames(boolean hasAxesNames) {
        this.hasAxesNames = hasAxesNames;
        generateData();
    }


    public void toggleZoom(boolean enable) {
        chart.setZoomEnabled(enable);
    }


    public void setZoomType(ZoomType zoomType) {
        chart.setZoomType(zoomType);
    }

    /**
     * Applies one rectangle as both the maximum and the current viewport, so the chart opens fully
     * zoomed out over y 0..100 and x 0..numberOfPoints.
     */
    private void resetViewport() {
        // Reset viewport height range to (0,100)
        final Viewport v = new Viewport(chart.getMaximumViewport());
        v.bottom = 0;
        v.top = 100;
        v.left = 0;
        v.right = numberOfPoints;
        chart.setMaximumViewport(v);
        chart.setCurrentViewport(v);
    }


    /**
     * Shows a short toast with the selected point; deselection does nothing.
     */
    private class ValueTouchListener implements LineChartOnValueSelectListener {

        @Override
        public void onValueSelected(int lineIndex, int pointIndex, PointValue value) {
            Toast.makeText(context, "Selected: " + value, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onValueDeselected() {

        }
    }
}
