/*
 * Shows an order's title and amount, lets the user pick one of four payment rows, and starts a
 * payment dialog for row 0 when the pay button is pressed. The order arrives as the "model" extra
 * and is also stored on the application, where MyReceiver later reads its prepay id. A broadcast
 * with action "com.edao.pay" and a true "bool" extra makes the activity ask the server for the
 * payment status. A confirmed payment opens LunchQuestionActivity and closes this screen. Leaving
 * by the return button hands the order and the application's paySuccess flag back to the caller.
 */
package cn.drateria.edao.user.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.drateria.edao.user.R;
import cn.drateria.edao.user.app.ParentActivity;
import cn.drateria.edao.user.entity.OrderinfoModel;
import cn.drateria.edao.user.view.customlayout.PayItem;
import cn.drateria.edao.user.view.dialog.WXPayDialog;

import com.android.volley.ext.HttpCallback;
import com.android.volley.ext.RequestInfo;
import com.sellavo.library.constants.BaseSimpleConstants;
import com.sellavo.library.util.Arith;
import com.sellavo.library.util.LogUtil;
import com.sellavo.library.util.ToolsUtil;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;

public class SelectPayMethodActivity extends ParentActivity {

    // Views and click handlers are bound by SelectPayMethodActivity$$ViewInjector
    protected PayItem wxPay;
    protected PayItem aliPay;
    protected PayItem myPay;
    protected PayItem ylPay;
    protected TextView payTitle;
    protected TextView payCost;
    protected TextView toPay;
    /**
     * Index of the selected payment row: 0 is wxPay, 1 aliPay, 2 myPay and 3 ylPay. setCheck keeps
     * it in step with the checked row.
     */
    private int checkItem = 0;
    private OrderinfoModel orderinfoModel;
    private MyReceiver receiver;
    /**
     * True when the order already has an out_trade_no, which makes switchPayMethod call
     * createHasPrepayId instead of create on the dialog.
     */
    private boolean hasOrder = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        screenManager.pushActivity(this);
        applySelectedColor(getResources().getColor(R.color.top_bar_main));
        setContentView(R.layout.activity_pay_method);
        // Injection must follow setContentView, because the injector looks the views up in the
        // inflated layout.
        ButterKnife.inject(this);
        orderinfoModel = (OrderinfoModel) getIntent().getSerializableExtra("model");
        // Type 1 titles the page with the doctor's name and job title joined, and type 0 uses a
        // fixed title. Any other type ends the activity before the receiver is registered.
        if (orderinfoModel.getType() == 1) {
            payTitle.setText(String.format("向%s的咨询", orderinfoModel.getDoctorName() + orderinfoModel.getJobTitle()));
        } else if (orderinfoModel.getType() == 0) {
            payTitle.setText("会诊");
        } else {
            ToolsUtil.makeToast(this, "数据传输错误");
            finish();
            return;
        }
        if (orderinfoModel.getOut_trade_no() != null) {
            hasOrder = true;
        } else {
            hasOrder = false;
        }
        TextView title = (TextView) findViewById(R.id.title);
        title.setText("选择支付方式");
        findViewById(R.id.commitBtn).setVisibility(View.GONE);
        // cash_fee is divided by 100 to 2 decimal places for display, so 1999 shows as 19.99.
        payCost.setText(String.format("%s", Arith.div(orderinfoModel.getCash_fee(), 100, 2)));
        initView();
        receiver = new MyReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.edao.pay");
        // Stays registered for the activity's lifetime and is unregistered in onDestroy.
        registerReceiver(receiver, filter);
    }

    @Override
    protected void onDestroy() {
        // The receiver is not registered when onCreate returned early
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        super.onDestroy();
    }

    private void initView() {
        wxPay.getPayIcon().setImageResource(R.mipmap.ic_wechat_pay);
        aliPay.getPayIcon().setImageResource(R.mipmap.ic_alipay_pay);
        myPay.getPayIcon().setImageResource(R.mipmap.ic_money_pay);
        ylPay.getPayIcon().setImageResource(R.mipmap.ic_unionpay_pay);
        wxPay.getPayTitle().setText("微信支付");
        aliPay.getPayTitle().setText("支付宝支付");
        myPay.getPayTitle().setText("我的账户");
        ylPay.getPayTitle().setText("银联支付");
        wxPay.getPayDes().setText("推荐已安装微信5.0版本以上客户端用户使用");
        aliPay.getPayDes().setText("推荐已安装支付宝客户端的用户使用");
        myPay.getPayDes().setText("使用预存账户支付费用");
        ylPay.getPayDes().setText("推荐信用卡持卡人使用");
        // Clears every row and then selects row 0, so each visit opens with wxPay selected.
        resetChechState();
        setCheck(0);

    }

    private void resetChechState() {
        wxPay.setChecked(false);
        aliPay.setChecked(false);
        myPay.setChecked(false);
        ylPay.setChecked(false);
    }

    /**
     * The injector binds this to all clickable views. The pay rows only change the selection, and
     * toPay acts on whichever row is selected at that moment.
     */
    protected void itemClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.return_btn:
                screenManager.popActivity(this);
                // Sets the result before finishing, reporting the application's paySuccess flag
                // together with the order.
                finishThis(mainApplication.paySuccess);
                break;
            case R.id.wxPay:
                setCheck(0);
                break;
            case R.id.aliPay:
                setCheck(1);
                break;
            case R.id.myPay:
                setCheck(2);
                break;
            case R.id.ylPay:
                setCheck(3);
                break;
            case R.id.toPay:
                switchPayMethod(checkItem);
                break;
        }
    }


    /**
     * Clears every row before checking one, so exactly one row shows as checked. A value outside 0
     * to 3 checks wxPay, while checkItem still records the value that was passed.
     */
    private void setCheck(int item) {
        LogUtil.error("setcheck->" + item);
        checkItem = item;
        resetChechState();
        switch (item) {
            case 0:
                wxPay.setChecked(true);
                break;
            case 1:
                aliPay.setChecked(true);
                break;
            case 2:
                myPay.setChecked(true);
                break;
            case 3:
                ylPay.setChecked(true);
                break;
            default:
                wxPay.setChecked(true);
                break;
        }
    }

    private void switchPayMethod(int item) {
        switch (item) {
            case 0:
                WXPayDialog wxPayDialog = new WXPayDialog(this);
                // The order must be on the application before any payment broadcast arrives,
                // because MyReceiver reads the prepay id from there and not from this activity's
                // field.
                mainApplication.setOrderinfoModel(orderinfoModel);
                if (hasOrder) {
                    wxPayDialog.createHasPrepayId();
                } else {
                    wxPayDialog.create();
                }
                break;
            case 1:
                break;
            case 2:
                break;
            case 3:
                break;
            default:
                break;
        }
    }

    public class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra counts as false, and a false value is ignored without any request.
            boolean msg = intent.getBooleanExtra("bool", false);
            LogUtil.error("MyReceiver->" + msg);
            if (msg) {
                RequestInfo requestInfo = new RequestInfo();
                requestInfo.url = "http://api.service.example:3000/iface/token/patient/paystatus";
                requestInfo.headers.put("token", mainApplication.getUserInfoModel().getToken());
                // The prepay id is sent as "code" with the user's token header, and the status in
                // the reply decides success.
                requestInfo.params.put("code", mainApplication.getOrderinfoModel().getPrepay_id());
                httpTools.post(requestInfo, new HttpCallback() {
                    @Override
                    public void onStart() {
                        spotsDialog.show();
                    }

                    @Override
                    public void onFinish() {
                        spotsDialog.cancel();
                    }

                    @Override
                    public void onResult(String response) {
                        try {
                            // The first element of the parsed reply is the status. A status that
                            // is not OK, unparseable JSON and a network error all end in the same
                            // failure toast.
                            boolean isOK = BaseSimpleConstants.isOK(ToolsUtil.parseJsonContent(response)[0]);
                            if (isOK) {
                                ToolsUtil.makeToast(SelectPayMethodActivity.this, "购买成功");
                                LogUtil.error("onResult:" + response);
                                // On success the next screen gets the doctor id, plus the order's
                                // out_trade_no as "orderCode", and this activity finishes.
                                Intent intentThis = new Intent(SelectPayMethodActivity.this, LunchQuestionActivity.class);
                                intentThis.putExtra("doctorID", orderinfoModel.getDoctorId());
                                intentThis.putExtra("orderCode", orderinfoModel.getOut_trade_no());
                                startActivity(intentThis);
                                finish();
                            } else {
                                ToolsUtil.makeToast(SelectPayMethodActivity.this, "支付失败");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToolsUtil.makeToast(SelectPayMethodActivity.this, "支付失败");
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        LogUtil.error("Exception:" + e.getMessage());
                        ToolsUtil.makeToast(SelectPayMethodActivity.this, "支付失败");
                    }

                    @Override
                    public void onCancelled() {

                    }

                    @Override
                    public void onLoading(long total, long current) {

                    }
                });
            }
        }
    }


    @Override
    protected void onPostResume() {
        super.onPostResume();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Analytics page timing starts here and ends in onPause under the same class name.
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart(ToolsUtil.getClassName(SelectPayMethodActivity.class));
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd(ToolsUtil.getClassName(SelectPayMethodActivity.class));
    }

    /**
     * Sets RESULT_OK even when pay is false, so the caller has to read the "pay" extra to learn
     * the outcome.
     */
    private void finishThis(boolean pay) {
        Intent intent = new Intent();
        intent.putExtra("pay", pay);
        intent.putExtra("model", orderinfoModel);
        setResult(RESULT_OK, intent);
        finish();
    }
}
