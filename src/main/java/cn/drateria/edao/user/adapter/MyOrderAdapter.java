/*
 * Renders consultation orders as rows, each with a title, order number, time, amount, a coloured
 * payment status and up to three action buttons. The row's OrderState decides which buttons show,
 * what they say and which ClickCallback method each calls with that row's order. btn2State holds
 * the shared choice for the second button. Views are recycled through a ViewHolder kept in the
 * view tag, so every state branch in getView sets the visibility of all three buttons and of their
 * parent itself. setCallback must be called before any button is tapped, because the listeners
 * call the callback without checking it.
 */
package cn.drateria.edao.user.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.drateria.edao.user.R;
import cn.drateria.edao.user.entity.OrderinfoModel;

import com.sellavo.library.constants.OrderState;
import com.sellavo.library.util.Arith;

import java.util.List;

public class MyOrderAdapter extends BaseAdapter {

    private LayoutInflater inflater;

    /**
     * Actions a row button can trigger. Each method receives the order of the row that was tapped,
     * and the adapter performs none of the actions itself.
     */
    public interface ClickCallback{
        void deleteOrder(OrderinfoModel order);
        void intentToRefund(OrderinfoModel order);
        void intentToCreate(OrderinfoModel order);
        void intentToTalk(OrderinfoModel order);
        void intentTopay(OrderinfoModel order);
    }
    private List<OrderinfoModel> list;
    private ClickCallback callback;
    /**
     * Label/value HTML templates: the first %s is drawn in the grey label colour and the second in
     * the value colour. The value colour is the only difference between the three templates.
     */
    private String normalText = "<font color= '#9b9b9b'>%s</font><font color= '#4a4a4a'>%s</font>";
    private String redText = "<font color= '#9b9b9b'>%s</font><font color= '#fc0f1d'>%s</font>";
    private String greenText = "<font color= '#9b9b9b'>%s</font><font color= '#4bb642'>%s</font>";

    public MyOrderAdapter(List<OrderinfoModel> list, Context context) {
        this.list = list;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an item's id changes when items before it are added
        // or removed.
        return position;
    }

