/*
 * An activity whose click handler ignores every click; the rest comes from ParentActivity.
 */
package cn.drateria.edao.user.activity;

import android.view.View;

import cn.drateria.edao.user.app.ParentActivity;

public class ChatActivity extends ParentActivity implements View.OnClickListener {

	@Override
	public void onClick(View view) {
	}
}
