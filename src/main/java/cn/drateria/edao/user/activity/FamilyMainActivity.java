/*
 * Shows a family member's health modules as views stacked in a LinearLayout, and keeps the chosen
 * set in step with what ModuleKeeper stores. initModule must run after onCreate, since it uses the
 * ModuleKeeper created there. It loads the saved module names for the member's type and uuid, or
 * seeds and saves a default set for that type, then builds one view per name through addModule.
 * The module picker answers with request code 10001, and onActivityResult compares its list with
 * checkeds, adds and removes views, and saves the new list. Article modules fetch their content
 * with one POST each, and onRestart refreshes the record modules.
 */
package cn.drateria.edao.user.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import cn.drateria.edao.user.R;
import cn.drateria.edao.user.app.ParentActivity;
import cn.drateria.edao.user.constants.ModuleType;
import cn.drateria.edao.user.db.ModuleKeeper;
import cn.drateria.edao.user.entity.ArticleInfo;
import cn.drateria.edao.user.entity.Familymodel;
import cn.drateria.edao.user.module.BloodGlucoseRecode;
import cn.drateria.edao.user.module.BloodPressureRecode;
import cn.drateria.edao.user.module.DoctorSaidModule;
import cn.drateria.edao.user.module.GrowRecode;
import cn.drateria.edao.user.module.PabulumClassModule;
import cn.drateria.edao.user.module.VaccineNotice;

