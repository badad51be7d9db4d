/*
 * Shows a pregnancy dashboard for one family member, passed in as the serializable "people" extra.
 * onCreate binds the views in initView, then fills them in initData. initData works out how far
 * along the pregnancy is from the due date and uses that to look up a day notice and a week change
 * in static data. It also picks a family-doctor message. A scroll listener shows a compact copy of
 * the progress label once the large one scrolls out of view, using positions captured in
 * onWindowFocusChanged. Click handling covers the module add button, the back button and the
 * follow-up plan card.
 */
package cn.drateria.edao.user.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.drateria.edao.user.R;
import cn.drateria.edao.user.db.ChatInfoHelper;
import cn.drateria.edao.user.db.readDB.StaticDataReadHelper;
import cn.drateria.edao.user.entity.DoctorInfoModel;
import cn.drateria.edao.user.entity.Familymodel;
import cn.drateria.edao.user.entity.GravidaChangeModel;
import cn.drateria.edao.user.entity.GravidaNoticeModel;
import cn.drateria.edao.user.entity.MessageContainerModel;
import cn.drateria.edao.user.module.ModuleAdd;
import cn.drateria.edao.user.module.MotherChange;

import com.sellavo.library.util.DateFormatUtil;
import com.sellavo.library.util.LogUtil;
import com.sellavo.library.util.ToolsUtil;
import com.sellavo.library.widget.HasScrolllistenerScrollView;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.util.Date;

