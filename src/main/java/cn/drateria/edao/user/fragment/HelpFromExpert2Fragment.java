/*
 * Shows a rotating banner of top doctors and three entries that open help-related screens.
 * onAttach keeps the host activity, which onCreateView casts to MainActivity to wire the shared
 * top bar; it then reads the login token and calls getDoctorTop. That method either reuses doctors
 * already held in doctorList or fetches them over HTTP, and in both cases setViewFlow binds them
 * to the banner and its dot indicator. Banner taps come back through intentTo, and onResume
 * rereads the token so a login made on another screen takes effect on the next click.
 */
package cn.drateria.edao.user.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.drateria.edao.user.R;
import cn.drateria.edao.user.activity.ExpertDoctorActivty;
import cn.drateria.edao.user.activity.HelpNoticeActivity;
import cn.drateria.edao.user.activity.LoginActivity;
import cn.drateria.edao.user.activity.LunchHelpTwoActivity;
import cn.drateria.edao.user.activity.MainActivity;
import cn.drateria.edao.user.activity.MyHelpMainActivity;
import cn.drateria.edao.user.adapter.ViewFlowAdapter;
import cn.drateria.edao.user.app.MainApplication;
import cn.drateria.edao.user.entity.DoctorInfoModel;

import com.android.volley.ext.HttpCallback;
import com.android.volley.ext.RequestInfo;
import com.android.volley.ext.tools.HttpTools;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sellavo.library.constants.BaseSimpleConstants;
import com.sellavo.library.util.LogUtil;
import com.sellavo.library.util.ToolsUtil;
import com.sellavo.library.widget.banner.CircleFlowIndicator;
import com.sellavo.library.widget.banner.ViewFlow;
import com.sellavo.library.widget.dialog.progress.SpotsDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HelpFromExpert2Fragment extends Fragment implements View.OnClickListener,
		ViewFlowAdapter.BannerCallback {

	private Activity context;
	private View rootView;
	private ViewFlow viewFlow;
	private CircleFlowIndicator circleFlowIndicator;
	private TextView serviceNotice;
	private TextView successCase;
	private View forHelp;
	private MainApplication mainApplication;
	private String token;
	private ViewFlowAdapter adapter;
	private HttpTools httpTools;
	private Gson gson;
	private SpotsDialog spotsDialog;
	/**
	 * Kept for the life of the fragment instance, so a recreated view shows the cached doctors
	 * without a new request; it is also sent whole to the doctor screen.
	 */
	private ArrayList<DoctorInfoModel> doctorList = new ArrayList<>();

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.context = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_help_from_expert_2, null);
		spotsDialog = new SpotsDialog(context);
		// The host must be MainActivity, otherwise this cast throws ClassCastException.
		MainActivity mainActivity = (MainActivity) context;
		mainActivity.initTopClick(rootView);
		serviceNotice = (TextView) rootView.findViewById(R.id.service_notice);
		serviceNotice.setOnClickListener(this);
		successCase = (TextView) rootView.findViewById(R.id.success_case);
		successCase.setOnClickListener(this);
		forHelp = rootView.findViewById(R.id.for_help);
		forHelp.setOnClickListener(this);

		viewFlow = (ViewFlow) rootView.findViewById(R.id.viewFlow);
		mainApplication = (MainApplication) context.getApplicationContext();
		// Read once here and again in onResume; an empty token sends the service notice click to
		// login.
		token = mainApplication.getUserInfoModel().getToken();
		circleFlowIndicator = (CircleFlowIndicator) rootView.findViewById(R.id.circleFlow);
		viewFlow.setFlowIndicator(circleFlowIndicator);
		httpTools = new HttpTools(context);
		gson = new Gson();
		getDoctorTop();
		return rootView;
	}

	private void getDoctorTop() {
		// A non-empty cache skips the network request entirely.
		if (doctorList.size() > 0) {
			setViewFlow();
		} else {
			RequestInfo requestInfo = new RequestInfo();
			requestInfo.url = "http://api.example:3000/iface/doctor/top";
			httpTools.get(requestInfo, new HttpCallback() {

				@Override
				public void onStart() {
					LogUtil.error("onStart");
				}

				@Override
				public void onLoading(long count, long current) {
				}

				@Override
				public void onFinish() {
					LogUtil.error("onFinish");
				}

				@Override
				public void onError(Exception e) {

				}

				@Override
				public void onCancelled() {

				}

				@Override
				public void onResult(String string) {
					Log.e("医生置顶 onResult:", string);
					try {
						// jsonStr[0] is the response code and jsonStr[1] the content text, which
						// must hold a JSON array of doctors when the code is OK.
						String[] jsonStr = parseJson(string);
						if (BaseSimpleConstants.isOK(jsonStr[0])) {

							List<DoctorInfoModel> models = gson.fromJson(jsonStr[1],
									new TypeToken<List<DoctorInfoModel>>() {
									}.getType());
							// Clearing before adding makes a repeated response replace the banner
							// entries rather than duplicate them.
							doctorList.clear();
							doctorList.addAll(models);
							setViewFlow();
						}
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				}
			});
		}

	}

	private void setViewFlow() {
		// The response can arrive after the fragment has left its activity; getResources would
		// then throw IllegalStateException, so the banner is left unbound.
		if (!isAdded()) {
			LogUtil.error("没有添加add");
			return;
		} else {
			adapter = new ViewFlowAdapter(context, doctorList);
			viewFlow.setmSideBuffer(doctorList.size());
			circleFlowIndicator.setFillColor(getResources().getColor(R.color.top_bar_main));
			circleFlowIndicator.setStrokeColor(getResources().getColor(R.color.text_gray));
			adapter.setCallBack(this);
			// The indicator is linked and colored before setAdapter, and the auto-flow timer
			// starts only once the adapter is in place.
			circleFlowIndicator.setViewFlow(viewFlow);
			circleFlowIndicator.requestLayout();
			viewFlow.setAdapter(adapter);
			viewFlow.startAutoFlowTimer();
		}
	}

	@Override
	public void intentTo(int pos) {
		// Opens the expert doctor screen with the full cached doctor list under "model".
		Intent intent = new Intent(context, ExpertDoctorActivty.class);
		intent.putParcelableArrayListExtra("model", doctorList);
		context.startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.service_notice:
			// An empty or null token means no login, so the user goes to the login screen instead
			// of the help launch screen.
			if (TextUtils.isEmpty(token)) {
				Intent intent = new Intent(context, LoginActivity.class);
				startActivity(intent);
			} else {
				Intent intent = new Intent(context, LunchHelpTwoActivity.class);
				context.startActivity(intent);
			}
			break;
		case R.id.success_case:
			Intent intent = new Intent(context, MyHelpMainActivity.class);
			context.startActivity(intent);
			break;
		case R.id.for_help:
			Intent intent2 = new Intent(context, HelpNoticeActivity.class);
			context.startActivity(intent2);
			break;
		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(getActivity());
		MobclickAgent.onPageStart(ToolsUtil.getClassName(HelpFromExpert2Fragment.class));
		// Refreshed on each resume, so returning from login picks up the new token.
		token = mainApplication.getUserInfoModel().getToken();
		LogUtil.error("doctor List:" +doctorList.size());
	}

	/**
	 * Returns the "code" and "content" values as text. getString throws JSONException if either
	 * key is missing, which onResult catches and logs. Android's getString turns a non-string
	 * value, such as an array, into its JSON text.
	 */
	public String[] parseJson(String string) throws JSONException {
		JSONObject jsonObject = new JSONObject(string);
		String code = jsonObject.getString("code");
		String message = jsonObject.getString("content");
		return new String[] { code, message };
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(getActivity());
		MobclickAgent.onPageEnd(ToolsUtil.getClassName(HelpFromExpert2Fragment.class));
	}
}
