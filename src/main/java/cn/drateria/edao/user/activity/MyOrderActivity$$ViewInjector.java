/*
 * Butter Knife view binding for MyOrderActivity: inject looks up the pull_refresh_list view in
 * source and stores it in refreshListView, and reset clears that field again.
 */
package cn.drateria.edao.user.activity;

import android.view.View;

import butterknife.ButterKnife;

import cn.drateria.edao.user.R;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

// Generated code from Butter Knife. Do not modify!
public class MyOrderActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final cn.drateria.edao.user.activity.MyOrderActivity target, Object source) {
    View view;
    // The quoted description names the field in the error Butter Knife raises when the view is
    // absent from the layout.
    view = finder.findRequiredView(source, R.id.pull_refresh_list, "field 'refreshListView'");
    target.refreshListView = (PullToRefreshListView) view;
  }

  public static void reset(cn.drateria.edao.user.activity.MyOrderActivity target) {
    target.refreshListView = null;
  }
}
