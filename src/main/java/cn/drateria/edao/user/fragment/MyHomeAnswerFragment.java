/*
 * Lists the replies the signed-in user has posted, paged with pull-to-refresh. onCreateView sets
 * up the empty view, token, HTTP helper and adapter, requests page 1 and shows the progress
 * dialog. The pull callbacks reset or advance page and call getAnswerList again. Unlike the post
 * lists, the response is parsed inline: content is read as a JSON string, and its result array is
 * decoded with Gson into DiseaseFriendCommentModel items that replace or extend list. Tapping a
 * reply opens the detail screen, passing that reply's main id.
 */
package cn.drateria.edao.user.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.drateria.edao.user.R;
import cn.drateria.edao.user.activity.DiseaseFriendDetailActivity;
import cn.drateria.edao.user.adapter.MyHomeAnswerAdapter;
import cn.drateria.edao.user.app.MainApplication;
import cn.drateria.edao.user.entity.DiseaseFriendCommentModel;
import cn.drateria.edao.user.view.EmptyView;

import com.android.volley.ext.HttpCallback;
import com.android.volley.ext.RequestInfo;
import com.android.volley.ext.tools.HttpTools;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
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
 * 我的回复
 */
public class MyHomeAnswerFragment extends Fragment implements PullToRefreshBase.OnRefreshListener2 {
    private View rootView;
    private HttpTools httpTools;
    private Gson gson;

    private ListView listView;
    private PullToRefreshListView refreshListView;
    private MyHomeAnswerAdapter adapter;

    private SpotsDialog spotsDialog;
    private String token;

    /**
     * Rows shown by the adapter, changed in place by onResult.
     */
    private List<DiseaseFriendCommentModel> list;
    private TextView emptyTextView;

    /**
     * Page to fetch next; a value of 1 means the next result replaces list.
     */
    private int page = 1;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_my_home_answer, null);
        refreshListView = (PullToRefreshListView) rootView.findViewById(R.id.answer_listView);
        refreshListView.setOnRefreshListener(this);

        EmptyView emptyView = new EmptyView(getActivity());
        emptyTextView = emptyView.getTitleText();
        emptyTextView.setText("正在努力加载中，请稍后...");
        // Shows the loading text while list is still empty; onResult and onError later overwrite
        // it.
        refreshListView.setEmptyView(emptyView);

        MainApplication application = (MainApplication) getActivity().getApplication();
        // Read once and sent as the token header with each page request.
        token = application.getUserInfoModel().getToken();

        httpTools = new HttpTools(getActivity());
        spotsDialog = new SpotsDialog(getActivity());
        gson = new Gson();

        /**初始化listView*/
        list = new ArrayList<>();
        adapter = new MyHomeAnswerAdapter(list, getActivity());
        listView = refreshListView.getRefreshableView();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), DiseaseFriendDetailActivity.class);
                // The clicked position minus one indexes list, so row 0 is treated as a header;
                // only the main id is passed, under the "postID" key.
                intent.putExtra("postID", list.get(position - 1).getMainId());
                LogUtil.error("uuid:" + list.get(position - 1).getMainId());
                startActivity(intent);
            }
        });

        getAnswerList();
        // The dialog is shown here and not in onStart, so only the first load displays it; pull
        // refreshes run without it.
        spotsDialog.show();

        return rootView;
    }


    /**
     * 获取我的回复列表
     */
    private void getAnswerList() {
        RequestInfo info = new RequestInfo();
        info.url = "http://api.service.example:3000/iface/token/user/bbs/comment";
        info.headers.put("token", token);
        info.params.put("page", page + "");

        httpTools.post(info, new HttpCallback() {
            @Override
            public void onStart() {
                LogUtil.error("onStart");
            }

            @Override
            public void onFinish() {
                // Called after every request, including pull refreshes where the dialog was never
                // shown.
                spotsDialog.dismiss();
                refreshListView.onRefreshComplete();
            }

            @Override
            public void onResult(String response) {
                LogUtil.error("onResult:" + response);

                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(response);
                    String strOk = jsonObject.getString("code");
                    if (BaseSimpleConstants.isOK(strOk)) {
                        // content holds a nested object; getString returns it as JSON text, which
                        // is parsed again to reach its result array.
                        String result = new JSONObject(jsonObject.getString("content")).getString("result");
                        // The TypeToken keeps the generic element type, so Gson builds
                        // DiseaseFriendCommentModel objects for the list.
                        List<DiseaseFriendCommentModel> postingModels = gson.fromJson(result, new TypeToken<List<DiseaseFriendCommentModel>>() {
                        }.getType());

                        // Only page 1 clears; any later page appends, so page 2's replies follow
                        // page 1's.
                        if (page == 1) {
                            list.clear();
                        }

                        list.addAll(postingModels);

                        refreshListView.onRefreshComplete();
                        // The adapter was built with list, and this asks it to redraw after the
                        // in-place change.
                        adapter.notifyDataSetChanged();

                        // Reached only when no rows have loaded at all, so the empty view shows
                        // this message.
                        if (list.size() == 0) {
                            emptyTextView.setText("没有一个回复！");
                        }

                    } else {
                        emptyTextView.setText("数据获取失败，请稍后重试！");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    emptyTextView.setText("数据获取失败，请稍后重试！");
                }
            }

            @Override
            public void onError(Exception e) {
                // Only the status text changes; replies already loaded stay in the list.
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
        // Pull-down restarts from page 1, replacing the list.
        page = 1;
        getAnswerList();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // Pull-up requests the following page, which is appended to the list.
        page++;
        getAnswerList();
    }


    @Override
    public void onResume() {
        super.onResume();
        /**友盟统计*/
        MobclickAgent.onResume(getActivity());
        // The analytics page timer is keyed by this class's name and ended with the same key in
        // onPause.
        MobclickAgent.onPageStart(ToolsUtil.getClassName(MyHomeAnswerFragment.class));
    }

    @Override
    public void onPause() {
        super.onPause();
        /**友盟统计*/
        MobclickAgent.onPause(getActivity());
        MobclickAgent.onPageEnd(ToolsUtil.getClassName(MyHomeAnswerFragment.class));
    }
}
