/*
 * Shows the user's orders in a pull-to-refresh list that is loaded page by page from the server,
 * and handles the per-order buttons reported by MyOrderAdapter. onCreate wires up the list and
 * requests page 1. initData posts the current page, replaces lists on page 1 or appends to it
 * otherwise, then notifies the adapter. Row callbacks open the payment, refund, question and chat
 * screens; results from the first three come back in onActivityResult, which finds the order in
 * lists by its trade number and patches it in place. Deletion goes through DeleteOrderDialog,
 * whose success callback removes the matching row.
 */
package cn.drateria.edao.user.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import cn.drateria.edao.user.R;
import cn.drateria.edao.user.adapter.MyOrderAdapter;
import cn.drateria.edao.user.app.ParentActivity;
import cn.drateria.edao.user.entity.OrderinfoModel;
import cn.drateria.edao.user.utils.DateTimeUtil;
import cn.drateria.edao.user.view.EmptyView;
import cn.drateria.edao.user.view.dialog.DeleteOrderDialog;

import com.android.volley.ext.HttpCallback;
import com.android.volley.ext.RequestInfo;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sellavo.library.constants.BaseSimpleConstants;
import com.sellavo.library.constants.OrderState;
import com.sellavo.library.util.LogUtil;
import com.sellavo.library.util.ToolsUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的订单
 */
