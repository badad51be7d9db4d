/*
 * Settings screen for the signed-in user: change password, system and doctor notification
 * switches, cache clearing and logout. The two switches are saved at once to the "noticeState"
 * preferences and mirrored as "1"/"0" strings. If either switch changed, leaving via the return
 * button or the back key sends both flags to the server in changState. Cache clearing and logout
 * run on worker threads while spotsDialog is shown. Those threads report back through a Handler
 * with codes 1001 to 1003, and the handler closes the dialog and acts on the UI thread.
 */
package cn.drateria.edao.user.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.drateria.edao.user.R;
import cn.drateria.edao.user.app.MainApplication;
import cn.drateria.edao.user.app.ParentActivity;
import cn.drateria.edao.user.db.ChatInfoHelper;
import cn.drateria.edao.user.db.FamilyDoctorInfoKeeper;
import cn.drateria.edao.user.db.ModuleKeeper;
import cn.drateria.edao.user.db.QuestionsInfroHelper;
import cn.drateria.edao.user.db.UserInfoKeeper;
import cn.drateria.edao.user.entity.DoctorInfoModel;
import cn.drateria.edao.user.entity.UserInfoModel;

import com.android.volley.ext.HttpCallback;
import com.android.volley.ext.RequestInfo;
import com.sellavo.library.exception.FileDeleteException;
import com.sellavo.library.util.FileUtil;
import com.sellavo.library.util.ScreenManager;
import com.sellavo.library.util.ToolsUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

public class SetingActivity extends ParentActivity implements View.OnClickListener{


