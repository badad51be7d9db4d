/*
 * Shows a pull-to-refresh list of doctors, fetched page by page from the doctor/find endpoint and
 * narrowed by three filter menus that open from a bar under the title. The crowd, departmentsId
 * and high fields hold the current filters, and page holds the current page. initData builds a
 * POST request from them, and its callback either replaces doctorList or appends to it, then
 * redraws the adapter. Picking a crowd or a department clears the other filters and restarts at
 * page 1, while picking a sort order keeps them. The department menu reads the maps that
 * initpartment fetched once at start-up, and tapping a row opens DoctorMainActivity with that
 * doctor.
 */
package cn.drateria.edao.user.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.drateria.edao.user.R;
import cn.drateria.edao.user.adapter.EdoaSimpleAdapter;
import cn.drateria.edao.user.adapter.SelectDoctorMainAdapter;
import cn.drateria.edao.user.app.ParentActivity;
import cn.drateria.edao.user.entity.DoctorInfoListModel;
import cn.drateria.edao.user.entity.DoctorInfoModel;
import cn.drateria.edao.user.utils.DateTimeUtil;
import cn.drateria.edao.user.view.EmptyView;

import com.android.volley.ext.HttpCallback;
import com.android.volley.ext.RequestInfo;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sellavo.library.constants.BaseSimpleConstants;
import com.sellavo.library.util.LogUtil;
import com.sellavo.library.util.PhoneMsgUtil;
import com.sellavo.library.util.ToolsUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * 选择医生主界面
 *
 */
