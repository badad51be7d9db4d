/*
 * Shows a profile page for an infant family member passed in the "people" extra. It shows the age
 * from the birthday, a growth reference row for the current week of life, the portrait and a note
 * from the family doctor. The growth row is read on a worker thread and handed back through
 * handler, which writes it into the views. initView must run before initData, because initData
 * writes into the views that initView looks up. A compact age label at the top appears once the
 * scroll position passes the bottom of the larger age label, which is measured when the window
 * gains focus.
 */
package cn.drateria.edao.user.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.drateria.edao.user.R;
import cn.drateria.edao.user.db.ChatInfoHelper;
import cn.drateria.edao.user.db.ModuleKeeper;
import cn.drateria.edao.user.db.readDB.StaticDataReadHelper;
import cn.drateria.edao.user.entity.DoctorInfoModel;
import cn.drateria.edao.user.entity.Familymodel;
import cn.drateria.edao.user.entity.GrowDataModel;
import cn.drateria.edao.user.entity.MessageContainerModel;
import cn.drateria.edao.user.module.ModuleAdd;

import com.sellavo.library.util.DateFormatUtil;
import com.sellavo.library.util.LogUtil;
import com.sellavo.library.util.ToolsUtil;
import com.sellavo.library.widget.HasScrolllistenerScrollView;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.util.Date;

