/*
 * Shows the posts the signed-in user has published, in a pull-to-refresh list loaded one page at a
 * time. onCreateView builds the views, reads the session token, requests page 1 and shows the
 * progress dialog. Pull-down resets page to 1 and pull-up increments it before calling
 * getMyPushPostList again. parseJson splits each response into a code and a content string, and
 * Gson decodes the content into a PostListModel whose result rows replace or extend list. The
 * empty view's title reports loading, no published posts, or failure.
 */
package cn.drateria.edao.user.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.drateria.edao.user.R;
import cn.drateria.edao.user.activity.DiseaseFriendDetailActivity;
import cn.drateria.edao.user.adapter.MyHomePostAdapter;
import cn.drateria.edao.user.app.MainApplication;
import cn.drateria.edao.user.entity.DiseaseFriendPostingModel;
import cn.drateria.edao.user.entity.PostListModel;
import cn.drateria.edao.user.view.EmptyView;

import com.android.volley.ext.HttpCallback;
import com.android.volley.ext.RequestInfo;
import com.android.volley.ext.tools.HttpTools;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sellavo.library.constants.BaseSimpleConstants;
import com.sellavo.library.util.LogUtil;
import com.sellavo.library.util.ToolsUtil;
import com.sellavo.library.widget.dialog.progress.SpotsDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我发布的帖子列表Fragment
 */
public class MyHomePostFragment extends Fragment implements PullToRefreshBase.OnRefreshListener2 {
    private View rootView;
    protected PullToRefreshListView refreshListView;
    private ListView listView;
    private HttpTools httpTools;
    private Gson gson;

    private SpotsDialog spotsDialog;
    private String token;
    /**
     * Next page to request; onResult clears list only when this is 1.
     */
    private int page = 1;
    private MyHomePostAdapter adapter;
    /**
     * Rows shared by the adapter and the click handler, changed in place on each result.
     */
    private List<DiseaseFriendPostingModel> list;
    /**
     * Empty view title, used as the status line for loading, empty and failure states.
     */
    private TextView emptyTextView;

    private Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the host activity for the HTTP helper and the adapter created in onCreateView.
        context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_my_heart_post, null);
        refreshListView = (PullToRefreshListView) rootView.findViewById(R.id.refreshListView);
        refreshListView.setOnRefreshListener(this);

        httpTools = new HttpTools(context);
        gson = new Gson();
        spotsDialog = new SpotsDialog(getActivity());

        MainApplication application = (MainApplication) getActivity().getApplication();
        // Read once here; every page request sends it as the token header.
        token = application.getUserInfoModel().getToken();

        list = new ArrayList<>();
        adapter = new MyHomePostAdapter(list, context);
        listView = refreshListView.getRefreshableView();
        EmptyView emptyView = new EmptyView(getActivity());
        emptyTextView = emptyView.getTitleText();
        emptyTextView.setText("正在努力加载中，请稍后...");
        // With no rows yet, the list shows this empty view with the loading text.
        refreshListView.setEmptyView(emptyView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), DiseaseFriendDetailActivity.class);
                // The clicked position is reduced by one to index list, so row 0 counts as a
                // header; the post is passed whole, and the cast throws ClassCastException if the
                // model is not Parcelable.
                intent.putExtra("model", (Parcelable) list.get(position - 1));
                startActivity(intent);
            }
        });

        getMyPushPostList();
        // The dialog is shown only for this first load; onStart is empty, so pull refreshes run
        // without it.
        spotsDialog.show();

        return rootView;
    }


    /**
     * 加载我发布的帖子列表数据
     */
    private void getMyPushPostList() {

        RequestInfo requestInfo = new RequestInfo();
        requestInfo.url = "http://api.service.example:3000/iface/token/user/bbs";
        requestInfo.headers.put("token", token);
        // The page is sent as a string form parameter, for example "2" for the second page.
        requestInfo.params.put("page", page + "");

        httpTools.post(requestInfo, new HttpCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFinish() {
                // Runs after each request and also ends the pull gesture's spinner.
                spotsDialog.dismiss();
                refreshListView.onRefreshComplete();
            }

            @Override
            public void onResult(String response) {
                LogUtil.error("我的社区 onResult：" + response);
                try {
                    String[] jsonStrs = parseJson(response);
                    // A code that is not OK only sets the failure text; list keeps its rows.
                    if (BaseSimpleConstants.isOK(jsonStrs[0])) {

                        PostListModel postListModel = gson.fromJson(jsonStrs[1], PostListModel.class);
                        List<DiseaseFriendPostingModel> postListModelResult = postListModel.getResult();
                        // Page 1 clears before adding, so a pull-down replaces everything; page 2
                        // or higher appends, for example 10 rows plus 10 gives 20.
                        if (page == 1) {
                            list.clear();
                        }
                        list.addAll(postListModelResult);

                        refreshListView.onRefreshComplete();
                        // Passes the updated list back to the adapter so the rows are redrawn.
                        adapter.setDataList(list);

                        // Seen only when no posts were returned at all, since the empty view is
                        // hidden once rows exist.
                        if (list.size() == 0) {
                            emptyTextView.setText("您还没有发布帖子，快去逛逛吧！");
                        }
                    } else {
                        emptyTextView.setText("数据获取失败，请稍后重试！");
                    }
                } catch (JSONException e) {
                    // Malformed JSON or a missing code or content field lands here and sets the
                    // failure text.
                    e.printStackTrace();
                    emptyTextView.setText("数据获取失败，请稍后重试！");
                }
            }

            @Override
            public void onError(Exception e) {
                // Request errors only change the status text; loaded rows remain.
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


    /**
     * 解析返回的字符串
     *
     * @param json 返回的字符串
     * @return code 和 content 两项
     * @throws JSONException 字符串不是合法的 JSON 或缺少字段时
     */
    public String[] parseJson(String json) throws JSONException {
        // Returns the code and content fields in that order; a nested object under content comes
        // back as JSON text for Gson, and a missing key throws JSONException.
        JSONObject jsonObject = new JSONObject(json);
        String code = jsonObject.getString("code");
        String message = jsonObject.getString("content");
        return new String[]{code, message};
    }


    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // Pull-down restarts from page 1 so the next result replaces list.
        page = 1;
        getMyPushPostList();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // Pull-up requests the next page, for example page 3 after pages 1 and 2, and appends it.
        page += 1;
        getMyPushPostList();
    }


    @Override
    public void onResume() {
        super.onResume();
        /**友盟统计*/
        MobclickAgent.onResume(getActivity());
        // Starts the analytics page timer under this class's name; onPause ends the same key.
        MobclickAgent.onPageStart(ToolsUtil.getClassName(MyHomePostFragment.class));
    }

    @Override
    public void onPause() {
        super.onPause();
        /**友盟统计*/
        MobclickAgent.onPause(getActivity());
        MobclickAgent.onPageEnd(ToolsUtil.getClassName(MyHomePostFragment.class));
    }
}
