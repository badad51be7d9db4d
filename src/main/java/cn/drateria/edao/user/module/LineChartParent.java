/*
 * Wraps an MPAndroidChart LineChart, inflated from view_line_chart_old, with touch, drag and
 * scaling turned off, and assembles its data in steps. Callers queue data sets with
 * createLineDataSet, set the x labels with setXValues, and then call showChart to bind them.
 * setYValues and setXTitle only store values, which take effect when initAxis runs. notifyData
 * appends a height point to the last data set, so showChart must already have run with at least
 * one set.
 */
package cn.drateria.edao.user.module;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import cn.drateria.edao.user.R;
import cn.drateria.edao.user.entity.ChildGrowInfo;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.ArrayList;

public class LineChartParent extends LinearLayout {
    private LineChart lineChart;
    private Context context;
    /**
     * Bounds for the left axis, applied only by initAxis.
     */
    private float maxValueY, minValueY;
    /**
     * Grows with each createLineDataSet call and is never cleared, so showChart receives every set
     * queued so far.
     */
    private ArrayList<LineDataSet> lineDataSets = new ArrayList<>();
    private String xDes;

    private ArrayList<String> xValues;

    public LineChartParent(Context context) {
        super(context);
        init(context);
    }

    public LineChartParent(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LineChartParent(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }


    private void init(Context context) {
        this.context = context;
        inflate(context, R.layout.view_line_chart_old, this);
        lineChart = (LineChart) findViewById(R.id.chartView);
        lineChart.setDrawBorders(false);//图表边框  默认false
        lineChart.setTouchEnabled(false);//启用图表点击事件，默认true
        lineChart.setDragEnabled(false);//启用图表拖拽事件，默认true (若启用，setTouchEnabled也必须启用)
        lineChart.setScaleEnabled(false);//启用图表缩放事件，默认true
        lineChart.setPinchZoom(false);//若true，X，Y轴可以同时缩放；false则X,Y轴单独缩放，默认false
        lineChart.setNoDataTextDescription("暂无数据");
        //不要绘制网格背景
        lineChart.setDrawGridBackground(false);
        //绘制在图层的网格背景
        lineChart.setGridBackgroundColor(Color.parseColor("#f5f5f5"));
        lineChart.setBackgroundColor(Color.WHITE);
    }


    ///设置数据
    public void notifyData(ChildGrowInfo growInfo, int count) {

        if (growInfo.getStature() != null) {
            // The stature string is parsed as a float, so a non-numeric value throws
            // NumberFormatException. count becomes the x index of the new point: stature "98.5"
            // with count 3 plots 98.5 at the fourth x label.
            float hy = Float.valueOf(growInfo.getStature());
            Entry hc = new Entry(hy, count);
            // getDataSetCount() - 1 targets the most recently added set, and notifyDataSetChanged
            // makes the chart recompute its ranges before it redraws.
            lineChart.getLineData().addEntry(hc, lineChart.getData().getDataSetCount() - 1);
            lineChart.notifyDataSetChanged();
        }
    }

    public void showChart() {
        // Binds the x labels and every queued set; the legend is hidden because the sets are
        // created with a null label.
        LineData data = new LineData(xValues, lineDataSets);
        lineChart.setData(data);
        lineChart.getLegend().setEnabled(false);
    }

    public void setXTitle(String xDes) {
        this.xDes = xDes;
    }

    public void setXValues(ArrayList<String> xValues) {
        this.xValues = xValues;
    }

    public void setYValues(float maxValue, float minValue) {
        this.maxValueY = maxValue;
        this.minValueY = minValue;
    }

    public void initAxis() {
        XAxis xAxis = lineChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        YAxis mLeftAxis = lineChart.getAxisLeft();
        // These are the fixed bounds from setYValues; both are 0 if setYValues was never called.
        mLeftAxis.setAxisMaxValue(maxValueY);
        mLeftAxis.setAxisMinValue(minValueY);
        mLeftAxis.setEnabled(true);
        mLeftAxis.setDrawGridLines(true);
        YAxis mRightAxis = lineChart.getAxisRight();
        // Only the left Y axis is shown.
        mRightAxis.setEnabled(false);

        // The stored title is used as the chart description text.
        lineChart.setDescription(xDes);
    }


    /**
     * Each set is drawn as a smooth cubic curve with intensity 0.2, without point circles or value
     * text; when fill is on, it uses the line color.
     */
    public void createLineDataSet(ArrayList<Entry> entries, int color, boolean isFill) {
        LineDataSet lineDataSet = new LineDataSet(entries, null);
        lineDataSet.setLineWidth(1.5f);
        lineDataSet.setColor(color);
        lineDataSet.setDrawCircles(false);
        lineDataSet.setDrawValues(false);
        lineDataSet.setDrawCubic(true);
        lineDataSet.setCubicIntensity(0.2f);
        lineDataSet.setDrawFilled(isFill);
        lineDataSet.setFillColor(color);
        lineDataSets.add(lineDataSet);

    }

}
