/*
 * Shows a child's height records both as a line chart and as a list. onCreateView takes the family
 * member under "people" and the growth records under "Grows" from the arguments. Only when the
 * records are present does init set up the chart axes and initData fill both views. The chart and
 * the list read the same records field, and setDatalist later appends to it and pushes the new
 * record into the chart, so it needs init to have run first. onResume and onPause pair the
 * analytics page start and end calls.
 */
package cn.drateria.edao.user.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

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

public class HeightCurveFragment extends Fragment {

	private LineChartParent linChart;
	/**
	 * Growth records from the arguments, read by the chart, the list and setDatalist; null when
	 * the "Grows" argument is missing.
	 */
	private ArrayList<ChildGrowInfo> list;
	private Familymodel familymodel;
	private OverScrollListView listview;
	private ScrollView rootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = (ScrollView) inflater.inflate(R.layout.fragment_height, null);
		Bundle bundle = getArguments();
		familymodel = (Familymodel) bundle.getSerializable("people");
		list = bundle.getParcelableArrayList("Grows");
		// Without records nothing is bound to the chart or list views, and the view fields set in
		// init stay null.
		if (null != list) {
			init();
		}
		return rootView;
	}

	@SuppressWarnings("deprecation")
	private void init() {
		listview = (OverScrollListView) rootView.findViewById(R.id.height_record);
		listview.setFocusable(false);
		linChart = (LineChartParent) rootView.findViewById(R.id.chartview);
		rootView.scrollTo(0, 0);
		linChart.setXTitle("月");
		ArrayList<String> x = new ArrayList<String>();
		// X labels are the strings "0" to "35", one per month under the month title set above.
		for (int i = 0; i < 36; i++) {
			x.add(i + "");
		}
		linChart.setXValues(x);
		linChart.setYValues(120f, 0f);
		linChart.initAxis();
		initData();
	}

	private void initData() {
		ArrayList<Entry> statureChartpoints = new ArrayList<Entry>();
		ChildGrowInfo c;
		float staturey;
		int b = 0;
		// Walks the records from last to first, so the last record gets x index 0. b grows for
		// every record, so a record without a stature leaves a gap: for records [A, B, C] with B's
		// stature null, C is plotted at x 0 and A at x 2.
		for (int n = list.size() - 1; n >= 0; n--) {
			c = list.get(n);
			if (c.getStature() != null) {
				// A stature string that is not a number makes Float.valueOf throw
				// NumberFormatException, which is not caught here.
				staturey = Float.valueOf(c.getStature());
				Entry staturepoint = new Entry(staturey, b);
				statureChartpoints.add(staturepoint);
			}
			b++;
		}
		linChart.createLineDataSet(statureChartpoints, getResources().getColor(R.color.top_bar_main), true);
		linChart.showChart();

		// List rows are built in record order, unlike the chart, and only for records that have a
		// stature.
		List<Map> mapList = new ArrayList<Map>();
		for (int j = 0; j < list.size(); j++) {
			ChildGrowInfo info = list.get(j);
			// Stays 0 if the birthday or record time cannot be parsed, so the standard and month
			// looked up below are those for month 0.
			int m = 0;
			if (info.getStature() != null) {
				try {
					m = DateTimeUtil.getMonthSpace(familymodel.getBirthday(), info.getRecordTime());
					LogUtil.error(m + "");
				} catch (ParseException e) {
					e.printStackTrace();
				}
				Map map = new HashMap();
				map.put("data", info.getStature() + "cm");
				map.put("date", info.getRecordTime());
				map.put("nomel", StandardDataContainer.getHightstandard(m));
				map.put("month", StandardDataContainer.getMonth(m));
				mapList.add(map);
			}
		}
		HeightDataAdapter adapter = new HeightDataAdapter(getActivity(), mapList);
		listview.setAdapter(adapter);
	}

	/**
	 * @Description ()添加数据
	 * @return void 返回类型
	 */
	public void setDatalist(ChildGrowInfo info) {
		// Appends the record and passes the new count to the chart; the list adapter built in
		// initData is not rebuilt.
		list.add(info);
		linChart.notifyData(info, list.size());
	}

	public void smoothTop() {
	}
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(getActivity());
		MobclickAgent.onPageStart(ToolsUtil.getClassName(HeightCurveFragment.class));
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(getActivity());
		MobclickAgent.onPageEnd(ToolsUtil.getClassName(HeightCurveFragment.class));
	}
}
