/*
 * Shows a list of articles fetched from the server and opens the tapped one in HTMLActivity.
 * onCreateView creates the HTTP and Gson helpers, and init binds an adapter to the shared list
 * field and starts a single POST for page 1. parseJson splits the reply into a code and a content
 * string. Only an OK code replaces list and refreshes the adapter. A tap builds the page URL from
 * the article's uuid and also passes the article itself to the activity.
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

import cn.drateria.edao.user.R;
import cn.drateria.edao.user.activity.HTMLActivity;
import cn.drateria.edao.user.adapter.DiscoverExericeAdapter;
import cn.drateria.edao.user.entity.ArticleInfo;

import com.android.volley.ext.HttpCallback;
import com.android.volley.ext.RequestInfo;
import com.android.volley.ext.tools.HttpTools;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sellavo.library.constants.BaseSimpleConstants;
import com.sellavo.library.util.LogUtil;
import com.sellavo.library.util.ToolsUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发现 精选页面
 */
public class DiscoverExericeFragment extends Fragment {

    private View rootView;
    private ListView listview;
    private HttpTools httpTools;
    private Gson gson;
    private String[] names;
    /**
     * The adapter and the click handler share this list. It is refilled in place (clear, then
     * addAll), so the adapter keeps its reference to the same list object.
     */
    private List<ArticleInfo> list = new ArrayList<ArticleInfo>();
    private DiscoverExericeAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_discover_exercise, null);
        Bundle bundle = getArguments();
        httpTools = new HttpTools(getActivity());
        gson = new Gson();
        names = bundle.getStringArray("names");
        init();
        return rootView;
    }

    private void init() {
        listview = (ListView) rootView.findViewById(R.id.exerice_list);
        adapter = new DiscoverExericeAdapter(getActivity(), list);
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String uuid=list.get(position).getUuid();
                String url= ToolsUtil.getHTMLurl(uuid);
                Intent intent=new Intent(getActivity(), HTMLActivity.class);
                intent.putExtra("url",url);
                // The cast to Serializable throws ClassCastException unless ArticleInfo implements
                // Serializable.
                intent.putExtra("model", (Serializable) list.get(position));
                startActivity(intent);
            }
        });
        getExericeList();
    }

    private void getExericeList() {
        RequestInfo requestInfo = new RequestInfo();
        requestInfo.url = "http://service.example:3000/iface/article";
        // Only page 1 is requested; nothing here loads further pages.
        requestInfo.params.put("page", "1");
        requestInfo.params.put("code", "WZ19");
        httpTools.post(requestInfo, new HttpCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onResult(String string) {
                LogUtil.error(" \u6587\u7ae0  onResult:" + string);
                try {
                    // Any failure while parsing, JSON or Gson, ends in the catch below and leaves
                    // list as it was.
                    String[] str = parseJson(string);
                    if (BaseSimpleConstants.isOK(str[0])) {
                        // Here content is a JSON object whose "result" field holds the article
                        // array. In DiscoverPatientsFragment the content string is the array
                        // itself.
                        String jstring = new JSONObject(str[1]).getString("result");
                        List<ArticleInfo> articleInfos = gson.fromJson(jstring, new TypeToken<List<ArticleInfo>>() {
                        }.getType());
                        // list is cleared only after Gson has parsed the reply, so a malformed
                        // reply keeps the previous articles on screen.
                        list.clear();
                        list.addAll(articleInfos);
                        adapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Network errors, cancellation and progress are ignored, so on failure the list stays
            // empty or unchanged and no message is shown.
            @Override
            public void onError(Exception e) {

            }

            @Override
            public void onCancelled() {

            }

            @Override
            public void onLoading(long total, long current) {

            }
        });
    }

    /**
     * Splits a reply such as {"code": ..., "content": ...} into {code, content}. getString throws
     * JSONException if either key is missing, and onResult's catch absorbs it.
     */
    public String[] parseJson(String data) throws JSONException {
        JSONObject jsonObject = new JSONObject(data);
        String code = jsonObject.getString("code");
        String message = jsonObject.getString("content");
        return new String[]{
                code,
                message
        };
    }
    @Override
    public void onResume() {
        super.onResume();

        MobclickAgent.onResume(getActivity());       //统计时长
        MobclickAgent.onPageStart(ToolsUtil.getClassName(DiscoverExericeFragment.class));
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(getActivity());
        MobclickAgent.onPageEnd(ToolsUtil.getClassName(DiscoverExericeFragment.class));
    }
}
