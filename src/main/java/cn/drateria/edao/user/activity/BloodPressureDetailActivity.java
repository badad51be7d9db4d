/*
 * Shows one family member's blood pressure records, passed in through the intent, as a heart-rate
 * pie chart and a two-line pressure chart. From here the user can open the journal screen or the
 * add-record screen. onCreate reads the "people" and "bloodrecode" extras, sizes the pie view and
 * calls initPieData. initPieData tags each record's heart-rate target, counts the three bands and
 * draws both charts. A record saved in BloodPressureRecordActivity comes back through
 * onActivityResult, goes to the front of the shared list, and initPieData runs again over the
 * whole list.
 */
package cn.drateria.edao.user.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.drateria.edao.user.R;
import cn.drateria.edao.user.app.ParentActivity;
import cn.drateria.edao.user.entity.BloodGlucoseRecordInfo;
import cn.drateria.edao.user.entity.BloodPressureInfo;
import cn.drateria.edao.user.entity.Familymodel;
import cn.drateria.edao.user.module.LineChartParent;
import cn.drateria.edao.user.view.hellocharts.model.PieChartData;
import cn.drateria.edao.user.view.hellocharts.model.SliceValue;
import cn.drateria.edao.user.view.hellocharts.view.PieChartView;

import com.github.mikephil.charting.data.Entry;
import com.sellavo.library.util.Arith;
import com.sellavo.library.util.PhoneMsgUtil;
import com.sellavo.library.util.ToolsUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 血压详细信息
 */
public class BloodPressureDetailActivity extends ParentActivity implements View.OnClickListener{
    //饼图
    private PieChartView pieChart;
    /**
     * Records drawn by both charts and handed to the journal screen; onCreate replaces this empty
     * list with the intent extra, and new records are inserted at index 0.
     */
    private List<BloodPressureInfo> list = new ArrayList<>();
    /**
     * Passed on unchanged as the "people" extra to both screens opened from here.
     */
    private Familymodel familymodel;
    //线性图
    private LineChartParent lineChartParent;
    //正常的次数
    private int heartRateNomel = 0;
    //过慢的次数
    private int heartRateSlow = 0;
    //过快的次数
    private int heartRateFast = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        screenManager.pushActivity(this);
        setContentView(R.layout.activity_blood_pressure_detail);
        applySelectedColor(getResources().getColor(R.color.top_bar_main));
        Intent intent = getIntent();
        familymodel = (Familymodel) intent.getSerializableExtra("people");
        list = (List<BloodPressureInfo>) intent.getSerializableExtra("bloodrecode");
        findViewById(R.id.return_btn).setOnClickListener(this);
        ((TextView)findViewById(R.id.title)).setText("血压记录");
        findViewById(R.id.commitBtn).setVisibility(View.INVISIBLE);
        pieChart = (PieChartView)findViewById(R.id.pieChart);
        pieChart.setVisibility(View.VISIBLE);
        findViewById(R.id.watch).setOnClickListener(this);
        findViewById(R.id.add).setOnClickListener(this);
        //根据手机得到pe的dp

        int dpi = (int) Arith.div(new PhoneMsgUtil(this).getDPI()[0], 2.5,0);
        // The pie view is made square, with a side equal to the first value PhoneMsgUtil reports
        // divided by 2.5 at scale 0; for example, 1080 gives 432.
        pieChart.getLayoutParams().height = dpi;
        pieChart.getLayoutParams().width = dpi;

        lineChartParent = (LineChartParent)findViewById(R.id.line_chart);
        lineChartParent.setXTitle("次");