    public void setCallback(ClickCallback callback) {
        this.callback = callback;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_myorder, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Final so that the listeners created below capture this row's order. They are replaced on
        // every bind, so a recycled view never calls back with the order it showed earlier.
        final OrderinfoModel object = list.get(position);
        // Doctor name and job title are joined with no separator and fill the single %s.
        viewHolder.orderTitle.setText(String.format("向%s的问诊",
                object.getDoctorName()+object.getJobTitle()));
        viewHolder.orderCode.setText(Html.fromHtml(String.format(normalText, "订单编号:", object
                .getOut_trade_no())));
        viewHolder.orderTime.setText(Html.fromHtml(String.format(normalText, "时间:", object
                .getCreatTime())));
        // The stored fee is passed to Arith.div together with 100.0 and 2 before it is placed in
        // the value slot.
        viewHolder.orderCost.setText(Html.fromHtml(String.format(normalText, "付款:", Arith.div(object
                .getCash_fee(), 100.0, 2)) + "元"));
        // The green template is the default, and only the unpaid/failed branch swaps it for the
        // red one.
        String stateText = greenText;
        OrderState orderState = OrderState.getEnum(object.getStatus());
        // Refund in progress: the first button is hidden and the third shows a fixed label with no
        // listener. The second button offers chat only when the order has a session id.
        if (orderState == OrderState.ASK_REFUND || orderState == OrderState
                .DOCTOR_REFUND_DIS) {
            viewHolder.btnParent.setVisibility(View.VISIBLE);
            viewHolder.btn1.setVisibility(View.GONE);
            viewHolder.btn3.setVisibility(View.VISIBLE);
            viewHolder.btn3.setText("退款中");
            // TextUtils.isEmpty treats null the same as "", so an order with no session id at all
            // also gets no chat button.
            if (!TextUtils.isEmpty(object.getSessionid())) {
                viewHolder.btn2.setVisibility(View.VISIBLE);
                viewHolder.btn2.setText("去聊天");
                viewHolder.btn2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callback.intentToTalk(object);
                    }
                });
            } else {
                viewHolder.btn2.setVisibility(View.GONE);
            }

        } else if (orderState == OrderState.NEVER_PAY || orderState == OrderState
                .PAY_FAIL) {
            // Unpaid or failed payment: the first button goes to payment, the second deletes the
            // order, and the third is hidden.
            viewHolder.btnParent.setVisibility(View.VISIBLE);
            viewHolder.btn1.setVisibility(View.VISIBLE);
            viewHolder.btn2.setVisibility(View.VISIBLE);
            viewHolder.btn3.setVisibility(View.GONE);
            stateText = redText;
            viewHolder.btn1.setText("去付款");
            viewHolder.btn1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.intentTopay(object);
                }
            });
            btn2State(viewHolder, object, true);
        } else if (orderState == OrderState.USER_CLOSE || orderState == OrderState
                .MANAGER_REFUND_DIS || orderState == OrderState.MANAGER_REFUND || orderState ==
                OrderState.DOCTOR_REFUND || orderState == OrderState.SETTLT_ORDER) {
            // Closed, refunded, refund-dismissed or settled orders use the same layout as the
            // refund branch, but with the settled label on the third button.
            viewHolder.btnParent.setVisibility(View.VISIBLE);
            viewHolder.btn1.setVisibility(View.GONE);
            viewHolder.btn3.setVisibility(View.VISIBLE);
            viewHolder.btn3.setText("已结算");
            if (!TextUtils.isEmpty(object.getSessionid())) {
                viewHolder.btn2.setVisibility(View.VISIBLE);
                viewHolder.btn2.setText("去聊天");
                viewHolder.btn2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callback.intentToTalk(object);
                    }
                });
            } else {
                viewHolder.btn2.setVisibility(View.GONE);
            }
        } else {
            // Covers every state not named above. The first button requests a refund, and
            // btn2State picks chat or a new consultation from the session id.
            viewHolder.btnParent.setVisibility(View.VISIBLE);
            viewHolder.btn1.setVisibility(View.VISIBLE);
            viewHolder.btn2.setVisibility(View.VISIBLE);
            viewHolder.btn3.setVisibility(View.GONE);
            viewHolder.btn1.setText("申请退款");
            viewHolder.btn1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.intentToRefund(object);
                }
            });
            btn2State(viewHolder, object, false);
        }
        // The state message is always formatted with whichever template the branches left in
        // stateText.
        viewHolder.orderState.setText(Html.fromHtml(String.format(stateText, "付款状态:", orderState
                .getMsg())));
        return convertView;
    }

    @Override
    public boolean isEnabled(int position) {
        // No row counts as enabled, so the list never delivers item clicks; only the buttons
        // inside a row react to taps.
        return false;
    }

    /**
     * Sets only the second button's text and listener; the caller has already made it VISIBLE.
     * With isDelete true the button always deletes. Otherwise a non-empty session id leads to
     * intentToTalk and an empty or null one to intentToCreate.
     */
    private void btn2State(ViewHolder viewHolder, final OrderinfoModel object, boolean isDelete) {
        if (isDelete) {
            viewHolder.btn2.setText("删除订单");
            viewHolder.btn2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.deleteOrder(object);
                }
            });
        } else {
            if (!TextUtils.isEmpty(object.getSessionid())) {
                viewHolder.btn2.setText("去聊天");
                viewHolder.btn2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callback.intentToTalk(object);
                    }
                });
            } else {
                viewHolder.btn2.setText("去问诊");
                viewHolder.btn2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callback.intentToCreate(object);
                    }
                });
            }
        }
    }

    /**
     * Holds the row's views, looked up once when the row is inflated and reused on every later
     * bind of that view.
     */
    class ViewHolder{

        TextView orderTitle;
        TextView orderCode;
        TextView orderCost;
        TextView orderTime;
        TextView orderState;
        TextView btn1;
        TextView btn2;
        TextView btn3;
        View btnParent;

        public ViewHolder(View view) {
            this.orderTitle = (TextView) view.findViewById(R.id.orderTitle);
            this.orderCode = (TextView) view.findViewById(R.id.orderCode);
            this.orderCost = (TextView) view.findViewById(R.id.orderCost);
            this.orderTime = (TextView) view.findViewById(R.id.orderTime);
            this.orderState = (TextView) view.findViewById(R.id.orderState);
            this.btn1 = (TextView) view.findViewById(R.id.btn1);
            this.btn2 = (TextView) view.findViewById(R.id.btn2);
            this.btn3 = (TextView) view.findViewById(R.id.btn3);
            this.btnParent = view.findViewById(R.id.btnParent);
        }

    }
}
