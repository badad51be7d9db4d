/*
 * Shows the follow-up plan screen. It registers with the screen manager, colors the status bar,
 * and sets up a top bar with a title and a back button while hiding the commit button. Resume and
 * pause report page start and end to the analytics agent.
 */
package cn.drateria.edao.user.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.drateria.edao.user.R;
import cn.drateria.edao.user.app.ParentActivity;

import com.sellavo.library.util.ToolsUtil;
import com.umeng.analytics.MobclickAgent;

/*随访计划*/
public class FollowUpPlanActivity extends ParentActivity implements View.OnClickListener {


    private ImageView returnBtn;
    private TextView title;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_follow_up_plan);
        screenManager.pushActivity(this);
        /*设置状态栏的颜色*/
        applySelectedColor(getResources().getColor(R.color.top_bar_main));

        initTopBar();
    }


    /**
     * This screen has no use for the top bar's commit button, so GONE removes it from the layout.
     */
    private void initTopBar() {
        returnBtn = (ImageView) findViewById(R.id.return_btn);
        returnBtn.setOnClickListener(this);
        title = (TextView) findViewById(R.id.title);
        title.setText("随访计划");
        findViewById(R.id.commitBtn).setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Only the back button has this listener, and it pops this activity from the screen
        // manager.
        if (v == returnBtn) {
            screenManager.popActivity(this);
        }
    }

    @Override protected void onRestoreInstanceState(Bundle savedInstanceState) {
        applySelectedColor(getResources().getColor(R.color.top_bar_main));
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart(ToolsUtil.getClassName(FollowUpPlanActivity.class));
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd(ToolsUtil.getClassName(FollowUpPlanActivity.class));
    }
}