import com.android.volley.ext.HttpCallback;
import com.android.volley.ext.RequestInfo;
import com.google.gson.reflect.TypeToken;
import com.sellavo.library.constants.BaseSimpleConstants;
import com.sellavo.library.util.DateFormatUtil;
import com.sellavo.library.util.LogUtil;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FamilyMainActivity extends ParentActivity {
    /**
     * Created in onCreate and given the member's type and uuid on every read and save.
     */
    protected ModuleKeeper moduleKeeper;

    /**
     * Enum names of the modules on screen; after each read or save it matches the stored list.
     */
    public ArrayList<String> checkeds = new ArrayList<>();
    private LinearLayout moduleParent;
    private PabulumClassModule pabulumClassModule;
    private DoctorSaidModule doctorSaidModule;
    /**
     * Type of the module last passed to addModule; removeModule uses its own local instead.
     */
    private ModuleType moduleType;
    private GrowRecode growRecode;
    /**
     * typeEnum and familymodel are set by initModule; addModule and onActivityResult depend on
     * them.
     */
    private Familymodel.TypeEnum typeEnum;
    private Familymodel familymodel;
    private BloodPressureRecode bloodPressureRecode;
    private BloodGlucoseRecode bloodGlucoseRecode;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        screenManager.pushActivity(this);
        /*设置状态栏的颜色*/
        applySelectedColor(getResources().getColor(R.color.top_bar_main));

        moduleKeeper = new ModuleKeeper(this);
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result with request code 10001 changes the modules; every call still
        // reaches the superclass.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 10001:
                    // The returned list is the complete new selection of enum names, not a list of
                    // changes.
                    List<String> list = data.getStringArrayListExtra("data");
                    for (String string : list) {
                        if (!checkeds.contains(string)) { //如果原来不包含，就添加
                            addModule(string);
                        }
                    }
                    // This loop must run before checkeds is cleared, because it walks the old
                    // selection to find names the new list dropped. Example: old [DoctorSaid,
                    // BloodPressure] and new [DoctorSaid, BloodGlucose] adds BloodGlucose and
                    // removes BloodPressure.
                    for (String string : checkeds) {
                        if (!list.contains(string)) { //如果原来包含，但是后来的没有，就删除
                            removeModule(string);
                        }
                    }
                    // Replace the old selection with the returned one and persist it for this
                    // member.
                    checkeds.clear();
                    checkeds.addAll(list);

                    moduleKeeper.save(checkeds, typeEnum, familymodel.getUuid());
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Stores the member context used by every later call, loads the saved selection, and adds one
     * view per selected name in list order.
     */
    protected void initModule(Familymodel.TypeEnum typeEnum, LinearLayout moduleParent, Familymodel familymodel) {
        this.typeEnum = typeEnum;
        this.moduleParent = moduleParent;
        this.familymodel = familymodel;
        ArrayList<String> checkedsTemp = moduleKeeper.read(typeEnum, familymodel.getUuid());
        LogUtil.error("checkedsTemp:" + checkedsTemp);
        // A null read means nothing was saved for this member yet; an empty saved list is kept as
        // it is and shows no modules.
        if (checkedsTemp != null) {
            checkeds.addAll(checkedsTemp);
        } else {
            ArrayList<String> checkedsTemp1 = new ArrayList<>();
            // Each default set is saved at once, so the next read for this member returns it
            // instead of reaching this switch.
            switch (typeEnum) {
                case gravida: /*孕妇的话，*/

                    checkedsTemp1.add(ModuleType.PregnancyChange.name());
                    checkedsTemp1.add(ModuleType.DoctorSaid.name());
                    checkedsTemp1.add(ModuleType.PabulumClass.name());
                    moduleKeeper.save(checkedsTemp1, Familymodel.TypeEnum.gravida, familymodel.getUuid());
                    checkeds.addAll(checkedsTemp1);
                    break;
                case oldpeople: /*老人的话，*/
                    checkedsTemp1.add(ModuleType.DoctorSaid.name());
                    checkedsTemp1.add(ModuleType.BloodPressure.name());
                    checkedsTemp1.add(ModuleType.BloodGlucose.name());
                    moduleKeeper.save(checkedsTemp1, Familymodel.TypeEnum.oldpeople, familymodel.getUuid());
                    checkeds.addAll(checkedsTemp1);
                    break;
                case infant: /*婴儿的话，*/
                    checkedsTemp1.add(ModuleType.VaccinePlan.name());
                    checkedsTemp1.add(ModuleType.DoctorSaid.name());
                    checkedsTemp1.add(ModuleType.GrowRecode.name());
                    moduleKeeper.save(checkedsTemp1, Familymodel.TypeEnum.infant, familymodel.getUuid());
                    checkeds.addAll(checkedsTemp1);
                    break;
                case youth: /*年轻人的话*/
                    checkedsTemp1.add(ModuleType.DoctorSaid.name());
                    moduleKeeper.save(checkedsTemp1, Familymodel.TypeEnum.youth, familymodel.getUuid());
                    checkeds.addAll(checkedsTemp1);
                    break;
            }

        }
        for (String string : checkeds) {
            addModule(string);
        }
    }

    /**
     * Creates the view for one module name, appends it after the existing children and starts
     * loading its data. valueOf throws IllegalArgumentException if the name is not a ModuleType
     * constant. The view is also kept in a field, so that field always refers to the latest view
     * of its kind.
     */
    protected void addModule(String string) {
        moduleType = ModuleType.valueOf(string);
        if (moduleType == ModuleType.PabulumClass) {
            pabulumClassModule = new PabulumClassModule(this);
            moduleParent.addView(pabulumClassModule, moduleParent.getChildCount());
            // Only pregnant members get an article here; for other types the view stays without
            // data.
            if (typeEnum == Familymodel.TypeEnum.gravida) {

                // days stays 0 if the edc date cannot be parsed, which gives 280 / 7 = 40, held at
                // 39 below, sent as sort 40.
                int days = 0;
                try {
                    days = DateFormatUtil.getDays(new Date(), DateFormatUtil.parseStringToDate(familymodel.getEdc(),
                            "yyyy-MM-dd"));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                LogUtil.error("days:" + days);
                // Clamp, then map to a week: days 100 gives (280 - 100) / 7 = 25, sent as sort 26;
                // days 280 or more gives week 0, sort 1.
                if (days > 280) {
                    days = 280;
                }
                int week = (280 - days) / 7;
                if (week > 39) {
                    week = 39;
                }
                getPabulumClassUrl(moduleType, (week + 1) + "", "WZ04");

            }
        } else if (moduleType == ModuleType.DoctorSaid) {
            doctorSaidModule = new DoctorSaidModule(this);
            moduleParent.addView(doctorSaidModule, moduleParent.getChildCount());

            // DoctorSaid picks the article code and sort from the member type: gravida uses the
            // same week rule as PabulumClass, infant uses age, and any other type sends no sort.
            int week = 0;
            if (typeEnum == Familymodel.TypeEnum.gravida) { //是孕妇
                int days = 0;
                try {
                    days = DateFormatUtil.getDays(new Date(), DateFormatUtil.parseStringToDate(familymodel.getEdc(),
                            "yyyy-MM-dd"));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                if (days > 280) {
                    days = 280;
                }
                week = (280 - days) / 7;
                if (week > 39) {
                    week = 39;
                }

                getPabulumClassUrl(moduleType, (week + 1) + "", "WZ03");
            } else if (typeEnum == Familymodel.TypeEnum.infant) { //是婴幼儿
                int days = 0;
                try {
                    days = DateFormatUtil.getDays(new Date(), DateFormatUtil.parseStringToDate(familymodel.getBirthday(),
                            "yyyy-MM-dd"));
                    LogUtil.error("days:" + days);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // Age bands: up to one year sends weeks since birth, e.g. 200 days gives f 0.55
                // and week 28; over one and under three years sends 53; three years or more sends
                // 54. Unlike the gravida case, this value is sent without adding 1.
                float f = days / 365.0f;
                if(f<=1){
                    week = days / 7;
                }else if(f>1&&f<3){
                    week = 52+1;
                }else if(f>=3){
                    week = 52+1+1;
                }
                getPabulumClassUrl(moduleType, week + "", "WZ17");
                LogUtil.error("小孩的周数：" + week);
            } else {
                // Other member types send a null sort together with their own code.
                getPabulumClassUrl(moduleType, null, "WZ18");
            }
        } else if (moduleType == ModuleType.GrowRecode) {
            growRecode = new GrowRecode(this);
            moduleParent.addView(growRecode, moduleParent.getChildCount());
            // The record modules load their own data from the member; onRestart calls the same
            // methods again to refresh them.
            growRecode.searchGrow(familymodel);
        } else if (moduleType == ModuleType.VaccinePlan) {
            VaccineNotice vaccineNotice = new VaccineNotice(this);
            moduleParent.addView(vaccineNotice, moduleParent.getChildCount());
            vaccineNotice.buildDate(familymodel);
        } else if (moduleType == ModuleType.BloodPressure) {
            bloodPressureRecode = new BloodPressureRecode(this);
            LogUtil.error("血压记录");
            moduleParent.addView(bloodPressureRecode, moduleParent.getChildCount());
            bloodPressureRecode.buildData(familymodel);
        } else if (moduleType == ModuleType.BloodGlucose) {
            bloodGlucoseRecode = new BloodGlucoseRecode(this);
            LogUtil.error("血糖记录");
            moduleParent.addView(bloodGlucoseRecode, moduleParent.getChildCount());
            bloodGlucoseRecode.buildData(familymodel);
        }
    }


    /**
     * Posts a request for page 1 with limit 1, filtered by code and using week as the sort value,
     * then fills the module named by typeEnum with the first article. Here typeEnum is a
     * ModuleType and hides the field of the same name. The callback writes into pabulumClassModule
     * or doctorSaidModule as they are when the reply arrives, which is the most recently added
     * view of that kind.
     */
    private void getPabulumClassUrl(final ModuleType typeEnum, String week, final String code) {
        RequestInfo requestInfo = new RequestInfo();
        requestInfo.url = "http://api.example:3000/iface/article";
        requestInfo.params.put("page", "1");
        requestInfo.params.put("limit", "1");
        requestInfo.params.put("code", code);
        requestInfo.params.put("sort", week);

        httpTools.post(requestInfo, new HttpCallback() {
            @Override public void onResult(String string) {

                LogUtil.error("营养课堂：" + code + string);

                try {
                    // parseJson gives the status at index 0 and the body at index 1; only an OK
                    // status is used, and the body's result field is read as a list of
                    // ArticleInfo.
                    String[] str = parseJson(string);
                    if (BaseSimpleConstants.isOK(str[0])) {
                        JSONObject jsonObject = new JSONObject(str[1]);
                        String jsonStr = jsonObject.getString("result");
                        List<ArticleInfo> articleInfoList = gson.fromJson(jsonStr, new
                                TypeToken<List<ArticleInfo>>() {
                                }.getType());
                        LogUtil.error("size  :" + articleInfoList.size());
                        int size = articleInfoList.size();
                        // An empty result leaves the module without data.
                        if (size > 0) {
                            LogUtil.error("typeEnum", typeEnum + "'");
                            if (typeEnum == ModuleType.PabulumClass) {
                                pabulumClassModule.setData(articleInfoList.get(0), articleInfoList.get(0).getTitle(),
                                        articleInfoList.get(0).getMedium(), articleInfoList.get(0).getUuid());
                            } else if (typeEnum == ModuleType.DoctorSaid) {
                                doctorSaidModule.buildDate(articleInfoList.get(0), familymodel);
                            }
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override public void onError(Exception e) {

            }

            @Override public void onLoading(long l, long l1) {

            }

            @Override
            public void onStart() {

            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onCancelled() {

            }
        });
    }

    /**
     * Removes child views whose class matches the given module name, testing each child against
     * the six view kinds.
     */
    protected void removeModule(String string) {
        ModuleType moduleType = ModuleType.valueOf(string);
        for (int i = 0; i < moduleParent.getChildCount(); i++) {
            View v = moduleParent.getChildAt(i);
            if (v instanceof PabulumClassModule && moduleType == ModuleType.PabulumClass) {
                moduleParent.removeView(v);
            } else if (v instanceof DoctorSaidModule && moduleType == ModuleType.DoctorSaid) {
                moduleParent.removeView(v);
            } else if (v instanceof GrowRecode && moduleType == ModuleType.GrowRecode) {
                moduleParent.removeView(v);
            } else if (v instanceof VaccineNotice && moduleType == ModuleType.VaccinePlan) {
                moduleParent.removeView(v);
            } else if (v instanceof BloodPressureRecode && moduleType == ModuleType.BloodPressure) {
                moduleParent.removeView(v);
            } else if (v instanceof BloodGlucoseRecode && moduleType == ModuleType.BloodGlucose) {
                moduleParent.removeView(v);
            }
        }
    }

    /**
     * Applies the status bar color from onCreate again when the activity's state is restored.
     */
    @Override protected void onRestoreInstanceState(Bundle savedInstanceState) {
        applySelectedColor(getResources().getColor(R.color.top_bar_main));
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Refreshes the record modules on returning to this screen, using the views kept by addModule;
     * each one is touched only when its name is in checkeds.
     */
    @Override protected void onRestart() {
        super.onRestart();
        LogUtil.error("onRestart");

        if (checkeds.contains(ModuleType.GrowRecode.name())) {
            LogUtil.error("成长记录:" + growRecode);
            growRecode.searchGrow(familymodel);
        }
        if (checkeds.contains(ModuleType.BloodPressure.name())) {
            bloodPressureRecode.buildData(familymodel);
        }
        if (checkeds.contains(ModuleType.BloodGlucose.name())) {
            bloodGlucoseRecode.buildData(familymodel);
        }
    }
}
