/*
 * Draws a line chart of a child's chest values and lists the same records in a table below it.
 * onCreateView reads the growth records and the family member from the arguments. init binds the
 * views and sets fixed label texts, and initData builds both the chart points and the table rows
 * from list. setDataList replaces list and reruns initData, so chart and table are always rebuilt
 * together from the same records. onResume and onPause report page timing to the analytics agent.
 */
package cn.drateria.edao.user.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.drateria.edao.user.R;
import cn.drateria.edao.user.adapter.HeightDataAdapter;
import cn.drateria.edao.user.constants.keeper.StandardDataContainer;
import cn.drateria.edao.user.entity.ChildGrowInfo;
import cn.drateria.edao.user.entity.Familymodel;
import cn.drateria.edao.user.module.LineChartParent;
import cn.drateria.edao.user.utils.DateTimeUtil;
import cn.drateria.edao.user.view.OverScrollListView;

import com.github.mikephil.charting.data.Entry;
import com.sellavo.library.util.LogUtil;
import com.sellavo.library.util.ToolsUtil;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 胸围曲线
 */
public class ChestMeasuremenCurveFragment extends Fragment {

    private ScrollView rootView;
    private LineChartParent linChart;
    private OverScrollListView listview;
    private TextView standardLegend, myLegend, title;
    private ArrayList<ChildGrowInfo> list;
    private Familymodel familymodel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so no container layout params apply; the layout's root must
        // be a ScrollView or this cast throws ClassCastException.
        rootView = (ScrollView) inflater.inflate(R.layout.fragment_height, null);
        Bundle bundle = getArguments();
        // getArguments() must be non-null and carry a "Grows" parcelable list; initData iterates
        // list, so a missing list fails there. "people" supplies the birthday used for the month
        // count.
        list = bundle.getParcelableArrayList("Grows");
        familymodel = (Familymodel) bundle.getSerializable("people");
        init();
        return rootView;
    }

    /**
     * 初始化视图
     */
    private void init() {
        listview = (OverScrollListView) rootView.findViewById(R.id.height_record);
        listview.setFocusable(false);
        linChart = (LineChartParent) rootView.findViewById(R.id.chartview);
        title = (TextView) rootView.findViewById(R.id.title);
        title.setText("\u80f8\u56f4\u9ad8\u66f2\u7ebf\u56fe");
        standardLegend = (TextView) rootView.findViewById(R.id.standard);
        standardLegend.setText("WHO\u6807\u51c6\u80f8\u56f4");
        myLegend = (TextView) rootView.findViewById(R.id.my);
        myLegend.setText("\u513f\u5b50\u7684\u80f8\u56f4");
        rootView.smoothScrollTo(0, 0);
        initData();

    }

    /**
     * 初始化曲线和记录列表
     */

    private void initData() {

        linChart.setXTitle("\u6708");
        ArrayList<String> xValues = new ArrayList<>();
        // The X axis always gets 36 labels, "0" through "35", whatever the records hold.
        for (int i = 0; i < 36; i++) {
            xValues.add(i + "");
        }
        linChart.setXValues(xValues);
        linChart.setYValues(60.0F, 0.0F);
        linChart.initAxis();
        ArrayList<Entry> chestPoints = new ArrayList<>();
        int index = 0;
        // 添加曲线数据
        for (int i = list.size() - 1; i >= 0; i--) {
            if (list.get(i).getChestMeasuremen() == null) {
                continue;
            }
            // Float.valueOf throws NumberFormatException on a non-numeric string, and nothing here
            // catches it.
            float chest = Float.valueOf(list.get(i).getChestMeasuremen());
            Entry point = new Entry(chest, index);

            chestPoints.add(point);
            index++;
        }
        linChart.createLineDataSet(chestPoints, getResources().getColor(R.color.top_bar_main), true);
        linChart.showChart();
        // Table rows walk list in its stored order, the reverse of the chart order, and skip null
        // chest values in the same way.
        List<Map> mapList = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            ChildGrowInfo growInfo = list.get(i);
            if (growInfo.getChestMeasuremen() != null) {
                int months = 0;
                try {
                    // Months between the birthday and the record time. On ParseException months
                    // stays 0, so that row gets the month-0 standard and label.
                    months = DateTimeUtil.getMonthSpace(familymodel.getBirthday(), growInfo.getRecordTime());
                    LogUtil.error(months+"");
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                Map map = new HashMap<>();
                // HeightDataAdapter reads these keys. "data" gets "cm" appended, so "45.5" shows
                // as "45.5cm".
                map.put("data", growInfo.getChestMeasuremen() + "cm");
                map.put("date", growInfo.getRecordTime());
                // The standard value and the month label are both looked up from
                // StandardDataContainer by the same month count.
                map.put("nomel", StandardDataContainer.getHightstandard(months));
                map.put("month", StandardDataContainer.getMonth(months));
                mapList.add(map);
            }
        }
        HeightDataAdapter heightDataAdapter = new HeightDataAdapter(getActivity(), mapList);
        listview.setAdapter(heightDataAdapter);

    }

    /**
     * Call this only after onCreateView, because rootView and the chart views are assigned there;
     * it rebuilds the chart and the table from the new list.
     */
    public void setDataList(ArrayList<ChildGrowInfo> datalist) {
        this.list = datalist;
        rootView.smoothScrollTo(0, 0);
        initData();
    }

    public void smoothTop() {
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.error("onResume");
        // Resume and pause are paired with page start and end under the class name, so the agent
        // measures time spent on this page.
        MobclickAgent.onResume(getActivity());       //统计时长
        MobclickAgent.onPageStart(ToolsUtil.getClassName(ChestMeasuremenCurveFragment.class));
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(getActivity());
        MobclickAgent.onPageEnd(ToolsUtil.getClassName(ChestMeasuremenCurveFragment.class));
    }

}
