/*
 * Signs a user in with two requests in a row. login() checks the fields and posts them; the token
 * in a successful answer goes to getUserInfo(), which fetches the profile with that token as a
 * header. The Answer callbacks share the activity's spotsDialog: onStart shows it for each
 * request, and a successful first request leaves it open so it stays up until the profile request
 * answers. The profile is completed with the token and the typed number, stored on
 * mainApplication, and the push service is started before the screen closes.
 */
package cn.drateria.edao.user.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.drateria.edao.user.R;
import cn.drateria.edao.user.app.ParentActivity;
import cn.drateria.edao.user.entity.UserInfoModel;

import com.android.volley.ext.HttpCallback;
import com.android.volley.ext.RequestInfo;
import com.sellavo.library.constants.BaseSimpleConstants;
import com.sellavo.library.util.LogUtil;
import com.sellavo.library.util.ToolsUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录: with the extra "relogin" it closes back to the screen that asked for it, with RESULT_OK; otherwise it leads
 * to the main screen, as registering does.
 */
public class LoginActivity extends ParentActivity implements View.OnClickListener {

	private EditText phoneEdit, passwordEdit;
	/**
	 * Kept by login() so that getUserInfo()'s callback can put the typed number on the stored
	 * model, because the profile request does not send it.
	 */
	private String phoneNumber;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		applySelectedColor(getResources().getColor(R.color.top_bar_main));
		// Registered with screenManager so the later popActivity calls can close this screen.
		screenManager.pushActivity(this);
		setContentView(R.layout.activity_login);

		findViewById(R.id.return_btn).setOnClickListener(this);
		((TextView) findViewById(R.id.title)).setText("登录");
		findViewById(R.id.commitBtn).setVisibility(View.GONE);
		phoneEdit = (EditText) findViewById(R.id.phone);
		passwordEdit = (EditText) findViewById(R.id.password);
		findViewById(R.id.login).setOnClickListener(this);
		findViewById(R.id.register).setOnClickListener(this);
		findViewById(R.id.forget).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.return_btn:
				screenManager.popActivity(this);
				break;
			case R.id.login:
				login();
				break;
			case R.id.register:
				// Both buttons open RegisterActivity, and only the "type" extra tells them apart:
				// 0 here, 1 for the forget button.
				startActivity(new Intent(this, RegisterActivity.class).putExtra("type", 0));
				break;
			case R.id.forget:
				startActivity(new Intent(this, RegisterActivity.class).putExtra("type", 1));
				break;
			default:
				break;
		}
	}

	private void login() {
		// Both fields are trimmed, so a password of only spaces counts as empty and is refused.
		phoneNumber = phoneEdit.getText().toString().trim();
		String password = passwordEdit.getText().toString().trim();
		// The number must be non-empty and pass ToolsUtil.isMobileNO; a failed check only shows a
		// toast and sends no request.
		if (TextUtils.isEmpty(phoneNumber) || !ToolsUtil.isMobileNO(phoneNumber)) {
			ToolsUtil.makeToast(this, "请输入正确的手机号码");
			return;
		}
		if (TextUtils.isEmpty(password)) {
			ToolsUtil.makeToast(this, "请输入正确的密码");
			return;
		}
		RequestInfo requestInfo = new RequestInfo();
		requestInfo.url = "http://app-backend.example:3000/iface/login";
		requestInfo.params.put("account", phoneNumber);
		requestInfo.params.put("type", "mobile");
		requestInfo.params.put("password", password);
		// parseJson splits the answer into a status at index 0, tested with isOK, and a payload at
		// index 1. On success the payload is a JSON object holding the token; otherwise the
		// payload text is shown as the error.
		httpTools.post(requestInfo, new Answer() {
			@Override
			public void onResult(String string) {
				try {
					String[] strs = parseJson(string);
					if (BaseSimpleConstants.isOK(strs[0])) {
						// The dialog is not dismissed here, because the profile request continues
						// the sign-in and dismisses it when it answers.
						getUserInfo(new JSONObject(strs[1]).getString("token"));
					} else {
						spotsDialog.dismiss();
						ToolsUtil.makeToast(LoginActivity.this, strs[1]);
					}
				} catch (JSONException e) {
					// A payload that is not JSON, or that has no "token" field, lands here; the
					// dialog is closed because no further request will close it.
					e.printStackTrace();
					spotsDialog.dismiss();
					ToolsUtil.makeToast(LoginActivity.this, "服务器错误");
				}
			}
		});
	}

	private void getUserInfo(final String token) {
		RequestInfo requestInfo = new RequestInfo();
		// The token travels as a request header, not as a parameter.
		requestInfo.headers.put("token", token);
		requestInfo.url = "http://app-backend.example:3000/iface/token/user";
		httpTools.get(requestInfo, new Answer() {
			@Override
			public void onResult(String string) {
				// Dismissed first, because this request ends the sign-in whatever its outcome.
				spotsDialog.dismiss();
				try {
					String[] strings = parseJson(string);
					if (BaseSimpleConstants.isOK(strings[0])) {
						UserInfoModel userInfoModel = gson.fromJson(strings[1], UserInfoModel.class);
						userInfoModel.setToken(token);
						userInfoModel.setPhoneNum(phoneNumber);
						mainApplication.setUserInfoModel(userInfoModel);
						// The service is started by action name and limited to this app's package;
						// newer Android versions refuse an implicit service intent without it.
						Intent intent = new Intent("edao.user.pushService");
						intent.setPackage(getPackageName());
						startService(intent);
						ToolsUtil.makeToast(LoginActivity.this, "登录成功");
						// A screen that sent the user here with "relogin" set gets RESULT_OK when
						// this one closes; otherwise MainActivity opens before this screen closes.
						if (getIntent().getBooleanExtra("relogin", false)) {
							setResult(RESULT_OK);
						} else {
							startActivity(new Intent(LoginActivity.this, MainActivity.class));
						}
						screenManager.popActivity(LoginActivity.this);
					} else {
						ToolsUtil.makeToast(LoginActivity.this, strings[1]);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ToolsUtil.makeToast(LoginActivity.this, "服务器错误");
				}
			}
		});
	}

	/** A request's answer; the dialog shows while it runs and a failure is told. */
	private abstract class Answer implements HttpCallback {
		@Override
		public void onStart() {
			spotsDialog.show();
		}

		@Override
		public void onFinish() {
		}

		@Override
		public void onError(Exception e) {
			// A network failure closes the dialog and shows the same server-error text as an
			// unreadable answer.
			LogUtil.error("onError:" + e.getMessage());
			spotsDialog.dismiss();
			ToolsUtil.makeToast(LoginActivity.this, "服务器错误");
		}

		@Override
		public void onCancelled() {
		}

		@Override
		public void onLoading(long count, long current) {
		}
	}
}
