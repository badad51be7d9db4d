/*
 * Lists the doctors the logged-in user has collected, one server page at a time, with pull-down to
 * reload and pull-up to load more. onCreateView builds the list, adapter and empty view, fetches
 * the current page, and registers the item and refresh listeners. Every fetch goes through
 * getDotcorList, which moves the shared page counter and posts the token and page. It then either
 * appends the result to doctorList or replaces it, and hands the list to the adapter. The empty
 * view's text tracks the state: a loading message at first, a failure message on error, and a
 * no-collections message when a successful load leaves the list empty.
 */
package cn.drateria.edao.user.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.drateria.edao.user.R;
import cn.drateria.edao.user.activity.DoctorMainActivity;
import cn.drateria.edao.user.adapter.SelectDoctorMainAdapter;
import cn.drateria.edao.user.app.MainApplication;
import cn.drateria.edao.user.entity.DoctorInfoModel;
import cn.drateria.edao.user.view.EmptyView;

import com.android.volley.ext.HttpCallback;
import com.android.volley.ext.RequestInfo;
import com.android.volley.ext.tools.HttpTools;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sellavo.library.constants.BaseSimpleConstants;
import com.sellavo.library.util.LogUtil;
import com.sellavo.library.util.ToolsUtil;
import com.sellavo.library.widget.dialog.progress.SpotsDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyHeartDoctorFragment extends Fragment {

	private PullToRefreshListView refreshListView;
	private List<DoctorInfoModel> doctorList;
	private SelectDoctorMainAdapter adapter;
	private HttpTools httpTools;
	private String token;
	private Gson gson;
	private SpotsDialog spotsDialog;
	/**
	 * Page number of the last request; it starts at 1, and the first fetch uses it unchanged.
	 */
	private int page = 1;
	private TextView emptyTextView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_my_heart_doctor, null);
		httpTools = new HttpTools(getActivity());
		MainApplication application = (MainApplication) getActivity().getApplication();
		token = application.getUserInfoModel().getToken();
		gson = new Gson();
		spotsDialog = new SpotsDialog(getActivity());
		refreshListView = (PullToRefreshListView) rootView.findViewById(R.id.doctor_list);
		EmptyView emptyView = new EmptyView(getActivity());
		emptyTextView = emptyView.getTitleText();
		emptyTextView.setText("正在努力加载中，请稍后...");
		refreshListView.setEmptyView(emptyView);
		doctorList = new ArrayList<>();
		adapter = new SelectDoctorMainAdapter(getActivity(), doctorList);
		refreshListView.setAdapter(adapter);

		getDotcorList(false, false);
		refreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(getActivity(), DoctorMainActivity.class);
				// Positions from the pull-to-refresh list are one ahead of doctorList indexes,
				// hence position - 1.
				intent.putExtra("doctor", (Parcelable) doctorList.get(position - 1));
				startActivity(intent);
			}
		});
		refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// 下拉刷新
				getDotcorList(true, false);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				getDotcorList(false, true);
			}
		});
		return rootView;
	}

	/**
	 * isload wins over isrefresh: page goes up by one for load more and back to 1 for a refresh,
	 * and stays as is when both are false. From page 1, a pull-up requests page 2 and a following
	 * pull-down requests page 1 again.
	 */
	private void getDotcorList(boolean isrefresh, final boolean isload) {
		if (isload) {
			page++;
		} else if (isrefresh) {
			page = 1;
		}
		RequestInfo requestInfo = new RequestInfo();
		requestInfo.url = "http://api.example:3000/iface/token/user/collect/list";
		requestInfo.headers.put("token", token);
		requestInfo.params.put("page", "" + page);
		httpTools.post(requestInfo, new HttpCallback() {
			@Override
			public void onStart() {
				// Shown only if not already showing, so overlapping requests do not open a second
				// dialog.
				if (spotsDialog != null && !spotsDialog.isShowing()) {
					spotsDialog.show();
				}
			}

			@Override
			public void onLoading(long count, long current) {

			}

			@Override
			public void onFinish() {
				if (spotsDialog != null && spotsDialog.isShowing()) {
					spotsDialog.dismiss();
				}
			}

			@Override
			public void onError(Exception e) {
				emptyTextView.setText("数据获取失败，请稍后重试！");
				refreshListView.onRefreshComplete();
			}

			@Override
			public void onCancelled() {

			}

			@Override
			public void onResult(String string) {
				LogUtil.error("onResult" + string);
				try {
					String[] jsonStr = parseJson(string);
					if (BaseSimpleConstants.isOK(jsonStr[0])) {
						// Here the content text is itself an object whose "result" field holds the
						// doctor array.
						JSONObject jsonObject = new JSONObject(jsonStr[1]);
						String json = jsonObject.getString("result");
						LogUtil.error("result:" + json);
						List<DoctorInfoModel> doctorInfoModels = gson.fromJson(json,
								new TypeToken<List<DoctorInfoModel>>() {
								}.getType());
						// Load more appends the new page; otherwise the field is replaced by the
						// parsed list, which is why the adapter is handed the current reference on
						// the next line.
						if (isload) {
							doctorList.addAll(doctorInfoModels);
						} else {
							doctorList = doctorInfoModels;
						}
						adapter.setDoctorInfoList(doctorList);
						refreshListView.onRefreshComplete();
						// Checked only after a successful parse, so a list left empty by an error
						// keeps the failure text.
						if (doctorList.size() == 0) {
							emptyTextView.setText("您还没有收藏医生，快去逛逛吧！");
						}
					}
				} catch (JSONException e) {
					// A malformed response is handled like a network error: the failure text is
					// shown and the refresh indicator is stopped.
					e.printStackTrace();
					emptyTextView.setText("数据获取失败，请稍后重试！");
					refreshListView.onRefreshComplete();
				}
			}

		});
	}

	/**
	 * Splits a response into its "code" and "content" text; a missing key throws JSONException,
	 * which onResult catches.
	 */
	public String[] parseJson(String string) throws JSONException {
		JSONObject jsonObject = new JSONObject(string);
		String code = jsonObject.getString("code");
		String message = jsonObject.getString("content");
		return new String[] { code, message };
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(getActivity());
		MobclickAgent.onPageStart(ToolsUtil.getClassName(MyHeartDoctorFragment.class));
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(getActivity());
		MobclickAgent.onPageEnd(ToolsUtil.getClassName(MyHeartDoctorFragment.class));
	}

}
