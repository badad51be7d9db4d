/*
 * Shows a profile screen for an elderly family member: age, portrait, name, a family-doctor notice
 * and a block of modules built by the parent class. The data come from the Familymodel in the
 * "people" extra and from the doctor and chat state held by the application. onCreate has to set
 * the layout and load that model before initView reads them. A scroll listener compares the scroll
 * offset with the bottom of the in-page age label, measured once the window gains focus, and uses
 * it to show or hide a top age label. Clicking the add module opens the service-settings screen
 * for a result.
 */
package cn.drateria.edao.user.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.drateria.edao.user.R;
import cn.drateria.edao.user.db.ChatInfoHelper;
import cn.drateria.edao.user.db.ModuleKeeper;
import cn.drateria.edao.user.entity.DoctorInfoModel;
import cn.drateria.edao.user.entity.Familymodel;
import cn.drateria.edao.user.entity.MessageContainerModel;
import cn.drateria.edao.user.module.ModuleAdd;

import com.sellavo.library.util.LogUtil;
import com.sellavo.library.util.ToolsUtil;
import com.sellavo.library.widget.HasScrolllistenerScrollView;
import com.umeng.analytics.MobclickAgent;

public class OldMainActivity extends FamilyMainActivity implements View.OnClickListener,
        HasScrolllistenerScrollView.OnScrollListener {
    /**
     * Bottom edge of ageTime in pixels, captured in onWindowFocusChanged after layout. Until then
     * it stays 0, so any scroll of 0 or more shows the top label.
     */
    private int ageTimeBottom;
    private TextView ageTop, ageTime, textName, textDescribe, doctorNotice;
    private ImageView userIcon;
    private Familymodel familymodel;
    private ChatInfoHelper chatInfoHelper;
    private ModuleKeeper moduleKeeper;

    /**
     * Applies the theme color before the superclass restores saved state, the same order onCreate
     * uses before setContentView.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        applySelectedColor(getResources().getColor(R.color.family_old_main));
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        screenManager.pushActivity(this);
        moduleKeeper = new ModuleKeeper(this);
        applySelectedColor(getResources().getColor(R.color.family_old_main));
        setContentView(R.layout.activity_old_main);
        // initView dereferences this model with no null check, so every caller must supply the
        // "people" extra.
        familymodel = (Familymodel) getIntent().getSerializableExtra("people");
        chatInfoHelper = mainApplication.getChatInfoHelper();
        initView();
    }

    private void initView() {
        findViewById(R.id.return_btn).setOnClickListener(this);
        ageTop = (TextView) findViewById(R.id.top_text);
        ageTop.setText(familymodel.getAge() + "岁");
        HasScrolllistenerScrollView scrollView = (HasScrolllistenerScrollView) findViewById(R.id.scrollView);
        scrollView.setOnScrollListener(this);
        ageTime = (TextView) findViewById(R.id.age_time);
        ageTime.setText(familymodel.getAge() + "岁");
        userIcon = (ImageView) findViewById(R.id.icon);
        // Only the youth and oldpeople types load a portrait, each with its own placeholder
        // resource; other types leave the ImageView as the layout defines it.
        if (familymodel.getTypeEnum() == Familymodel.TypeEnum.youth) {
            bitmapTools.display(userIcon, "http://files.example/" +
                    familymodel.getPortrait(), R.mipmap.img_man_on);
        } else if (familymodel.getTypeEnum() == Familymodel.TypeEnum.oldpeople) {
            bitmapTools.display(userIcon, "http://files.example/" +
                    familymodel.getPortrait(), R.mipmap.img_grandfather_on);
        }
        textName = (TextView) findViewById(R.id.text_name);
        textName.setText(familymodel.getName());
        textDescribe = (TextView) findViewById(R.id.text_describe);
        doctorNotice = (TextView) findViewById(R.id.doctor_notice);
        DoctorInfoModel doctorInfoModel = mainApplication.getFamilydoctor();
        // An empty doctor uid is read as having no contracted doctor, so the sign-up prompt is
        // shown and no chat data are consulted.
        if (TextUtils.isEmpty(doctorInfoModel.getUid())) {
            doctorNotice.setText("你还没有签约家庭医生哦，家庭医生可为你的家庭成员提供点对点的健康管理。" +
                    "快去签约吧，免费的!");
        } else {
            MessageContainerModel model = chatInfoHelper.getDoctorsay();
            // If the stored latest doctor message has no content, a greeting built from the
            // doctor's nickname is shown instead.
            if (model.getContent() == null) {
                doctorNotice.setText("您好，我是您的家庭医生" + doctorInfoModel.getNickName()
                        + ",我将竭诚为您提供健康服务");
            } else {
                String str = model.getContent().getContent();
                LogUtil.error("str:" + str);
                doctorNotice.setText(str);
            }
        }
        ModuleAdd moduleAdd = (ModuleAdd) findViewById(R.id.family_add);
        moduleAdd.setOnClick(this);
        // Hands the oldpeople type, the module container and this member to the inherited
        // initModule, which builds the module block.
        initModule(Familymodel.TypeEnum.oldpeople, (LinearLayout) findViewById(R.id.module_parent), familymodel);
    }

    /**
     * getBottom only holds a real value after layout, so the threshold is read when focus is
     * gained and refreshed each time focus returns.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            ageTimeBottom = ageTime.getBottom();
        }
    }

    /**
     * Example: with ageTimeBottom at 300, a scrollY of 299 hides the top label and 300 shows it,
     * so the top label appears once the in-page age label has fully scrolled out of view.
     */
    @Override
    public void onScroll(int scrollY) {
        LogUtil.error("y:" + scrollY);
        if (scrollY >= ageTimeBottom) {
            ageTop.setVisibility(View.VISIBLE);
        } else if (scrollY < ageTimeBottom) {
            ageTop.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.return_btn:
                screenManager.popActivity(OldMainActivity.this);
                break;
            case R.id.bottom_plan:

                break;
            case R.id.family_add:
                // Passes the inherited checkeds array and this member to the settings screen;
                // request code 10001 tags the result that comes back.
                Intent intent = new Intent(OldMainActivity.this, ServiceSettingActivity.class);
                intent.putExtra("checks", checkeds);
                intent.putExtra("family", familymodel);
                startActivityForResult(intent, 10001);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The analytics page start is keyed by class name and matched by the page end in onPause.
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart(ToolsUtil.getClassName(OldMainActivity.class));
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd(ToolsUtil.getClassName(OldMainActivity.class));
    }
}
