/*
 * Shows the signed-in user's personal center: it reads the cached user model from the application,
 * fills in the avatar and nickname, and routes a tap on each menu entry to its own screen. On API
 * 19 and up it makes the status and navigation bars translucent and moves the back button down by
 * the status bar height, which it measures through reflection. When the model has a token, two GET
 * requests fetch the post count and the consultation count. Both requests share one progress
 * dialog and one JSON parser that reads "code" and "content". Returning from the profile editor
 * with RESULT_OK reloads the avatar and name from the application's model.
 */
package cn.drateria.edao.user.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.drateria.edao.user.R;
import cn.drateria.edao.user.app.MainApplication;
import cn.drateria.edao.user.entity.UserInfoModel;

import com.android.volley.ext.HttpCallback;
import com.android.volley.ext.RequestInfo;
import com.android.volley.ext.tools.BitmapTools;
import com.android.volley.ext.tools.HttpTools;
import com.google.gson.Gson;
import com.sellavo.library.constants.BaseSimpleConstants;
import com.sellavo.library.util.ImageUtilForNative;
import com.sellavo.library.util.LogUtil;
import com.sellavo.library.util.ScreenManager;
import com.sellavo.library.util.ToolsUtil;
import com.sellavo.library.widget.CircleImageView;
import com.sellavo.library.widget.dialog.progress.SpotsDialog;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;

/**
 * 个人中心主页面
 */
public class PersonalCenterMainActivity extends Activity implements View.OnClickListener {

    private final String TAG = "PersonalCenterMainActivity";
    private ImageView returnBtn;
    private ScreenManager screenManager;
    //头像
    private CircleImageView userHeader;
    //用户名称
    private TextView userName, interrogatio, post, integral;
    private BitmapTools bitmapTools;
    /**
     * Status bar height in pixels. It stays 0 below API 19, so on those versions the back button
     * gets no top margin.
     */
    private int tabhihght = 0;
    private HttpTools httpTools;
    private Gson gson;
    private SpotsDialog spotsDialog;
    private MainApplication application;
    private UserInfoModel userInfoModel;
    /**
     * Copied from the user model in initView and sent as the "token" header by both count
     * requests.
     */
    private String token;
    private TextView centerHelp, centerDoctor, centerheart, centerHome, centerdiagnose, centerPeople, centerSet, centerAbout;
    private RelativeLayout toplayout;

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // API 19 is KITKAT. Only there are the bars made translucent, so content draws under the
        // status bar and the back button has to be offset by the bar's height.
        if (Build.VERSION.SDK_INT >= 19) {
            Window window = getWindow();
            // 设置透明状态栏,这样才能让 ContentView 向上
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // 设置透明导航栏
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

            // Measured here, before initView runs, because initView reads tabhihght when it sets
            // the back button's margin.
            tabhihght = getStatusBarHeight();
        }
        setContentView(R.layout.activity_personal_center_main);

        application = (MainApplication) getApplication();

        screenManager = ScreenManager.getScreenManager();
        // Registered with ScreenManager so that the back button can remove this screen through
        // popActivity.
        screenManager.pushActivity(PersonalCenterMainActivity.this);
        this.bitmapTools = new BitmapTools(PersonalCenterMainActivity.this);
        httpTools = new HttpTools(PersonalCenterMainActivity.this);
        gson = new Gson();
        // A single dialog is shared by both count requests.
        spotsDialog = new SpotsDialog(PersonalCenterMainActivity.this);


        toplayout = (RelativeLayout) findViewById(R.id.top_bar);
        ImageUtilForNative iun = new ImageUtilForNative(this);
        iun.displayFromResource(toplayout, R.mipmap.user_center);


