/*
 * Loads the first page of blood sugar records for the family member passed in the "people" extra
 * and shows them as a day-grouped list. getDate posts the request with the logged-in user's token.
 * onResult then marks each record as normal or high using a range that depends on its state text.
 * It also inserts a header entry whenever the date differs from the previous record's date.
 * onCreate must run init before initData, because the response callback sets the adapter on
 * listView.
 */
package cn.drateria.edao.user.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.drateria.edao.user.R;
import cn.drateria.edao.user.adapter.BloodGlucoseJournalAdapter;
import cn.drateria.edao.user.app.MainApplication;
import cn.drateria.edao.user.app.ParentActivity;
import cn.drateria.edao.user.entity.BloodGlucoseRecordInfo;
import cn.drateria.edao.user.entity.BloodGlucoseRecordModel;
import cn.drateria.edao.user.entity.Familymodel;
import cn.drateria.edao.user.entity.UserInfoModel;
import cn.drateria.edao.user.utils.DateTimeUtil;

import com.android.volley.ext.HttpCallback;
import com.android.volley.ext.RequestInfo;
import com.sellavo.library.constants.BaseSimpleConstants;
import com.sellavo.library.util.LogUtil;
import com.sellavo.library.util.ToolsUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;

public class BloodGlucoseJournalActivity  extends ParentActivity implements View.OnClickListener{
	