        // Runs only after both chart views are found and sized, because initPieData writes into
        // pieChart and lineChartParent.
        initPieData();
    }

    /**
     * Rebuilds both charts from list; resetting the three counters first lets it run again after a
     * record is added without counting older records twice.
     */
    private void initPieData() {
        heartRateNomel = 0;
        heartRateSlow = 0;
        heartRateFast = 0;
        if(list != null) {
            for(int i = 0; i < list.size(); i++) {
                // Heart rate is stored as a string that must parse as an integer: above 100 is
                // fast, below 60 is slow, and 60 through 100 inclusive is normal; the band is
                // written back onto the record.
                int heartRate = Integer.valueOf(list.get(i).getHeartRate());
                if(heartRate > 100) {
                    heartRateFast++;
                    list.get(i).setHeartRateTarget(BloodGlucoseRecordInfo.Target.HIGH);
                } else if(heartRate < 60) {
                    list.get(i).setHeartRateTarget(BloodGlucoseRecordInfo.Target.LOW);
                    heartRateSlow++;
                } else {
                    list.get(i).setHeartRateTarget(BloodGlucoseRecordInfo.Target.NOMEL);
                    heartRateNomel++;
                }
            }
        }
        int count = heartRateFast + heartRateSlow + heartRateNomel;
        // With no records, count stays 0, so the pie data is left untouched and no division by
        // zero happens.
        if(count != 0) {
            PieChartData data = new PieChartData();
            List<SliceValue> value = new ArrayList<>();
            // Each slice value is its band's share rounded to a whole percent; 3 normal, 1 fast
            // and 0 slow give 75, 25 and 0, while 1, 1, 1 give 33 each for a total of 99.
            value.add(createValue(R.color.pie_purple, Math.round(heartRateNomel * 100f / count), "正常" + heartRateNomel + "次"));
            value.add(createValue(R.color.pie_red, Math.round(heartRateFast * 100f / count), "过快" + heartRateFast + "次"));
            value.add(createValue(R.color.pie_yellow, Math.round(heartRateSlow * 100f / count), "过慢" + heartRateSlow + "次"));
            data.setHasCenterCircle(false);
            data.setValues(value);
            pieChart.setPieChartData(data);
        }


        // The x axis always gets labels 0 to 19, whatever the number of records.
        ArrayList<String>  x = new ArrayList<>();
        for(int i = 0; i < 20; i++) {
            x.add(i+"");
        }
        lineChartParent.setXValues(x);

        //设置Y 轴
        lineChartParent.setYValues(180, 4);
        lineChartParent.initAxis();

        ArrayList<Entry> dastolicPressurePoints = new ArrayList<>();
        ArrayList<Entry> systolicBloodPressurePoints = new ArrayList<>();
        Entry dpoint, spoint;
        float dastolicPressure, systolicBloodPressure;
        int total = 0;
        // Walks the list from last to first while total counts up from 0, so the record at index
        // 0, where new ones are inserted, gets the largest x position.
        for(int i=list.size()-1; i>=0; i--,total++) {
            dastolicPressure = Float.valueOf(list.get(i).getDastolicPressure());
            dpoint = new Entry(dastolicPressure, total);
            dastolicPressurePoints.add(dpoint);
            systolicBloodPressure = Float.valueOf(list.get(i).getSystolicBloodPressure());
            spoint = new Entry(systolicBloodPressure, total);
            systolicBloodPressurePoints.add(spoint);
        }
        // Diastolic values form the green line and systolic values the theme-colored line;
        // showChart runs only after both data sets are added.
        lineChartParent.createLineDataSet(dastolicPressurePoints, getResources().getColor(R.color.green_point), true);
        lineChartParent.createLineDataSet(systolicBloodPressurePoints, getResources().getColor(R.color.theme_color_text), true);
        lineChartParent.showChart();

    }



    /**
     * Builds one pie slice whose value is the given percent and whose label carries the band name
     * and its raw count.
     */
    private SliceValue createValue(int colorRes, int percent, String lable) {
        SliceValue slice = new SliceValue();
        slice.setColor(getResources().getColor(colorRes));
        slice.setLabel(lable);
        slice.setValue(percent);
        slice.setType(0);
        return slice;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id){
            case R.id.return_btn:
                screenManager.popActivity(this);
                break;
            case R.id.watch:
                // The journal screen reads this list under the "model" key, so both keys must
                // match.
                Intent intent = new Intent(this,BloodPressureJournalActivity.class);
                intent.putExtra("people",familymodel);
                intent.putExtra("model", (Serializable) list);
                startActivity(intent);
                break;
            case R.id.add:
                Intent addIntent = new Intent(this,BloodPressureRecordActivity.class);
                addIntent.putExtra("people",familymodel);
                // onActivityResult matches 32002 to pick up the record saved by the add screen.
                startActivityForResult(addIntent, 32002);
                break;
        }

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        applySelectedColor(getResources().getColor(R.color.top_bar_main));
        super.onRestoreInstanceState(savedInstanceState);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 32002:
                    // The add screen returns its saved record under "blood"; only a RESULT_OK
                    // result reaches here, and the record is inserted at index 0 before both
                    // charts are rebuilt.
                    BloodPressureInfo bloodPressureInfo = (BloodPressureInfo) data
                            .getSerializableExtra("blood");
                    list.add(0, bloodPressureInfo);
                    initPieData();
                    break;
                default:
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void onResume() {
        super.onResume();
        // Reports resume and page start to the analytics agent; onPause reports the matching pause
        // and page end.
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart(ToolsUtil.getClassName(BloodPressureDetailActivity.class));
    }


    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd(ToolsUtil.getClassName(BloodPressureDetailActivity.class));
    }


}
