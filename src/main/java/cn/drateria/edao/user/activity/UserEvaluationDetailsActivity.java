/*
 * Shows a paged, pull-to-refresh list of reviews for the doctor whose ID arrives in the doctorID
 * extra. onCreate sets up the list with an empty view; initData binds an empty list to the
 * adapter, requests page 1 and shows the progress dialog. Pulling down resets page to 1 and
 * pulling up advances it, and getData sends the current page. Its callback clears the list only
 * for page 1, so later pages append. The empty view text moves from loading to no-reviews or
 * load-failed according to the outcome.
 */
package cn.drateria.edao.user.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.drateria.edao.user.R;
import cn.drateria.edao.user.adapter.UserEvalutionListAdapter;
import cn.drateria.edao.user.app.ParentActivity;
import cn.drateria.edao.user.entity.AppraiseModel;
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

public class UserEvaluationDetailsActivity extends ParentActivity implements View.OnClickListener, PullToRefreshBase.OnRefreshListener2 {

    private ImageView returnBtn;
    private TextView title;
    private PullToRefreshListView listView;
    private List<AppraiseModel> evalutionLists;
    private UserEvalutionListAdapter evalutionListAdapter;
    private String doctorID;
    private TextView emptyTextView;
    /**
     * One-based page number sent with each request; only the two refresh handlers change it.
     */
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_evaluation_details);
        // Null if the caller passed no doctorID extra.
        doctorID = getIntent().getStringExtra("doctorID");
        applySelectedColor(getResources().getColor(R.color.top_bar_main));
        screenManager.pushActivity(this);
        initTopbar();
        listView = (PullToRefreshListView) findViewById(R.id.evalution_details_list);
        listView.setOnRefreshListener(this);

        EmptyView emptyView = new EmptyView(this);

        emptyTextView = emptyView.getTitleText();
        emptyTextView.setText("正在努力加载中，请稍后...");

        // The list shows this while the adapter is empty; its title text is the status message
        // that getData updates.
        listView.setEmptyView(emptyView);
        initData();
    }

    private void initData() {
        evalutionLists = new ArrayList<>();

        evalutionListAdapter = new UserEvalutionListAdapter(this, evalutionLists,false);
        listView.setAdapter(evalutionListAdapter);
        getData();

        // Shown after the request is issued and dismissed in getData's onFinish.
        spotsDialog.show();
    }

    private void initTopbar() {
        returnBtn = (ImageView) findViewById(R.id.return_btn);
        returnBtn.setOnClickListener(this);
        title = (TextView) findViewById(R.id.title);
        title.setText("用户评价");
        findViewById(R.id.commitBtn).setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Only return_btn registers this listener, so any click here closes the screen.
        this.finish();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // The top bar colour is reapplied before the framework restores view state.
        applySelectedColor(getResources().getColor(R.color.top_bar_main));
        super.onRestoreInstanceState(savedInstanceState);
    }

    private void getData() {
        RequestInfo requestInfo = new RequestInfo();
        requestInfo.url = "http://api.example:3000/iface/doctor/appraise/list";
        requestInfo.params.put("doctorId",doctorID);
        requestInfo.params.put("page",""+page);
        httpTools.post(requestInfo, new HttpCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFinish() {
                // Runs after the request ends, closing both the initial dialog and whichever pull
                // gesture started the request.
                spotsDialog.dismiss();
                listView.onRefreshComplete();
            }

            @Override
            public void onResult(String string) {
                LogUtil.error("onResult:"+ string);

                try {
                    String[] strs = parseJson(string);
                    if(BaseSimpleConstants.isOK(strs[0])){
                        JSONObject jsonObject = new JSONObject(strs[1]);
                        // The payload at index 1 must be a JSON object whose result field holds
                        // the review array. A missing field throws JSONException, which is caught
                        // below and leaves the list unchanged.
                        String s = jsonObject.getString("result");
                        List<AppraiseModel> list = gson.fromJson(s, new TypeToken<List<AppraiseModel>>() {
                        }.getType());
                        // Page 1 replaces the list, so a pull-down starts fresh and later pages
                        // append; for example, page 1 with 10 items then page 2 with 10 items
                        // gives 20.
                        if(page == 1){
                            evalutionLists.clear();
                        }
                        evalutionLists.addAll(list);
                        evalutionListAdapter.notifyDataSetChanged();
                        listView.onRefreshComplete();
                        // The empty text changes only when the combined list is still empty after
                        // a successful response.
                        if(evalutionLists.size() == 0){
                            emptyTextView.setText("还没有评价哦！");
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(Exception e) {
                LogUtil.error("onError:"+ e.getMessage());
                // Shown through the empty view, so it is visible only while the list has no items.
                emptyTextView.setText("加载失败，请稍后重试！");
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
        // Resetting to 1 makes the response replace the current items.
        page = 1;
        getData();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // Advances before fetching, so the request asks for the next page, and the result is
        // appended because page is no longer 1.
        page++;
        getData();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart(ToolsUtil.getClassName(UserEvaluationDetailsActivity.class));
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd(ToolsUtil.getClassName(UserEvaluationDetailsActivity.class));
    }
}
