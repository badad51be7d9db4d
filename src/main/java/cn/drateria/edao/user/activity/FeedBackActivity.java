/*
 * Lets the user type feedback and submit it with a POST. Whether user info exists when the screen
 * is created decides the route. With user info, its token goes in a header to the token endpoint.
 * Without it, the content goes to the open endpoint together with a fixed link value. Both
 * requests show the spots dialog while they run, and resume and pause report page start and end to
 * the analytics agent.
 */
package cn.drateria.edao.user.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.drateria.edao.user.R;
import cn.drateria.edao.user.app.ParentActivity;
import cn.drateria.edao.user.entity.UserInfoModel;

import com.android.volley.ext.HttpCallback;
import com.android.volley.ext.RequestInfo;
import com.sellavo.library.constants.BaseSimpleConstants;
import com.sellavo.library.util.LogUtil;
import com.sellavo.library.util.ToolsUtil;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;

/*意见反馈页面*/
public class FeedBackActivity extends ParentActivity implements View.OnClickListener {


    private EditText editText;
    /**
     * token and haveToken are set once in onCreate, so signing in while this screen is open does
     * not change the route.
     */
    private String token;
    private boolean haveToken;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        /*设置状态栏的颜色*/
        applySelectedColor(getResources().getColor(R.color.top_bar_main));
        UserInfoModel userInfoModel = mainApplication.getUserInfoModel();
        if (userInfoModel == null) {
            haveToken = false;
        } else {
            token = userInfoModel.getToken();
            haveToken = true;
        }
        ImageView returnBtn = (ImageView) findViewById(R.id.return_btn);
        returnBtn.setOnClickListener(this);
        TextView title = (TextView) findViewById(R.id.title);
        title.setText("意见反馈");
        TextView commitBtn = (TextView) findViewById(R.id.commitBtn);
        commitBtn.setText("提交");
        commitBtn.setOnClickListener(this);
        editText = (EditText) findViewById(R.id.edittext);
    }


    /**
     * Back pops this activity. Submit with empty text only shows a toast; otherwise haveToken
     * picks the request.
     */
    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.return_btn:
                screenManager.popActivity(this);
                break;
            case R.id.commitBtn:
                if (TextUtils.isEmpty(editText.getText().toString())) {
                    Toast.makeText(this, "没有提交意见哦", Toast.LENGTH_SHORT).show();
                } else {
                    if (haveToken) {
                        haveTokenFeedBack();
                    } else {
                        feedBack();
                    }
                }
                break;
        }
    }

    private void haveTokenFeedBack() {
        RequestInfo requestInfo = new RequestInfo();
        requestInfo.url = "http://api.example:3000/iface/token/user/idea";
        // The token travels in a header, and only the content goes in the form params.
        requestInfo.headers.put("token", token);
        requestInfo.params.put("content", editText.getText().toString());

        httpTools.post(requestInfo, new HttpCallback() {
            @Override public void onStart() {
                spotsDialog.show();
            }

            @Override public void onFinish() {
                spotsDialog.dismiss();
            }

            @Override public void onResult(String string) {
                LogUtil.error("onResult:" + string);

                try {
                    String[] string1 = parseJson(string);
                    // An OK status shows a toast and closes the screen. A non-OK status shows
                    // nothing, and only a JSON parse error shows the failure toast.
                    if (BaseSimpleConstants.isOK(string1[0])) {
                        Toast.makeText(FeedBackActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
                        screenManager.popActivity(FeedBackActivity.this);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(FeedBackActivity.this, "提交失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override public void onError(Exception e) {

            }

            @Override public void onLoading(long l, long l1) {

            }

            @Override
            public void onCancelled() {

            }
        });
    }

    private void feedBack() {
        RequestInfo requestInfo = new RequestInfo();
        /*http://ip:3000/iface/user/idea*/
        requestInfo.url = "http://api.example:3000/iface/user/idea";
        /*params
        content  String   需要  内容
        link String 需要   手机*/
        requestInfo.params.put("content", editText.getText().toString());
        // The open endpoint takes content and link parameters; link is sent as a fixed value here.
        requestInfo.params.put("link", "10000000000");

        httpTools.post(requestInfo, new HttpCallback() {
            @Override public void onStart() {
                spotsDialog.show();
            }

            @Override public void onFinish() {
                spotsDialog.dismiss();
            }

            @Override public void onResult(String string) {
                try {
                    String[] string1 = parseJson(string);
                    // Unlike the token route, success here only shows a toast and leaves the
                    // screen open.
                    if (BaseSimpleConstants.isOK(string1[0])) {
                        Toast.makeText(FeedBackActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(FeedBackActivity.this, "提交失败", Toast.LENGTH_SHORT).show();
                }

            }

            @Override public void onError(Exception e) {

            }

            @Override public void onLoading(long l, long l1) {

            }

            @Override
            public void onCancelled() {

            }
        });
    }


    /**
     * Page tracking comes in pairs: onResume starts the page named after this class, and onPause
     * ends it.
     */
    @Override public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart(ToolsUtil.getClassName(FeedBackActivity.class));
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd(ToolsUtil.getClassName(FeedBackActivity.class));
    }
}
