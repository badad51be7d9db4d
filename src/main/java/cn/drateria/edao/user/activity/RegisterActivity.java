/*
 * Drives a phone-number account screen that registers a new account when the "type" intent extra
 * is 0, or resets a forgotten password when it is 1. The user first requests an SMS code, and the
 * code button then counts down for 60 seconds; submitting posts the phone, code and password. A
 * successful registration chains three requests: the registration post, a login with the same
 * phone and password that returns a token, and a user-info fetch using that token which stores the
 * user, starts the push service and opens the main screen. A successful reset finishes the
 * activity. phoneNumber and passwordStr are fields because the later asynchronous callbacks read
 * them.
 */
package cn.drateria.edao.user.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.drateria.edao.user.R;
import cn.drateria.edao.user.app.ParentActivity;
import cn.drateria.edao.user.entity.UserInfoModel;

import com.android.volley.ext.HttpCallback;
import com.android.volley.ext.RequestInfo;
import com.android.volley.ext.tools.HttpTools;
import com.sellavo.library.constants.BaseSimpleConstants;
import com.sellavo.library.util.LogUtil;
import com.sellavo.library.util.ToolsUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册
 */
public class RegisterActivity extends ParentActivity implements View.OnClickListener {

	private TextView title;
	private EditText phoneEdit, randomEdit, passwordEdit;
	private TextView getRandom, register;
	private String phoneNumber, passwordStr;
	//0：注册  1：找回密码
	private int type;
	/**
	 * Runs for 60 s and ticks each second, showing the whole seconds left on the code button; with
	 * 45000 ms left it shows "45". onFinish re-enables the button and restores its label. The
	 * button is disabled only in getCheckCode, once the server confirms the code was sent.
	 */
	private CountDownTimer timer = new CountDownTimer(60 * 1000, 1000) {
		@Override
		public void onTick(long millisUntilFinished) {
			getRandom.setText(String.valueOf(millisUntilFinished / 1000));
		}

		@Override
		public void onFinish() {
			getRandom.setEnabled(true);
			getRandom.setText("获取验证码");
		}
	};

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// The top bar colour is applied both here and in onCreate.
		applySelectedColor(getResources().getColor(R.color.top_bar_main));
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		applySelectedColor(getResources().getColor(R.color.top_bar_main));
		screenManager.pushActivity(this);
		setContentView(R.layout.activity_register);

		findViewById(R.id.return_btn).setOnClickListener(this);
		title = (TextView) findViewById(R.id.title);
		findViewById(R.id.commitBtn).setVisibility(View.GONE);
		phoneEdit = (EditText) findViewById(R.id.phone);
		randomEdit = (EditText) findViewById(R.id.random);
		passwordEdit = (EditText) findViewById(R.id.password);
		getRandom = (TextView) findViewById(R.id.getRandom);
		getRandom.setOnClickListener(this);
		register = (TextView) findViewById(R.id.register);
		register.setOnClickListener(this);

