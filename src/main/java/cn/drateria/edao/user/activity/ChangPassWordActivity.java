/*
 * Lets the signed-in user change their password. The save button runs local checks on the three
 * fields, and only when they all pass does changPassword post the old and new password along with
 * the user's token. A success reply sets RESULT_OK and closes the screen through the screen
 * manager. A failed or unparsable reply, or a network error, shows a toast and leaves the screen
 * open. Analytics page tracking starts in onResume and ends in onPause.
 */
package cn.drateria.edao.user.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.drateria.edao.user.R;
import cn.drateria.edao.user.app.MainApplication;
import cn.drateria.edao.user.app.ParentActivity;
import cn.drateria.edao.user.entity.UserInfoModel;

import com.android.volley.ext.HttpCallback;
import com.android.volley.ext.RequestInfo;
import com.sellavo.library.constants.BaseSimpleConstants;
import com.sellavo.library.util.ToolsUtil;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;

public class ChangPassWordActivity extends ParentActivity implements View.OnClickListener {

	private EditText oldPassword, newPassword, surePassword;

	private String token;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chang_password);

		// Registers this screen with the screen manager; the popActivity calls in onClick and
		// onResult are what close it again.
		screenManager.pushActivity(this);
		applySelectedColor(getResources().getColor(R.color.top_bar_main));

		ImageView returnBtn = (ImageView) findViewById(R.id.return_btn);
		returnBtn.setOnClickListener(this);

		TextView textView = (TextView) findViewById(R.id.title);
		textView.setText("修改密码");

		TextView commitBtn = (TextView) findViewById(R.id.commitBtn);
		// The shared top-bar commit button is hidden here, because saving goes through the
		// separate save button wired in initView.
		commitBtn.setVisibility(View.GONE);

		initView();

	}

	private void initView() {
		oldPassword = (EditText) findViewById(R.id.old_password);
		newPassword = (EditText) findViewById(R.id.new_password);
		surePassword = (EditText) findViewById(R.id.sure_password);

		Button commitBtn = (Button) findViewById(R.id.save);
		commitBtn.setOnClickListener(this);

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.return_btn:
				screenManager.popActivity(this);
				break;
			case R.id.save:
				// Each field is trimmed, so leading and trailing spaces are never part of the
				// password that is checked or sent.
				String oldpasswordText = oldPassword.getText().toString().trim();
				String newpasswordText = newPassword.getText().toString().trim();
				String surepasswordText = surePassword.getText().toString().trim();
				if(TextUtils.isEmpty(oldpasswordText)){
					Toast.makeText(this, "原始密码不能为空", Toast.LENGTH_SHORT).show();
					break;
				}
				// Both new fields must have at least six characters after trimming; for example
				// "abc12" (five) is rejected here. Each failed check breaks out of the switch, so
				// at most one toast shows per click.
				if(newpasswordText.length()<6 || surepasswordText.length()<6){
					Toast.makeText(this,"请确保输入6位以上的密码",Toast.LENGTH_SHORT).show();
					break;
				}
				if(TextUtils.isEmpty(newpasswordText)){
					Toast.makeText(this, "新密码不能为空", Toast.LENGTH_SHORT).show();
					break;
				}
				// The confirmation must match exactly; "abcdef" and "abcdeF" are rejected as
				// different.
				if(!newpasswordText.equals(surepasswordText)){
					Toast.makeText(this, "新密码确认密码不一致", Toast.LENGTH_SHORT).show();
					break;
				}
				changPassword(oldpasswordText,newpasswordText);

				break;
		}
	}

	private void changPassword(String old,String newword) {
		MainApplication application = (MainApplication) getApplication();
		UserInfoModel userInfoModel = application.getUserInfoModel();
		// With no stored user model, no request is made and no message is shown.
		if (userInfoModel != null) {
			token = userInfoModel.getToken();
			RequestInfo info = new RequestInfo();
			info.url = "http://api.example:3000/iface/token/user/update/password";
			// The token goes in a request header, while the two passwords are sent as form
			// parameters.
			info.headers.put("token", token);
			info.params.put("oldPassword", old);
			info.params.put("newPassword", newword);
			// onStart and onFinish show and hide the progress dialog around the request.
			httpTools.post(info, new HttpCallback() {
				@Override
				public void onStart() {
					spotsDialog.show();
				}

				@Override
				public void onFinish() {
					spotsDialog.dismiss();
				}

				@Override
				public void onResult(String response) {
					try {
						String[] result = parseJson(response);
						// parseJson splits the reply into a string array, and its first element is
						// the status that isOK tests.
						boolean isOK = BaseSimpleConstants.isOK(result[0]);
						if(isOK){
							// RESULT_OK tells the activity that started this screen that the
							// password was changed.
							setResult(RESULT_OK);
							screenManager.popActivity(ChangPassWordActivity.this);
						} else {
							Toast.makeText(ChangPassWordActivity.this, "修改密码失败", Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(ChangPassWordActivity.this, "修改密码失败", Toast.LENGTH_SHORT).show();
					}

				}

				@Override
				public void onError(Exception error) {
					Toast.makeText(ChangPassWordActivity.this, "网络异常，修改密码失败", Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onCancelled() {

				}

				@Override
				public void onLoading(long count, long current) {

				}
			});
		}

	}
	@Override
	public void onResume() {
		super.onResume();
		// Paired with the onPause calls, so each visit is recorded as one page view.
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart(ToolsUtil.getClassName(ChangPassWordActivity.class));
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd(ToolsUtil.getClassName(ChangPassWordActivity.class));
	}

}
