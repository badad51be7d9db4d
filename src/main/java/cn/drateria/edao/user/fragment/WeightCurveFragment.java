/*
 * onCreateView reads the "Grows" record list and the "people" member from the arguments, then init
 * finds the views, sets the titles and calls initData. initData draws the chart and fills the list
 * from the same records. Each list row carries the record's weight and date and the reference
 * value for the child's age in months. setDataList swaps in a new record list and rebuilds both.
 * It needs onCreateView to have run first, since the views it draws into are found there.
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

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 体重曲线: the child's weights on a chart by record, and a list of them against the reference
 * range of the child's month.
 */
public class WeightCurveFragment extends Fragment {
    private ScrollView rootView;
    private LineChartParent linChart;
    private OverScrollListView listview;
    private ArrayList<ChildGrowInfo> list;
    private Familymodel familymodel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the container's layout params are not applied; the layout's
        // root must be a ScrollView or the cast fails.
        rootView = (ScrollView) inflater.inflate(R.layout.fragment_height, null);
        Bundle bundle = getArguments();
        // The arguments must be set before the fragment is shown; if getArguments returns null,
        // this line throws a NullPointerException.
        list = bundle.getParcelableArrayList("Grows");
        familymodel = (Familymodel) bundle.getSerializable("people");
        init();
        return rootView;
    }

    private void init() {
        listview = (OverScrollListView) rootView.findViewById(R.id.height_record);
        listview.setFocusable(false);
        linChart = (LineChartParent) rootView.findViewById(R.id.chartview);
        ((TextView) rootView.findViewById(R.id.title)).setText("体重曲线图");
        ((TextView) rootView.findViewById(R.id.standard)).setText("WHO标准体重");
        ((TextView) rootView.findViewById(R.id.my)).setText("儿子的体重");
        rootView.smoothScrollTo(0, 0);
        initData();
    }

    private void initData() {
        linChart.setXTitle("月");
        ArrayList<String> x = new ArrayList<>();
        // Labels 0 to 35 give 36 slots along the x axis.
        for (int i = 0; i < 36; i++) {
            x.add(i + "");
        }
        linChart.setXValues(x);
        // Y axis from 30 down to 0, the larger value first, the same order as the glucose card's
        // (40, 4).
        linChart.setYValues(30.0F, 0.0F);
        linChart.initAxis();
        // The chart runs from the oldest record, the last of the list, to the newest.
        ArrayList<Entry> points = new ArrayList<>();
        // index counts only plotted points, so a record without a weight leaves no gap: a point's
        // x is its place among the weighed records, not its month.
        int index = 0;
        for (int i = list.size() - 1; i >= 0; i--) {
            if (list.get(i).getWeight() == null) {
                continue;
            }
            points.add(new Entry(Float.valueOf(list.get(i).getWeight()), index));
            index++;
        }
        linChart.createLineDataSet(points, getResources().getColor(R.color.top_bar_main), true);
        linChart.showChart();
        List<Map> mapList = new ArrayList<>();
        // This loop keeps the list's own order, newest first, the reverse of the chart's order.
        for (ChildGrowInfo info : list) {
            if (info.getWeight() != null) {
                int month = 0;
                try {
                    // If either date fails to parse, month stays 0 and the row gets month 0's
                    // reference. For example, a 2016-01-15 birthday with a 2016-03-14 record gives
                    // 1.
                    month = DateTimeUtil.getMonthSpace(familymodel.getBirthday(), info.getRecordTime());
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // The keys data, date, nomel and month are what HeightDataAdapter receives for
                // each row.
                Map map = new HashMap<>();
                map.put("data", info.getWeight() + "kg");
                map.put("date", info.getRecordTime());
                map.put("nomel", StandardDataContainer.getWeightstandard(month));
                map.put("month", StandardDataContainer.getMonth(month));
                mapList.add(map);
            }
        }
        listview.setAdapter(new HeightDataAdapter(getActivity(), mapList));
    }

    public void setDataList(ArrayList<ChildGrowInfo> list) {
        // The new list replaces the old one by reference; initData then redraws the chart and
        // builds a fresh adapter.
        this.list = list;
        initData();
        rootView.smoothScrollTo(0, 0);
    }

    public void smoothTop() {
    }
}
