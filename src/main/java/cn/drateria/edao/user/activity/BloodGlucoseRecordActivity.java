/*
 * Collects one blood sugar reading: the value, a measurement time picked from a popup list, ticked
 * body states from a grid, and a note. Save validates the input, then shows a dialog judging the
 * value against a range chosen by the measurement time. The record is posted only when the
 * dialog's button is pressed. On a successful response, the record is returned to the caller
 * through setResult under "blood" and the screen closes. addBloodGlucoseRecode, showNiceDialog and
 * commit share mealTime, stringBuffer and token, so they must run in that order.
 */
package cn.drateria.edao.user.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.drateria.edao.user.R;
import cn.drateria.edao.user.adapter.BodyStateAdapter;
import cn.drateria.edao.user.adapter.EdoaSimpleAdapter;
import cn.drateria.edao.user.app.MainApplication;
import cn.drateria.edao.user.app.ParentActivity;
import cn.drateria.edao.user.entity.BloodGlucoseRecordInfo;
import cn.drateria.edao.user.entity.Familymodel;
import cn.drateria.edao.user.utils.DateTimeUtil;
import cn.drateria.edao.user.view.OverScrollGridView;
import cn.drateria.edao.user.view.dialog.ThemeDialog;

import com.android.volley.ext.HttpCallback;
import com.android.volley.ext.RequestInfo;
import com.sellavo.library.constants.BaseSimpleConstants;
import com.sellavo.library.util.DateFormatUtil;
import com.sellavo.library.util.LogUtil;
import com.sellavo.library.util.ToolsUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class BloodGlucoseRecordActivity extends ParentActivity implements View.OnClickListener {
	/**
	 * Used both as a log tag and as a prefix glued onto logged text.
	 */
	public String TAG="BloodGlucoseRecordActivity";
	private ImageView returnBtn;
	private TextView title;
	private EditText recordEditText;
	private TextView recordTimeTextView;
	private EditText editText;
	private OverScrollGridView stateGridView;
	private Button sava;
	private BloodGlucoseRecordInfo bloodGlucoseRecordInfo;
	private LayoutInflater layoutInflater;
	private PopupWindow popupWindow;
	private View popwindowlayout;
	private int width;
	/**
	 * Set once in init; it becomes the returned record's recordTime, while the request sends the
	 * clock time at commit.
	 */
	private String date;
	private RelativeLayout recordTimeLayout;
	private ArrayList<Map> arrayList;
	private ListView itemListView;
	private BodyStateAdapter adapter;
	/**
	 * Parallel to ids: initData pairs names[i] with ids[i], so both arrays must keep the same
	 * length (12 each).
	 */
	private String[] names = {"无不适","三多","乏力", "腹痛呕吐","呼吸快","头痛","昏迷","呕吐","抽搐","出汗", "饥饿","心悸",
	};
	private int[] ids =new int[]
			{
			R.drawable.btn_smail_click,
			R.drawable.btn_three_click,
			R.drawable.btn_weak_click,
			R.drawable.btn_weak1_click,
			R.drawable.btn_breathe_click,
			R.drawable.btn_eyes_click,
			R.drawable.btn_headaches_click,
			R.drawable.btn_ohno_click,
			R.drawable.btn_spasm_click,
			R.drawable.btn_sweat_click,
			R.drawable.btn_hungry_click,
			R.drawable.btn_palpitation_click,
			};
	/**
	 * Built by addBloodGlucoseRecode and read by commit, so commit relies on a prior save attempt.
	 */
	private StringBuffer stringBuffer;
	/**
	 * A row's position plus one becomes mealTime. For example, "午餐前" at index 4 gives "5", which
	 * addBloodGlucoseRecode treats as a pre-meal slot.
	 */
	private String[] mealTimes={"空腹","凌晨","睡觉前","早餐后","午餐前","午餐后","晚餐前","晚餐后",};
	/**
	 * Stays null until a popup row is tapped, which blocks saving.
	 */
	private String mealTime;
	private Familymodel familymodel;
	/**
	 * Remembers the last chosen label so a reopened popup shows it on the row.
	 */
	private String eatTime;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_blood_glucose_record);

		screenManager.pushActivity(this);

		applySelectedColor(getResources().getColor(R.color.top_bar_main));
		MainApplication application=(MainApplication)getApplicationContext();
		// The token is read once here; later login changes are not picked up by this screen.
		token= application.getUserInfoModel().getToken();
		layoutInflater = LayoutInflater.from(this);
		familymodel=(Familymodel) getIntent().getSerializableExtra("people");
		initTopbar();
		init();
		initData();
	}

	private void initTopbar() {
		returnBtn = (ImageView) findViewById(R.id.return_btn);
		returnBtn.setOnClickListener(this);

		title = (TextView) findViewById(R.id.title);
		title.setText("血糖记录");
		
		findViewById(R.id.commitBtn).setVisibility(View.GONE);
	}

	private void init() {
		bloodGlucoseRecordInfo=new BloodGlucoseRecordInfo();
		ScrollView scrollView=(ScrollView)findViewById(R.id.scrollview);
		dateTextView=(TextView)findViewById(R.id.date);
		date=DateTimeUtil.getCurrentDate(new Date(System.currentTimeMillis()));
		dateTextView.setText(date);
		recordEditText=(EditText)findViewById(R.id.record);
		recordEditText.requestFocus();
		recordEditText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			// Each delete edits the Editable and so triggers this watcher again, repeating until
			// neither case applies. For example, "5.678" becomes "5.68" and then "5.6", and ".55"
			// becomes ".5" and then "5".
			@Override
			public void afterTextChanged(Editable s) {
				// Allow at most one decimal digit and no leading dot
				String temp = s.toString();
				int posDot = temp.indexOf(".");
				if (posDot >= 0) {
					if (temp.length() - posDot - 1 > 1) {
						s.delete(posDot+2, posDot+3);
					}
					else if (posDot==0) {
						s.delete(posDot, posDot+1);
					}
				}
				
			}
		});
		editText=(EditText)findViewById(R.id.description);
		recordTimeTextView=(TextView)findViewById(R.id.meal);
		recordTimeLayout = (RelativeLayout) findViewById(R.id.meal_layout);
		// Tapping the time row opens the popup; the save button and back arrow share the same
		// onClick.
		recordTimeLayout.setOnClickListener(this);
		
		stateGridView= (OverScrollGridView) findViewById(R.id.state);
		sava=(Button)findViewById(R.id.save);
		sava.setOnClickListener(this);
	}
	/**
	 * Builds the meal time popup window.
	 */
	private void initPopwindow() {

		// The layout, list and PopupWindow are rebuilt on every opening, so no selection state
		// survives between openings except eatTime.
		popwindowlayout = layoutInflater.inflate(R.layout.record_input_time_layout, null);
		arrayList = new ArrayList<Map>();
		for (int i = 0; i < mealTimes.length; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("name", mealTimes[i]);
			arrayList.add(map);
		}
		EdoaSimpleAdapter simpleAdapter = new EdoaSimpleAdapter(BloodGlucoseRecordActivity.this, arrayList);
		itemListView = (ListView) popwindowlayout.findViewById(R.id.item_listview);
		itemListView.setAdapter(simpleAdapter);
		itemListView.setSelection(0);// default selection
		// This only sets the label; mealTime stays empty until a row is actually tapped, so the
		// default "空腹" text alone does not pass validation.
		recordTimeTextView.setText(TextUtils.isEmpty(eatTime) ? "空腹" : eatTime);
		// Uses the width measured in popupWindwShowing, so the popup matches the row; the final
		// true makes the window focusable.
		popupWindow = new PopupWindow(popwindowlayout, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_input_recoder));
		itemListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				recordTimeTextView.setText(arrayList.get(position).get("name").toString());
				mealTime=(""+(position+1));
				eatTime=arrayList.get(position).get("name").toString();
				popupWindwDismiss();
			}
		});
	}

	/**
	 *  Shows the popup window below the meal time row.
	 */
	public void popupWindwShowing() {
		// Read at click time, after layout, because the row has no width before it is measured.
		width = recordTimeLayout.getWidth();
		initPopwindow();
		popupWindow.showAsDropDown(recordTimeLayout, 0, 0);
		
	}

	/**
	 *  Dismisses the popup window.
	 */
	public void popupWindwDismiss() {
		popupWindow.dismiss();
		
	}

	private void initData() {
		

		// A local list that shadows the popup's arrayList field; it is only handed to the grid
		// adapter.
		List<Map> arrayList = new ArrayList<Map>();
		for (int i = 0; i < names.length; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("name", names[i]);
			map.put("icon", ids[i]);
			arrayList.add(map);
		}
		adapter=new BodyStateAdapter(this, arrayList);
		stateGridView.setAdapter(adapter);

	}
	private String token;
	private TextView dateTextView;
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.meal_layout:
			popupWindwShowing();
			break;
		case R.id.save :
			addBloodGlucoseRecode();
			break;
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
	
	private void addBloodGlucoseRecode(){
		// Joins the checked states with commas. For example, ["乏力","呕吐"] gives "乏力,呕吐", and
		// nothing checked gives an empty string, which commit then omits.
		ArrayList<String> bodylist=adapter.getCheckedBodyState();
		stringBuffer=new StringBuffer();
		for (int i = 0; i < bodylist.size(); i++) {
			if (i==(bodylist.size()-1)) {
				stringBuffer.append(bodylist.get(i));
			}else {
				stringBuffer.append(bodylist.get(i)+",");
			}
		}
		// Checks run in the order token, value, then time, and only the first failure shows a
		// toast; nothing is sent from this method.
		if (TextUtils.isEmpty(token)) {
			Toast.makeText(this,"请重新登录", Toast.LENGTH_SHORT).show();
		}else if(TextUtils.isEmpty(recordEditText.getText().toString())){
			Toast.makeText(this, "请先填写您的血糖值", Toast.LENGTH_SHORT).show();
			
		}
		else if (TextUtils.isEmpty(mealTime)) {
			
			Toast.makeText(this, "请选这记录时间", Toast.LENGTH_SHORT).show();
		}
		else {
			String valueString=recordEditText.getText().toString();
			double value=Double.valueOf(valueString);
			// "1","2" (空腹, 凌晨) use 3.9–6; "5","7" (午餐前, 晚餐前) use 4.4–8.0; every other slot uses
			// 4.4–7.7. All bounds are inclusive. For example, 7.9 is normal at "5" but abnormal at
			// "6".
			if (mealTime.equals("1")||mealTime.equals("2")) {
				if (value<=6&&value>=3.9) {
					// Both outcomes lead to the same dialog, whose button saves the record; only
					// the wording differs.
					showNiceDialog("血糖正常", "请继续保持");
				}else {
					showNiceDialog("血糖异常", "请注意增加血糖监测次数，如不能自行调整到正常范围，建议及时就医。");
				}
			}else if(mealTime.equals("5")||mealTime.equals("7")){
				if (value<=8.0&&value>=4.4) {
					showNiceDialog("血糖正常", "请继续保持");
				}else {
					showNiceDialog("血糖异常", "请注意增加血糖监测次数，如不能自行调整到正常范围，建议及时就医。");
				}
			}else {
				if (value<=7.7&&value>=4.4) {
					showNiceDialog("血糖正常", "请继续保持");
				}else {
					showNiceDialog("血糖异常", "请注意增加血糖监测次数，如不能自行调整到正常范围，建议及时就医。");
				}
			}
			

			LogUtil.error(TAG+stringBuffer.toString());
			
		}
		
	}
	/**
	 * The dialog's only button calls commit, so a reading is posted only after the user confirms
	 * the verdict.
	 */
	private void showNiceDialog(String titel,String noticeStr) {
		ThemeDialog dialog=new ThemeDialog(this);
		View view = layoutInflater.inflate(R.layout.commit_success_layout, null);
		TextView success = (TextView) view.findViewById(R.id.success);
		success.setText(titel);
		TextView fristNotice=(TextView) view.findViewById(R.id.frist_notice);
		fristNotice.setText(noticeStr);
		TextView seTextView = (TextView) view.findViewById(R.id.secend_notice);
		// Only the first notice line is used; the second is hidden.
		seTextView.setVisibility(View.GONE);
		dialog.buildDialog("", view, null, null, "确定");
		dialog.setSingelListener(new ThemeDialog.DialogsingelBtnOnClickListener() {
			
			@Override
			public void singelBtnOnClick() {
				commit();
			}
		});
	}
	private void commit() {
		RequestInfo requestInfo=new RequestInfo();
		requestInfo.url="http://api.example:3000/iface/token/family/blood_sugar/save";
		// The server gets the clock time at the moment of confirming, formatted as yyyy-MM-dd
		// HH:mm:ss.
		requestInfo.params.put("recordTime", DateFormatUtil.formatMsToString(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
		// The value and note are read from the fields again at confirm time, not copied at
		// validation.
		requestInfo.params.put("bloodSugar",recordEditText.getText().toString());
		if (!TextUtils.isEmpty(stringBuffer.toString())) {
			requestInfo.params.put("sign",stringBuffer.toString());
			
		}
		requestInfo.params.put("des",editText.getText().toString());
		requestInfo.params.put("familyId", familymodel.getUuid());
		requestInfo.headers.put("token", token);
		// An empty uuid is sent on every save.
		requestInfo.params.put("uuid","");
		requestInfo.params.put("state", mealTime);
		bloodGlucoseRecordInfo.setBloodSugar(recordEditText.getText().toString());
		bloodGlucoseRecordInfo.setRecordTime(date);
		// Integer.valueOf is safe to reach here only because validation already required a
		// non-empty mealTime, which is always a number from 1 to 8.
		bloodGlucoseRecordInfo.setState(Integer.valueOf(mealTime));
		httpTools.post(requestInfo,new HttpCallback() {
			
			@Override
			public void onStart() {
				LogUtil.error(TAG, "onStart");
			}
			
			@Override
			public void onResult(String string) {
				LogUtil.error(TAG+string);
				try {
					String[] json=parseJson(string);
					boolean isok=BaseSimpleConstants.isOK(json[0]);
					// A status that is not OK keeps the screen open with no message; only a
					// JSONException shows the retry toast.
					if (isok) {
						Intent intent=new Intent();
						intent.putExtra("blood", bloodGlucoseRecordInfo);
						setResult(RESULT_OK,intent);
						screenManager.popActivity(BloodGlucoseRecordActivity.this);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(BloodGlucoseRecordActivity.this, "保存失败，请重试", Toast.LENGTH_SHORT).show();
				}
				
			}
			
			@Override
			public void onLoading(long count, long current) {
				
			}
			
			@Override
			public void onFinish() {
				LogUtil.error(TAG, "onFinish");
			}
			
			@Override
			public void onError(Exception e) {
				LogUtil.error(TAG, "onError");
			}
			
			@Override
			public void onCancelled() {
				
			}
		});
	}
	@Override
	public void onResume() {
		super.onResume();
		// The onResume/onPageStart calls here are paired with onPause/onPageEnd below for page
		// tracking.
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart(ToolsUtil.getClassName(BloodGlucoseRecordActivity.class));
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd(ToolsUtil.getClassName(BloodGlucoseRecordActivity.class));
	}

}
