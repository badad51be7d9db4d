/*
 * Draws a child's recorded head circumferences as a line chart over a 0 to 35 month axis, and
 * lists each record with the standard value for the child's age in months. Records and the family
 * member come from the fragment arguments under "Grows" and "people". setDataList swaps in a new
 * record list and rebuilds both the chart and the table.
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

public class HeadCircumferenceCurveFragment extends Fragment {
    private OverScrollListView listview;
    private LineChartParent linChart;
    private ScrollView rootView;
    private TextView title;
    private ArrayList<ChildGrowInfo> list;
    private Familymodel familymodel;
    private TextView standardLegend;
    private TextView myLegend;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout's root must be a ScrollView, and getArguments must hold both keys, or setup
        // fails here.
        rootView = (ScrollView) inflater.inflate(R.layout.fragment_height, null);
        Bundle bundle=getArguments();
        list=bundle.getParcelableArrayList("Grows");
        familymodel=(Familymodel)bundle.getSerializable("people");
        init();
        return rootView;
    }

    private void init() {
        listview=(OverScrollListView)rootView.findViewById(R.id.height_record);
        linChart =(LineChartParent)rootView.findViewById(R.id.chartview);
        title=(TextView)rootView.findViewById(R.id.title);
        title.setText("头围高曲线图");
        standardLegend=(TextView)rootView.findViewById(R.id.standard);
        standardLegend.setText("WHO标准头围");
        myLegend=(TextView)rootView.findViewById(R.id.my);
        myLegend.setText("儿子的头围");
        rootView.smoothScrollTo(0, 0);
        initData();
    }

    private void initData() {
        //设置x轴的单位,如果不设置，没有单位
        linChart.setXTitle("月");
        //构造数据
        ArrayList<String> x = new ArrayList<>();
        // 36 x labels, 0 through 35.
        for (int i = 0; i <= 35; i++) {
            x.add(i+"");
        }
        //设置x轴显示的数据
        linChart.setXValues(x);
        // Fixes the y range, bounded by 60 and 0, in centimetres.
        linChart.setYValues(60.0F,0.0F);
        linChart.initAxis();
        ArrayList<Entry> headPoints=new ArrayList<>();
        int index=0;
        // Walks the records from last to first and skips those without a head value. The x index
        // counts only kept points, so it is sequence position, not age. For example, records
        // [A=42, B=null, C=38] become C at x 0 and A at x 1.
        for(int i=(list.size()-1);i>=0;i--){
            if(list.get(i).getHeadCircumference()==null){
                continue;
            }
            // Float.valueOf throws NumberFormatException if the stored value is not numeric.
            float head = Float.valueOf(list.get(i).getHeadCircumference());
            Entry point=new Entry(head,index);
            headPoints.add(point);
            index++;
        }
        linChart.createLineDataSet(headPoints, getResources().getColor(R.color.top_bar_main),true);
        linChart.showChart();
        List<Map> mapList=new ArrayList<>();
        for(int j=0;j<list.size();j++){
            ChildGrowInfo info=list.get(j);
            // Stays 0 if the birthday or record date cannot be parsed, so the standard lookup then
            // uses month 0.
            int  monthSpace = 0;
            if(info.getHeadCircumference()!=null){
                try {
                    monthSpace= DateTimeUtil.getMonthSpace(familymodel.getBirthday(),info.getRecordTime());
                    LogUtil.error(monthSpace+"");
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // Keys are read by HeightDataAdapter. Unlike the chart, rows keep the list's own
                // order.
                Map map=new HashMap<>();
                map.put("data",info.getHeadCircumference()+"cm");
                map.put("date",info.getRecordTime());
                map.put("nomel", StandardDataContainer.getHeadCilcumstandard(monthSpace));
                map.put("month",StandardDataContainer.getMonth(monthSpace));
                mapList.add(map);
            }
        }
        HeightDataAdapter adapter=new HeightDataAdapter(getActivity(),mapList);
        listview.setAdapter(adapter);
    }
    /**
     * Needs onCreateView to have run first, since initData uses the chart and list views found
     * there.
     */
    public void setDataList(ArrayList<ChildGrowInfo> list){
        this.list=list;
        initData();
        rootView.smoothScrollTo(0,0);
    }

    public void smoothTop() {

    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(getActivity());
        MobclickAgent.onPageStart(ToolsUtil.getClassName(HeadCircumferenceCurveFragment.class));
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(getActivity());
        MobclickAgent.onPageEnd(ToolsUtil.getClassName(HeadCircumferenceCurveFragment.class));
    }
}
