/*
 * Shows a static help page. On creation it registers with the shared screen manager, tints the top
 * bar, wires the back button, sets a fixed title and hides the header's commit button. It then
 * fills a series of text views from string resources, passing each through ToolsUtil.ToDBC.
 * onResume and onPause report page start and end to the analytics agent.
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

public class HelpNoticeActivity extends ParentActivity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_notice);
        // Registering here lets the back button below remove this same instance through
        // screenManager.popActivity.
        screenManager.pushActivity(this);

        // The colour is read from resources, so the top bar follows the top_bar_main value rather
        // than a fixed number.
        applySelectedColor(getResources().getColor(R.color.top_bar_main));
        ImageView returnBtn = (ImageView) findViewById(R.id.return_btn);
        returnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Popping through screenManager, rather than calling finish directly, keeps the
                // manager's record of open screens in step with what is shown.
                screenManager.popActivity(HelpNoticeActivity.this);
            }
        });

        TextView titleTextView = (TextView) findViewById(R.id.title);
        titleTextView.setText("什么是专家会诊");

        TextView commitBtn = (TextView) findViewById(R.id.commitBtn);
        // GONE rather than INVISIBLE, so the button takes no space in the header. The blocks that
        // follow fill the text views from string resources, each passed through ToolsUtil.ToDBC
        // before display.
        commitBtn.setVisibility(View.GONE);

        ((TextView)findViewById(R.id.help_content_title)).setText(
                ToolsUtil.ToDBC(getString(R.string.what_is_help_name)));
        ((TextView)findViewById(R.id.help_service_title)).setText(
                ToolsUtil.ToDBC(getString(R.string.what_is_service_name)));
        ((TextView)findViewById(R.id.help_content)).setText(
                ToolsUtil.ToDBC(getString(R.string.what_is_help)));
        ((TextView)findViewById(R.id.help_service)).setText(
                ToolsUtil.ToDBC(getString(R.string.what_is_service)));

        ((TextView)findViewById(R.id.help_service_title_3)).setText(
                ToolsUtil.ToDBC(getString(R.string.three_title)));
        ((TextView)findViewById(R.id.help_service_3_one)).setText(
                ToolsUtil.ToDBC(getString(R.string.three_content_one)));
        ((TextView)findViewById(R.id.help_service_3_two)).setText(
                ToolsUtil.ToDBC(getString(R.string.three_content_two)));
        ((TextView)findViewById(R.id.help_service_3_three)).setText(
                ToolsUtil.ToDBC(getString(R.string.three_content_three)));
        ((TextView)findViewById(R.id.help_service_3_four)).setText(
                ToolsUtil.ToDBC(getString(R.string.three_content_fourth)));
        ((TextView)findViewById(R.id.help_service_3_five)).setText(
                ToolsUtil.ToDBC(getString(R.string.three_content_five)));
        ((TextView)findViewById(R.id.help_service_3_six)).setText(
                ToolsUtil.ToDBC(getString(R.string.three_content_six)));

        ((TextView)findViewById(R.id.help_service_title_4)).setText(
                ToolsUtil.ToDBC(getString(R.string.four_title)));
    }
    @Override
    public void onResume() {
        super.onResume();
        // These hooks must stay paired: each onPageStart here is matched by an onPageEnd in
        // onPause under the same class name.
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart(ToolsUtil.getClassName(HelpNoticeActivity.class));
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd(ToolsUtil.getClassName(HelpNoticeActivity.class));
    }
}