    private RelativeLayout changPassword;
    private CheckBox systemMsg;          //系统消息
    private CheckBox doctorMsg;          //医生消息
    /**
     * Shared by both switch listeners; each commit writes the value to "noticeState"
     * synchronously.
     */
    private SharedPreferences.Editor editor;
    private Button cleanBuffer,cleanLogin;
    private Handler handler;
    /**
     * Set by any switch toggle, even one later undone. While true, leaving the screen sends the
     * current flags to the server.
     */
    private boolean ischanged=false;
    /**
     * "1" for on and "0" for off, mirroring the checkboxes; these are the values changState sends.
     */
    private String systemState,doctorState;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_center_setting);
        screenManager.pushActivity(this);
        applySelectedColor(getResources().getColor(R.color.top_bar_main));
        ImageView returnBtn=(ImageView)findViewById(R.id.return_btn);
        returnBtn.setOnClickListener(this);
        TextView title=(TextView)findViewById(R.id.title);
        title.setText("设置");
        TextView submission=(TextView)findViewById(R.id.commitBtn);
        submission.setVisibility(View.GONE);
        initView();
    }
    private void initView(){
        changPassword=(RelativeLayout)findViewById(R.id.password_change);
        changPassword.setOnClickListener(this);
        systemMsg=(CheckBox)findViewById(R.id.systemMsg);
        doctorMsg=(CheckBox)findViewById(R.id.doctorMsg_notice);
        cleanBuffer=(Button)findViewById(R.id.cleaning_buffer);
        cleanBuffer.setOnClickListener(this);
        cleanLogin=(Button)findViewById(R.id.cleaning_login);
        cleanLogin.setOnClickListener(this);
        SharedPreferences preferences=getSharedPreferences("noticeState",Context.MODE_PRIVATE);
        editor=preferences.edit();
        // Missing keys default to true, so notifications start enabled.
        boolean systemMsgState= preferences.getBoolean("systemMsg",true);
        boolean doctorMsgState=preferences.getBoolean("doctorMsg",true);
        systemMsg.setChecked(systemMsgState);
        doctorMsg.setChecked(doctorMsgState);
        // States are derived and setChecked is called before the listeners are attached, so this
        // first setup does not set ischanged.
        systemState = systemMsgState ? "1" : "0";
        doctorState = doctorMsgState ? "1" : "0";
        systemMsg.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Saved at once, so the local choice persists even if the server update never
                // happens.
                editor.putBoolean("systemMsg",isChecked);
                editor.commit();
                if(isChecked){
                    systemState="1";
                }else {
                    systemState="0";
                }
                ischanged=true;
            }
        });
        doctorMsg.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                editor.putBoolean("doctorMsg", isChecked);
                ischanged=true;
                if(isChecked){
                    doctorState="1";
                }else {
                    doctorState="0";
                }

                editor.commit();
            }
        });
        // Created on the UI thread inside initView, so handleMessage runs there and may touch
        // views. 1001 ends logout; 1002 and 1003 end cache clearing with success or failure.
        handler=new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what==1001){
                    spotsDialog.cancel();
                    // Opens login, then pops every activity tracked by ScreenManager, this one
                    // included.
                    final Intent intent=new Intent(SetingActivity.this,LoginActivity.class);
                        startActivity(intent);
                    ScreenManager.getScreenManager().popAllActivity();
                }else if(msg.what==1002){
                    ToolsUtil.makeToast(SetingActivity.this,"缓存清除成功");
                    spotsDialog.cancel();
                }else if(msg.what==1003){
                    ToolsUtil.makeToast(SetingActivity.this,"缓存清除失败");
                    spotsDialog.cancel();
                }
            }
        };
    }
    @Override
    public void onClick(View v) {
    int id=v.getId();
        switch (id){
        case R.id.return_btn:
            // The server update is sent only if a switch changed. The activity is popped without
            // waiting for the response.
            if(ischanged){
                changState();
            }
            screenManager.popActivity(this);
            break;
        case  R.id.password_change:
            final Intent intent=new Intent(this,ChangPassWordActivity.class);
            // Request code 2000 is matched in onActivityResult to show the success toast.
            startActivityForResult(intent,2000);
            break;
        case R.id.cleaning_login:
            cleaningLogin();
            break;
        case R.id.cleaning_buffer:
            cleaningBuffer();
            break;
    }
    }

    @Override
    public void onBackPressed() {
        // Same rule as the return button: a changed switch triggers the server update before
        // leaving.
        if(ischanged){
            changState();
        }
        super.onBackPressed();
    }

    //清楚登录缓存
    private void cleaningLogin() {
        // The dialog is shown on the UI thread; the handler cancels it when the worker sends 1001.
        spotsDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Clears stored chats and questions, the saved user, family doctor and modules,
                // and swaps the in-memory user and doctor for empty models, so nothing of the
                // session remains.
                ChatInfoHelper chatInfoHelper= mainApplication.getChatInfoHelper();
                chatInfoHelper.deleteAll();
                QuestionsInfroHelper questionsInfroHelper=mainApplication.getQuestionsInfroHelper();
                questionsInfroHelper.deleteAll();
                UserInfoKeeper userInfoKeeper=new UserInfoKeeper(SetingActivity.this);
                userInfoKeeper.clear();
                DoctorInfoModel doctorInfoModel=new DoctorInfoModel();
                mainApplication.setFamilydoctor(doctorInfoModel);
                UserInfoModel userInfoModel=new UserInfoModel();
                mainApplication.setUserInfoModel(userInfoModel);
                FamilyDoctorInfoKeeper doctorInfoKeeper=new FamilyDoctorInfoKeeper(SetingActivity.this);
                doctorInfoKeeper.clear();
                ModuleKeeper moduleKeeper=new ModuleKeeper(SetingActivity.this);
                moduleKeeper.clear();
                handler.sendEmptyMessage(1001);
            }
        }).start();

    }

    //清除保存文件
    private void cleaningBuffer() {
        spotsDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    new FileUtil();
                    // Deletes files under the app path's "edao" folder. If this throws
                    // FileDeleteException, the clears below are skipped and 1003 is sent.
                    FileUtil.delAllFile(FileUtil.getPath(SetingActivity.this)+File.separator+"edao"+File.separator);
                    // Unlike logout, the saved user info and in-memory user model are kept, so the
                    // user stays signed in.
                    ChatInfoHelper chatInfoHelper=mainApplication.getChatInfoHelper();
                    chatInfoHelper.deleteAll();
                    QuestionsInfroHelper questionsInfroHelper=mainApplication.getQuestionsInfroHelper();
                    questionsInfroHelper.deleteAll();
                    ModuleKeeper moduleKeeper=new ModuleKeeper(SetingActivity.this);
                    moduleKeeper.clear();
                    DoctorInfoModel doctorInfoModel=new DoctorInfoModel();
                    mainApplication.setFamilydoctor(doctorInfoModel);
                    FamilyDoctorInfoKeeper doctorInfoKeeper=new FamilyDoctorInfoKeeper(SetingActivity.this);
                    doctorInfoKeeper.clear();
                    handler.sendEmptyMessage(1002);
                } catch (FileDeleteException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(1003);
                }
            }
        }).start();

    }

    //变更用户设置
    private void changState(){
        // Token, nickname and portrait are taken from the current in-memory user and sent
        // unchanged alongside the two notification flags.
        final MainApplication mainApp=(MainApplication) getApplication();
        UserInfoModel userInfoModel=mainApp.getUserInfoModel();
        RequestInfo request_info=new RequestInfo();
        request_info.url="http://api.example:3000/iface/token/user/update";
        request_info.headers.put("token",userInfoModel.getToken());
        request_info.params.put("nickName",userInfoModel.getNickName());
        request_info.params.put("portrait",userInfoModel.getPortrait());
        request_info.params.put("systemMessage",systemState);
        request_info.params.put("docterMessage",doctorState);
        // Every callback is empty, so the outcome of the update is neither shown nor acted on, and
        // the local preference stays as the user set it.
        httpTools.post(request_info, new HttpCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onResult(String result) {

            }

            @Override
            public void onError(Exception e_exception) {

            }

            @Override
            public void onCancelled() {

            }

            @Override
            public void onLoading(long total, long current) {

            }
        });
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Shows the toast only when the password screen started with code 2000 returns RESULT_OK.
        if(resultCode == RESULT_OK  && requestCode == 2000){
            Toast.makeText(this,"修改成功",Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page start here pairs with the page end in onPause; both are keyed by this class's name.
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart(ToolsUtil.getClassName(SetingActivity.class));
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd(ToolsUtil.getClassName(SetingActivity.class));
    }
}