public class GravidaMainActivity extends FamilyMainActivity implements View.OnClickListener,
        HasScrolllistenerScrollView.OnScrollListener {
    private HasScrolllistenerScrollView scrollView;
    private TextView pregnantTime;
    private TextView pregnantTimeTop;
    private ImageView userIcon;
    private TextView textBorn;
    private TextView textHeight;
    private TextView textWght;
    private TextView textDescribe;
    private TextView doctorNotice;

    private ImageView planImageTop;
    private ImageView planImageBottom;

    /**
     * Family member whose due date, portrait and modules drive the screen; set once in onCreate
     * before initView and initData read it.
     */
    private Familymodel familymodel;

    private MotherChange motherChange;

    /**
     * Scroll thresholds in pixels, zero until the window first gains focus and layout positions
     * are captured.
     */
    private int pregnantTimeBottom;
    private int bottomPlanTop;
    private View bottom_parent;
    private View bottomPlan;

    private ChatInfoHelper chatInfoHelper;


    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // The theme colour is applied before super restores state, matching the order used in
        // onCreate.
        applySelectedColor(getResources().getColor(R.color.family_gravida_main));
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        screenManager.pushActivity(this);
        applySelectedColor(getResources().getColor(R.color.family_gravida_main));
        setContentView(R.layout.activity_gravida_main);

        // Must be assigned before initView, because initModule receives this model.
        familymodel = (Familymodel) this.getIntent().getSerializableExtra("people");
        chatInfoHelper = mainApplication.getChatInfoHelper();
        initView();
        initData();
    }

    private void initData() {
        try {
            // Day count from now to the parsed due date, capped at 280 so the elapsed days
            // computed below never go negative.
            int dayCount = DateFormatUtil.getDays(new Date(), DateFormatUtil.parseStringToDate(familymodel.getEdc(), "yyyy-MM-dd"));
            if (dayCount > 280) {
                dayCount = 280;
            }

            // 280 minus the remaining days gives the days elapsed, split into weeks and leftover
            // days. For example, 100 remaining days gives 180 elapsed, so 25 weeks and 5 days.
            int weekCount = (280 - dayCount) / 7;

            int i = (280 - dayCount) % 7;
            StringBuffer buffer = new StringBuffer();
            // The week part is omitted when zero, so 280 remaining days shows only the day part, 0
            // days.
            if (weekCount > 0) {
                buffer.append(weekCount).append("周");
            }

            buffer.append(i).append("天");
            pregnantTimeTop.setText(buffer.toString());
            pregnantTime.setText(buffer.toString());

            bitmapTools.display(userIcon, "http://public-assets.example/" + familymodel.getPortrait(), R.mipmap.img_own);

            StaticDataReadHelper staticDataReadHelper = new StaticDataReadHelper();
            // The day notice is looked up by elapsed days and supplies the height and weight
            // figures shown below.
            GravidaNoticeModel gravidaNotice = staticDataReadHelper.readGravidaNoticeByDay(280 - dayCount);

            LogUtil.error("days:" + dayCount + "" + "day:" + gravidaNotice.getDay());
            // Capping at 39 keeps the week lookup at or below 40, even past the due date when
            // elapsed days exceed 280.
            if (weekCount > 39) {
                weekCount = 39;
            }

            GravidaChangeModel gravidaChange = staticDataReadHelper.readGravidaChangeByWeek(weekCount + 1);

            textBorn.setText(dayCount + "天");
            textHeight.setText(gravidaNotice.getHeight() + "mm");
            textWght.setText(gravidaNotice.getWeight() + "g");
            // Stored text holds literal backslash-n sequences, turned into real line breaks for
            // display.
            textDescribe.setText(gravidaChange.getMotherNotice().replace("\\n", "\n"));

            DoctorInfoModel doctor = mainApplication.getFamilydoctor();
            // An empty doctor uid means no contracted doctor, so an invitation to sign up is shown
            // instead of a doctor message.
            if (TextUtils.isEmpty(doctor.getUid())) {
                doctorNotice.setText("你还没有签约家庭医生哦，家庭医生可为你的家庭成员提供点对点的健康管理。快去签约吧，免费的!");
            } else {
              MessageContainerModel container = chatInfoHelper.getDoctorsay();
                // When no stored doctor message has content, a default greeting naming the doctor
                // is used.
                if (container.getContent() == null) {
                    doctorNotice.setText("您好，我是您的家庭医生" + doctor.getNickName() + ",我将竭诚为您提供健康服务");
                } else {
                    String str = container.getContent().getContent();
                    LogUtil.error("str:" + str);
                    doctorNotice.setText(str);
                }
            }

            /** 母腹信息 */
            motherChange.setData(gravidaChange.getMotherChange().replace("\\n", "\n"));
            motherChange.setPregnancyDate(dayCount);

        } catch (ParseException e) {
            e.printStackTrace();
            Toast.makeText(this, "预产期信息有误，无法显示孕期信息", Toast.LENGTH_SHORT).show();
        }

        bitmapTools.display(planImageTop, "http://g.hiphotos.baidu.com/image/pic/item/f3d3572c11dfa9ec2c0de35761d0f703918fc14b.jpg");
        bitmapTools.display(planImageBottom, "http://g.hiphotos.baidu.com/image/pic/item/f3d3572c11dfa9ec2c0de35761d0f703918fc14b.jpg");
    }

    private void initView() {
        findViewById(R.id.return_btn).setOnClickListener(this);
        pregnantTimeTop = (TextView) findViewById(R.id.top_text);

        bottom_parent = findViewById(R.id.bottom_parent);
        bottomPlan = findViewById(R.id.bottom_plan);
        // The bottom plan card's image is found inside that card's own view, not through the
        // activity.
        planImageBottom = ((ImageView) bottomPlan.findViewById(R.id.plan_image));

        bottomPlan.setOnClickListener(this);

        scrollView = (HasScrolllistenerScrollView) findViewById(R.id.scrollView);
        scrollView.setOnScrollListener(this);

        pregnantTime = (TextView) findViewById(R.id.pregnant_time);

        userIcon = (ImageView) findViewById(R.id.icon);

        textBorn = (TextView) findViewById(R.id.text_born);
        textHeight = (TextView) findViewById(R.id.text_height);

        textWght = (TextView) findViewById(R.id.text_weight);
        textDescribe = (TextView) findViewById(R.id.text_describe);
        /** 医生通知 */
        doctorNotice = (TextView) findViewById(R.id.doctor_notice);
        /** 母体变化 */
        motherChange = (MotherChange) findViewById(R.id.matherchange);


        ModuleAdd moduleAdd = (ModuleAdd) findViewById(R.id.family_add);
        moduleAdd.setOnClick(this);
        // Builds the member-specific modules into module_parent using the gravida type and the
        // family model loaded in onCreate.
        initModule(Familymodel.TypeEnum.gravida, (LinearLayout) findViewById(R.id.module_parent), familymodel);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Positions are read here because layout is finished once the window has focus;
            // reading them in onCreate would give zero.
            pregnantTimeBottom = pregnantTime.getBottom();
            // The card's top is relative to its parent, so the parent's top is added to get a
            // position in scroll coordinates.
            bottomPlanTop = bottom_parent.getTop() + bottomPlan.getTop();
        }

    }

    @Override
    public void onScroll(int scrollY) {
        // Once the scroll offset reaches the bottom edge of the large progress label, the top copy
        // is shown; above it, the copy is hidden.
        if (scrollY >= pregnantTimeBottom) {
            pregnantTimeTop.setVisibility(View.VISIBLE);
        } else if (scrollY < pregnantTimeBottom) {
            pregnantTimeTop.setVisibility(View.GONE);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.family_add:
                Intent intent = new Intent(this, ServiceSettingActivity.class);
                intent.putExtra("checks", checkeds);
                intent.putExtra("family", familymodel);
                // The current checked module state and the family model go to the settings screen,
                // and its result comes back under request code 10001.
                startActivityForResult(intent, 10001);
                break;
            case R.id.return_btn:
                // The back button leaves through the screen manager, matching the push in
                // onCreate.
                screenManager.popActivity(this);
                break;
            case R.id.bottom_plan:
                Intent intent2 = new Intent(this, FollowUpPlanActivity.class);
                this.startActivity(intent2);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume is reported to the analytics agent as the start of a page named from this
        // class.
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart(ToolsUtil.getClassName(GravidaMainActivity.class));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Ends the analytics page opened in onResume, so each start is paired with an end.
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd(ToolsUtil.getClassName(GravidaMainActivity.class));
    }
}
