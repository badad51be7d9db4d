/*
 * Shows a hellocharts pie chart, inflated from view_pie_chart, that is filled once at construction
 * with three fixed, colored, labeled slices. No method here changes the slices afterwards.
 */
package cn.drateria.edao.user.module;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import cn.drateria.edao.user.R;
import cn.drateria.edao.user.view.hellocharts.model.PieChartData;
import cn.drateria.edao.user.view.hellocharts.model.SliceValue;
import cn.drateria.edao.user.view.hellocharts.view.PieChartView;

import java.util.ArrayList;
import java.util.List;

public class PieChartModuleParent extends LinearLayout {
    private PieChartView pieChartView;
    public PieChartModuleParent(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }
    private void init(Context context) {
        // 填充布局
        View view = LayoutInflater.from(context).inflate(R.layout.view_pie_chart, this);
        // 获取ChartView对象
        pieChartView = (PieChartView) view.findViewById(R.id.pieChart);
        // 初始化data
        PieChartData data = new PieChartData();

        // The slice values 50, 25.6 and 24.4 add up to 100, so each one reads as a percentage
        // share of the pie.
        List<SliceValue> values = new ArrayList<>();
        SliceValue sliceValue = new SliceValue();
        sliceValue.setColor(Color.parseColor("#b4a7e9"));
        sliceValue.setLabel("正常");
        sliceValue.setValue(50);
        values.add(sliceValue);

        sliceValue = new SliceValue();
        sliceValue.setColor(Color.parseColor("#fa736e"));
        sliceValue.setLabel("偏高");
        sliceValue.setValue(25.6f);
        values.add(sliceValue);

        sliceValue = new SliceValue();
        sliceValue.setColor(Color.parseColor("#ffca72"));
        sliceValue.setLabel("偏低");
        sliceValue.setValue(24.4f);
        values.add(sliceValue);
        // Without a center circle, the chart draws as a full pie rather than a ring.
        data.setHasCenterCircle(false);
        data.setValues(values);
        pieChartView.setPieChartData(data);
    }
}
