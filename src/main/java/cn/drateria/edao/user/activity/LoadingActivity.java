/*
 * Runs the launch screen. It fades in the background, refreshes the stored user profile when one
 * exists, checks a remote update manifest and copies a bundled message database into place. Two
 * flags gate navigation: animFlag is set half a second after the animation ends, and versionFlag
 * is set once the update check settles. Each path sets its flag and then posts to handler, whose
 * loginToTab moves on only when both flags are true. The first launch, or the first launch after
 * the version code changes, goes to the guide screen; any other goes to MainActivity.
 */
package cn.drateria.edao.user.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import cn.drateria.edao.user.R;
import cn.drateria.edao.user.app.ParentActivity;
import cn.drateria.edao.user.constants.keeper.APPConstants;
import cn.drateria.edao.user.entity.UserInfoModel;

import com.android.volley.ext.HttpCallback;
import com.android.volley.ext.RequestInfo;
import com.sellavo.library.constants.BaseSimpleConstants;
import com.sellavo.library.util.LogUtil;
import com.sellavo.library.util.PhoneMsgUtil;
import com.sellavo.library.util.ToolsUtil;
import com.sellavo.library.widget.dialog.UpdateAPPDialog;
import com.sellavo.library.widget.dialog.UpdateModel;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;

public class LoadingActivity extends ParentActivity {

