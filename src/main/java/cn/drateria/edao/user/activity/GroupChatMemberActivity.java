/*
 * Shows the consultation member screen. It reads the session id extra, sets the page title, hides
 * the top-bar commit button and puts a loading notice in the list's empty view. The back button
 * pops the screen from screenManager, and page analytics start in onResume and end in onPause.
 */
package cn.drateria.edao.user.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.drateria.edao.user.R;
import cn.drateria.edao.user.app.ParentActivity;
import cn.drateria.edao.user.view.EmptyView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sellavo.library.util.ToolsUtil;
import com.umeng.analytics.MobclickAgent;

public class GroupChatMemberActivity extends ParentActivity implements View.OnClickListener {

    private PullToRefreshListView refreshListView;

    private String sessionID;

    private TextView emptyTextView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_chat_member);
        applySelectedColor(getResources().getColor(R.color.top_bar_main));
        screenManager.pushActivity(this);
        sessionID = getIntent().getStringExtra("sessionId");
        initView();
    }

    /**
     * The loading text stays visible as long as the list has no rows to show.
     */
    private void initView(){
        ((TextView)findViewById(R.id.title)).setText("会诊成员");
        findViewById(R.id.return_btn).setOnClickListener(this);
        findViewById(R.id.commitBtn).setVisibility(View.GONE);
        refreshListView = (PullToRefreshListView)findViewById(R.id.member_list);
        EmptyView emptyView = new EmptyView(this);
        emptyTextView = emptyView.getTitleText();
        emptyTextView.setText("正在努力加载中，请稍后...");
        refreshListView.setEmptyView(emptyView);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id){
            // Pops this screen from screenManager, matching the push in onCreate.
            case R.id.return_btn:
                screenManager.popActivity(this);
                break;

        }
    }

    @Override
    public void onResume(){
        super.onResume();
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart(ToolsUtil.getClassName(GroupChatMemberActivity.class));
    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd(ToolsUtil.getClassName(GroupChatMemberActivity.class));
    }
}
