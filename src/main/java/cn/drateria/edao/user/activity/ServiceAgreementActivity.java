/*
 * Shows the service agreement page and fills each row already present in service_layout with a
 * name from the sign_family_list array and a description from the matching string resource. The
 * only interaction is the return button, which pops this activity.
 */
package cn.drateria.edao.user.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.drateria.edao.user.R;
import cn.drateria.edao.user.app.ParentActivity;

import com.sellavo.library.util.ToolsUtil;
import com.umeng.analytics.MobclickAgent;

public class ServiceAgreementActivity extends ParentActivity implements View.OnClickListener {

    private String[] serviceName ;
    /**
     * Descriptions by row index, paired with serviceName at the same index, so both must list the
     * services in the same order.
     */
    private int[] items = new int[]{R.string.pregnant_woman_item, R.string.chronic_diseases_item,
            R.string.children_item, R.string.people_item, R.string.old_man_item};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_agreement);
        screenManager.pushActivity(this);
        TextView title = (TextView) findViewById(R.id.title);
        title.setText("家庭医生团队服务协议");
        findViewById(R.id.return_btn).setOnClickListener(this);
        findViewById(R.id.commitBtn).setVisibility(View.GONE);
        serviceName = getResources().getStringArray(R.array.sign_family_list);
        LinearLayout servicelayout = (LinearLayout) findViewById(R.id.service_layout);
        // The layout's child count drives the loop, so serviceName and items each need at least
        // that many entries (items has five), or indexing throws. Each child must also contain
        // name and introduction views.
        for (int i = 0; i < servicelayout.getChildCount(); i++) {
            View view = servicelayout.getChildAt(i);
            TextView name = (TextView) view.findViewById(R.id.name);
            name.setText(serviceName[i]);
            TextView delite = (TextView) view.findViewById(R.id.introduction);
            // setText with an int loads the string resource that has that id.
            delite.setText(items[i]);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.return_btn:
                screenManager.popActivity(this);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Starts analytics page timing, which onPause ends under the same class name.
        MobclickAgent.onPageStart(ToolsUtil.getClassName(ServiceAgreementActivity.class));
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd(ToolsUtil.getClassName(ServiceAgreementActivity.class));
    }
}