public class InfantMianActivity extends FamilyMainActivity implements View.OnClickListener,
        HasScrolllistenerScrollView.OnScrollListener {
    private TextView ageTop;
    private TextView ageTime;
    private int ageTimeBottom;
    private ImageView userIcon;
    private TextView textHeight;
    private TextView textWeight;
    private TextView textDescribe;
    private TextView doctorNotice;
    private Familymodel familymodel;
    private ChatInfoHelper chatInfoHelper;

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Sets the infant colour again before restoring state, matching the call in onCreate.
        applySelectedColor(getResources().getColor(R.color.family_infant_main));
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        screenManager.pushActivity(this);
        moduleKeeper = new ModuleKeeper(this);

        applySelectedColor(getResources().getColor(R.color.family_infant_main));

        setContentView(R.layout.activity_infant_main);

        // familymodel is used without a null check by both initView and initData, so the caller
        // must supply the "people" extra.
        familymodel = (Familymodel) getIntent().getSerializableExtra("people");

        chatInfoHelper = mainApplication.getChatInfoHelper();
        initView();
        initData();
    }

    private void initData() {
        try {
            // If the birthday does not parse as yyyy-MM-dd, the catch below skips both the age
            // labels and the growth lookup. The portrait and the doctor note still load.
            final Date birthDate = DateFormatUtil.parseStringToDate(familymodel.getBirthday(), "yyyy-MM-dd");
                String age = DateFormatUtil.getOld(birthDate);
            ageTop.setText(age);
            ageTime.setText(age);

            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Counts the days between today and the birth date. For example, day 0 gives
                    // week 1 and 13 days gives 13 / 7 + 1 = 2. At 400 days the week is 58, which
                    // is capped to 52 below, so any age past 52 weeks reads the week 52 row.
                    int day = DateFormatUtil.getDays(new Date(), birthDate);
                    int week = day / 7 + 1; // 算上自小孩出生为第一周
                    StaticDataReadHelper db = new StaticDataReadHelper();
                    if (week > 52)
                        week =  52;
                    // The database read runs on the worker thread; only the handler touches the
                    // views.
                    GrowDataModel growDataModel = db.readDataByWeek(week);

                    Message message = new Message();
                    message.what = 1;
                    message.obj = growDataModel;

                    // handler is created with the activity on the main thread, so its callback may
                    // set view text.
                    handler.sendMessage(message);
                }
            }).start();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // The portrait URL is a fixed prefix plus the stored portrait name, with
        // R.mipmap.img_baby1 passed as the default image.
        bitmapTools.display(userIcon,
                "http://files.example/" + familymodel.getPortrait(), R.mipmap.img_baby1);

        DoctorInfoModel doctorInfoModel = mainApplication.getFamilydoctor();
        // An empty uid means no contracted doctor, so an invitation text is shown instead of a
        // message.
        if (TextUtils.isEmpty(doctorInfoModel.getUid())) {
            doctorNotice.setText("你还没有签约家庭医生哦，家庭医生可为你的家庭成员提供点对点的健康管理。快去签约吧，免费的!");
        } else {
            MessageContainerModel messageContainerModel = chatInfoHelper.getDoctorsay();
            // With no stored doctor message, a greeting built from the doctor's nickname is shown;
            // otherwise the text of the stored message is shown.
            if (messageContainerModel.getContent() == null) {
                String content = "您好，我是您的家庭医生" + doctorInfoModel.getNickName() + ",我将竭诚为您提供健康服务";
                doctorNotice.setText(content);
            } else {
                String str = messageContainerModel.getContent().getContent();
                LogUtil.error("str:" + str);
                doctorNotice.setText(str);
            }
        }
    }

    /**
     * Message 1 carries the GrowDataModel for the current week, and the height and weight views
     * show its min~max ranges. Returning false lets the Handler's own handleMessage run as well.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    GrowDataModel growDataModel = (GrowDataModel) msg.obj;

                    textHeight.setText(growDataModel.getMinHeight() + "~" + growDataModel.getMaxHeight());
                    textWeight.setText(growDataModel.getMinWeight() + "~" + growDataModel.getMaxWeight());
                    textDescribe.setText(growDataModel.getNoticeSmall());
                    break;
            }

            return false;
        }
    });

    private void initView() {

        findViewById(R.id.return_btn).setOnClickListener(this);

        ageTop = (TextView) findViewById(R.id.top_text);
        HasScrolllistenerScrollView scrollView =
                (HasScrolllistenerScrollView) findViewById(R.id.scrollView);
        scrollView.setOnScrollListener(this);
        ageTime = (TextView) findViewById(R.id.age_time);
        userIcon = (ImageView) findViewById(R.id.icon);
        textHeight = (TextView) findViewById(R.id.text_height);
        textWeight = (TextView) findViewById(R.id.text_weight);
        textDescribe = (TextView) findViewById(R.id.text_describe);
        doctorNotice = (TextView) findViewById(R.id.doctor_notice);

        ModuleAdd add = (ModuleAdd) findViewById(R.id.family_add);
        add.setOnClick(this);

        LinearLayout moduleParent = (LinearLayout) findViewById(R.id.module_parent);
        // Builds the modules for the infant type into module_parent. This relies on familymodel,
        // which onCreate sets before calling initView.
        initModule(Familymodel.TypeEnum.infant, moduleParent, familymodel);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // ageTime's bottom is known only after layout, so it is captured here. Until then
            // ageTimeBottom is 0 and any scroll shows the top label.
            ageTimeBottom = ageTime.getBottom();
        }
    }

    @Override
    public void onScroll(int scrollY) {
        // For example, with ageTimeBottom at 300, a scrollY of 300 or more shows the compact age
        // at the top, and anything less hides it.
        if (scrollY >= ageTimeBottom) {
            ageTop.setVisibility(View.VISIBLE);
        } else if (scrollY < ageTimeBottom) {
            ageTop.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.return_btn:
                screenManager.popActivity(this);
                break;
            case R.id.bottom_plan:
                ToolsUtil.makeToast(this, "随访计划");
                break;
            case R.id.family_add:
                Intent intent = new Intent(this, ServiceSettingActivity.class);
                // Opens the service settings with the current checked modules and the family
                // member; 10001 is the request code for the result.
                intent.putExtra("checks", checkeds);
                intent.putExtra("family", familymodel);
                startActivityForResult(intent, 10001);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart(ToolsUtil.getClassName(InfantMianActivity.class));
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd(ToolsUtil.getClassName(InfantMianActivity.class));
    }
}
