/*
 * Takes the order kept in MainApplication, optionally has the server create it first, then shows a
 * bottom dialog with the order number and amount. On confirm it passes the order's prepay id to
 * WXPay. Both confirm, which ends in a WeChat result, and cancel end in one in-app broadcast whose
 * boolean extra says whether the order was paid; only confirm also stores that flag in
 * MainApplication.paySuccess. show must run before onClick, because onClick dismisses the dialog
 * that show built.
 */
package cn.drateria.edao.user.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.drateria.edao.user.R;
import cn.drateria.edao.user.app.MainApplication;
import cn.drateria.edao.user.entity.OrderinfoModel;

import com.android.volley.ext.HttpCallback;
import com.android.volley.ext.RequestInfo;
import com.android.volley.ext.tools.HttpTools;
import com.google.gson.Gson;
import com.sellavo.library.constants.BaseSimpleConstants;
import com.sellavo.library.util.Arith;
import com.sellavo.library.util.LogUtil;
import com.sellavo.library.util.ToolsUtil;
import com.sellavo.library.widget.dialog.DialogUtil;

import org.json.JSONException;

import wxpay.WXPay;

/**
 * The WeChat payment step of the order that MainApplication keeps: shows what is paid and hands the
 * payment to WeChat. How it ended goes out as the "com.edao.pay" broadcast, whose "bool" says
 * whether the order was paid.
 */
public class WXPayDialog implements View.OnClickListener {

    private Activity activity;
    private MainApplication mainApplication;
    private Dialog dialog;

    /**
     * The activity's Application is cast to MainApplication, so this class works only in an app
     * whose Application is that class.
     */
    public WXPayDialog(Activity activity) {
        this.activity = activity;
        mainApplication = (MainApplication) activity.getApplication();
    }

    /**
     * Pays an order the server has not made yet: the server makes it for the doctor, unpaid, and
     * it replaces the one MainApplication keeps.
     */
    public void create() {
        OrderinfoModel order = mainApplication.getOrderinfoModel();
        RequestInfo requestInfo = new RequestInfo();
        // The request sends the user's token as a header and the order's doctor id and type as
        // parameters.
        requestInfo.url = "http://api.example:3000/iface/token/weixin/pay";
        requestInfo.headers.put("token", mainApplication.getUserInfoModel().getToken());
        requestInfo.params.put("doctorId", order.getDoctorId());
        requestInfo.params.put("type", order.getType() + "");
        new HttpTools(activity).post(requestInfo, new HttpCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onResult(String string) {
                LogUtil.error("下单：" + string);
                try {
                    // result[0] is the status checked by isOK; result[1] is the payload, which is
                    // the order JSON on success and the message shown in the toast otherwise.
                    String[] result = ToolsUtil.parseJsonContent(string);
                    if (BaseSimpleConstants.isOK(result[0])) {
                        OrderinfoModel made = new Gson().fromJson(result[1], OrderinfoModel.class);
                        // The server's order replaces the kept one before the dialog shows,
                        // because onClick reads the prepay id from MainApplication, not from the
                        // order passed to show.
                        mainApplication.setOrderinfoModel(made);
                        show(made);
                    } else {
                        ToolsUtil.makeToast(activity, "下单失败：" + result[1]);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToolsUtil.makeToast(activity, "下单失败");
                }
            }

            @Override
            public void onError(Exception e) {
                // A request failure gets the same toast as a parse failure; no dialog is shown and
                // no broadcast is sent.
                ToolsUtil.makeToast(activity, "下单失败");
            }

            @Override
            public void onCancelled() {
            }

            @Override
            public void onLoading(long count, long current) {
            }
        });
    }

    /** Pays an order that already has its WeChat payment id. */
    public void createHasPrepayId() {
        // Skips the server request, so the kept order must already hold its prepay id and amount.
        show(mainApplication.getOrderinfoModel());
    }

    private void show(OrderinfoModel order) {
        View layout = LayoutInflater.from(activity).inflate(R.layout.dialog_wx_pay, null);
        ((TextView) layout.findViewById(R.id.wx_pay_order)).setText("订单编号：" + order.getOut_trade_no());
        ((TextView) layout.findViewById(R.id.wx_pay_cost)).setText(Arith.div(order.getCash_fee(), 100, 2) + "元");
        layout.findViewById(R.id.wx_pay_confirm).setOnClickListener(this);
        layout.findViewById(R.id.wx_pay_cancel).setOnClickListener(this);
        dialog = DialogUtil.buildSettingDialog(activity, "", layout, false, DialogUtil.LocationType.BOTTOM, 0, true);
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        // The dialog closes before either button's work, so it is gone by the time WeChat takes
        // over or the cancel broadcast goes out.
        dialog.dismiss();
        if (v.getId() == R.id.wx_pay_confirm) {
            WXPay.pay(activity, mainApplication.getOrderinfoModel().getPrepay_id(), new WXPay.Callback() {
                @Override
                public void onResult(boolean paid) {
                    // Stored before the broadcast is sent, so a receiver can already read
                    // paySuccess.
                    mainApplication.paySuccess = paid;
                    if (!paid) {
                        ToolsUtil.makeToast(activity, "支付未完成");
                    }
                    Intent intent = new Intent("com.edao.pay");
                    // Setting the package limits delivery to receivers in this app.
                    intent.setPackage(activity.getPackageName());
                    intent.putExtra("bool", paid);
                    activity.sendBroadcast(intent);
                }
            });
        } else {
            // Cancelling sends the same action with false, so receivers treat it as an unpaid
            // result; paySuccess is left as it was.
            Intent intent = new Intent("com.edao.pay");
            intent.setPackage(activity.getPackageName());
            intent.putExtra("bool", false);
            activity.sendBroadcast(intent);
        }
    }
}