        // Runs last because it needs application, bitmapTools and tabhihght, which are set above.
        initView();

    }

    //初始化view---------------------------------------------------------------------------------
    private void initView() {
        //返回按钮
        returnBtn = (ImageView) findViewById(R.id.return_btn);
        // New wrap-content params replace the ones from the layout, so only the top margin set
        // here applies. With a 75-pixel status bar, for example, the button sits 75 px down; below
        // API 19 it sits at 0.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.topMargin = tabhihght;
        returnBtn.setLayoutParams(params);
        returnBtn.setOnClickListener(PersonalCenterMainActivity.this);

        // The model is shared through the application object and is read from there again in
        // onActivityResult after an edit.
        userInfoModel = application.getUserInfoModel();

        //用户头像
        userHeader = (CircleImageView) findViewById(R.id.my_header);
        userHeader.setOnClickListener(PersonalCenterMainActivity.this);
        // The avatar URL is a fixed host followed by the portrait path, with img_default_avata as
        // the default image.
        bitmapTools.display(userHeader, "http://images.example/" + userInfoModel.getPortrait(), R.mipmap.img_default_avata);

        //用户姓名
        userName = (TextView) findViewById(R.id.user_name);
        LogUtil.error("userInfoModel", "" + userInfoModel);
        // If the nickname is null or empty, the layout's own text stays in place.
        if (!TextUtils.isEmpty(userInfoModel.getNickName())) {
            userName.setText(userInfoModel.getNickName());
        }

        //问诊个数
        interrogatio = (TextView) findViewById(R.id.interrogation);
        //发帖个数
        post = (TextView) findViewById(R.id.post);
        //积分
        integral = (TextView) findViewById(R.id.integral);


        //我的家庭医生
        centerDoctor = (TextView) findViewById(R.id.center_doctor);
        centerDoctor.setOnClickListener(PersonalCenterMainActivity.this);

        //我的心电
        centerheart = (TextView) findViewById(R.id.center_heart);
        centerheart.setOnClickListener(PersonalCenterMainActivity.this);

        //我的家
        centerHome = (TextView) findViewById(R.id.center_home);
        centerHome.setOnClickListener(PersonalCenterMainActivity.this);

        //我的问诊
        centerdiagnose = (TextView) findViewById(R.id.center_diagnose);
        centerdiagnose.setOnClickListener(PersonalCenterMainActivity.this);

        //帮我求助
        centerHelp = (TextView) findViewById(R.id.center_help);
        centerHelp.setOnClickListener(PersonalCenterMainActivity.this);

        //家庭成员管理
        centerPeople = (TextView) findViewById(R.id.center_people);
        centerPeople.setOnClickListener(PersonalCenterMainActivity.this);

        //设置
        centerSet = (TextView) findViewById(R.id.center_set);
        centerSet.setOnClickListener(PersonalCenterMainActivity.this);

        //关于
        centerAbout = (TextView) findViewById(R.id.center_about);
        centerAbout.setOnClickListener(PersonalCenterMainActivity.this);

        //我的订单
        findViewById(R.id.center_order).setOnClickListener(PersonalCenterMainActivity.this);

        //返回数据
        if (userInfoModel != null) {
            token = userInfoModel.getToken();
            if (token != null) {
                getData();
            }
        }
    }


    /**
     * Looks up the framework's internal dimen id for status_bar_height by reflection, then
     * converts it to pixels with getDimensionPixelSize. Any exception, such as a missing class or
     * field, is caught and 0 is returned, which means no offset.
     */
    private int getStatusBarHeight() {
        Class<?> c;
        Object obj;
        Field field;
        int x;
        int sbar = 0;
        try {
            c = Class.forName("com.android.internal.R$dimen");
            obj = c.newInstance();
            field = c.getField("status_bar_height");
            // The static field holds the resource id, so its value is parsed from its string form.
            x = Integer.parseInt(field.get(obj).toString());
            sbar = getResources().getDimensionPixelSize(x);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        LogUtil.error(TAG, "" + sbar);
        return sbar;
    }


    //点击事件---------------------------------------------------------------------------------
    @Override
    public void onClick(View v) {
        // Dispatches on view id. Every entry except the avatar opens its screen with a plain
        // startActivity.
        switch (v.getId()) {
            case R.id.return_btn:
                screenManager.popActivity(PersonalCenterMainActivity.this);
                break;
            //用户头像
            case R.id.my_header:
                //跳转到修改用户信息页面
                Intent userIntent = new Intent(PersonalCenterMainActivity.this, ChangeUserInfoActivity.class);
                // Request code 2003 must match the check in onActivityResult, or the refresh after
                // editing will not run.
                startActivityForResult(userIntent, 2003);
                break;
            //帮我求助
            case R.id.center_help:


                Intent helpIntent = new Intent(PersonalCenterMainActivity.this, MyHelpMainActivity.class);
                startActivity(helpIntent);
                break;
            //我的家庭医生
            case R.id.center_doctor:

                // 进入我的家庭医生
                Intent myDoctorIntent = new Intent(this, MyDoctorActivity.class);
                startActivity(myDoctorIntent);
                break;
            //我的心电
            case R.id.center_heart:

                Intent intent3 = new Intent(PersonalCenterMainActivity.this, MyHeartActivity.class);
                startActivity(intent3);
                break;
            //我的家
            case R.id.center_home:

                // 进入我的家
                Intent myhomeIntent = new Intent(this, MyHomeActivity.class);
                startActivity(myhomeIntent);

                break;
            //我的问诊
            case R.id.center_diagnose:

                // 进入我的问诊
                Intent myinterrogationIntent = new Intent(this, MyInterrogationActivity.class);
                startActivity(myinterrogationIntent);
                break;

            //我的订单
            case R.id.center_order:
                // 进入我的订单
                Intent myOrder = new Intent(this, MyOrderActivity.class);
                startActivity(myOrder);
                break;
            //家庭成员管理
            case R.id.center_people:

                Intent intent4 = new Intent(PersonalCenterMainActivity.this, ManagerFamilyMemberActivity.class);
                startActivity(intent4);
                break;
            //设置
            case R.id.center_set:

                // 打开设置页面
                Intent setingIntent = new Intent(this, SetingActivity.class);
                startActivity(setingIntent);
                break;

            //关于
            case R.id.center_about:

                //打开关于页面
                Intent aboutIntent = new Intent(this, AboutEdaoActivity.class);
                startActivity(aboutIntent);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful return from the profile editor refreshes the header. Any other result
        // is passed straight to super.
        if (resultCode == RESULT_OK && requestCode == 2003) {
            // This local variable shadows the field, so the field keeps the model that was read in
            // initView.
            UserInfoModel userInfoModel = application.getUserInfoModel();
            bitmapTools.display(userHeader, "http://images.example/" + userInfoModel.getPortrait(), R.mipmap.img_default_avata);
            if (!TextUtils.isEmpty(userInfoModel.getNickName())) {
                userName.setText(userInfoModel.getNickName());
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    //功能区---------------------------------------------------------------------------------
    //获取数据
    private void getData() {
        // The two requests run independently. The isShowing guards in their callbacks keep either
        // one from showing or dismissing the shared dialog twice.
        getPostCount();
        getInterrogatio();
    }

    private void getPostCount() {
        RequestInfo requestInfo = new RequestInfo();
        // Fetches the user's forum post count and authenticates with the token header.
        requestInfo.url = "http://api.example:3000/iface/token/user/bbs/count";
        requestInfo.headers.put("token", token);
        httpTools.get(requestInfo, new HttpCallback() {
            @Override
            public void onStart() {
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
            public void onResult(String s) {
                LogUtil.error(TAG, s);
                try {
                    String[] strings = parseJson(s);
                    // strings[0] is the code and strings[1] is the content. The label changes only
                    // when isOK accepts the code; a content of "12", for example, shows "发帖 12".
                    boolean iOK = BaseSimpleConstants.isOK(strings[0]);
                    if (iOK) {
                        post.setText("发帖 " + strings[1]);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            // Errors and cancellation are ignored, so the label keeps its previous text.
            @Override
            public void onError(Exception e) {

            }

            @Override
            public void onCancelled() {

            }
        });
    }

    private void getInterrogatio() {
        RequestInfo requestInfo = new RequestInfo();
        // Fetches the user's consultation session count with the same token header.
        requestInfo.url = "http://api.example:3000/iface/token/my/session/count";
        requestInfo.headers.put("token", token);
        httpTools.get(requestInfo, new HttpCallback() {
            @Override
            public void onStart() {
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
            public void onResult(String s) {
                LogUtil.error(TAG, s);
                try {
                    String[] strings = parseJson(s);
                    boolean iOK = BaseSimpleConstants.isOK(strings[0]);
                    if (iOK) {
                        // A content of "3", for example, shows "问诊 3".
                        interrogatio.setText("问诊 " + strings[1]);
                    }

                } catch (JSONException e) {
                    // A parse failure leaves the consultation label unchanged.
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(Exception e) {

            }

            @Override
            public void onCancelled() {

            }
        });
    }

    /**
     * Returns {code, content} as strings. getString throws JSONException when either key is
     * missing, and it turns a non-string value into text, so a numeric content of 5 comes back as
     * "5".
     */
    public String[] parseJson(String json) throws JSONException {


        JSONObject jsonObject = new JSONObject(json);
        String code = jsonObject.getString("code");
        String message = jsonObject.getString("content");

        return new String[]{code, message};
    }


    @Override
    public void onResume() {
        super.onResume();
        // Umeng session and page tracking, paired with the calls in onPause.
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart(ToolsUtil.getClassName(PersonalCenterMainActivity.class));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Ends the page and session tracking that onResume started.
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd(ToolsUtil.getClassName(PersonalCenterMainActivity.class));
    }

}
