/*
 * Shows five fixed topic tiles in a grid and fills in a count for each from a server reply. Four
 * parallel arrays share one index, so grid position i uses themeNames[i], images[i], bgImages[i]
 * and code[i]. getDate fetches the topic types, and onResult rebuilds list by matching each reply
 * entry's code against code[i]. Tapping a tile opens LoginActivity while no token is held;
 * otherwise it opens DiseaseFriendActivity with that topic's code, name and count. The token is
 * read again on resume and whenever an activity result comes back.
 */
package cn.drateria.edao.user.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import cn.drateria.edao.user.R;
import cn.drateria.edao.user.activity.DiseaseFriendActivity;
import cn.drateria.edao.user.activity.LoginActivity;
import cn.drateria.edao.user.adapter.DiscoverPatientsAdapter;
import cn.drateria.edao.user.app.MainApplication;
import cn.drateria.edao.user.entity.PostEntity;

import com.android.volley.ext.HttpCallback;
import com.android.volley.ext.RequestInfo;
import com.android.volley.ext.tools.HttpTools;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sellavo.library.constants.BaseSimpleConstants;
import com.sellavo.library.util.LogUtil;
import com.sellavo.library.util.ToolsUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发现 病友帮页面
 */
public class DiscoverPatientsFragment extends Fragment {

    private View rootView;
    private GridView gridView;
    private DiscoverPatientsAdapter adapter;
    private HttpTools httpTools;
    private MainApplication mainApplication;
    private String token;
    private Gson gson;
    /**
     * images, themeNames, bgImages and code must keep the same length and order, because onResult
     * loops to themeNames.length and indexes the other arrays with the same i.
     */
    private int[] images = new int[]{R.mipmap.ic_ic_help1_pregnant, R.mipmap.ic_ic_help2_baby, R.mipmap.ic_ic_help3_beauty,
            R.mipmap.ic_ic_help4_mouth, R.mipmap.ic_help5_chronic};
    private String[] themeNames = new String[]{"\u5b55\u671f", "\u80b2\u513f", "\u7f8e\u5bb9", "\u53e3\u8154", "\u6162\u6027\u75c5"};
    private int[] bgImages = new int[]{R.mipmap.bg_helpimg1, R.mipmap.bg_helpimg2, R.mipmap.bg_helpimg3, R.mipmap.bg_helpimg4, R.mipmap.bg_helpimg5};
    private String[] code = new String[]{"YQ", "YE", "MR", "KQ", "MX"};
    /**
     * Sized to themeNames.length in onCreateView. It holds the matched count for each topic index
     * and stays 0 for any topic the reply omits.
     */
    private int[] counts;
    /**
     * The adapter's backing list, rebuilt in place with one map per tile. Each map has the keys
     * themeName, image, bg and code, plus count when the reply matched that topic.
     */
    private List<Map> list = new ArrayList<Map>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.error("DiscoverPatientsFragment onCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtil.error("DiscoverPatientsFragment onCreateView");
        rootView = inflater.inflate(R.layout.fragment_discover_patients, null);
        httpTools = new HttpTools(getActivity());
        gson = new Gson();
        counts = new int[themeNames.length];
        mainApplication = (MainApplication) getActivity().getApplicationContext();
        // getUserInfoModel() must be non-null here. A null token makes the grid handler send taps
        // to login.
        token = mainApplication.getUserInfoModel().getToken();
        initView();
        init();
        return rootView;
    }

    private void initView() {
        gridView = (GridView) rootView.findViewById(R.id.patients_list);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (token == null) {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    intent.putExtra("relogin", true);
                    // Request code 1300 comes back through onActivityResult, which rereads the
                    // token without checking the request or result code.
                    startActivityForResult(intent, 1300);
                } else {
                    Intent intent = new Intent(getActivity(), DiseaseFriendActivity.class);
                    intent.putExtra("code", code[position]);
                    intent.putExtra("name", themeNames[position]);
                    // The grid has rows only after a successful reply, because list starts empty.
                    // When the reply had no entry for this code, the map holds no "count" and this
                    // extra is null.
                    intent.putExtra("count", (String) list.get(position).get("count"));
                    startActivity(intent);
                }

            }
        });
    }

    private void init() {
        adapter = new DiscoverPatientsAdapter(getActivity(), list);
        gridView.setAdapter(adapter);
        // getDate runs after the adapter is set, so notifyDataSetChanged in the reply refreshes a
        // grid that is already bound.
        getDate();
        LogUtil.error("\u5b8c\u6210\u75c5\u53cb\u5e2eFragment");
    }

    private void getDate() {
        RequestInfo requestInfo = new RequestInfo();
        requestInfo.url = "http://service.example:3000/iface/bbs/type";
        httpTools.get(requestInfo, new HttpCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onResult(String string) {
                LogUtil.error("\u75c5\u53cb\u5e2e \u5217\u8868" + string);
                try {
                    String[] strings = parseJson(string);
                    if (BaseSimpleConstants.isOK(strings[0])) {
                        // Here content is itself the JSON array of PostEntity, unlike the article
                        // reply, which nests the array under "result".
                        List<PostEntity> lists = gson.fromJson(strings[1], new TypeToken<List<PostEntity>>() {
                        }.getType());
                        list.clear();
                        // One map is built per fixed topic, so a successful reply always yields
                        // five tiles in array order, whatever order or extra codes the reply
                        // contains.
                        for (int i = 0; i < themeNames.length; i++) {
                            Map map = new HashMap();
                            map.put("themeName", themeNames[i]);
                            map.put("image", images[i]);
                            map.put("bg", bgImages[i]);
                            map.put("code", code[i]);
                            // Linear scan over the reply for each topic; if two entries share a
                            // code, the later one wins. Example: an entry with code equal to
                            // code[1] and docCount 12 sets counts[1] = 12 and count to "12".
                            for (int j = 0; j < lists.size(); j++) {
                                LogUtil.error("code:" + lists.get(j).getCode());
                                if (lists.get(j).getCode().equals(code[i])) {
                                    counts[i] = lists.get(j).getDocCount();
                                    map.put("count", "" + lists.get(j).getDocCount());
                                }
                            }
                            list.add(map);
                        }
                        adapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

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

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.error("ondestroy");
    }

    /**
     * Same {code, content} split as the article page uses; a missing key throws JSONException,
     * which onResult catches.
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
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.error("\u8fd4\u56de");
        // The token is reread whatever the result, so after a completed login the next tap opens
        // the topic instead of login.
        token = mainApplication.getUserInfoModel().getToken();
        LogUtil.error("\u8fd4\u56de   " + token);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The token is also refreshed on resume, so a login made on another screen takes effect
        // without rebuilding the view.
        token = mainApplication.getUserInfoModel().getToken();
        MobclickAgent.onResume(getActivity());       //统计时长
        MobclickAgent.onPageStart(ToolsUtil.getClassName(DiscoverPatientsFragment.class));
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(getActivity());
        MobclickAgent.onPageEnd(ToolsUtil.getClassName(DiscoverPatientsFragment.class));
    }
}
