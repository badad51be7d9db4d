/*
 * Lets the user choose which service modules are enabled for one family member and sends that
 * choice back to the caller. onCreate reads the checked module names ("checks") and the
 * Familymodel ("family") from the launching intent. initDate then builds the module list for that
 * member's crowd type and hands it to ServiceSetingAdapter, whose toggle callback adds or removes
 * enum names in checkedModules. Leaving by the return button or the back key runs returnBack,
 * which puts the edited list in the result under "data". onResume and onPause report page views
 * through MobclickAgent.
 */
package cn.drateria.edao.user.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.drateria.edao.user.R;
import cn.drateria.edao.user.adapter.ServiceSetingAdapter;
import cn.drateria.edao.user.app.ParentActivity;
import cn.drateria.edao.user.constants.ModuleType;
import cn.drateria.edao.user.entity.Familymodel;
import cn.drateria.edao.user.entity.ServiceInfo;

import com.sellavo.library.util.ToolsUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class ServiceSettingActivity extends ParentActivity implements View.OnClickListener {
    private ServiceSetingAdapter serviceSetingAdapter;
    private ListView serviceListview;
    private TextView commitBtn, title;
    private ImageView returnBtn;
    private Intent intent;


    /**
     * names, icons and types are parallel arrays: index i of each describes the same module. The
     * fixed-index checks and the remove calls in initDate depend on this exact order of seven.
     */
    private String names[] = {"血糖记录", "血压记录", "孕期变化", "疫苗计划", "生长记录", "医生说", "营养课堂"};
    private int icons[] = {R.mipmap.icon_blood_glucose, R.mipmap.icon_blood_pressure, R.mipmap.icon_pregnancy, R.mipmap.icon_vaccine, R.mipmap.icon_record, R.mipmap.icon_talk, R.mipmap.icon_cook};
    private ModuleType types[] = {ModuleType.BloodGlucose, ModuleType.BloodPressure,
            ModuleType.PregnancyChange, ModuleType.VaccinePlan, ModuleType.GrowRecode,
            ModuleType.DoctorSaid, ModuleType.PabulumClass};
    /**
     * Only its length, seven, is read; it bounds the loops for the non-gravida crowd types.
     */
    private boolean[] isCheck = new boolean[7];
    private List<ServiceInfo> serviceInfos = new ArrayList<>();
    private Familymodel.TypeEnum crowdType;
    /**
     * Holds ModuleType name() strings for the checked modules. onCreate replaces it with the list
     * passed in, the adapter callback edits it in place, and returnBack sends it back as the
     * result.
     */
    private ArrayList<String> checkedModules = new ArrayList<>();
    private Familymodel familymodel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_setting);
        applySelectedColor(getResources().getColor(R.color.top_bar_main));
        screenManager.pushActivity(this);
        // Kept because returnBack reuses this same intent as the result, so the result also
        // carries the original extras.
        intent = getIntent();
        checkedModules = intent.getStringArrayListExtra("checks");
        // Must be set before initDate runs, since initDate reads its crowd type first.
        familymodel = (Familymodel) intent.getSerializableExtra("family");
        initTopBar();
        initDate();
    }

    /**
     * 头部导航栏初始化
     */
    private void initTopBar() {
        returnBtn = (ImageView) findViewById(R.id.return_btn);
        returnBtn.setOnClickListener(this);
        title = (TextView) findViewById(R.id.title);
        title.setText("服务设置");
        commitBtn = (TextView) findViewById(R.id.commitBtn);
        commitBtn.setVisibility(View.GONE);

    }

    /**
     * 服务列表签约的初始化
     */
    private void initDate() {
        // Each branch builds all seven modules in array order, marks some as fixed, then removes
        // by position those not offered to that crowd. Any other crowd type leaves the list empty.
        crowdType = familymodel.getTypeEnum();
        serviceListview = (ListView) findViewById(R.id.service_list);
        if (crowdType == Familymodel.TypeEnum.gravida) {
            for (int i = 0; i < names.length; i++) {
                ServiceInfo serviceInfo = new ServiceInfo(types[i], names[i], icons[i]);
                // For this crowd, every module except the two blood records (indexes 0 and 1) is
                // marked fixed.
                if (i == 2) {
                    serviceInfo.setFixed(true);
                } else if (i == 5) {
                    serviceInfo.setFixed(true);
                } else if (i == 6) {
                    serviceInfo.setFixed(true);
                } else if (i == 3) {
                    serviceInfo.setFixed(true);
                } else if (i == 4) {
                    serviceInfo.setFixed(true);
                }
                serviceInfos.add(serviceInfo);
            }
            // remove(int) deletes by position and shifts later items left. Removing index 3 twice
            // drops VaccinePlan and then GrowRecode, leaving BloodGlucose, BloodPressure,
            // PregnancyChange, DoctorSaid and PabulumClass.
            serviceInfos.remove(3);
            serviceInfos.remove(3);
        } else if (crowdType == Familymodel.TypeEnum.infant) {
            for (int i = 0; i < isCheck.length; i++) {
                ServiceInfo serviceInfo = new ServiceInfo(types[i], names[i], icons[i]);
                if (i == 3) {
                    serviceInfo.setFixed(true);
                } else if (i == 4) {
                    serviceInfo.setFixed(true);
                } else if (i == 6) {
                    serviceInfo.setFixed(true);
                } else if (i == 2) {
                    serviceInfo.setFixed(true);
                }
                serviceInfos.add(serviceInfo);
            }
            // Drops PregnancyChange, leaving six modules. Apart from the blood records, DoctorSaid
            // is the only one not marked fixed here.
            serviceInfos.remove(2);
        } else if (crowdType == Familymodel.TypeEnum.oldpeople) {
            for (int i = 0; i < isCheck.length; i++) {
                ServiceInfo serviceInfo = new ServiceInfo(types[i], names[i], icons[i]);
                if (i == 5) {
                    serviceInfo.setFixed(true);
                } else if (i == 2) {
                    serviceInfo.setFixed(true);
                } else if (i == 3) {
                    serviceInfo.setFixed(true);
                } else if (i == 4) {
                    serviceInfo.setFixed(true);
                } else if (i == 6) {
                    serviceInfo.setFixed(true);
                }
                serviceInfos.add(serviceInfo);
            }
            // Three removals at index 2 drop PregnancyChange, VaccinePlan and GrowRecode, leaving
            // [BloodGlucose, BloodPressure, DoctorSaid, PabulumClass]. The final remove(3) then
            // drops PabulumClass, so three modules remain.
            serviceInfos.remove(2);
            serviceInfos.remove(2);
            serviceInfos.remove(2);
            serviceInfos.remove(3);
        } else if (crowdType == Familymodel.TypeEnum.youth) {
            for (int i = 0; i < isCheck.length; i++) {
                ServiceInfo serviceInfo = new ServiceInfo(types[i], names[i], icons[i]);
                if (i == 5) {
                    serviceInfo.setFixed(true);
                } else if (i == 2) {
                    serviceInfo.setFixed(true);
                } else if (i == 3) {
                    serviceInfo.setFixed(true);
                } else if (i == 4) {
                    serviceInfo.setFixed(true);
                } else if (i == 6) {
                    serviceInfo.setFixed(true);
                }
                serviceInfos.add(serviceInfo);
            }
            // Same filtering as the oldpeople branch, ending with BloodGlucose, BloodPressure and
            // DoctorSaid.
            serviceInfos.remove(2);
            serviceInfos.remove(2);
            serviceInfos.remove(2);
            serviceInfos.remove(3);
        }

        serviceSetingAdapter = new ServiceSetingAdapter(this, serviceInfos);
        // Gives the adapter the incoming checked names; the callback below keeps checkedModules in
        // step with later taps.
        serviceSetingAdapter.setChecks(checkedModules);
        serviceSetingAdapter.setOnClickLisenter(new ServiceSetingAdapter.OnClickLisenter() {
            @Override
            public void onclick(boolean isAdd, ModuleType type) {
                // Toggling on appends the enum name. Toggling off removes the first entry equal to
                // it.
                if (isAdd == true) {
                    checkedModules.add(type.name());
                } else {
                    checkedModules.remove(type.name());
                }
            }
        });
        serviceListview.setAdapter(serviceSetingAdapter);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.return_btn:
                returnBack();
                break;

        }


    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The result is stored before the base class handles the back key.
        if (keyCode == KeyEvent.KEYCODE_BACK)
            returnBack();
        return super.onKeyDown(keyCode, event);
    }

    private void returnBack() {
        // The edited list goes under "data", and RESULT_OK is set before popping so the caller
        // receives it.
        intent.putExtra("data", checkedModules);
        setResult(RESULT_OK, intent);
        screenManager.popActivity(this);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // The top bar colour is applied again before the base class restores state.
        applySelectedColor(getResources().getColor(R.color.top_bar_main));
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page start here pairs with the page end in onPause; both are keyed by this class's name.
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart(ToolsUtil.getClassName(ServiceSettingActivity.class));
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd(ToolsUtil.getClassName(ServiceSettingActivity.class));
    }
}
