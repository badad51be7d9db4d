/*
 * Lists vaccination-notice articles fetched page by page in a pull-to-refresh list, and opens a
 * tapped article's page in HTMLActivity. onCreate sets up the top bar, then initData wires the
 * list, listeners and adapter and requests page 1. getArticleList shares page and contents with
 * the refresh listener: page 1 replaces contents, later pages append, and request failures step
 * page back. The empty view's text reports whether the list is loading, empty or failed.
 */
package cn.drateria.edao.user.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.drateria.edao.user.R;
import cn.drateria.edao.user.adapter.NoculationNoticeAdapter;
import cn.drateria.edao.user.app.ParentActivity;
import cn.drateria.edao.user.entity.ArticleInfo;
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

/**
 * 接种须知页面
 */
public class NoculationNoticeActivity extends ParentActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    //顶部
    private ImageView returnBtn;
    private TextView title;

    private PullToRefreshListView noculationListView;
    private NoculationNoticeAdapter adapter;


    /**
     * Backing list for the adapter and the row-click lookup. It is changed only in place.
     */
    private List<ArticleInfo> contents = new ArrayList<>();
    /**
     * Page sent with each article request. Pull-down resets it to 1, and pull-up increments it
     * first.
     */
    private int page = 1;
    private EmptyView emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_noculation_notice);
        screenManager.pushActivity(this);

        applySelectedColor(getResources().getColor(R.color.top_bar_main));
        initTopBar();
        initData();
    }

    private void initTopBar() {
        returnBtn = (ImageView) findViewById(R.id.return_btn);
        returnBtn.setOnClickListener(this);

        title = (TextView) findViewById(R.id.title);
        title.setText("接种须知");

        findViewById(R.id.commitBtn).setVisibility(View.GONE);

    }

    /**
     * Looks up the list view, so it must run after setContentView. Each call adds new listeners, a
     * new adapter and a new request.
     */
    public void initData() {
        noculationListView = (PullToRefreshListView) findViewById(R.id.noculation_list);


        emptyView = new EmptyView(this);
        emptyView.setText("正在获取列表");

        noculationListView.setEmptyView(emptyView);

        noculationListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Page 1 makes onResult clear contents before adding the reply.
                page = 1;
                getArticleList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Raised before the request. A network error or non-OK code lowers it again.
                page++;
                getArticleList();
            }

        });

        noculationListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                LogUtil.error("点击");
                // The code treats the clicked position as one ahead of its data index. Example:
                // the first article arrives as position 1 and reads contents.get(0).
                String url = ToolsUtil.getHTMLurl(contents.get(position - 1).getUuid());

                Intent intent = new Intent(NoculationNoticeActivity.this, HTMLActivity.class);
                intent.putExtra("url", url);
                startActivity(intent);

            }
        });
        adapter = new NoculationNoticeAdapter(this, contents);

        noculationListView.setAdapter(adapter);
        getArticleList();
    }


    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.return_btn:
                screenManager.popActivity(this);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {


    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Reapplies the bar colour before the saved state is restored.
        applySelectedColor(getResources().getColor(R.color.top_bar_main));
        super.onRestoreInstanceState(savedInstanceState);
    }

    private void getArticleList() {
        RequestInfo requestInfo = new RequestInfo();
        requestInfo.url = "http://api-host.example:3000/iface/article";
        requestInfo.params.put("page", page + "");
        // A fixed code parameter is sent with every page.
        requestInfo.params.put("code", "WZ02");

        httpTools.post(requestInfo, new HttpCallback() {

            @Override
            public void onStart() {
                LogUtil.error("onStart:");

            }

            @Override
            public void onFinish() {
                // Refresh completion lives here instead of in onResult or onError.
                noculationListView.onRefreshComplete();

            }

            @Override
            public void onResult(String string) {
                LogUtil.error(" 文章  onResult:" + string);

                try {
                    String[] str = parseJson(string);
                    if (BaseSimpleConstants.isOK(str[0])) {

                        JSONObject object = new JSONObject(str[1]);
                        String jsonStr = object.getString("result");

                        // Gson turns the "result" array from the body part of parseJson's output
                        // into ArticleInfo objects.
                        List<ArticleInfo> articleInfoList = gson.fromJson(jsonStr, new TypeToken<List<ArticleInfo>>() {
                        }.getType());

                        if (page == 1) {
                            contents.clear();
                        }
                        contents.addAll(articleInfoList);

                        adapter.notifyDataSetChanged();
                        // The empty text only becomes visible when contents has no rows, as after
                        // a page-1 reply with no articles.
                        if (contents.size() == 0) {
                            emptyView.setText("这里空空如也~~");
                        }
                    } else {
                        if (page > 1) page--;
                        // A non-OK reply shows the body part as the message, or "暂无数据" when it is
                        // empty.
                        emptyView.setText(TextUtils.isEmpty(str[1]) ? "暂无数据" : str[1]);
                    }
                } catch (JSONException e) {
                    LogUtil.error("onResult:" + e.toString());

                    // JSON failures only update the empty text.
                    emptyView.setText("这里空空如也~~");
                }
            }


            @Override
            public void onError(Exception e) {
                LogUtil.error("onError:" + e.toString());
                // Steps back so the next pull-up asks for the same page again.
                if (page > 1) page--;

                emptyView.setText("这里空空如也~~");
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
        // Umeng analytics session and page timing. This pairs with onPageEnd in onPause.
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart(ToolsUtil.getClassName(NoculationNoticeActivity.class));

    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd(ToolsUtil.getClassName(NoculationNoticeActivity.class));

    }


}