	/**
	 * Set on a worker thread after the animation and read on the main thread in loginToTab;
	 * together with versionFlag it forms the two-part gate.
	 */
	private boolean animFlag = false;
	private boolean versionFlag=false;
	/**
	 * Every message, whatever its content, only re-evaluates loginToTab, so a message sent before
	 * both flags are true does nothing.
	 */
	Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message message) {
			loginToTab();
			return false;
		}
	});

	private String token;
	private String uid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_loading);
        screenManager.pushActivity(this);
        // Turns off the agent's automatic activity tracking, so the manual onPageStart and
        // onPageEnd calls in onResume and onPause record this page.
        MobclickAgent.openActivityDurationTrack(false);

		Animation anim = AnimationUtils.loadAnimation(this, R.anim.gradually);
		// Keeps the last frame of the animation after it ends, so the faded-in background stays up
		// during the wait.
		anim.setFillAfter(true);
		anim.setAnimationListener(new LoadingAnimListener());
		View layout = findViewById(R.id.bg);
		layout.startAnimation(anim);

        LogUtil.error("设备信息" + ToolsUtil.getDeviceInfo(this));

        // The profile refresh runs only for a stored user. It sets neither flag, so navigation
        // does not wait for it.
        if (mainApplication.getUserInfoModel() != null){
            LogUtil.error("userinfo  not null");
            token = mainApplication.getUserInfoModel().getToken();
            uid = mainApplication.getUserInfoModel().getUuid();
            LogUtil.error("uuid:"+mainApplication.getUserInfoModel().getUuid());
            getUserInfo();
        } else{
            LogUtil.error("userinfo  is null");
        }

        getVersionMsg();

        try {
            // Runs on the main thread after both requests are started. An IOException is only
            // printed, and launch continues.
            createDatabase("edao_msg.db", R.raw.edao_msg);
        } catch (IOException e) {
            e.printStackTrace();
        }

	}

	public void getVersionMsg() {
		final String url = "http://203.0.113.10/update/user.json";
		httpTools.get(url, null, new HttpCallback() {
			@Override
			public void onStart() {

			}

			@Override
			public void onFinish() {

			}

			@Override
			public void onResult(String content) {
				LogUtil.error("getVersionMsg onSuccess=" + content);

				try {
					// Any failure to parse or compare falls into the catch below, which still
					// releases the gate.
					UpdateModel updateModel = gson.fromJson("" + content, UpdateModel.class);
					// Only a strictly greater remote version code counts as an update; an equal or
					// lower one goes straight on.
					if (updateModel.getVersionCode() > new PhoneMsgUtil(LoadingActivity.this).getAppVersionCode()) {
						// When isMustUpdate is true, the dialog is shown and versionFlag stays
						// false. Only the dialog's cancel callback stores the model and releases
						// the gate.
						if (updateModel.isMustUpdate()) {
							UpdateAPPDialog updateAPPDialog = new UpdateAPPDialog(LoadingActivity.this);
							LogUtil.error("下载地址:"+new APPConstants(LoadingActivity.this).APP_DOWNLOAD_PATH());
							updateAPPDialog.buildDialog(updateModel, "http://files.example/apk/app_user.apk", new APPConstants(LoadingActivity.this).APP_DOWNLOAD_PATH());
							updateAPPDialog.setUpdateCallback(new UpdateAPPDialog.UpdateCallback() {
								@Override
								public void cancel(UpdateModel updateModel) {
									mainApplication.setUpdateModel(updateModel);
									versionFlag = true;
									handler.sendEmptyMessage(0);
								}
							});
						} else {
							// An optional update is stored on the application, and launch
							// continues at once.
							mainApplication.setUpdateModel(updateModel);
							versionFlag = true;
							handler.sendEmptyMessage(0);
						}
					} else {
						versionFlag = true;
						handler.sendEmptyMessage(0);
					}
				} catch (Exception e) {
					e.printStackTrace();
					versionFlag = true;
					handler.sendEmptyMessage(0);
				}
			}

			@Override
			public void onError(Exception error) {
				// A failed request also releases the gate, so an unreachable update server does
				// not hold up launch.
				versionFlag = true;
				handler.sendEmptyMessage(0);
			}

			@Override
			public void onCancelled() {

			}

			@Override
			public void onLoading(long count, long current) {

			}
		});
	}

	private void loginToTab() {
		if (animFlag && versionFlag) {
			SharedPreferences sharedPreferences = getSharedPreferences("appInfo", Context.MODE_PRIVATE);
			// showGuide is compared with the installed version code; -1 is the default when the
			// key is absent.
			int appVersionCode = sharedPreferences.getInt("showGuide", -1);
			if (appVersionCode == -1) {
				intentToGuide();
			} else {
				// For example, a stored 5 with installed version 6 opens the guide, while a stored
				// 6 with installed version 6 opens MainActivity.
				if (appVersionCode != new PhoneMsgUtil(this).getAppVersionCode()) {
					intentToGuide();
				} else {
					intentTo();
				}
			}
		}
	}

	private void intentTo() {
		// Repeats the gate check from loginToTab, its only caller here.
		if (animFlag && versionFlag) {
			LogUtil.error("intentTo");
			Intent intent = new Intent(LoadingActivity.this, MainActivity.class);
			LoadingActivity.this.startActivity(intent);
			LoadingActivity.this.finish();
		}
	}


	private class LoadingAnimListener implements Animation.AnimationListener {

		@Override
		public void onAnimationStart(Animation animation) {

		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationEnd(Animation animation) {

			new Thread(new Runnable() {
				public void run() {
					try {
						// The half-second pause keeps the faded-in screen up before navigation. An
						// interrupt only ends the pause early, and the flag is still set.
						Thread.sleep(500);
					} catch (InterruptedException e) {
					}
					animFlag = true;
					handler.sendEmptyMessage(0);
				}
			}).start();
		}
	}

	private void intentToGuide() {
		Intent intent = new Intent(this, AppGuideActivity.class);
		// Starts the guide with CLEAR_TOP and NEW_TASK, and finish then removes this screen.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		this.startActivity(intent);
		this.finish();
	}

    public void createDatabase(String dbName, int dbResid) throws IOException {
        // 获得数据库文件的绝对路径
        String databaseFilename = "/data/data/cn.drateria.edao.user/databases/" + dbName;
        File dir = new File("/data/data/cn.drateria.edao.user/databases/");


        if (!dir.exists()) {
            // 在当前包下创建databases目录
            dir.mkdir();
        }

        File dbFile = new File(databaseFilename);

        // An existing file is never overwritten, so the bundled database is copied only when no
        // file is there yet.
        if (dbFile.exists()) {
            return;
        }

        InputStream is = getResources().openRawResource(dbResid);
        FileOutputStream fos = new FileOutputStream(databaseFilename);
        byte[] buffer = new byte[7 * 1024];
        int count = 0;
        // read returns -1 at the end of the stream, which ends the loop; each pass writes only the
        // count bytes just read into the 7 KB buffer.
        while ((count = is.read(buffer)) > 0) {
            fos.write(buffer, 0, count);
        }
        fos.close();
        is.close();
    }

    private void getUserInfo() {
        RequestInfo requestInfo = new RequestInfo();
        // The token captured from the stored profile in onCreate is sent in the token header.
        requestInfo.headers.put("token", token);
        requestInfo.url = "http://api.example:3000/iface/token/user";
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
            public void onResult(String s) {
                LogUtil.error("用户信息", s);
                try {
                    // parseJson gives the status code in strings[0] and the data payload in
                    // strings[1].
                    String[] strings = parseJson(s);
                    if (BaseSimpleConstants.isOK(strings[0])) {
                        UserInfoModel userInfoModel = gson.fromJson(strings[1], UserInfoModel.class);
                        // The fresh model gets the token and uuid captured in onCreate before it
                        // replaces the stored profile.
                        userInfoModel.setToken(token);
                        userInfoModel.setUuid(uid);
                        mainApplication.setUserInfoModel(userInfoModel);
                    } else if (strings[0].equals("E0008")) { //登录失败
                        // Keeps the rest of the stored profile but clears its token; any other
                        // status code leaves the profile unchanged.
                        UserInfoModel userInfoModel = mainApplication.getUserInfoModel();
                        userInfoModel.setToken(null);
                        mainApplication.setUserInfoModel(userInfoModel);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Exception e) {
                LogUtil.error("onError:"+e.getMessage());
            }

            @Override
            public void onCancelled() {
                LogUtil.error("onCancelled");
            }

            @Override
            public void onLoading(long l, long l1) {
                LogUtil.error("onLoading");
            }
        });
    }
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart(ToolsUtil.getClassName(LoadingActivity.class));
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd(ToolsUtil.getClassName(LoadingActivity.class));
    }
}
