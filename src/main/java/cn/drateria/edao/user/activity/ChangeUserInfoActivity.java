/*
 * Edits the user's nickname and avatar. onCreate takes the user model and token from the
 * application, and initView fills the fields and reads two notification flags from preferences.
 * The top-bar commit button stays hidden until a photo is picked or the nickname changes. A picked
 * photo is uploaded at once, and headerUploading blocks the commit click until that upload ends.
 * uploadData then writes the nickname into the shared user model and posts the nickname, the
 * avatar key and both flags; a success reply sets RESULT_OK and closes the screen.
 */
package cn.drateria.edao.user.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.drateria.edao.user.R;
import cn.drateria.edao.user.app.MainApplication;
import cn.drateria.edao.user.app.ParentActivity;
import cn.drateria.edao.user.entity.UserInfoModel;
import cn.drateria.edao.user.https.UpdataEntity;
import cn.drateria.edao.user.https.UploadCallback;
import cn.drateria.edao.user.view.dialog.ThemeDialog;

import com.android.volley.ext.HttpCallback;
import com.android.volley.ext.RequestInfo;
import com.sellavo.library.constants.BaseSimpleConstants;
import com.sellavo.library.util.LogUtil;
import com.sellavo.library.util.ToolsUtil;
import com.sellavo.library.widget.CircleImageView;
import com.sellavo.library.widget.dialog.TakePhotoDialog;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;

public class ChangeUserInfoActivity extends ParentActivity implements View.OnClickListener {

	/**
	 * commitBtn is the top-bar button, reused here as the save button; it is shown only after the
	 * avatar or the nickname changes.
	 */
	private TextView nickName ,phoneNum,commitBtn;

	private CircleImageView header;

	private RelativeLayout changeNickName;

	private RelativeLayout changeHeader;

	private UserInfoModel userInfoModel;

	private TakePhotoDialog takePhotoDialog;

	/**
	 * headerUrl holds the key returned by the avatar upload. It is null until an upload succeeds
	 * and is set back to null when one fails.
	 */
	private String headerUrl;

	/**
	 * headerUploading is true from the moment a photo is picked until its upload succeeds or
	 * fails.
	 */
	private boolean headerUploading;

	private String token;

	/**
	 * These notification flags are sent as "1" or "0" with every profile update. They start as "1"
	 * and are overwritten from preferences in initView.
	 */
	private String systemState = "1";
	private String doctorState = "1";