public class MyOrderActivity extends ParentActivity
        implements MyOrderAdapter.ClickCallback, DeleteOrderDialog.Callback {

    /**
     * Assigned by MyOrderActivity$$ViewInjector when ButterKnife.inject runs in onCreate, so it
     * stays null until that call.
     */
    @InjectView(R.id.pull_refresh_list)
    PullToRefreshListView refreshListView;
    /**
     * Title text of the list's empty view. It starts as a loading message and is switched to a
     * failure message by loadFailed.
     */
    private TextView emptyTextView;

    private MyOrderAdapter myOrderAdapter;

    /**
     * Page number sent with each order query. Pull-down resets it to 1, and pull-up increments it
     * before the request. An empty page or a failure steps it back, so the same page is asked for
     * again next time.
     */
    private int page = 1;

    /**
     * Handed to myOrderAdapter in onCreate and never reassigned. It is only changed in place, and
     * each change is followed by notifyDataSetChanged or invalidateViews.
     */
    private List<OrderinfoModel> lists = new ArrayList<>();

    private void initTopbar() {
        findViewById(R.id.return_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pairs with the pushActivity call in onCreate.
                screenManager.popActivity(MyOrderActivity.this);
            }
        });
        ((TextView) findViewById(R.id.title)).setText("我的订单");
        findViewById(R.id.commitBtn).setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_order);
        screenManager.pushActivity(this);

        // Must come before any use of refreshListView below, because this call is what assigns it.
        ButterKnife.inject(this);
        initTopbar();

        // The EmptyView is shown while lists is empty, so the loading text is visible until the
        // first page arrives.
        EmptyView emptyView = new EmptyView(this);
        emptyTextView = emptyView.getTitleText();
        emptyTextView.setText("正在努力加载中，请稍后...");
        refreshListView.setEmptyView(emptyView);
        // BOTH turns on pull-down and pull-up, which fire onPullDownToRefresh and
        // onPullUpToRefresh in the listener below.
        refreshListView.setMode(PullToRefreshBase.Mode.BOTH);

        // 下拉 ,过程布局
        ILoadingLayout startLabels = refreshListView
                .getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("下拉刷新...");
        startLabels.setRefreshingLabel("正在载入...");
        startLabels.setReleaseLabel("放开刷新...");

        // 修改最后一次刷新时间
        String date = DateTimeUtil.getCurrentDate(new Date(System.currentTimeMillis()));
        // The last-updated label is set only here, to the time the screen was created.
        refreshListView.getLoadingLayoutProxy().setLastUpdatedLabel(date);

        refreshListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // Going back to page 1 makes onResult clear lists, so a pull-down replaces
                        // the rows instead of adding to them.
                        page = 1;
                        initData();
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // The page is raised before the request. If the request yields nothing or
                        // fails, the callbacks lower it again.
                        page++;
                        initData();
                    }

                });

        myOrderAdapter = new MyOrderAdapter(lists, this);
        myOrderAdapter.setCallback(this);
        refreshListView.setAdapter(myOrderAdapter);

        // Initial load of page 1, with the empty view showing the loading text.
        initData();

    }

    /**
     * Posts the current page with the user's token. parseJson splits the reply: element 0 is
     * checked by isOK, and element 1 is parsed as JSON whose "result" array Gson turns into
     * OrderinfoModel objects.
     */
    private void initData() {
        RequestInfo requestInfo = new RequestInfo();
        requestInfo.url = "http://api-host.example:3000/iface/token/patient/orderquery";
        requestInfo.headers.put("token", mainApplication.getUserInfoModel().getToken());
        requestInfo.params.put("page", page + "");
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
                    String[] jsonStr = parseJson(string);
                    if (BaseSimpleConstants.isOK(jsonStr[0])) {
                        JSONObject object = new JSONObject(jsonStr[1]);
                        String listString = object.getString("result");
                        List<OrderinfoModel> list = gson.fromJson(listString, new TypeToken<List<OrderinfoModel>>() {
                        }.getType());

                        // Clearing happens only after a successful reply, so a failed pull-down
                        // leaves the old rows showing.
                        if (page == 1) {
                            lists.clear();
                        }

                        // Example: a pull-up moves page from 2 to 3, and page 3 comes back empty.
                        // Page drops back to 2, so the next pull-up requests 3 again.
                        if (list == null || list.isEmpty()) {
                            if (page > 1) {
                                page--;
                            }
                        } else {
                            lists.addAll(list);
                        }
                        myOrderAdapter.notifyDataSetChanged();

                    } else if (page > 1) {
                        page--;
                    }
                    // Ends the refresh animation for both OK and non-OK codes. The JSON-error path
                    // ends it inside loadFailed.
                    refreshListView.onRefreshComplete();
                } catch (JSONException e) {
                    e.printStackTrace();
                    loadFailed();
                    ToolsUtil.makeToast(MyOrderActivity.this, "出错了,请稍后重试");
                }
            }

            @Override
            public void onError(Exception e) {
                // Network errors share the rollback and failure text with parse errors, but no
                // toast is shown.
                loadFailed();
            }

            /** The page did not come: a pull-up asks for it again, and the empty list says so. */
            private void loadFailed() {
                if (page > 1) {
                    page--;
                }
                refreshListView.onRefreshComplete();
                emptyTextView.setText("获取数据失败，请稍后重试");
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
     * Asks the server to issue payment again for this order's trade number. On an OK code it
     * stores the returned prepay_id on the model and opens SelectPayMethodActivity with request
     * code 10000, which onActivityResult handles. The spotsDialog is shown in onStart and
     * cancelled in onFinish.
     */
    @Override
    public void intentTopay(final OrderinfoModel orderinfoModel) {
        RequestInfo info = new RequestInfo();
        info.url = "http://api-host.example:3000/iface/token/weixin/pay/again";
        info.headers.put("token", mainApplication.getUserInfoModel().getToken());
        info.params.put("orderCode", orderinfoModel.getOut_trade_no());

        httpTools.post(info, new HttpCallback() {
            @Override
            public void onStart() {
                spotsDialog.show();
            }

            @Override
            public void onFinish() {
                spotsDialog.cancel();
            }

            @Override
            public void onResult(String string) {
                LogUtil.error(string);
                try {
                    // This reply is read directly, with "code" and "prepay_id" at the top level,
                    // not through parseJson as in initData.
                    JSONObject object = new JSONObject(string);
                    String code = object.getString("code");
                    if (BaseSimpleConstants.isOK(code)) {
                        String prepay_id = object.getString("prepay_id");

                        Intent intent = new Intent(MyOrderActivity.this, SelectPayMethodActivity.class);
                        orderinfoModel.setPrepay_id(prepay_id);
                        intent.putExtra("model", orderinfoModel);
                        startActivityForResult(intent, 10000);


                    } else {

                        // Any non-OK code is reported to the user as an expired order.
                        ToolsUtil.makeToast(MyOrderActivity.this, "订单已失效,请重新下单");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToolsUtil.makeToast(MyOrderActivity.this, "出错了,请稍后重试");
                }
            }

            @Override
            public void onError(Exception e) {
                // Failures here are only logged; the user sees no message beyond the progress
                // dialog closing.
                LogUtil.error(e.getMessage());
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
    public void intentToRefund(OrderinfoModel orderinfoModel) {
        Intent intent = new Intent(this, RefundAskActivity.class);
        intent.putExtra("model", orderinfoModel);
        // Request code 10001 routes the result to the refund branch of onActivityResult.
        startActivityForResult(intent, 10001);
    }

    @Override
    public void deleteOrder(OrderinfoModel orderinfoModel) {
        // The dialog receives the token and the order's trade number, and reports back through
        // success(code) or failure() on this activity.
        DeleteOrderDialog deleteOrderDialog = new DeleteOrderDialog(this, mainApplication.getUserInfoModel().getToken());
        deleteOrderDialog.setCallback(this);
        deleteOrderDialog.buildDialog(orderinfoModel.getOut_trade_no());

    }

    @Override
    public void intentToCreate(OrderinfoModel orderinfoModel) {
        Intent intent = new Intent(this, LunchQuestionActivity.class);
        intent.putExtra("doctorID", orderinfoModel.getDoctorId());
        intent.putExtra("orderCode", orderinfoModel.getOut_trade_no());
        // Request code 10002 routes the result to the branch that copies the returned sessionid
        // onto the order.
        startActivityForResult(intent, 10002);


    }

    @Override
    public void intentToTalk(OrderinfoModel orderinfoModel) {
        Intent intent1 = new Intent(this, ConsultChatActivity.class);
        intent1.putExtra("sessionId", orderinfoModel.getSessionid());
        intent1.putExtra("orderCode", orderinfoModel.getOut_trade_no());
        // Started without a result, so returning from chat changes nothing in lists.
        startActivity(intent1);
    }


    /**
     * Each branch finds the first order in lists whose trade number matches, updates it, redraws
     * the visible rows with invalidateViews and stops. The list size stays the same, so no
     * notifyDataSetChanged is needed. If no order matches, nothing changes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK && requestCode == 10000) {
            boolean pay = data.getBooleanExtra("pay", false);

            if (pay) {
                OrderinfoModel model = (OrderinfoModel) data.getSerializableExtra("model");
                for (int i = 0; i < lists.size(); i++) {
                    OrderinfoModel orderinfoModel = lists.get(i);
                    if (orderinfoModel.getOut_trade_no().equals(model.getOut_trade_no())) {
                        // Example: the payment screen returns pay=true for an order. That order's
                        // status becomes PAY_SUCCESS and its row redraws in place.
                        orderinfoModel.setStatus(OrderState.PAY_SUCCESS.getCode());
                        refreshListView.getRefreshableView().invalidateViews();
                        break;
                    }
                }
            }


        } else if (resultCode == RESULT_OK && requestCode == 10001) {

            boolean refund = data.getBooleanExtra("refund", false);

            if (refund) {
                OrderinfoModel model = (OrderinfoModel) data.getSerializableExtra("model");

                for (int i = 0; i < lists.size(); i++) {
                    OrderinfoModel orderinfoModel = lists.get(i);
                    if (orderinfoModel.getOut_trade_no().equals(model.getOut_trade_no())) {
                        // A confirmed refund request marks the matching order as ASK_REFUND.
                        orderinfoModel.setStatus(OrderState.ASK_REFUND.getCode());
                        refreshListView.getRefreshableView().invalidateViews();
                        break;
                    }

                }

            }


        } else if (resultCode == RESULT_OK && requestCode == 10002) {
            String orderCode = data.getStringExtra("orderCode");
            String sessionid = data.getStringExtra("sessionid");


            for (int i = 0; i < lists.size(); i++) {
                OrderinfoModel orderinfoModel = lists.get(i);

                // The sessionid set here is what intentToTalk later passes to ConsultChatActivity.
                if (orderinfoModel.getOut_trade_no().equals(orderCode)) {
                    orderinfoModel.setSessionid(sessionid);
                    refreshListView.getRefreshableView().invalidateViews();
                    break;
                }


            }

        }
        // The superclass is called for every result, including those not handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The code is the deleted order's trade number. If no row matches, for example after a refresh
     * replaced lists, the method shows no toast and changes nothing.
     */
    @Override
    public void success(String code) {
        int item = -1;
        for (int i = 0; i < lists.size(); i++) {
            OrderinfoModel orderinfoModel = lists.get(i);

            if (orderinfoModel.getOut_trade_no().equals(code)) {

                item = i;
                break;
            }

        }

        if (item != -1) {
            ToolsUtil.makeToast(MyOrderActivity.this, "删除成功");
            // The row is removed by index found above, before the adapter is notified.
            lists.remove(item);
            myOrderAdapter.notifyDataSetChanged();
        }

    }

    @Override
    public void failure() {

        ToolsUtil.makeToast(MyOrderActivity.this, "删除失败");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Umeng analytics session and page timing. The onPageStart here pairs with onPageEnd in
        // onPause, both named from this class.
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart(ToolsUtil.getClassName(MyOrderActivity.class));
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd(ToolsUtil.getClassName(MyOrderActivity.class));

    }

}
