/*
 * Lists the signed-in user's doctors page by page from a token-authenticated POST and opens a
 * doctor's detail screen on tap. onCreate takes the token from the application's user model, then
 * initData wires the pull-to-refresh list, its empty view and the adapter over the shared list,
 * and issues the first request. Pulling down resets page to 1 and pulling up advances it;
 * getMyDoctor sends the current page, and its callback either replaces or extends list. The same
 * emptyTextView reports loading, no doctors, or failure.
 */
package cn.drateria.edao.user.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.drateria.edao.user.R;
import cn.drateria.edao.user.adapter.SelectDoctorMainAdapter;
import cn.drateria.edao.user.app.MainApplication;
import cn.drateria.edao.user.app.ParentActivity;
import cn.drateria.edao.user.entity.DoctorInfoModel;
import cn.drateria.edao.user.view.EmptyView;

import com.android.volley.ext.HttpCallback;
import com.android.volley.ext.RequestInfo;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sellavo.library.constants.BaseSimpleConstants;
import com.sellavo.library.util.LogUtil;
import com.sellavo.library.util.ToolsUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyDoctorActivity extends ParentActivity implements View.OnClickListener,
        PullToRefreshBase.OnRefreshListener2 {

    private PullToRefreshListView refreshListView;
    private EmptyView emptyView;

    /**
     * Backing list shared with the adapter; replaced on page 1 and appended to on later pages.
     */
    private List<DoctorInfoModel> list;
    private SelectDoctorMainAdapter adapter;
    private String token;
    private TextView emptyTextView;

    /**
     * One-based page sent with each request; the pull handlers change it before calling
     * getMyDoctor.
     */
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_doctor);
        screenManager.pushActivity(this);
        applySelectedColor(getResources().getColor(R.color.top_bar_main));
        ImageView returnBtn = (ImageView) findViewById(R.id.return_btn);
        returnBtn.setOnClickListener(this);
        TextView textView = (TextView) findViewById(R.id.title);
        textView.setText("我的医生");
        ((TextView) findViewById(R.id.commitBtn)).setVisibility(View.GONE);

        MainApplication application = (MainApplication) getApplication();
        token = application.getUserInfoModel().getToken();

        initData();
    }

    private void initData() {
        refreshListView = (PullToRefreshListView) findViewById(R.id.doctor_list);
        emptyView = new EmptyView(this);
        emptyTextView = emptyView.getTitleText();
        // The empty view shows a loading message until a response replaces its text.
        emptyTextView.setText("正在努力加载中，请稍候...");
        refreshListView.setEmptyView(emptyView);
        refreshListView.setOnRefreshListener(this);
        list = new ArrayList<DoctorInfoModel>();
        adapter = new SelectDoctorMainAdapter(this, list);
        refreshListView.setAdapter(adapter);
        refreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(MyDoctorActivity.this, DoctorMainActivity.class);
                // The pull-to-refresh list counts its header row as position 0, so position 1 maps
                // to list index 0; the model is passed as a Parcelable extra.
                intent.putExtra("doctor", (Parcelable) list.get(position - 1));
                startActivity(intent);
            }
        });
        getMyDoctor();
    }

    private void getMyDoctor() {
        RequestInfo requestInfo = new RequestInfo();
        requestInfo.url = "http://service.example:3000/iface/token/my/doctor/list";
        // The token goes in a header, and the page number goes in as a string form parameter.
        requestInfo.headers.put("token", token);
        requestInfo.params.put("page", page + "");
        httpTools.post(requestInfo, new HttpCallback() {
            @Override
            public void onStart() {
                LogUtil.error("onStart:");
                // The spinner is shown only if it exists and is not already up, so overlapping
                // requests don't show it twice.
                if (spotsDialog != null && !spotsDialog.isShowing()) {
                    spotsDialog.show();
                }
            }

            @Override
            public void onFinish() {
                if (spotsDialog != null && spotsDialog.isShowing()) {
                    spotsDialog.dismiss();
                }
                // Ending the refresh lets the list leave its pulling state and be pulled again.
                refreshListView.onRefreshComplete();
            }

            @Override
            public void onResult(String string) {
                LogUtil.error("onResult:" + string);
                try {
                    // parseJson splits the response into a status at index 0, checked by isOK, and
                    // a body at index 1 whose "result" field holds the doctor array.
                    String[] jsonstr = parseJson(string);
                    if (BaseSimpleConstants.isOK(jsonstr[0])) {
                        JSONObject json = new JSONObject(jsonstr[1]);
                        String str = json.getString("result");
                        // A TypeToken carries the generic list type so Gson can build
                        // DoctorInfoModel items.
                        List<DoctorInfoModel> doctorInfoModels = gson.fromJson(str,
                                new TypeToken<List<DoctorInfoModel>>() {
                                }.getType());
                        // Page 1 replaces the contents and later pages append, so pulling down
                        // after several pages starts over.
                        if (page == 1) {
                            list.clear();
                        }
                        list.addAll(doctorInfoModels);
                        adapter.setDoctorInfoList(list);
                        // The empty text shows only when the list has no rows, so it is set
                        // whenever the merged list ends up empty.
                        if (list.size() == 0) {
                            emptyTextView.setText("您还有没有添加线下医生好友！");
                        }
                    } else {
                        emptyTextView.setText("您还有没有添加线下医生好友！");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    emptyTextView.setText("获取数据失败，请稍候重试！");
                }
            }

            @Override
            public void onLoading(long count, long current) {

            }

            @Override
            public void onError(Exception ex) {
                // Rolling the page back makes the next pull-up retry the failed page; for example
                // a failed page 3 leaves page at 2, and the next pull asks for 3 again. Page 1
                // never drops below 1.
                if (page > 1) page--;
                emptyTextView.setText("获取数据失败，请稍候重试！");
            }

            @Override
            public void onCancelled() {

            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.return_btn:
                screenManager.popActivity(this);

                break;
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        page = 1;
        getMyDoctor();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // The page is advanced before the request, and onError undoes the change if the request
        // fails.
        page++;
        getMyDoctor();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Umeng session and page tracking are paired here and in onPause, with the page named
        // after this class.
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart(ToolsUtil.getClassName(MyDoctorActivity.class));
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd(ToolsUtil.getClassName(MyDoctorActivity.class));
    }
}