	private ImageView returnBtn;
	private TextView title;
	private ListView listView;
	private UserInfoModel userInfoModel;
	private String token;
	private Familymodel familymodel;
	/**
	 * Raw records as deserialized from the response, before header entries are added.
	 */
	private List<BloodGlucoseRecordInfo> list;
	/**
	 * Display list handed to the adapter: header entries (newDay true, date only) interleaved with
	 * the records of that day.
	 */
	private List<BloodGlucoseRecordInfo> bloodGlucoseRecordInfos;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_blood_glucose_journal);

		// getDate dereferences familymodel, so the "people" extra must be present before initData
		// runs.
		familymodel=(Familymodel)getIntent().getSerializableExtra("people");
		screenManager.pushActivity(this);

		applySelectedColor(getResources().getColor(R.color.top_bar_main));
		initTopbar();
		init();
		initData();
	}
	
	private void initTopbar() {
		returnBtn = (ImageView) findViewById(R.id.return_btn);
		returnBtn.setOnClickListener(this);

		title = (TextView) findViewById(R.id.title);
		title.setText("查看记录日志");
		
		findViewById(R.id.commitBtn).setVisibility(View.GONE);
	}
	
	private void init() {
		listView=(ListView)findViewById(R.id.journal_list);
	}
	
	private void initData() {
		MainApplication main=(MainApplication)getApplication();
		userInfoModel=main.getUserInfoModel();
		// Needs userInfoModel from the line above; getDate reads its token immediately.
		getDate();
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

	/**
	 * The top bar colour is applied again before the superclass restores view state.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {

		applySelectedColor(getResources().getColor(R.color.top_bar_main));
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	
	/**
	 * Always requests page 1, so only the first page the server returns is shown; the response is
	 * handled asynchronously in onResult.
	 */
	private void getDate() {
		token=userInfoModel.getToken();
		RequestInfo requestInfo = new RequestInfo();
		requestInfo.url = "http://api.example:3000/iface/token/family/blood_sugar";
		requestInfo.params.put("page", "1");
		requestInfo.params.put("familyId",familymodel.getUuid());
		requestInfo.headers.put("token", token);
		httpTools.post(requestInfo, new HttpCallback() {
			
			@Override
			public void onStart() {
				
			}
			
			@Override
			public void onResult(String string) {
				
				try {
					// json[0] goes to isOK as the status, and json[1] is deserialized as the
					// model; a status that is not OK leaves the list unchanged.
					String[] json=parseJson(string);
					boolean isok=BaseSimpleConstants.isOK(json[0]);
					if(isok){
						BloodGlucoseRecordModel model=gson.fromJson(json[1], BloodGlucoseRecordModel.class);
						list=model.getResult();
						Date lastdate = null;
						LogUtil.error("BloodGlucoseJournalActivity", string);
						bloodGlucoseRecordInfos=new ArrayList<BloodGlucoseRecordInfo>();
						for (int i = 0; i < list.size(); i++) {
							BloodGlucoseRecordInfo temp=list.get(i);
							String bloodSugar=temp.getBloodSugar();
							float sugar=Float.valueOf(bloodSugar);
							String bloodState=temp.getRecodeBloodState();
							Date bloodDate=temp.getDate();
							// Ranges are inclusive, and any value outside them, above or below,
							// gets HIGH. For example, fasting 3.9 is NOMEL and 6.1 is HIGH. A
							// state matching none of the three strings leaves the target unset.
							if (bloodState.equals("空腹")) {
								if (sugar >= 3.9&& sugar <= 6) {
									temp.setTarget(BloodGlucoseRecordInfo.Target.NOMEL);

								} else {
									temp.setTarget(BloodGlucoseRecordInfo.Target.HIGH);

								}
							} else if (bloodState.equals("饭前")) {
								if (sugar >= 4.4 && sugar <= 8) {
									temp.setTarget(BloodGlucoseRecordInfo.Target.NOMEL);

								} else {
									temp.setTarget(BloodGlucoseRecordInfo.Target.HIGH);

								}
							} else if (bloodState.equals("饭后")) {
								if (sugar >= 4.4 && sugar <= 7.7) {
									temp.setTarget(BloodGlucoseRecordInfo.Target.NOMEL);

								} else {
									temp.setTarget(BloodGlucoseRecordInfo.Target.HIGH);

								}

							}
							// The first record always opens a group. For example, records on days
							// A, A, B become: header A, r1, r2, header B, r3.
							if (i==0) {
								BloodGlucoseRecordInfo newday=new BloodGlucoseRecordInfo();
								newday.setNewDay(true);
								newday.setDate(bloodDate);
								bloodGlucoseRecordInfos.add(newday);
								bloodGlucoseRecordInfos.add(temp);
								
							}else {
								// Only the previous record's date is compared, so grouping depends
								// on the server's ordering. Dates in the order A, B, A would
								// produce three headers.
								if (DateTimeUtil.isSameDay(lastdate, bloodDate)) {
									LogUtil.error("BloodGlucoseJournalActivity", "is same day");
									bloodGlucoseRecordInfos.add(temp);
									
								}else {
									BloodGlucoseRecordInfo newday=new BloodGlucoseRecordInfo();
									newday.setNewDay(true);
									newday.setDate(bloodDate);
									bloodGlucoseRecordInfos.add(newday);
									bloodGlucoseRecordInfos.add(temp);
								}
							}
							
							// Updated after the comparison so the next iteration compares against
							// this record.
							lastdate=bloodDate;
							
						}
						// A new adapter is built on every successful response rather than updating
						// an existing one.
						BloodGlucoseJournalAdapter bloodGlucoseJournalAdapter =new BloodGlucoseJournalAdapter(BloodGlucoseJournalActivity.this, bloodGlucoseRecordInfos);
						listView.setAdapter(bloodGlucoseJournalAdapter);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(BloodGlucoseJournalActivity.this, "数据解析失败", Toast.LENGTH_SHORT).show();
				}
			}
			
			@Override
			public void onLoading(long count, long current) {
				
			}
			
			@Override
			public void onFinish() {
				LogUtil.error("BloodGlucoseJournalActivity", "onFinish");
			}
			
			@Override
			public void onError(Exception e) {
				
			}
			
			@Override
			public void onCancelled() {
				
			}
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The onResume/onPageStart calls here are paired with onPause/onPageEnd below so each
		// visit to this page is tracked.
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart(ToolsUtil.getClassName(BloodGlucoseJournalActivity.class));
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd(ToolsUtil.getClassName(BloodGlucoseJournalActivity.class));
	}

}
