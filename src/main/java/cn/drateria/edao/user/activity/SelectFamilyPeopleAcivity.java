/*
 * Lists the signed-in user's family members, fetched from the server with the user's token, and
 * returns the one tapped to the caller as the "people" extra with RESULT_OK. The list field is
 * shared by the fetch callback, the row click listener and onActivityResult. The fetch replaces
 * it, the listener reads it at click time, and a member added through FamilyAddActivity is
 * appended to it. Adding a member starts FamilyAddActivity for result under request code 1004, and
 * onActivityResult must check that same code.
 */
package cn.drateria.edao.user.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.drateria.edao.user.R;
import cn.drateria.edao.user.adapter.SelectFamilyPeopleAdapter;
import cn.drateria.edao.user.app.MainApplication;
import cn.drateria.edao.user.app.ParentActivity;
import cn.drateria.edao.user.entity.Familymodel;

import com.android.volley.ext.HttpCallback;
import com.android.volley.ext.RequestInfo;
import com.google.gson.reflect.TypeToken;
import com.sellavo.library.constants.BaseSimpleConstants;
import com.sellavo.library.util.LogUtil;
import com.sellavo.library.util.ToolsUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONException;

public class SelectFamilyPeopleAcivity extends ParentActivity implements View.OnClickListener {
    private boolean isClick = false;
    private View addFamily;
    private String token;
    private ListView listView;
    private SelectFamilyPeopleAdapter adapter;
    /**
     * Backs the adapter; it starts empty so the list view can be attached before the request
     * answers.
     */
    private ArrayList<Familymodel> list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_family_people);
        screenManager.pushActivity(this);
        applySelectedColor(getResources().getColor(R.color.top_bar_main));
        ImageView returnBtn = (ImageView) findViewById(R.id.return_btn);
        returnBtn.setOnClickListener(this);
        TextView title = (TextView) findViewById(R.id.title);
        title.setText("选择家庭成员");
        addFamily = findViewById(R.id.add_family);
        findViewById(R.id.commitBtn).setVisibility(View.GONE);
        addFamily.setOnClickListener(this);

        listView = (ListView) findViewById(R.id.family_list);
        list = new ArrayList<>();
        adapter = new SelectFamilyPeopleAdapter(this, list);
        adapter.setListener(new SelectFamilyPeopleAdapter.OnConvertViewClickListener() {
            @Override
            public void onitemClick(int position) {
                Familymodel f = list.get(position);
                LogUtil.error(f + "选择的家庭成员");
                Intent intent = new Intent();
                intent.putExtra("people", f);
                // The result has to be set before the activity is popped, or the caller does not
                // receive the chosen member.
                setResult(RESULT_OK, intent);
                screenManager.popActivity(SelectFamilyPeopleAcivity.this);
            }
        });
        listView.setAdapter(adapter);

        initData();
    }

    /**
     * Issues a GET carrying the token as a header; the loading dialog is shown in onStart and
     * dismissed in onFinish.
     */
    private void initData() {
        MainApplication application = (MainApplication) getApplicationContext();
        token = application.getUserInfoModel().getToken();
        RequestInfo requestInfo = new RequestInfo();
        requestInfo.url = "http://api.service.example:3000/iface/token/user/family";
        requestInfo.headers.put("token", token);
        httpTools.get(requestInfo, new HttpCallback() {
            @Override
            public void onStart() {
                spotsDialog.show();
            }

            @Override
            public void onFinish() {
                spotsDialog.dismiss();
            }

            @Override
            public void onResult(String response) {
                try {
                    LogUtil.error("接收到的信息" + response);
                    // parseJson splits the reply into a status string at index 0, tested by isOK,
                    // and the data JSON at index 1, which Gson turns into a list of Familymodel;
                    // when the status is not OK the list stays as it was.
                    String[] parts = parseJson(response);
                    boolean isok = BaseSimpleConstants.isOK(parts[0]);
                    if (isok) {
                        list = gson.fromJson(parts[1], new TypeToken<ArrayList<Familymodel>>() {
                        }.getType());
                        // The adapter is handed the newly parsed list and redrawn, while the field
                        // keeps pointing at that same list for the click listener and
                        // onActivityResult.
                        adapter.setListData(list);
                        adapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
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
            public void onLoading(long total, long current) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.return_btn:
                screenManager.popActivity(this);
                break;
            case R.id.add_family:
                Intent intent = new Intent(this, FamilyAddActivity.class);
                startActivityForResult(intent, 1004);
                break;
        }

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.error("返回家庭成员");
        // Only a successful return from the add-member screen (request 1004) is handled; the new
        // member is read from the "model" extra and appended to the end of the list.
        if (resultCode == RESULT_OK && requestCode == 1004) {
            Familymodel familymodel = (Familymodel) data.getSerializableExtra("model");
            list.add(familymodel);
            adapter.notifyDataSetChanged();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        // Analytics page timing starts here and ends in onPause under the same class name, so the
        // two calls must stay paired.
        super.onResume();
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart(ToolsUtil.getClassName(SelectFamilyPeopleAcivity.class));
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd(ToolsUtil.getClassName(SelectFamilyPeopleAcivity.class));
    }
}
