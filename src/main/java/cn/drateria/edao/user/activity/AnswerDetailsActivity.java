/*
 * Shows one answered question, read from the "answer" intent extra, and a grid of doctor answers
 * below it. onCreate runs initTopbar, initView and then init in that order, because init fills
 * views that initView looks up. The grid adapter and the item click listener share the
 * doctorAnswerInfos list, so a tapped position opens DoctorMainActivity for the doctor shown in
 * that cell.
 */
package cn.drateria.edao.user.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.drateria.edao.user.R;
import cn.drateria.edao.user.adapter.MyInterrogationDetailDoctorsAdapter;
import cn.drateria.edao.user.app.ParentActivity;
import cn.drateria.edao.user.entity.AlreadyAnswerInfo;
import cn.drateria.edao.user.entity.DoctorAnswerInfo;
import cn.drateria.edao.user.entity.DoctorInfo;

import com.sellavo.library.widget.CircleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 医生请求解答时展示
 */
public class AnswerDetailsActivity extends ParentActivity implements View.OnClickListener {

	private ImageView returnBtn;
	private TextView title;
	private AlreadyAnswerInfo answerInfo;
	private TextView userName,askTime,answerTime,problemDescription;
	private CircleImageView userHeader;
	private ImageView userSex,moreDescriptionBtn;
	private GridView doctorGridView;
	private List<DoctorAnswerInfo> doctorAnswerInfos;
	private LinearLayout method;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_answer_details);
		screenManager.pushActivity(this);
		applySelectedColor(getResources().getColor(R.color.top_bar_main));
		
		// init dereferences answerInfo without a check, so the launching intent must carry an
		// AlreadyAnswerInfo under "answer".
		answerInfo = (AlreadyAnswerInfo) getIntent().getSerializableExtra("answer");
		initTopbar();
		initView();
		init();
	}
	
	private void initTopbar() {
		returnBtn=(ImageView) findViewById(R.id.return_btn);
		returnBtn.setOnClickListener(this);
		title=(TextView) findViewById(R.id.title);
		title.setText("解答详情");
		View commitBtn=findViewById(R.id.commitBtn);
		commitBtn.setVisibility(View.GONE);
	}

	private void initView() {
		userName = (TextView) findViewById(R.id.user_name);
		askTime = (TextView) findViewById(R.id.ask_time);
		answerTime = (TextView) findViewById(R.id.answer_time);
		problemDescription = (TextView) findViewById(R.id.problem_description);
		userHeader = (CircleImageView) findViewById(R.id.user_header);
		userSex = (ImageView) findViewById(R.id.user_sex);
		moreDescriptionBtn = (ImageView) findViewById(R.id.more_btn);
		
		method=(LinearLayout) findViewById(R.id.method);
		doctorGridView = (GridView) findViewById(R.id.participate_in_doctor_list);
	}
	
	private void init() {
		userName.setText(answerInfo.getUserName());
		// bitmapTools comes from ParentActivity; the launcher icon is passed along with the URL.
		bitmapTools.display(userHeader, answerInfo.getUserHeaderUrl(), R.mipmap.ic_launcher);
		
		// Sex 1 shows the male icon and 0 the female icon; any other value leaves the layout's
		// default image in place.
		if (answerInfo.getSex() == 1) {
			userSex.setImageResource(R.mipmap.ic_male);
		} else if (answerInfo.getSex() == 0) {
			userSex.setImageResource(R.mipmap.ic_female);
		}
		
		problemDescription.setText(answerInfo.getQuestionContent());
		moreDescriptionBtn.setOnClickListener(this);
		
		DoctorAnswerInfo doctorAnswerInfo;
		doctorAnswerInfos = new ArrayList<DoctorAnswerInfo>();
		// The loop builds six entries. i % 3 cycles 0,1,2,0,1,2, so each branch runs twice and
		// every index gets a non-null entry. Only the two i % 3 == 1 entries get evaluation state
		// BAD.
		for (int i = 0; i < 6; i++) {
			doctorAnswerInfo = null;
			if (i % 3 == 0) {
				doctorAnswerInfo = new DoctorAnswerInfo();
				DoctorInfo doctorInfo = new DoctorInfo();
				doctorInfo.setName("石成金");
				doctorInfo.setHeaderUrl("http://p2.so.qhimg.com/t01e656f9b02228646c.jpg");
				doctorAnswerInfo.setDoctorInfo(doctorInfo);
				doctorAnswerInfo.setAnswerContent("大陆对啦对啦速度慢拉面的拉面的拿到里面哪里的马路对面家哥哥");
			} else if (i % 3 == 1) {
				doctorAnswerInfo = new DoctorAnswerInfo();
				DoctorInfo doctorInfo = new DoctorInfo();
				doctorInfo.setName("龙啸天");
				doctorInfo.setHeaderUrl("http://p2.so.qhimg.com/t01e656f9b02228646c.jpg");
				doctorAnswerInfo.setDoctorInfo(doctorInfo);
				doctorAnswerInfo.setEvaluationState(AlreadyAnswerInfo.EvaluationState.BAD);
				doctorAnswerInfo.setAnswerContent("大陆对啦对啦速度慢拉面的拉面的拿到里面哪里的马路对面家哥哥");
			} else if (i % 3 == 2) {
				doctorAnswerInfo = new DoctorAnswerInfo();
				DoctorInfo doctorInfo = new DoctorInfo();
				doctorInfo.setName("龙啸天");
				doctorInfo.setHeaderUrl("http://p2.so.qhimg.com/t01e656f9b02228646c.jpg");
				doctorAnswerInfo.setDoctorInfo(doctorInfo);
				doctorAnswerInfo.setAnswerContent("大陆对啦对啦速度慢拉面的拉面的拿到里面哪里的马路对面家哥哥");
			}
			doctorAnswerInfos.add(doctorAnswerInfo);
		}
		
		// The adapter receives the same list the click listener indexes, so a position maps
		// straight to the entry in that cell.
		doctorGridView.setAdapter(new MyInterrogationDetailDoctorsAdapter(this, doctorAnswerInfos));
		doctorGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The toast names the tapped doctor before navigation starts.
				Toast.makeText(AnswerDetailsActivity.this, "跳转到" + doctorAnswerInfos.get(position).getDoctorInfo().getName() + "主页", Toast.LENGTH_SHORT).show();
				
				Intent intent = new Intent(AnswerDetailsActivity.this, DoctorMainActivity.class);
				// The doctor's DoctorInfo goes to DoctorMainActivity under the "doctor" key.
				intent.putExtra("doctor", doctorAnswerInfos.get(position).getDoctorInfo());
				startActivity(intent);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.return_btn: // 返回
			screenManager.popActivity(this);
			break;
		case R.id.more_btn: // 展开问题描述
			// Turning off single-line mode lets the description wrap onto more lines; nothing here
			// sets it back.
			problemDescription.setSingleLine(false);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// The top bar colour is applied again before the superclass restores the saved view state.
		applySelectedColor(getResources().getColor(R.color.top_bar_main));
		super.onRestoreInstanceState(savedInstanceState);
	}
 
}
