/*
 * Shows a vaccination schedule for one family member: the member passed in the launching intent
 * supplies a birthday, and each scheduled dose gets a due date from it. The rows are then listed
 * through a VaccinePlanAdapter. timeTags, the vaccine_name string array and dates are parallel, so
 * entry j of each describes the same dose. Analytics page tracking brackets the time the screen is
 * visible. A nested receiver turns an alarm broadcast into a status-bar notification that opens
 * MainActivity.
 */
package cn.drateria.edao.user.activity;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.drateria.edao.user.R;
import cn.drateria.edao.user.adapter.VaccinePlanAdapter;
import cn.drateria.edao.user.app.ParentActivity;
import cn.drateria.edao.user.entity.Familymodel;
import cn.drateria.edao.user.entity.VaccineInfo;
import cn.drateria.edao.user.utils.DateTimeUtil;

import com.sellavo.library.util.LogUtil;
import com.sellavo.library.util.ToolsUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class VaccinePlanActivity extends ParentActivity implements View.OnClickListener {

	private ListView vaccinePlanList;
	private List<VaccineInfo> vaccineInfos = new ArrayList<VaccineInfo>();;
	private VaccinePlanAdapter adapter;
	private String[] vaccineNames;
	private String[] dates;
	private Familymodel familymodel;
	
	
	/**
	 * Age label for each dose, in schedule order. Its length (23) bounds the row loop, so dates
	 * and the vaccine_name resource must have at least as many entries at the same positions.
	 */
	private String[] timeTags = {"出生时", "出生时", "1月龄", "2月龄", "3月龄", "3月龄",
			"4月龄", "4月龄", "5月龄", "6月龄", "6月龄", "8月龄", 
			"8月龄", "9月龄", "1-1.5岁", "1-2岁", "1-2岁", "2岁", 
			"2-2.5岁", "3岁", "4岁", "6岁", "6岁"};
	
	private ImageView returnBtn;
	private TextView title;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vaccine_plan);
		applySelectedColor(getResources().getColor(R.color.top_bar_main));
		screenManager.pushActivity(this);
		
		//获取家庭成员
		familymodel = (Familymodel)getIntent().getSerializableExtra("model");
		
		initTopBar();
		initData();
	}
	
	
	/**
	 * 初始化标题栏
	 */
	private void initTopBar(){
		returnBtn = (ImageView)findViewById(R.id.return_btn);
		returnBtn.setOnClickListener(this);
		
		title = (TextView)findViewById(R.id.title);
		title.setText("疫苗计划");
		
		findViewById(R.id.commitBtn).setVisibility(View.GONE);
		
	}
	
	
	/**
	 * 初始化页面数据
	 */
	private void initData(){
		vaccinePlanList = (ListView) findViewById(R.id.vaccine_list);
		
		vaccineNames = getResources().getStringArray(R.array.vaccine_name);
		
		//获取加入的成员生日
		String birthday = familymodel.getBirthday();
		//将string  类型 转换为 data类型
		LogUtil.error("birthday:"+ birthday);
		Date birthDate = DateTimeUtil.toDate(birthday);
		//获取年月日
		int month = birthDate.getMonth();
		// Date.getYear() counts from 1900 and getMonth() is zero-based, which is why 1900 is added
		// to the year and i is month + 1.
		int year = birthDate.getYear();
		int day= birthDate.getDate();
		LogUtil.error("年龄："+(1900+year)+"年"+(month+1)+"月"+day+"日");
		int i = month + 1;
		
		getSharedPreferences("vaccineplansetting", MODE_PRIVATE); 
		
		// Each entry applies the month or year offset named by the tag at the same index. Ranges
		// use their lower bound: index 15 ("1-2岁") is the birth month one year later.
		dates = new String[]{
			getdate(1900+year,i,day),
			getdate(1900+year,i,day),
			getdate(1900+year,i+1,day),
			getdate(1900+year,i+2,day), 
			getdate(1900+year,i+3,day),
			getdate(1900+year,i+3,day),
			getdate(1900+year,i+4,day),
			getdate(1900+year,i+4,day),
			getdate(1900+year,i+5,day),
			getdate(1900+year,i+6,day),
			
			getdate(1900+year,i+6,day), 
			getdate(1900+year,i+8,day),
			getdate(1900+year,i+8,day),
			getdate(1900+year,i+9,day),
			getdate(1900+year+1,i,day),
			getdate(1900+year+1,i,day),
			getdate(1900+year+1,i,day),
			getdate(1900+year+2,i,day),
			getdate(1900+year+2,i,day),
			getdate(1900+year+3,i,day),
			getdate(1900+year+4,i,day),
			getdate(1900+year+6,i,day),
			getdate(1900+year+6,i,day)
				
		};
		
		for (int j = 0; j < timeTags.length; j++) {
			VaccineInfo vaccineInfo = new VaccineInfo(timeTags[j], vaccineNames[j],
					dates[j]);
			vaccineInfos.add(vaccineInfo);
		}
	
		adapter = new VaccinePlanAdapter(this, vaccineInfos);
		vaccinePlanList.setAdapter(adapter);}
	
	/**
	 * Carries whole years out of a month above 12 before formatting. Month 17 gives year + 1 and
	 * month 5, since (17-1)/12 = 1 and (17-1)%12+1 = 5. Month 12 stays, because 11/12 = 0.
	 */
	public String getdate(int year,int month,int day){
			//月份超过12时进位到下一年
			year += (month - 1) / 12;
			month = (month - 1) % 12 + 1;
			return  year+ "年" + month + "月" + day + "日";
	}
	
	
	@Override
	public void onClick(View v) {
		if(v == returnBtn){
			// Pops from the same screenManager stack the activity was pushed onto in onCreate.
			screenManager.popActivity(this);
		}
	}


	/**
	 * 恢复系统时，修复标题栏
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		applySelectedColor(getResources().getColor(R.color.top_bar_main));
		super.onRestoreInstanceState(savedInstanceState);
	}


	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// onPause passes the same page name to onPageEnd, so each page start has a matching end.
		MobclickAgent.onPageStart(ToolsUtil.getClassName(VaccinePlanActivity.class)); //统计页面
	}


	@Override
	public void onPause() {
		super.onPause();
		adapter.saveState();		// 保存状态
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd(ToolsUtil.getClassName(VaccinePlanActivity.class));	//统计页面
	}

	
	
	/**
	 * 内部广播接收器
	 * 收到闹铃消息后，通告通知栏
	 */
	public static class AlarmReceiver extends BroadcastReceiver{
		private NotificationManager manager;
		@Override
		public void onReceive(Context context, Intent intent) {
			manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			
			Intent playIntent = new Intent(context, MainActivity.class);
			playIntent.putExtra("id", "dsadasdad");
			// Request code 1 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every alarm and
			// overwrites its extras.
			PendingIntent pendingIntent = PendingIntent.getActivity(
					context, 1, playIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			
			NotificationCompat.Builder mBuilder = 
					new NotificationCompat.Builder(context);
				// DEFAULT_ALL applies the default sound, vibration and lights. Auto-cancel removes
				// the notification once it is tapped.
				mBuilder.setContentTitle("title")//设置通知栏标题
				.setContentText("提醒内容") //设置通知栏显示内容
				.setSmallIcon(R.drawable.ic_launcher)//设置通知小ICON
				.setDefaults(NotificationCompat.DEFAULT_ALL)
				.setContentIntent(pendingIntent)//设置通知栏点击意图
				.setAutoCancel(true)
				.setSubText("二级text");
				
			// With the fixed id 1, a later alarm replaces the notification already shown instead
			// of adding another.
			manager.notify(1, mBuilder.build()); 
		}
	}
}
