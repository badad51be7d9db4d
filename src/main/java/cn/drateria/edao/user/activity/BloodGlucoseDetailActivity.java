/*
 * Charts a family member's blood glucose readings. The launching intent supplies a Familymodel
 * under "people" and a record list under "model". initPieData sorts each reading as in range or
 * not by the range for its meal-state label, draws the two shares as a pie, and plots every
 * reading on a line chart. The add button opens BloodGlucoseRecordActivity for a result. A
 * returned record is put at the front of the list and both charts are redrawn. The watch button
 * opens the journal for the same member.
 */
package cn.drateria.edao.user.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.drateria.edao.user.R;
import cn.drateria.edao.user.app.ParentActivity;
import cn.drateria.edao.user.entity.BloodGlucoseRecordInfo;
import cn.drateria.edao.user.entity.Familymodel;
import cn.drateria.edao.user.module.LineChartParent;
import cn.drateria.edao.user.view.hellocharts.model.Line;
import cn.drateria.edao.user.view.hellocharts.model.PieChartData;
import cn.drateria.edao.user.view.hellocharts.model.SliceValue;
import cn.drateria.edao.user.view.hellocharts.view.PieChartView;

import com.github.mikephil.charting.data.Entry;
import com.sellavo.library.util.Arith;
import com.sellavo.library.util.LogUtil;
import com.sellavo.library.util.PhoneMsgUtil;
import com.sellavo.library.util.ToolsUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 血糖统计结果
 */

