/*
 * Lists family doctors page by page from the doctor/find endpoint, using empty filters and a
 * familyDoctor flag. doctorLists is the single list the adapter holds, and it is only cleared and
 * appended to in place, so notifyDataSetChanged is enough to redraw it. The pull handlers set page
 * and call getFamilyDoctors. Its callback clears the list when page is 1 and then appends the
 * returned doctors.
 */
package cn.drateria.edao.user.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.drateria.edao.user.R;
import cn.drateria.edao.user.adapter.SelectFamilyDoctorAdapter;
import cn.drateria.edao.user.app.ParentActivity;
import cn.drateria.edao.user.entity.DoctorInfoListModel;
import cn.drateria.edao.user.entity.DoctorInfoModel;
import cn.drateria.edao.user.view.EmptyView;

import com.android.volley.ext.HttpCallback;
import com.android.volley.ext.RequestInfo;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sellavo.library.constants.BaseSimpleConstants;
import com.sellavo.library.util.LogUtil;
import com.sellavo.library.util.ToolsUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 
 * 选择家庭医生页面
 */
public class SelectFamilyDoctorActivity extends ParentActivity implements View.OnClickListener, PullToRefreshBase.OnRefreshListener2{

	private int page = 1;

	private TextView emptyTextView;
	private ListView listView;
	private SelectFamilyDoctorAdapter adapter;
	/**
	 * doctorLists is the adapter's list; doctorinfors is the last page returned, and it is null
	 * before the first successful reply.
	 */
	private List<DoctorInfoModel> doctorLists, doctorinfors;
	private PullToRefreshListView refreshListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_family_doctor);
		screenManager.pushActivity(this);
		applySelectedColor(getResources().getColor(R.color.top_bar_main));
		findViewById(R.id.return_btn).setOnClickListener(this);;
		findViewById(R.id.commitBtn).setVisibility(View.GONE);
		((TextView)findViewById(R.id.title)).setText("选择家庭医生");
		initView();
	}

	private void initView() {
		refreshListView = (PullToRefreshListView) findViewById(R.id.family_doctor_list);
		EmptyView emptyView=new EmptyView(this);
		emptyTextView = emptyView.getTitleText();
		emptyTextView.setText("正在努力加载中，请稍后...");
		refreshListView.setEmptyView(emptyView);
		doctorLists = new ArrayList<DoctorInfoModel>();
		adapter = new SelectFamilyDoctorAdapter(this, doctorLists);
		listView = refreshListView.getRefreshableView();
		listView.setAdapter(adapter);
		refreshListView.setOnRefreshListener(this);
		getFamilyDoctors();
	}

	/**
	 * 获取家庭医生
	 */
	private void getFamilyDoctors(){
		RequestInfo requestInfo = new RequestInfo();
		// 家庭医生列表
		requestInfo.url = "http://api.example:3000/iface/doctor/find";
		// Empty filter keys are sent explicitly, and familyDoctor=family marks this as the
		// family-doctor query.
		requestInfo.params.put("crowd", "");
		LogUtil.error("page      :"+page);
		requestInfo.params.put("page", ""+page);
		requestInfo.params.put("departmentsId", "");
		requestInfo.params.put("high", "");
		requestInfo.params.put("familyDoctor", "family");
		httpTools.post(requestInfo, new HttpCallback(){

			@Override
			public void onStart() {
				// The loading dialog spans the request: it is shown on start and dismissed on
				// finish.
				spotsDialog.show();
			}

			@Override
			public void onFinish() {
				spotsDialog.dismiss();
			}

			@Override
			public void onResult(String string) {
				LogUtil.error("家庭医生列表  onResult:" + string);
				try {
					String msg[] = parseJson(string);
					if (BaseSimpleConstants.isOK(msg[0])) {
						DoctorInfoListModel doctorInfoListModel = gson.fromJson(
								msg[1], DoctorInfoListModel.class);
						// A null result becomes an empty list, so the size check in
						// onPullUpToRefresh sees zero rather than null.
						doctorinfors = doctorInfoListModel.getResult() != null
								? doctorInfoListModel.getResult() : new ArrayList<DoctorInfoModel>();
						// Set on every OK reply, but the empty view shows it only when the list
						// has no rows.
						emptyTextView.setText("一个都没有");
						LogUtil.error("page:"+page);
						LogUtil.error("doctorinfors :"+doctorinfors.size());
						// Page 1 replaces the rows, as after a pull-down; later pages are appended
						// to the same list.
						if (page == 1) {
							doctorLists.clear();
						}
						doctorLists.addAll(doctorinfors);
						adapter.notifyDataSetChanged();
					} else {
						emptyTextView.setText("获取数据失败，请稍后重试");
					}
					refreshListView.onRefreshComplete();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(Exception e) {
					// Shown only while the list is empty; rows already loaded stay visible.
					emptyTextView.setText("获取数据失败，请稍后重试");
					refreshListView.onRefreshComplete();
			}

			@Override
			public void onCancelled() {

			}

			@Override
			public void onLoading(long count, long current) {

			}
		});
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		// A pull-down restarts at page 1, and the reply then clears the old rows.
		page = 1;
		getFamilyDoctors();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		// The page advances only if the last reply held doctors. After an empty reply for page 3,
		// a pull-up requests page 3 again.
		if (doctorinfors != null && doctorinfors.size() > 0) {
			page += 1;
		}
		getFamilyDoctors();
	}

	@Override
	public void onClick(View v){
		int id = v.getId();
		switch (id){
			case R.id.return_btn:
				// Closing goes through the same screen stack that onCreate pushed onto.
				screenManager.popActivity(this);
				break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Umeng session and page tracking start here and end in onPause under the same class name.
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart(ToolsUtil.getClassName(SelectFamilyDoctorActivity.class));// 友盟统计;
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd(ToolsUtil.getClassName(SelectFamilyDoctorActivity.class));// 友盟统计;
	}
}
