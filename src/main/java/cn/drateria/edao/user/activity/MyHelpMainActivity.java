/*
 * Lists the user's consultation requests in a pull-to-refresh list and opens MyHelpDetailActivity
 * for a tapped row. getHelpLists posts the current page number with the user's token; page 1
 * replaces the list's contents and later pages append to it. Pulling down resets page to 1,
 * pulling up advances it, and a failed request steps it back so the next pull-up asks for the same
 * page again. The empty view shows a loading message until a request finishes, then a no-data
 * message if the list is still empty.
 */
package cn.drateria.edao.user.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.drateria.edao.user.R;
import cn.drateria.edao.user.adapter.MyHelpMainAdapter;
import cn.drateria.edao.user.app.ParentActivity;
import cn.drateria.edao.user.entity.InterrogationInfoModel;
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

public class MyHelpMainActivity extends ParentActivity implements View.OnClickListener, PullToRefreshBase.OnRefreshListener2 {
    private PullToRefreshListView refreshListView;
    /**
     * Backing list shared with the adapter; it is changed in place and followed by
     * notifyDataSetChanged, so the adapter keeps the same instance.
     */
    private List<InterrogationInfoModel> list;
    private MyHelpMainAdapter adapter;
    private TextView emptyTextView;

    private String TAG = "MyHelpMainActivity";
    /**
     * Page to request next; it starts at 1 and changes only in the two refresh callbacks and in
     * onError.
     */
    private int page = 1;
    private String token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_center_my_help);
        screenManager.pushActivity(this);

        applySelectedColor(getResources().getColor(R.color.top_bar_main));
        token = mainApplication.getUserInfoModel().getToken();
        ImageView returnBtn = (ImageView) findViewById(R.id.return_btn);
        returnBtn.setOnClickListener(this);
        TextView title = (TextView) findViewById(R.id.title);
        title.setText("我的会诊");
        TextView TextView = (TextView) findViewById(R.id.commitBtn);
        TextView.setVisibility(View.GONE);

        initData();


    }

    private void initData() {
        refreshListView = (PullToRefreshListView) findViewById(R.id.my_help_list);
        refreshListView.getRefreshableView().setSelector(android.R.color.transparent);

        EmptyView emptyView = new EmptyView(this);
        emptyTextView = emptyView.getTitleText();
        emptyTextView.setText("正在努力加载中，请稍后...");
        refreshListView.setEmptyView(emptyView);

        list = new ArrayList<>();
        getHelpLists();

        adapter = new MyHelpMainAdapter(this, list);
        refreshListView.setAdapter(adapter);
        refreshListView.setOnRefreshListener(this);

        refreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LogUtil.error(TAG, "" + position);

                Intent intent = new Intent(MyHelpMainActivity.this, MyHelpDetailActivity.class);
                // Row positions here start one past the list index, so subtracting one selects the
                // tapped request.
                intent.putExtra("model", list.get(position - 1));
                startActivity(intent);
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

    private void getHelpLists() {

        RequestInfo requestInfo = new RequestInfo();
        requestInfo.url = "http://api.clinic.example:3000/iface/token/message/session/list";
        requestInfo.headers.put("token", token);
        requestInfo.params.put("page", page + "");

        httpTools.post(requestInfo, new HttpCallback() {
            @Override
            public void onStart() {
                LogUtil.error("onStart:");
            }

            @Override
            public void onFinish() {
                // Stops the progress dialog and the refresh spinner. If no rows have loaded, the
                // loading message is replaced with the no-data message.
                spotsDialog.dismiss();
                refreshListView.onRefreshComplete();
                if (list.size() == 0) {
                    emptyTextView.setText("您还没有会诊信息哦");
                }
            }

            @Override
            public void onResult(String string) {
                LogUtil.error("我的会诊   onResult:" + string);
                try {
                    String[] jsonStr = parseJson(string);
                    if (BaseSimpleConstants.isOK(jsonStr[0])) {
                        List<InterrogationInfoModel> infoModels = gson.fromJson(jsonStr[1], new TypeToken<List<InterrogationInfoModel>>() {
                        }.getType());
                        refreshListView.onRefreshComplete();
                        // A fresh first page replaces the old rows, so a pull-down shows no
                        // duplicates; any later page is appended.
                        if (page == 1) {
                            list.clear();
                        }
                        list.addAll(infoModels);
                        adapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Exception e) {
                // Undoes the increment from onPullUpToRefresh so the failed page is requested
                // again; page never drops below 1 here.
                if (page > 1) page--;
                emptyTextView.setText("数据获取失败，请稍后重试！");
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
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        page = 1;
        getHelpLists();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        page++;
        getHelpLists();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Page start here and page end in onPause share the class-name key, so the analytics agent
        // pairs each visit to this list.
        MobclickAgent.onPageStart(ToolsUtil.getClassName(MyHelpMainActivity.class)); //统计页面
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd(ToolsUtil.getClassName(MyHelpMainActivity.class));
    }
}
