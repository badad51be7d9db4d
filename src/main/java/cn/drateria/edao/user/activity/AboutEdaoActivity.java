/*
 * Builds the about screen with a feedback row, an update-check row, a dial button and a label
 * showing the installed version. It registers itself with the shared screen manager and reports
 * page start and end to the analytics SDK on resume and pause. The update row is clickable only
 * when the application holds an update model, and the label then adds an update notice. Every
 * click goes through one onClick switch keyed on the view id.
 */
package cn.drateria.edao.user.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.drateria.edao.user.R;
import cn.drateria.edao.user.app.MainApplication;
import cn.drateria.edao.user.app.ParentActivity;
import cn.drateria.edao.user.constants.keeper.APPConstants;

import com.sellavo.library.util.LogUtil;
import com.sellavo.library.util.PhoneMsgUtil;
import com.sellavo.library.util.ToolsUtil;
import com.sellavo.library.widget.dialog.UpdateAPPDialog;
import com.umeng.analytics.MobclickAgent;

/**
 * 关于e道健康(关于e道，使用帮助，意见反馈......)
 */

public class AboutEdaoActivity extends ParentActivity implements View.OnClickListener {

	private RelativeLayout useHelp,statement,feedback,aboutUs,checkUpdate;
	private MainApplication application;
	private TextView currentCode;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Pushing onto screenManager is what lets the return button's popActivity remove this
		// screen later.
		screenManager.pushActivity(this);
		applySelectedColor(getResources().getColor(R.color.top_bar_main));
		setContentView(R.layout.activity_about_edao);
		
		ImageView returnBtn=(ImageView) findViewById(R.id.return_btn);
		returnBtn.setOnClickListener(this);
		
		TextView title=(TextView) findViewById(R.id.title);
		title.setText("关于e道健康");
		
		TextView commitBtn=(TextView) findViewById(R.id.commitBtn);
		commitBtn.setVisibility(View.GONE);
		
		// initView looks up views, so it must run after setContentView.
		initView();
		
	}

	private void initView() {
		statement=(RelativeLayout) findViewById(R.id.statement);
		useHelp=(RelativeLayout) findViewById(R.id.use_help);
		aboutUs=(RelativeLayout) findViewById(R.id.about_us);
		feedback=(RelativeLayout) findViewById(R.id.feedback);
		feedback.setOnClickListener(this);
		checkUpdate=(RelativeLayout) findViewById(R.id.check_update);
		checkUpdate.setOnClickListener(this);
		findViewById(R.id.telephone_btn).setOnClickListener(this);
		currentCode=(TextView) findViewById(R.id.current_code);
		application=(MainApplication)getApplication();
		// The choice depends on mainApplication's update model: with a model the row opens the
		// update dialog, and without one the row is made non-clickable after its listener was set,
		// so tapping it does nothing.
		if(mainApplication.getUpdateModel()!=null){
			checkUpdate.setClickable(true);
			String versionName=new PhoneMsgUtil(AboutEdaoActivity.this).getAppVersionName(AboutEdaoActivity.this);
			currentCode.setText("当前版本 "+versionName+"    "+"有更新");
		}else{
			String versionName=new PhoneMsgUtil(AboutEdaoActivity.this).getAppVersionName(AboutEdaoActivity.this);
			currentCode.setText("当前版本 "+versionName);
			checkUpdate.setClickable(false);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.return_btn: // 返回
			screenManager.popActivity(this);
			break;
			
		case R.id.feedback:  //意见反馈
			Intent intent=new Intent(this, FeedBackActivity.class);
			startActivity(intent);
			break;
			
		case R.id.check_update:  //检查更新
			LogUtil.error("下载地址:"+new APPConstants(this).APP_DOWNLOAD_PATH());
			UpdateAPPDialog updateAPPDialog = new UpdateAPPDialog(this);
			// The dialog gets the current update model, a fixed download URL and the local save
			// path from APPConstants.
			updateAPPDialog.buildDialog(mainApplication.getUpdateModel(), "http://downloads.example/apk/app_user.apk", new APPConstants(this).APP_DOWNLOAD_PATH());
			break;
		case R.id.telephone_btn:
			// ACTION_DIAL only opens the dialer with the number filled in and does not place the
			// call.
			Intent telephone = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:01234567890"));
			telephone.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(telephone);
			break;
  
		default:
			break;
		}    
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// These calls pair with the two in onPause, so analytics sees each span in which this page
		// is visible.
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart(ToolsUtil.getClassName(AboutEdaoActivity.class));
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd(ToolsUtil.getClassName(AboutEdaoActivity.class));
	}



}
