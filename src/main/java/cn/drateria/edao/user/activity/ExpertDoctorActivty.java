/*
 * Shows a list of specialist doctors fetched from the server when the screen is created, and lets
 * the user open one doctor's page or go to the help request screen. onCreate wires the views and
 * an adapter around doctorList, then calls getExperDoctorList. That method's callback refills the
 * same list and notifies the adapter. Item clicks read doctorList by position, so they see
 * whatever the last successful response put there. The screen is pushed onto screenManager on
 * creation and popped by the return button.
 */
package cn.drateria.edao.user.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.drateria.edao.user.R;
import cn.drateria.edao.user.adapter.ExpertDoctorListAdapter;
import cn.drateria.edao.user.app.ParentActivity;
import cn.drateria.edao.user.entity.DoctorInfoModel;

import com.android.volley.ext.HttpCallback;
import com.android.volley.ext.RequestInfo;
import com.google.gson.reflect.TypeToken;
import com.sellavo.library.constants.BaseSimpleConstants;
import com.sellavo.library.util.ToolsUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ExpertDoctorActivty extends ParentActivity implements View.OnClickListener {
    private ListView                    listView;
    private ExpertDoctorListAdapter     adapter;
    /**
     * The adapter holds this same instance, and the request callback changes it in place, so the
     * adapter sees new rows without being recreated.
     */
    private ArrayList<DoctorInfoModel>  doctorList = new ArrayList<DoctorInfoModel>();
    private TextView                    helpBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        screenManager.pushActivity(this);
        applySelectedColor(getResources().getColor(R.color.top_bar_main));
        setContentView(R.layout.activity_expert_doctors);
        ImageView returnBtn = (ImageView) findViewById(R.id.return_btn);
        returnBtn.setOnClickListener(this);
        TextView titleText = (TextView) findViewById(R.id.title);
        titleText.setText("求助专家");
        TextView commitBtn = (TextView) findViewById(R.id.commitBtn);
        // The shared top bar's commit button is not used on this screen, so it is hidden.
        commitBtn.setVisibility(View.GONE);
        listView = (ListView) findViewById(R.id.expert_doctor_list);
        helpBtn = (TextView) findViewById(R.id.help_btn);
        helpBtn.setOnClickListener(this);
        adapter = new ExpertDoctorListAdapter(this, doctorList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 跳转到个人信息
                Intent intent = new Intent(ExpertDoctorActivty.this, DoctorMainActivity.class);
                // position indexes doctorList directly, which matches the adapter's rows because
                // both hold the same list; the model is passed as a Parcelable under the key
                // doctor.
                intent.putExtra("doctor", (Parcelable) doctorList.get(position));
                startActivity(intent);
            }
        });
        getExperDoctorList();
    }

    /**
     * 获取专家医生列表
     */
    public void getExperDoctorList() {
        RequestInfo requestInfo = new RequestInfo();
        requestInfo.url = "http://api.example:3000/iface/doctor/specialist";
        // Only page 1 is ever requested here.
        requestInfo.params.put("page", "1");
        httpTools.post(requestInfo, new HttpCallback() {

            @Override
            public void onStart() {
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onResult(String string) {
                Log.e("onResult", string);
                try {
                    String[] jsonStr = parseJson(string);
                    // parseJson returns two strings: the first is checked as the status, and only
                    // when it is OK is the second parsed as a JSON object whose result field holds
                    // the doctor array. A non-OK status leaves the current list untouched.
                    if (BaseSimpleConstants.isOK(jsonStr[0])) {
                        // 将json转为实体
                        JSONObject jsonObject = new JSONObject(jsonStr[1]);
                        String result = jsonObject.getString("result");
                        List<DoctorInfoModel> list = gson.fromJson(result, new TypeToken<List<DoctorInfoModel>>() {
                        }.getType());
                        // 更新数据
                        doctorList.clear();
                        doctorList.addAll(list);
                        // Because clear and addAll both ran on the shared list, this one notify
                        // redraws the new rows, and a repeated call replaces rows instead of
                        // appending them.
                        adapter.notifyDataSetChanged();

                    }
                } catch (JSONException e) {
                    // Malformed JSON is only logged; the list keeps its previous contents and the
                    // user sees no message.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Exception e) {
            }

            @Override
            public void onCancelled() {
            }

            @Override
            public void onLoading(long count, long current) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.return_btn:
                // Counterpart of the push in onCreate.
                screenManager.popActivity(this);
                break;
            case R.id.help_btn:
                Intent intent = new Intent(this, LunchHelpTwoActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Analytics page timing; onPause ends the same page name, so the two calls must stay
        // paired.
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart(ToolsUtil.getClassName(ExpertDoctorActivty.class));
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd(ToolsUtil.getClassName(ExpertDoctorActivty.class));
    }
}