public class BloodGlucoseDetailActivity extends ParentActivity implements
		View.OnClickListener {

	private PieChartView pieChart;
	private LineChartParent lineChartModuleParent;
	
	private Familymodel familymodel;
	private List<BloodGlucoseRecordInfo> list;
	
	private int totalMonthCount = 37;
	private int heightLimitCount = 9;
	List<Line> lines = new ArrayList<Line>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		screenManager.pushActivity(BloodGlucoseDetailActivity.this);
		setContentView(R.layout.activity_blood_glucose_detail);
		Intent intent = getIntent();
		familymodel = (Familymodel) intent.getSerializableExtra("people");
		list = (List<BloodGlucoseRecordInfo>) intent.getSerializableExtra("model");
		screenManager.pushActivity(this);
		applySelectedColor(getResources().getColor(R.color.top_bar_main));
		findViewById(R.id.return_btn).setOnClickListener(this);
		((TextView) findViewById(R.id.title)).setText("血糖记录");
		findViewById(R.id.commitBtn).setVisibility(View.INVISIBLE);
		pieChart = (PieChartView) findViewById(R.id.pieChart);
		pieChart.setVisibility(View.VISIBLE);
		findViewById(R.id.watch).setOnClickListener(this);
		findViewById(R.id.add).setOnClickListener(this);
		
		// 圆形统计控件高度和宽度
		int pieWidth = (int) Arith.div(new PhoneMsgUtil(this).getDPI()[0], 2.5,0);
		pieChart.getLayoutParams().height = pieWidth;
		pieChart.getLayoutParams().width = pieWidth;
		initPieData();
	}
	
	private void initPieData(){
		int low = 0, nomel = 0;
		if (list !=null){
			for (int i = 0; i < list.size(); i++) {
				BloodGlucoseRecordInfo bloodGlucose = list.get(i);
				String b = bloodGlucose.getBloodSugar();
				// Float.valueOf throws on a non-numeric string, so every record's blood sugar must
				// parse as a number.
				float glucose=Float.valueOf(b);
				
				String recodeBloodState = bloodGlucose.getRecodeBloodState();
				// The bounds are inclusive: 3.9–6.0 for the first label, 4.4–8.0 for the second
				// and 4.4–7.7 for the third. Any value outside its range, above or below, counts
				// in low, so 7.0 under the first label is counted there. A record with any other
				// label is counted in neither, and a null label would throw here.
				if(recodeBloodState.equals("空腹")){
					if( glucose >= 3.9 && glucose <= 6.0){
						nomel ++;
					}else{
						low++;
					}
				}else if(recodeBloodState.equals("饭前")){
					if(glucose >= 4.4 && glucose <= 8.0){
						nomel ++ ;
					}else{
						 low ++ ;
					}
				}else if(recodeBloodState.equals("饭后")){
					if(glucose >= 4.4 && glucose <= 7.7){
						nomel ++;
					}else{
						low++;
					}
				}
			}
			LogUtil.error("正常"+nomel+"低"+low);
		}
	int count = low + nomel;
		// With zero counted records the pie is left as it was, and the percentage division never
		// runs with a zero divisor.
		if (count  != 0) {
			PieChartData data = new PieChartData();
			List<SliceValue> value = new ArrayList<SliceValue>();
			// Each share is rounded on its own, so the two can sum to more than 100. With 1 normal
			// of 8, 12.5 rounds to 13 and 87.5 rounds to 88, giving 101.
			value.add(createValue(R.color.pie_purple, Math.round(nomel * 100f / count), "正常"));
			value.add(createValue(R.color.pie_red, Math.round(low * 100f / count), "偏低"));
			data.setHasCenterCircle(false);
			data.setValues(value);
			pieChart.setPieChartData(data);
		}

		// The line chart's axes and data set are built again on every call, including calls from
		// onActivityResult.
		lineChartModuleParent = (LineChartParent) findViewById(R.id.line_chart);
		lineChartModuleParent.setXTitle("次");
		ArrayList<String> xValues = new ArrayList<String>();
		
			int i;
			// The x axis always gets 20 labels, "0" through "19", whatever the number of records.
			for (i = 0; i < 20; i++) {
				xValues.add(i + "");
			}
			lineChartModuleParent.setXValues(xValues);
			lineChartModuleParent.setYValues(40,4);
			lineChartModuleParent.initAxis();

			ArrayList<Entry> ys = new ArrayList<Entry>();
			i = 0;
			if(list !=null){
				// The list is walked from its last element to its first, so the last element sits
				// at x 0. New records are inserted at index 0, so the newest appears at the
				// highest x. With three records, list[2] is at x 0 and list[0] at x 2.
				for (int c = list.size()-1; c >= 0; c--) {
					float y = Float.valueOf(list.get(c).getBloodSugar());
					Entry entry = new Entry(y, i);
					ys.add(entry);
					i++;
				}
			}
			lineChartModuleParent.createLineDataSet(ys,
					getResources().getColor(R.color.top_bar_main), true);
			lineChartModuleParent.showChart();
	
	}

	private SliceValue createValue(int color, int value, String lable) {
		SliceValue sliceValue = new SliceValue();
		sliceValue.setColor(getResources().getColor(color));
		sliceValue.setValue(value);
		// Only the colour, value and type are set on the slice.
		sliceValue.setType(0);
		return sliceValue;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.return_btn) {
			screenManager.popActivity(BloodGlucoseDetailActivity.this);
		} else if (v.getId() == R.id.watch) {
			Intent intent = new Intent(BloodGlucoseDetailActivity.this,
					BloodGlucoseJournalActivity.class);
			intent.putExtra("people", familymodel);
			startActivity(intent);	
		}else if (v.getId() == R.id.add){
			Intent intent = new Intent(BloodGlucoseDetailActivity.this,
					BloodGlucoseRecordActivity.class);
			intent.putExtra("people", familymodel);
			// The request code 31001 is the one onActivityResult matches before reading the
			// returned record.
			startActivityForResult(intent,31001);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		applySelectedColor(getResources().getColor(R.color.top_bar_main));
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		if(resultCode == RESULT_OK){
			if(requestCode == 31001){
				// The result must carry a BloodGlucoseRecordInfo under "blood"; it goes to the
				// front, matching newest-first order.
				BloodGlucoseRecordInfo bloodGlucoseRecordInfo = (BloodGlucoseRecordInfo) data.getSerializableExtra("blood");
				// 没有传入记录时新建列表
				if (list == null) {
					list = new ArrayList<BloodGlucoseRecordInfo>();
				}
				list.add(0, bloodGlucoseRecordInfo);
				initPieData();
			}
		}
		// The superclass is called only after the record has been handled.
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart(ToolsUtil
				.getClassName(BloodGlucoseDetailActivity.class));
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd(ToolsUtil
				.getClassName(BloodGlucoseDetailActivity.class));
	}

}
