/*
 * Presents the family doctor free service items as an expandable list and leads on to choosing a
 * doctor. Each child row of service_layout gets its name from the sign_family_list string array
 * and its introduction from items, both read by row position. Tapping a row toggles its
 * introduction and rotates its arrow, with ischeck tracking which rows are open. The sign button
 * opens SelectFamilyDoctorActivity, and the return button pops this screen.
 */
package cn.drateria.edao.user.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.drateria.edao.user.R;
import cn.drateria.edao.user.app.ParentActivity;

import com.sellavo.library.util.LogUtil;
import com.sellavo.library.util.PhoneMsgUtil;
import com.sellavo.library.util.ToolsUtil;
import com.umeng.analytics.MobclickAgent;

public class SignFamilyDoctorActivity extends ParentActivity implements View.OnClickListener {

    /**
     * Open state per row, indexed like the children of service_layout; false means collapsed.
     */
    private boolean[] ischeck = {false, false, false, false, false, false};
    /**
     * Introduction text resource for each row, read by position; it has five entries.
     */
    private int[] items = {R.string.pregnant_woman_item, R.string.chronic_diseases_item, R.string.children_item
            , R.string.people_item, R.string.old_man_item};
    private String[] serviceName;
    private LinearLayout servicelayout;
    private RelativeLayout signLayout;
    private TextView detailsBtn;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_family_doctor);
        screenManager.pushActivity(this);
        applySelectedColor(getResources().getColor(R.color.top_bar_main));
        serviceName=getResources().getStringArray(R.array.sign_family_list);
        initView();
    }

    private void initView() {
        findViewById(R.id.return_btn).setOnClickListener(this);
        ((TextView)findViewById(R.id.title)).setText("家庭医生免费服务项目");
        findViewById(R.id.commitBtn).setVisibility(View.GONE);
        findViewById(R.id.sign_btn).setOnClickListener(this);
        detailsBtn = (TextView) findViewById(R.id.details_btn);
        // Html.fromHtml renders the link text underlined.
        detailsBtn.setText(Html.fromHtml("<u>了解详细服务须知>></u>"));
        detailsBtn.setOnClickListener(this);
        signLayout = (RelativeLayout) findViewById(R.id.sign_layout);

        //设置签约View大小
        PhoneMsgUtil phoneMsgUtil = new PhoneMsgUtil(this);
        // Width and height both take the first value from getDPI, so the sign layout is square.
        int[] dpis = phoneMsgUtil.getDPI();
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dpis[0], dpis[0]);
        signLayout.setLayoutParams(lp);



        servicelayout=(LinearLayout) findViewById(R.id.service_layout);
        // Every child must hold name, row and introduction views. The child count must not exceed
        // the lengths of serviceName and items, or the lookups by i go out of range.
        for (int i=0;i<servicelayout.getChildCount();i++){
            View view=servicelayout.getChildAt(i);
            //获取项目名称
            TextView name=(TextView) view.findViewById(R.id.name);
            name.setText(serviceName[i]);
            final ImageView row=(ImageView) view.findViewById(R.id.row);
            final TextView delite=(TextView) view.findViewById(R.id.introduction);
            delite.setText(items[i]);
            // Copy of i, because the anonymous listener can only capture effectively final locals.
            final int finalI = i;
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogUtil.error("ischeck[finalI]:"+ischeck[finalI]);
                    // An open row hides its introduction and plays the closing rotation; a closed
                    // row shows it and plays the opening rotation. setFillAfter keeps the arrow at
                    // its end angle.
                    if(ischeck[finalI]) {
                        ischeck[finalI]=false;
                        delite.setVisibility(View.GONE);
                        Animation animation=AnimationUtils.loadAnimation(SignFamilyDoctorActivity.this,R.anim.row_rotate_secend);
                        animation.setFillAfter(true);
                        animation.setFillEnabled(true);
                        LogUtil.error("close");
                        row.startAnimation(animation);
                    } else {
                        delite.setVisibility(View.VISIBLE);
                        ischeck[finalI]=true;
                        Animation secendAnimation=AnimationUtils.loadAnimation(SignFamilyDoctorActivity.this,R.anim.row_rotate);
                        secendAnimation.setFillAfter(true);
                        secendAnimation.setFillEnabled(true);
                        LogUtil.error("open");
                        row.startAnimation(secendAnimation);
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        int id=v.getId();
        switch (id){
            case R.id.return_btn:
                screenManager.popActivity(this);
                break;
            case R.id.sign_btn:
                // Signing continues in SelectFamilyDoctorActivity, and this screen stays on the
                // stack.
                Intent intent=new Intent(this,SelectFamilyDoctorActivity.class);
                startActivity(intent);
                break;

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart(ToolsUtil.getClassName(SignFamilyDoctorActivity.class));
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd(ToolsUtil.getClassName(SignFamilyDoctorActivity.class));
    }

}