		// A missing extra defaults to 0, so the screen opens in registration mode.
		type = getIntent().getIntExtra("type", 0);
		if (type == 0) {
			title.setText("注册");
			register.setText("注册");
		} else {
			title.setText("忘记密码");
			register.setText("找回密码");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.return_btn:
				screenManager.popActivity(this);
				break;
			case R.id.register:
				register();
				break;
			case R.id.getRandom:
				LogUtil.error("Register", "获取验证码");
				getCheckCode();
				break;
			default:
				break;
		}
	}

	//获取验证码
	private void getCheckCode() {
		phoneNumber = phoneEdit.getEditableText().toString();
		// A code request is sent only for a non-empty number that passes ToolsUtil.isMobileNO;
		// otherwise a toast is shown and no request is made.
		if (TextUtils.isEmpty(phoneNumber) || !ToolsUtil.isMobileNO(phoneNumber)) {
			ToolsUtil.makeToast(this, "请输入正确的手机号码");
			return;
		}
		RequestInfo requestInfo = new RequestInfo();
		requestInfo.params = new HashMap<>();
		requestInfo.params.put("mobile", phoneNumber);
		requestInfo.url = "http://app-backend.example:3000/iface/sms/random";

		httpTools.post(requestInfo, new HttpCallback() {
			@Override
			public void onStart() {
				LogUtil.error("onStart");
				// The label shows "sending" until the result arrives; a non-OK status leaves the
				// button enabled so it can be tapped again.
				getRandom.setText("正在发送");
			}

			@Override
			public void onFinish() {
				LogUtil.error("onFinish");
			}

			@Override
			public void onResult(String string) {
				LogUtil.error("RegisterActivity", string);
				try {
					String[] jsonstr = parseJson(string);
					// jsonstr[0] holds the status; only an OK status locks the button and starts
					// the countdown.
					if (BaseSimpleConstants.isOK(jsonstr[0])) {
						getRandom.setEnabled(false);
						timer.start();
					}
				} catch (JSONException e) {
					// An unparsable response turns the button into a retry prompt without starting
					// the countdown.
					getRandom.setText("点击重试");
					e.printStackTrace();
				}
			}

			@Override
			public void onError(Exception e) {
				LogUtil.error("onError:" + e.getMessage());
				getRandom.setText("点击重试");
			}

			@Override
			public void onCancelled() {
				LogUtil.error("onCancelled");
			}

			@Override
			public void onLoading(long count, long current) {
				LogUtil.error("onLoading");
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops onTick and onFinish from updating the button after the activity is
		// destroyed.
		timer.cancel();
	}

	private void register() {
		// The trimmed number is kept in the field because the login and user-info callbacks read
		// it after this method returns.
		phoneNumber = phoneEdit.getEditableText().toString().trim();
		if (TextUtils.isEmpty(phoneNumber) || !ToolsUtil.isMobileNO(phoneNumber)) {
			ToolsUtil.makeToast(this, "请输入正确的手机号码");
			return;
		}
		// Each of the three inputs is checked in turn, and the first empty or invalid one stops
		// the submit with a toast.
		String randomCode = randomEdit.getEditableText().toString().trim();
		if (TextUtils.isEmpty(randomCode)) {
			ToolsUtil.makeToast(this, "请输入正确的手机号码");
			return;
		}
		passwordStr = passwordEdit.getEditableText().toString().trim();
		if (TextUtils.isEmpty(passwordStr)) {
			ToolsUtil.makeToast(this, "请输入正确的密码");
			return;
		}
		RequestInfo requestInfo = new RequestInfo();
		requestInfo.params = new HashMap<>();
		requestInfo.params.put("account", phoneNumber);
		requestInfo.params.put("type", "mobile");
		requestInfo.params.put("smscode", randomCode);
		// Both modes send the account, the "mobile" type and the SMS code. Registration posts to
		// the login endpoint with regist=1 and "password", while reset posts "newPassword" to the
		// password-update endpoint.
		if (type == 0) {
			requestInfo.params.put("regist", "1");
			requestInfo.params.put("password", passwordStr);
			requestInfo.url = "http://app-backend.example:3000/iface/login";
		} else if (type == 1) {
			requestInfo.params.put("newPassword", passwordStr);
			requestInfo.url = "http://app-backend.example:3000/iface/user/update/password";
		}
		httpTools.post(requestInfo, new HttpCallback() {
			@Override
			public void onStart() {
				LogUtil.error("onStart");
			}

			@Override
			public void onFinish() {
				LogUtil.error("onFinish");
			}

			@Override
			public void onResult(String string) {
				LogUtil.error(string);
				try {
					String[] jsonstr = parseJson(string);
					if (BaseSimpleConstants.isOK(jsonstr[0])) {
						// The progress dialog stays up through the login and user-info requests;
						// each failure path in those callbacks dismisses it.
						spotsDialog.show();
						if (type == 0) {
							login(phoneNumber, passwordStr);
						} else {
							RegisterActivity.this.finish();
						}
					} else {
						// On a non-OK status, jsonstr[1] carries the server's message, which is
						// shown as is.
						ToolsUtil.makeToast(RegisterActivity.this, jsonstr[1]);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ToolsUtil.makeToast(RegisterActivity.this, "服务器错误");
				}
			}

			@Override
			public void onError(Exception e) {
				LogUtil.error("onError:" + e.getMessage());
				ToolsUtil.makeToast(RegisterActivity.this, "服务器错误");
			}

			@Override
			public void onCancelled() {
				LogUtil.error("onCancelled");
			}

			@Override
			public void onLoading(long count, long current) {
				LogUtil.error("onLoading");
			}
		});
	}

	/**
	 * Logs in with the credentials just registered; on success it passes the returned token to
	 * getUserInfoToken.
	 */
	private void login(String phone, String password) {
		RequestInfo requestInfo = new RequestInfo();
		requestInfo.url = "http://app-backend.example:3000/iface/login";
		requestInfo.params.put("account", phone);
		requestInfo.params.put("type", "mobile");
		requestInfo.params.put("password", password);
		new HttpTools(this).post(requestInfo, new HttpCallback() {
			@Override
			public void onStart() {
				LogUtil.error("onStart");
			}

			@Override
			public void onFinish() {
				LogUtil.error("onFinish");
			}

			@Override
			public void onResult(String string) {
				// the response carries the login token, so it is not logged
				LogUtil.error("LoginActivity");
				try {
					String[] strs = parseJson(string);
					if (BaseSimpleConstants.isOK(strs[0])) {
						// On success, strs[1] is itself a JSON object whose "token" string drives
						// the next request.
						JSONObject object = new JSONObject(strs[1]);
						getUserInfoToken(object.getString("token"));
					} else {
						ToolsUtil.makeToast(RegisterActivity.this, strs[1]);
						spotsDialog.dismiss();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ToolsUtil.makeToast(RegisterActivity.this, "服务器错误");
					spotsDialog.dismiss();
				}
			}

			@Override
			public void onError(Exception e) {
				LogUtil.error("onError:" + e.getMessage());
				ToolsUtil.makeToast(RegisterActivity.this, "服务器错误");
				// Only this error path checks that the dialog exists and is showing before
				// dismissing it.
				if (spotsDialog != null && spotsDialog.isShowing()) {
					spotsDialog.dismiss();
				}
			}

			@Override
			public void onCancelled() {
				LogUtil.error("onCancelled");
			}

			@Override
			public void onLoading(long count, long current) {
				LogUtil.error("onLoading");
			}
		});
	}

	/**
	 * Fetches the current user with a GET that carries the token as a "token" header, then
	 * finishes sign-in on success.
	 */
	private void getUserInfoToken(final String token) {
		LogUtil.error("开始获取用户信息");
		RequestInfo requestInfo = new RequestInfo();
		requestInfo.headers.put("token", token);
		requestInfo.url = "http://app-backend.example:3000/iface/token/user";
		httpTools.get(requestInfo, new HttpCallback() {
			@Override
			public void onStart() {
				LogUtil.error("onStart");
			}

			@Override
			public void onFinish() {
				LogUtil.error("onFinish");
			}

			@Override
			public void onResult(String string) {
				LogUtil.error("用户信息", string);
				try {
					String[] strings = parseJson(string);
					if (BaseSimpleConstants.isOK(strings[0])) {
						// The parsed model is filled in with the token and the phone number stored
						// by register() before it is placed in mainApplication.
						UserInfoModel userInfoModel = gson.fromJson(strings[1], UserInfoModel.class);
						userInfoModel.setToken(token);
						userInfoModel.setPhoneNum(phoneNumber);
						mainApplication.setUserInfoModel(userInfoModel);
						// setPackage limits this action-based service intent to the app's own
						// package.
						Intent intent = new Intent("edao.user.pushService");
						intent.setPackage(getPackageName());
						startService(intent);
						intentTo();
					} else {
						ToolsUtil.makeToast(RegisterActivity.this, strings[1]);
						spotsDialog.dismiss();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ToolsUtil.makeToast(RegisterActivity.this, "服务器错误");
					spotsDialog.dismiss();
				}
			}

			@Override
			public void onError(Exception e) {
				LogUtil.error("onError:" + e.getMessage());
				ToolsUtil.makeToast(RegisterActivity.this, "服务器错误");
				spotsDialog.dismiss();
			}

			@Override
			public void onCancelled() {
				LogUtil.error("onCancelled");
			}

			@Override
			public void onLoading(long count, long current) {
				LogUtil.error("onLoading");
			}
		});
	}

	/**
	 * Shows the success toast, opens MainActivity and removes this screen through screenManager.
	 */
	private void intentTo() {
		ToolsUtil.makeToast(this, "登录成功");
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
		screenManager.popActivity(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// MobclickAgent page tracking is paired by class name: onResume and onPageStart here match
		// onPause and onPageEnd below.
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart(ToolsUtil.getClassName(RegisterActivity.class));
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd(ToolsUtil.getClassName(RegisterActivity.class));
	}
}
