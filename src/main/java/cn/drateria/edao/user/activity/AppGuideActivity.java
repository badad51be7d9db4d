/*
 * Shows guide pages in a ViewPager, one for each asset image in imgIds. Each page view is inflated
 * and filled before the pager is looked up and given a BasePagerAdapter over the collected views.
 * Only the last page shows an enter button. Tapping it stores the installed version code under
 * "showGuide" in the "appInfo" preferences, opens MainActivity and finishes this activity.
 */
package cn.drateria.edao.user.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.drateria.edao.user.R;
import cn.drateria.edao.user.app.ParentActivity;

import com.sellavo.library.util.ImageUtilForNative;
import com.sellavo.library.util.LogUtil;
import com.sellavo.library.util.PhoneMsgUtil;
import com.sellavo.library.util.ToolsUtil;
import com.sellavo.library.widget.guide.BasePagerAdapter;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 引导页
 */
public class AppGuideActivity extends ParentActivity {
	
	private ViewPager guidePager;
	/**
	 * The array length sets both the page count and which index counts as the last page.
	 */
	private String imgIds[] = {"loading_1.png","loading_2.png","loading_3.png"};
	private List<View> views;
	private BasePagerAdapter pagerAdapter;
	private LayoutInflater inflater;
	private int[] dpi;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_guide);
		inflater = LayoutInflater.from(this);
		// The first two entries are logged as the resolution and halved to size the image decode.
		dpi = new PhoneMsgUtil(this).getDPI();
		initPagerViews();
	}
	
	/**
	 * 初始化引导页
	 */
	private void initPagerViews() {
		views = new ArrayList<View>();
		for (int i = 0; i < imgIds.length; i++) {
			initPagerTabs(i);
		}
		guidePager = (ViewPager) findViewById(R.id.guidePager);
		guidePager.setCurrentItem(0);
		// The offscreen limit equals the page count, so all pages stay attached while swiping.
		guidePager.setOffscreenPageLimit(imgIds.length);
		pagerAdapter = new BasePagerAdapter(views);
		guidePager.setAdapter(pagerAdapter);
	}

	/**
	 * 初始化每个引导图片
	 * @param positon index
	 */
	private void initPagerTabs(int positon) {
		// guidePager is still null here because the loop runs before it is looked up, so inflate
		// returns the new page view itself without attaching it.
		View tabView = inflater.inflate(R.layout.app_guide_view, guidePager);
		//TextView enter按钮
		TextView enter = (TextView)tabView.findViewById(R.id.enter);
		
		try {
			LogUtil.error("分辨率"+dpi[0]+";"+dpi[1]);
			// An IOException is only logged, so the page is still built and the image is still
			// displayed.
			ImageUtilForNative.calculateInSampleSizeFromAssets(this, imgIds[positon], dpi[0]/2, dpi[1]/2);
		} catch (IOException e) {
			LogUtil.error(e.getMessage());
		}
		new ImageUtilForNative(this,2).displayFromAssets(tabView.findViewById(R.id.img), imgIds[positon]);
		
		// With three images, positions 0 and 1 hide the enter button and position 2 gets the
		// listener.
		if (positon != imgIds.length - 1) {
			enter.setVisibility(View.GONE);
		} else {
			enter.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					//记录版本是否显示引导页
					SharedPreferences sPref = AppGuideActivity.this.getSharedPreferences("appInfo", MODE_PRIVATE);
					SharedPreferences.Editor editor = sPref.edit();
					int versionCode = new PhoneMsgUtil(AppGuideActivity.this).getAppVersionCode();
					editor.putInt("showGuide", versionCode);
					// commit writes the preference synchronously, before the jump to the main
					// page.
					editor.commit();
					intentTo();
				}
			});
		}
		views.add(tabView);
	}
	
	
	/**
	 * 跳转主页面
	 */
	public void intentTo() {
		Intent intent = null;
			intent = new Intent(AppGuideActivity.this,MainActivity.class);
		// CLEAR_TOP and NEW_TASK are set on the intent, and finish then removes the guide, so Back
		// does not return to it.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		AppGuideActivity.this.finish();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart(ToolsUtil.getClassName(AppGuideActivity.class));
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd(ToolsUtil.getClassName(AppGuideActivity.class));
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
	}
	
}
