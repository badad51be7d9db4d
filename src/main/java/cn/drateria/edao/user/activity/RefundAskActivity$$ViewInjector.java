/*
 * Binds RefundAskActivity's views by id: inject looks up list, messageEdit and commit in source,
 * assigns them to listLayout, messageEdit and commitBtn, and makes a click on commit call
 * target.ask(). reset sets those three fields back to null.
 */
package cn.drateria.edao.user.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.drateria.edao.user.R;

public class RefundAskActivity$$ViewInjector {
	public static void inject(ButterKnife.Finder finder, final cn.drateria.edao.user.activity.RefundAskActivity target, Object source) {
		View view;
		// The quoted text names the field in the error raised when the view is absent.
		view = finder.findRequiredView(source, R.id.list, "field 'listLayout'");
		target.listLayout = (LinearLayout) view;
		view = finder.findRequiredView(source, R.id.messageEdit, "field 'messageEdit'");
		target.messageEdit = (EditText) view;
		view = finder.findRequiredView(source, R.id.commit, "field 'commitBtn' and method 'ask'");
		target.commitBtn = (TextView) view;
		view.setOnClickListener(
			new android.view.View.OnClickListener() {
				@Override
				public void onClick(
						android.view.View p0
				) {
					target.ask();
				}
			}
		);
	}

	public static void reset(cn.drateria.edao.user.activity.RefundAskActivity target) {
		target.listLayout = null;
		target.messageEdit = null;
		target.commitBtn = null;
	}
}
