/*
 * Lists the blood pressure records received under the "model" extra, grouped by day. initData
 * parses each record's time and tags its pressure target from the systolic and diastolic values.
 * It then builds a second list in which a header item flagged as a new day comes before each run
 * of records from the same day. That list feeds BloodPressureJournalAdapter.
 */
package cn.drateria.edao.user.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.drateria.edao.user.R;
import cn.drateria.edao.user.adapter.BloodPressureJournalAdapter;
import cn.drateria.edao.user.app.ParentActivity;
import cn.drateria.edao.user.entity.BloodGlucoseRecordInfo;
import cn.drateria.edao.user.entity.BloodPressureInfo;
import cn.drateria.edao.user.utils.DateTimeUtil;

import com.sellavo.library.util.LogUtil;
import com.sellavo.library.util.ToolsUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 血压日志记录
 */
public class BloodPressureJournalActivity extends ParentActivity implements View.OnClickListener{

    private ImageView returnBtn;

    private TextView title;

    private ListView pressureListView;

    /**
     * Records as passed in; initData changes each one in place by setting its time and pressure
     * target.
     */
    private List<BloodPressureInfo> list;

    /**
     * Display rows for the adapter: day headers mixed with records, in the same order as list.
     */
    private List<BloodPressureInfo> bloodPressureInfos = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blood_pressure_journal);
        screenManager.pushActivity(this);
        applySelectedColor(getResources().getColor(R.color.top_bar_main));
        Intent intent = getIntent();
        list = (List<BloodPressureInfo>) intent.getSerializableExtra("model");
        initTopbar();
        init();
        initData();
    }

    private void initTopbar() {
        returnBtn = (ImageView) findViewById(R.id.return_btn);
        returnBtn.setOnClickListener(this);
        title = (TextView) findViewById(R.id.title);
        title.setText("血压记录日志");
        findViewById(R.id.commitBtn).setVisibility(View.GONE);
    }

    private void init() {
        pressureListView = (ListView) findViewById(R.id.journal_list);
    }

    /**
     * Each record is compared only with the one before it, so one day forms a single group only
     * when its records sit next to each other; Mon, Mon, Tue yields header Mon, record, record,
     * header Tue, record, five rows.
     */
    private void initData() {
        Date lastdate = null;
        for(int i = 0; i < list.size(); i++) {
            BloodPressureInfo bloodPressureInfo = list.get(i);
            String recordTime = bloodPressureInfo.getRecordTime();
            //得到时间
            Date date = DateTimeUtil.StrToDate(recordTime);
            // The parsed date is stored for the adapter and reused as lastdate for the same-day
            // check.
            bloodPressureInfo.setTime(date);
            String systolic = bloodPressureInfo.getSystolicBloodPressure();
            String diastolic = bloodPressureInfo.getDastolicPressure();

            //判断血压的高低
            int s = Integer.valueOf(systolic);
            int d = Integer.valueOf(diastolic);
            // Normal needs systolic 90–139 and diastolic 60–89; low is any other pair with both at
            // or under 139 and 89, such as 85/70; everything else is high, such as 120/95 or
            // 150/50.
            if (s >= 90 && s <= 139 && d >= 60 && d <= 89) {
                bloodPressureInfo.setPressureTarget(BloodGlucoseRecordInfo.Target.NOMEL);

            } else if (s <= 139 && d <= 89) {
                bloodPressureInfo.setPressureTarget(BloodGlucoseRecordInfo.Target.LOW);
            } else {
                bloodPressureInfo.setPressureTarget(BloodGlucoseRecordInfo.Target.HIGH);
            }


            // The first record always opens a group, since there is no earlier date to compare
            // against.
            if(i == 0) {
                // A header row is an otherwise empty record flagged as a new day and carrying that
                // day's date.
                BloodPressureInfo b = new BloodPressureInfo();
                b.setNewDay(true);
                b.setTime(date);
                bloodPressureInfos.add(b);
                bloodPressureInfos.add(bloodPressureInfo);

            } else {
                if (DateTimeUtil.isSameDay(lastdate, date)) {
                    LogUtil.error("BloodGlucoseJournalActivity", "is same day");
                    bloodPressureInfos.add(bloodPressureInfo);
                } else {
                    BloodPressureInfo b = new BloodPressureInfo();
                    b.setNewDay(true);
                    b.setTime(date);
                    bloodPressureInfos.add(b);
                    bloodPressureInfos.add(bloodPressureInfo);
                }
            }
            lastdate = date;
        }
        LogUtil.error("count", bloodPressureInfos.size()+"");
        BloodPressureJournalAdapter adapter = new BloodPressureJournalAdapter(bloodPressureInfos, this);
        pressureListView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.return_btn:
                screenManager.popActivity(this);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        applySelectedColor(getResources().getColor(R.color.top_bar_main));
        super.onRestoreInstanceState(savedInstanceState);
    }

    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart(ToolsUtil.getClassName(BloodPressureJournalActivity.class));
    }


    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd(ToolsUtil.getClassName(BloodPressureJournalActivity.class));
    }

}