	/**
	 * oldname is the nickname text shown when the screen opened, or "" when only the hint is set.
	 * An edited name is compared against it to decide whether to show the commit button.
	 */
	private  String oldname;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chang_user_info);
		screenManager.pushActivity(this);
		applySelectedColor(getResources().getColor(R.color.top_bar_main));

		ImageView returnBtn = (ImageView) findViewById(R.id.return_btn);
		returnBtn.setOnClickListener(this);

		TextView title = (TextView) findViewById(R.id.title);
		title.setText("修改个人信息");

		commitBtn = (TextView) findViewById(R.id.commitBtn);
		commitBtn.setVisibility(View.GONE);
		commitBtn.setOnClickListener(this);
		MainApplication application= (MainApplication) getApplication();
		userInfoModel =application.getUserInfoModel();
		// This token is used for the avatar upload; uploadData reads the token from the model
		// again.
		token = userInfoModel.getToken();

		initView();
	}

	private void initView() {
		changeNickName = (RelativeLayout) findViewById(R.id.change_nickname);
		changeNickName.setOnClickListener(this);

		changeHeader = (RelativeLayout) findViewById(R.id.change_header);
		changeHeader.setOnClickListener(this);

		nickName = (TextView) findViewById(R.id.user_name);

		// With no nickname only the hint is set, so the view's text, and therefore oldname, stays
		// empty.
		if(TextUtils.isEmpty(userInfoModel.getNickName())){
			nickName.setHint("昵称");
		}else{
			nickName.setText(userInfoModel.getNickName());
		}
		oldname = nickName.getText().toString();
		header = (CircleImageView) findViewById(R.id.user_header);

		// The stored portrait is a key that is appended to the static file host to form the image
		// URL. The mipmap is passed as the default image.
		bitmapTools.display(header, "http://static-files.example/" + userInfoModel.getPortrait(),R.mipmap.img_default_avata);


		phoneNum = (TextView) findViewById(R.id.phone_num);
		String phonenum = mainApplication.getUserInfoModel().getPhoneNum();
		LogUtil.error("phonenum:"+phonenum);
		phoneNum.setText(phonenum);

		// The flags come from the "noticeState" preferences. A missing key defaults to true, so a
		// user who never changed these settings sends "1" for both flags.
		SharedPreferences sp = getSharedPreferences("noticeState", Context.MODE_PRIVATE);

		boolean systemMsg = sp.getBoolean("systemMsg", true);
		boolean doctorMsg = sp.getBoolean("doctorMsg", true);

		if(systemMsg == true){
			systemState = "1";
		}else {
			systemState = "0";
		}

		if(doctorMsg == true){
			doctorState= "1";
		}else {
			doctorState = "0";
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.change_nickname://修改昵称
				inputNickName();
				break;
			case R.id.change_header://修改头像
				changeUserHeader();
				break;
			case R.id.return_btn:
				screenManager.popActivity(this);
				break;
			case R.id.commitBtn:
				// While an upload is running, headerUrl is still null and uploadData would resend
				// the old portrait. The click is therefore refused until the upload callback
				// clears the flag.
				if (headerUploading) {
					Toast.makeText(this, "头像上传中，请稍候", Toast.LENGTH_SHORT).show();
					break;
				}
				uploadData();
				break;
		}
	}

	/**
	 * 修改头像
	 */
	private void changeUserHeader() {
		// A new dialog is built on every tap; onActivityResult forwards results to the most recent
		// one.
		takePhotoDialog = new TakePhotoDialog(this);
		takePhotoDialog.setCallback(new TakePhotoDialog.TakePhotoCallback() {
			@Override
			public void setShowViewCallBack(Drawable drawable, String imgURL) {
				// The picked image is shown and the commit button revealed at once, before the
				// upload finishes.
				header.setImageDrawable(drawable);
				commitBtn.setVisibility(View.VISIBLE);
				headerUploading = true;

				UpdataEntity updataEntity = new UpdataEntity(ChangeUserInfoActivity.this,new UploadCallback() {
					@Override
					public void progress(long cur, long count) {
					}

					@Override
					public void success(String key) {
						LogUtil.error("上传成功");
						// The returned key is kept so that uploadData sends it as the new
						// portrait.
						headerUrl = key;
						headerUploading = false;
					}

					@Override
					public void onError(Exception e) {
						LogUtil.error("onError",e.toString());
						headerUploading = false;
						headerUrl = null;
						// On failure the previous avatar is shown again and headerUrl is cleared,
						// so a later commit resends the stored portrait. The commit button stays
						// visible.
						bitmapTools.display(header, "http://static-files.example/" + userInfoModel.getPortrait(),R.mipmap.img_default_avata);
						Toast.makeText(ChangeUserInfoActivity.this, "头像上传失败", Toast.LENGTH_SHORT).show();
					}
				});
				updataEntity.updata(imgURL,token,"portrait");
			}
		});
		takePhotoDialog.buildSettingDialog();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Camera and gallery results are passed to the dialog, which then calls
		// setShowViewCallBack with the picked image.
		if (takePhotoDialog != null) {
			takePhotoDialog.result(requestCode, resultCode, data);
		}
	}

	/**
	 * 修改昵称
	 */
	private void inputNickName() {
		final ThemeDialog themeDialog = new ThemeDialog(this);
		final EditText editText = new EditText(this);
		// The current name is shown as the hint, and it becomes the fallback when the field is
		// left empty.
		editText.setHint(nickName.getText());
		themeDialog.buildDialog("请输入昵称", editText, "取消", "确定", null);
		themeDialog.setLeftListener(new ThemeDialog.DialogleftBtnOnClickListener() {
			@Override
			public void leftBtnOnClick() {

			}
		});
		themeDialog.setRightListener(new ThemeDialog.DialogrightBtnOnClickListener() {
			@Override
			public void rigthBtnOnClick() {
				String newname = editText.getText().toString();
				String hintname = editText.getHint().toString();
				// Confirming with an empty field writes the hint back and leaves the button as it
				// was. A new name shows the button only if it differs from oldname.
				if (TextUtils.isEmpty(newname)) {
					nickName.setText(hintname);
				} else {
					nickName.setText(newname);

					if(!oldname.equals(newname)){
						commitBtn.setVisibility(View.VISIBLE);
					}
				}
			}
		});
	}

	private void uploadData() {
		RequestInfo info = new RequestInfo();
		// The edited nickname is written into the application's shared model before the request is
		// sent.
		userInfoModel.setNickName(nickName.getText().toString());
		mainApplication.setUserInfoModel(userInfoModel);
		info.url = "http://api.example:3000/iface/token/user/update";
		info.headers.put("token", userInfoModel.getToken());
		info.params.put("nickName", nickName.getText().toString());
		// When there is no new upload and a portrait is stored, the stored key is sent again.
		// Otherwise headerUrl is sent and also written into the model; for example, an upload key
		// "k2" replaces an older "k1".
		if(null==headerUrl&&!TextUtils.isEmpty(userInfoModel.getPortrait())){
			info.params.put("portrait",userInfoModel.getPortrait()) ;
			LogUtil.error(" userInfoModel.getPortrait():"+ userInfoModel.getPortrait());
		}else{
			userInfoModel.setPortrait(headerUrl);
			info.params.put("portrait",headerUrl) ;
		}

		info.params.put("systemMessage",systemState);
		info.params.put("docterMessage",doctorState);

		LogUtil.error("nickName",nickName.getText().toString());
		LogUtil.error("portrait", headerUrl);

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
					// On success the model is stored and the screen closes. Otherwise the second
					// element of the parsed reply is shown as a toast.
					if (BaseSimpleConstants.isOK(result[0])) {
						setResult(RESULT_OK);
						mainApplication.setUserInfoModel(userInfoModel);
						screenManager.popActivity(ChangeUserInfoActivity.this);
						LogUtil.error("ChangeUserInfo"+response);
					} else {

						Toast.makeText(ChangeUserInfoActivity.this, result[1], Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(Exception error) {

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
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart(ToolsUtil.getClassName(ChangeUserInfoActivity.class));
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd(ToolsUtil.getClassName(ChangeUserInfoActivity.class));
	}
}