@SuppressWarnings("unused")
public class SelectDoctorMainActivity extends ParentActivity implements
        View.OnClickListener {

    private PullToRefreshListView refreshListView;
    private SelectDoctorMainAdapter selectDoctorMainAdapter;
    private RelativeLayout expertise, doctorClass, more;
    private TextView title, emptyTextView, transparentBg;
    private ImageView returnBtn;
    private LayoutInflater layoutInflater;
    private ListView popupWindowListView;
    private PopupWindow popupWindow;
    private View popupWindowView;
    private LinearLayout linearLayout;
    /**
     * Department rows parsed from the departments endpoint; each one is a map whose "uuid" entry
     * becomes the departmentsId filter. It stays null until initpartment's request succeeds.
     */
    private ArrayList<Map> departMents;
    private int[] screenDip;
    /**
     * Backing list of the rows shown. A first-page or filter response replaces it with the
     * response's own list, so the reference changes; a pull-up response appends to whichever list
     * it holds at that moment.
     */
    private List<DoctorInfoModel> doctorList = new ArrayList<DoctorInfoModel>();
    /**
     * Current crowd filter code, or null for all crowds; it is sent as "crowd" only when
     * non-empty.
     */
    private String crowd = null;
    /**
     * Current sort flag: "1" or "0" from the sort menu, or null for no sort. It is sent as "high".
     */
    private String high;
    /**
     * Current department uuid, or null for all departments.
     */
    private String departmentsId = null;
    /**
     * One-based page number of the last request; initData resets or advances it before each
     * request.
     */
    private int page = 1;
    /**
     * Stops the pull-to-refresh indicator on any message it receives, whatever the message
     * contains.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            refreshListView.onRefreshComplete();// 刷新完成
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_docotor_main);
        // Registers this screen with the shared screen stack; the back button pops it from the
        // same stack.
        screenManager.pushActivity(this);
        applySelectedColor(getResources().getColor(R.color.top_bar_main));
        layoutInflater = LayoutInflater.from(this);
        PhoneMsgUtil phoneMsgUtil = new PhoneMsgUtil(this);
        screenDip = phoneMsgUtil.getDPI();
        // The views must be bound before initData runs, since its request and callback use
        // refreshListView and the empty view's text.
        initTopbar();
        initView();
        // First load: no filters, and with both flags false the page stays at 1.
        initData(null,null,null, false, false);

    }

    /**
     * 初始化顶部的标题
     */
    private void initTopbar() {
        returnBtn = (ImageView) findViewById(R.id.return_btn);
        returnBtn.setOnClickListener(this);
        title = (TextView) findViewById(R.id.title);
        title.setText("专科医生");
        // The commit button in the shared top bar is not used on this screen.
        findViewById(R.id.commitBtn).setVisibility(View.GONE);
    }

    /**
     * 初始化
     */
    private void initView() {
        // 医生列表选择的筛选条件（标题栏布局）
        linearLayout = (LinearLayout) findViewById(R.id.title_layout);
        expertise = (RelativeLayout) findViewById(R.id.expertise);
        // 擅长人群
        expertise.setOnClickListener(this);
        doctorClass = (RelativeLayout) findViewById(R.id.doctor_class);
        // 科室
        doctorClass.setOnClickListener(this);
        more = (RelativeLayout) findViewById(R.id.more);
        // 更多（综合排序选择）
        more.setOnClickListener(this);

        refreshListView = (PullToRefreshListView) findViewById(R.id.doctor_list);
        // Fetches the department list once, up front; the department menu reads the result later.
        initpartment();
        // 设置空
        EmptyView emptyView = new EmptyView(this);
        emptyTextView = emptyView.getTitleText();
        // This loading text stays until a response rewrites it, either for an empty first page or
        // for a network error.
        emptyTextView.setText("正在努力加载中，请稍后...");
        refreshListView.setEmptyView(emptyView);
        // 显示上拉和下拉
        refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        // 下拉时lable
        ILoadingLayout startLabels = refreshListView.getLoadingLayoutProxy(
                true, false);
        startLabels.setPullLabel("下拉刷新...");
        startLabels.setRefreshingLabel("正在载入...");
        startLabels.setReleaseLabel("放开刷新...");
        // 最近一次刷新时间
        String date = DateTimeUtil
                .getCurrentDate(new java.util.Date(System.currentTimeMillis()));
        // The label is set once from the creation time; later refreshes do not update it.
        refreshListView.getLoadingLayoutProxy().setLastUpdatedLabel(date);

        // Pull gestures reuse the stored crowd, department and sort values. Pull-down restarts
        // at page 1 and pull-up asks for the next page.
        refreshListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        initData(crowd, departmentsId, high, true, false);
                    }

                    public void onPullUpToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                            initData(crowd, departmentsId, high, false, true);
                    }
                });

        // Inflated once and reused by every filter popup; initPopwindow wraps it in a new window
        // each time.
        popupWindowView = layoutInflater.inflate(
                R.layout.record_input_time_layout, null);
        popupWindowListView = (ListView) popupWindowView
                .findViewById(R.id.item_listview);
        transparentBg = (TextView) findViewById(R.id.transparent_bg);
    }

    /**
     * 获取数据
     */
    private void initData(String crowd,String departmentsId,String hight, final boolean isrefresh, final boolean isload) {
        // Page arithmetic: a pull-down sets page to 1, a pull-up adds one (page 2 becomes 3), and
        // a call with both flags false keeps the current page, as on first load.
        if (isrefresh) {
            page = 1;
        } else if (isload) {
            page = page + 1;
        }
        // The adapter over doctorList is created and set on the first request, before the
        // response arrives.
        if (selectDoctorMainAdapter == null) {
            selectDoctorMainAdapter = new SelectDoctorMainAdapter(this, doctorList);
            refreshListView.setAdapter(selectDoctorMainAdapter);
        }

        RequestInfo requestInfo = new RequestInfo();
        // 医生列表
        requestInfo.url = "http://api.example:3000/iface/doctor/find";
        // The page is always sent, as a string. The filters are added only when non-empty, so null
        // and "" both mean no filter.
        requestInfo.params.put("page",page+"");
        if (!TextUtils.isEmpty(crowd)){
            requestInfo.params.put("crowd", crowd);
        }
        if (!TextUtils.isEmpty(departmentsId)){
            requestInfo.params.put("departmentsId",departmentsId);
        }
        if(!TextUtils.isEmpty(hight)){
            requestInfo.params.put("high",hight);
            }
        httpTools.post(requestInfo, new HttpCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onResult(String string) {
                LogUtil.error("医生列表  onResult:" + string);
                try {
                    // parseJson yields the status at index 0 and the payload at index 1; the list
                    // is read only when the status passes isOK.
                    String msg[] = parseJson(string);
                    if (BaseSimpleConstants.isOK(msg[0])) {
                        DoctorInfoListModel doctorInfoListModel = gson.fromJson(
                                msg[1], DoctorInfoListModel.class);
                        // Pull-up: the page's doctors are appended to the list last handed to the
                        // adapter, so notifyDataSetChanged alone redraws them. A null result adds
                        // nothing.
                        if (isload){
                            if (doctorInfoListModel.getResult() != null) {
                                doctorList.addAll(doctorInfoListModel.getResult());
                            }
                        }else {
                            // An empty first page switches the empty view's text from the loading
                            // message to the no-doctors message.
                            if (doctorInfoListModel.getResult() == null
                                    || doctorInfoListModel.getResult().size() == 0) {
                                emptyTextView.setText("抱歉，这个科室还医生入驻");
                            }
                            // A null result is replaced by a fresh empty list, so doctorList is
                            // never null after a reply and later pull-ups can append to it.
                            doctorList = doctorInfoListModel.getResult() != null
                                    ? doctorInfoListModel.getResult() : new ArrayList<DoctorInfoModel>();
                            // Because doctorList now points to a new list, the adapter is given
                            // the new reference before it is redrawn.
                            selectDoctorMainAdapter.setDoctorInfoList(doctorList);
                        }
                        selectDoctorMainAdapter.notifyDataSetChanged();
                    }
                    // Reached whether or not the status is OK, so the indicator stops either way.
                    // A JSONException stops it in the catch.
                    refreshListView.onRefreshComplete();
                } catch (JSONException e) {
                    // The stack trace is printed and the indicator stopped; the list is left as it
                    // was.
                    e.printStackTrace();
                    refreshListView.onRefreshComplete();
                }
            }

            @Override
            public void onError(Exception e) {
                // The empty view shows this only while the list has no rows; rows from earlier
                // pages stay on screen.
                emptyTextView.setText("获取数据失败，请稍后重试");
                refreshListView.onRefreshComplete();
            }

            @Override
            public void onCancelled() {

            }

            @Override
            public void onLoading(long count, long current) {

            }
        });

        // The listener is re-registered on every initData call and reads the doctorList field at
        // click time, so it uses the latest list. The position is one ahead of the list index:
        // position 1 opens doctorList.get(0).
        refreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(SelectDoctorMainActivity.this,
                        DoctorMainActivity.class);
                intent.putExtra("doctor",(Parcelable) doctorList.get(position-1));
                startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        switch (id) {
            case R.id.return_btn:
                // Closing goes through the same screen stack that onCreate pushed onto.
                screenManager.popActivity(this);
                break;
            case R.id.expertise://专长
                // The crowd menu is rebuilt on each open. Its five rows must stay in the order
                // that the position switch below expects.
                ArrayList<Map> list = new ArrayList<Map>();
                Map allmap = new HashMap<String,String>();
                allmap.put("name","全部");
                Map gravidaMap = new HashMap<String,String>();
                list.add(allmap);
                gravidaMap.put("name", "妇女");
                list.add(gravidaMap);
                Map infantMap = new HashMap<String,String>();
                infantMap.put("name", "婴儿");
                list.add(infantMap);
                Map oldmap = new HashMap<String,String>();
                oldmap.put("name","老年人");
                list.add(oldmap);
                Map youthmap = new HashMap<String,String>();
                youthmap.put("name","青年人");
                list.add(youthmap);
                initPopwindow(list, popupWindowListView);
                popupWindowListView
                        .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent,
                                    View view, int position, long id) {
                                // Position 0, the all row, clears the crowd filter. Positions 1 to
                                // 4 map to server codes in list order, so position 2 sends
                                // crowd=infant.
                                switch (position){
                                    case 0:crowd = null;
                                        break;
                                    case 1:crowd = "gravida";
                                        break;
                                    case 2:crowd = "infant";
                                        break;
                                    case 3:crowd = "oldpeople";
                                        break;
                                    case 4:crowd = "youth";
                                        break;
                                }
                                    // Choosing a crowd clears the department and sort filters, so
                                    // the reload at page 1 filters by crowd alone.
                                    departmentsId = null;
                                    high = null;
                                    initData(crowd, departmentsId, null, true, false);
                                popupWindow.dismiss();
                            }
                        });
                break;
            case R.id.doctor_class://科室
                // Shows the department maps fetched by initpartment; the row at position n
                // supplies the uuid of departMents.get(n).
                initPopwindow(departMents, popupWindowListView);
                popupWindowListView
                        .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent,
                                    View view, int position, long id) {


                                // The chosen id is stored in departmentsId and the crowd and
                                // sort values are cleared, so none is sent.
                                String departmentid = ((String)(departMents.get(position).get("uuid")));
                                departmentsId = departmentid;
                                crowd = null;
                                high = null;
                                LogUtil.error("departmentid:"+departmentid);
                                    initData(null, departmentid, null, true, false);
                                //根据专科查询医生

                                popupWindow.dismiss();
                            }
                        });
                break;
            case R.id.more://综合排序选择
                // Two sort rows: position 0 sets high to "1" and position 1 sets it to "0".
                ArrayList<Map> sortlist = new ArrayList<Map>();
                Map higmap = new HashMap<String,String>();
                higmap.put("name", "评分升序");
                Map lowmap = new HashMap<String,String>();
                lowmap.put("name", "评分降序");
                    sortlist.add(higmap);
                    sortlist.add(lowmap);
                initPopwindow(sortlist, popupWindowListView);
                popupWindowListView
                        .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent,
                                                    View view, int position, long id) {
                                    switch (position){
                                        case 0:high="1";
                                            break;
                                        case 1:high="0";
                                            break;
                                    }
                                // Unlike the other menus, this keeps the current crowd and
                                // department, so the sort applies to the filtered list, starting
                                // again from page 1.
                                initData(crowd, departmentsId, high, true, false);

                                popupWindow.dismiss();
                            }
                        });
                break;

        }

    }

    /**
     * 弹出层
     *
     * @param popupwindowlistview
     */
    private void initPopwindow(ArrayList<Map> list, ListView popupwindowlistview) {
        // Each call builds a new focusable, full-screen window around the one shared
        // popupWindowView and stores it in popupWindow, which the menu listeners dismiss.
        popupWindow = new PopupWindow(popupWindowView,
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
        popupWindow
                .setBackgroundDrawable(getResources().getDrawable(
                        R.drawable.bg_half_transpot));
        EdoaSimpleAdapter listAdapter = new EdoaSimpleAdapter(
                SelectDoctorMainActivity.this, list);
        // A fresh adapter is set each time, so the shared ListView shows whichever menu was opened
        // last.
        popupwindowlistview.setAdapter(listAdapter);
        // Anchored below the filter bar, so the menu drops down from it.
        popupWindow.showAsDropDown(linearLayout);

        // Tapping the popup's root view closes the window; the null and isShowing checks make a
        // repeated tap do nothing.
        popupWindowView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }
        });

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // The top bar colour is applied again before the base class restores view state.
        applySelectedColor(getResources().getColor(R.color.top_bar_main));
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Fetches the department list with a GET and stores it in departMents for the department menu.
     * A failure only shows a toast and leaves departMents unchanged.
     */
    private void initpartment() {
        RequestInfo requestInfo1 = new RequestInfo();
        requestInfo1.url = "http://api.example:3000/iface/hospital/departments";
        httpTools.get(requestInfo1,new HttpCallback(){

            @Override
            public void onStart() {
            }

            @Override
            public void onFinish() {
            }
            @Override
            public void onResult(String string) {
                LogUtil.error("onResult:" + string);
                try {
                    String[] msg = parseJson(string);
                    if (BaseSimpleConstants.isOK(msg[0])) {
                        // The payload is parsed into a list of untyped maps through a TypeToken,
                        // because each department is later read by key.
                        departMents = gson.fromJson(msg[1],new TypeToken<List<Map>>() {
                        }.getType());
                    } else {
                        Toast.makeText(SelectDoctorMainActivity.this, "服务器错误", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Exception e) {
                Toast.makeText(SelectDoctorMainActivity.this, "服务器错误", Toast.LENGTH_SHORT).show();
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
        // Umeng analytics: the session and a page named after this class start here and end in
        // onPause under the same name, so the calls must stay paired.
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart(ToolsUtil
                .getClassName(SelectDoctorMainActivity.class));// 友盟统计;
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd(ToolsUtil
                .getClassName(SelectDoctorMainActivity.class));// 友盟统计;
    }

}
