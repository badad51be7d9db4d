/*
 * An activity that adds no members of its own to ParentActivity.
 */
package cn.drateria.edao.user.activity;

import cn.drateria.edao.user.app.ParentActivity;

public class ChatParentActivity extends ParentActivity {
}
