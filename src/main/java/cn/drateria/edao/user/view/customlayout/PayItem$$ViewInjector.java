/*
 * Binds the four child views of a PayItem by id, and clears them again. inject looks up each
 * required view in the source and casts it into the matching field; reset sets all four back to
 * null.
 */
package cn.drateria.edao.user.view.customlayout;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.drateria.edao.user.R;

public class PayItem$$ViewInjector {
  /**
   * findRequiredView gets a field description to use in its error when an id is absent from the
   * source.
   */
  public static void inject(ButterKnife.Finder finder, final PayItem target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.item_pay_icon, "field 'payIcon'");
    target.payIcon = (ImageView) view;
    view = finder.findRequiredView(source, R.id.item_pay_check, "field 'payCheck'");
    target.payCheck = (ImageView) view;
    view = finder.findRequiredView(source, R.id.item_pay_title, "field 'payTitle'");
    target.payTitle = (TextView) view;
    view = finder.findRequiredView(source, R.id.item_pay_des, "field 'payDes'");
    target.payDes = (TextView) view;
  }

  public static void reset(PayItem target) {
    target.payIcon = null;
    target.payCheck = null;
    target.payTitle = null;
    target.payDes = null;
  }
}
