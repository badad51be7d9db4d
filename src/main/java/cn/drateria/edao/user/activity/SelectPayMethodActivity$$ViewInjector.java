/*
 * Binds SelectPayMethodActivity's views by id and routes every click to its single itemClick
 * handler, which tells the source apart by view id. inject must run after the activity's content
 * view is set, and reset clears the seven view fields but leaves the listeners on the views.
 */
package cn.drateria.edao.user.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.drateria.edao.user.R;
import cn.drateria.edao.user.view.customlayout.PayItem;

/**
 * Injects SelectPayMethodActivity's views and click handlers into target.
 */
public class SelectPayMethodActivity$$ViewInjector {
    /**
     * Each lookup is required, so a missing id fails with the given description naming the field
     * or method that needed it. The casts require the layout to hold PayItem for the four pay rows
     * and TextView for the other fields, or a ClassCastException is thrown. The fields are
     * assigned directly, so they must stay non-private.
     */
    public static void inject(ButterKnife.Finder finder, final SelectPayMethodActivity target, Object source) {
		View view;
		// Injecting `findViewById(R.id.wxPay)` to target.wxPay.
		View sv_wxPay = finder.findRequiredView(source, R.id.wxPay, "field 'wxPay' and method 'itemClick'");
		target.wxPay = (PayItem) sv_wxPay;
		// Passing the clicked view lets itemClick switch on its id; the same pattern is repeated
		// for every clickable view.
		sv_wxPay.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				target.itemClick(v);
			}
		});
		// Injecting `findViewById(R.id.aliPay)` to target.aliPay.
		View sv_aliPay = finder.findRequiredView(source, R.id.aliPay, "field 'aliPay' and method 'itemClick'");
		target.aliPay = (PayItem) sv_aliPay;
		sv_aliPay.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				target.itemClick(v);
			}
		});
		// Injecting `findViewById(R.id.myPay)` to target.myPay.
		View sv_myPay = finder.findRequiredView(source, R.id.myPay, "field 'myPay' and method 'itemClick'");
		target.myPay = (PayItem) sv_myPay;
		sv_myPay.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				target.itemClick(v);
			}
		});
		// Injecting `findViewById(R.id.ylPay)` to target.ylPay.
		View sv_ylPay = finder.findRequiredView(source, R.id.ylPay, "field 'ylPay' and method 'itemClick'");
		target.ylPay = (PayItem) sv_ylPay;
		sv_ylPay.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				target.itemClick(v);
			}
		});
		// Injecting `findViewById(R.id.pay_title)` to target.payTitle.
		View sv_payTitle = finder.findRequiredView(source, R.id.pay_title, "field 'payTitle'");
		target.payTitle = (TextView) sv_payTitle;
		// Injecting `findViewById(R.id.pay_cost)` to target.payCost.
		view = finder.findRequiredView(source, R.id.pay_cost, "field 'payCost'");
		target.payCost = (TextView) view;
		// Injecting `findViewById(R.id.toPay)` to target.toPay.
		View sv_toPay = finder.findRequiredView(source, R.id.toPay, "field 'toPay' and method 'itemClick'");
		target.toPay = (TextView) sv_toPay;
		sv_toPay.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				target.itemClick(v);
			}
		});
		// Binding clicks on `findViewById(R.id.return_btn)` to target.itemClick.
		View sv_itemClick = finder.findRequiredView(source, R.id.return_btn, "method 'itemClick'");
		sv_itemClick.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				target.itemClick(v);
			}
		});
    }

    /**
     * Drops the view references held in the fields; listeners set in inject stay attached to the
     * views.
     */
    public static void reset(SelectPayMethodActivity target) {
		target.wxPay = null;
		target.aliPay = null;
		target.myPay = null;
		target.ylPay = null;
		target.payTitle = null;
		target.payCost = null;
		target.toPay = null;
    }
}
