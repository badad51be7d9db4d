/*
 * Collects a patient's name, ID card number, phone and address, and submits them to sign the
 * doctor passed in the Intent as the user's family doctor. onCreate reads the DoctorInfoModel
 * extra, fills the doctor card and starts getDoctorAddress. That request's callback replaces the
 * address line and phone, and copies both area addresses back into the same model. onResume
 * reloads the token each time the screen shows. onClick validates the form, then signFamilyDoctor
 * posts it with that token; on success the model, with any fetched addresses, is stored on the
 * application and MainActivity is opened.
 */
package cn.drateria.edao.user.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.drateria.edao.user.R;
import cn.drateria.edao.user.app.ParentActivity;
import cn.drateria.edao.user.entity.DoctorInfoModel;

import com.android.volley.ext.HttpCallback;
import com.android.volley.ext.RequestInfo;
import com.sellavo.library.constants.BaseSimpleConstants;
import com.sellavo.library.util.LogUtil;
import com.sellavo.library.util.ToolsUtil;
import com.sellavo.library.widget.CircleImageView;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;

public class SignFamilyMsgActivity extends ParentActivity implements View.OnClickListener {

    TextView name;
    TextView card;
    TextView phone;
    TextView address;
    private ImageView check;
    /**
     * Agreement checkbox state. It starts true, so submitting is allowed until the user unticks
     * the box, and each tap on check flips it and swaps the icon.
     */
    private boolean isChecked = true;
    /**
     * Set in onResume from the application's user info and sent as the token header by
     * signFamilyDoctor; empty means no logged-in user.
     */
    private String token;
    private String doctorID;
    private DoctorInfoModel doctorInfoModel;
    CircleImageView icon;
    TextView doctor_name;
    TextView doctor_phone;
    TextView hospital_name;
    TextView hospital_address;
    /**
     * HTML template for the labelled lines: the first %s is the label, coloured and followed by a
     * colon, and the second %s is the value in a different colour; the result is passed through
     * Html.fromHtml.
     */
    private String format = "<font color='#acacac'>%s:</font><font color='#4a4a4a'>%s</font>";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_family_msg);
        screenManager.pushActivity(this);
        applySelectedColor(getResources().getColor(R.color.top_bar_main));

        // The caller must put a DoctorInfoModel under the key doctorInfo; without it the next line
        // throws NullPointerException.
        doctorInfoModel = getIntent().getParcelableExtra("doctorInfo");
        doctorID = doctorInfoModel.getUid();
        LogUtil.error("doctorID:"+doctorID);
        findViewById(R.id.return_btn).setOnClickListener(this);
        // The shared top bar's right-hand button is hidden; submitting goes through the commit
        // view instead.
        findViewById(R.id.commitBtn).setVisibility(View.GONE);
        ((TextView)findViewById(R.id.title)).setText("填写个人信息");
        findViewById(R.id.notice_content).setOnClickListener(this);
        check = (ImageView) findViewById(R.id.check);
        check.setOnClickListener(this);
        name = (TextView)findViewById(R.id.name);
        card = (TextView)findViewById(R.id.card);
        phone = (TextView)findViewById(R.id.phone);
        address = (TextView)findViewById(R.id.address);
        icon = (CircleImageView) findViewById(R.id.icon);
        doctor_name = (TextView) findViewById(R.id.doctor_name);
        doctor_phone = (TextView) findViewById(R.id.doctor_phone);
        hospital_name = (TextView) findViewById(R.id.hospital_name);
        hospital_address = (TextView) findViewById(R.id.hospital_address);

        // Callback based; its result writes hospital_address and doctor_phone, replacing the
        // default address text set a few lines below.
        getDoctorAddress();
        bitmapTools.display(icon, "http://assets.example/" + doctorInfoModel.getPortrait(), R.mipmap.img_default_avata);
        doctor_name.setText(doctorInfoModel.getNickName());
        hospital_name.setText(Html.fromHtml(String.format(format,"医院",doctorInfoModel.getHospital())));
        // Default address value, kept if getDoctorAddress does not succeed.
        hospital_address.setText(Html.fromHtml(String.format(format,"地址","没得医院")));

        TextView commit = (TextView)findViewById(R.id.commit);
        commit.setOnClickListener(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart(ToolsUtil.getClassName(SignFamilyMsgActivity.class));

        // Re-read on every resume, so a user who comes back from LoginActivity after signing in
        // picks up the new token. With an empty token the login screen is started on top of this
        // one, which stays on the stack.
        token = mainApplication.getUserInfoModel().getToken();
        if(TextUtils.isEmpty(token)){
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.return_btn:
                screenManager.popActivity(this);
                break;
            case  R.id.notice_content:
                Intent intent = new Intent(this, ServiceAgreementActivity.class);
                startActivity(intent);
                break;
            case R.id.commit:
                // isChecked is true by default, so this only blocks after the user has unticked
                // the agreement box.
                if(!isChecked){
                    ToolsUtil.makeToast(this, "请阅读服务协议");
                    return;
                }

                // Fields are checked in order, and the first failure shows its toast and stops.
                // getEditableText returns null for a non-editable TextView, so these views must be
                // editable for toString to work.
                String nameStr = name.getEditableText().toString();
                if(TextUtils.isEmpty(nameStr)){
                    ToolsUtil.makeToast(this,"请输入姓名");
                    break;
                }
                String cardStr = card.getEditableText().toString();
                // Only the length is checked: exactly 18 characters passes whatever they are,
                // while 17 or 19 fails.
                if (TextUtils.isEmpty(cardStr) || cardStr.length() != 18) {
                    ToolsUtil.makeToast(this, "请输入身份证号码");
                    break;
                }
                String phoneStr = phone.getEditableText().toString();
                // The phone format rule is delegated to ToolsUtil.isMobileNO.
                if (TextUtils.isEmpty(phoneStr) || !ToolsUtil.isMobileNO(phoneStr)) {
                    ToolsUtil.makeToast(this, "请输入电话号码");
                    break;
                }
                String addressStr = address.getEditableText().toString();
                if (TextUtils.isEmpty(addressStr)) {
                    ToolsUtil.makeToast(this, "请输入现居地址");
                    break;
                }
                // Reached only when all four fields pass.
                signFamilyDoctor(nameStr,cardStr,phoneStr,addressStr);
                break;
            case R.id.check:
                isChecked = !isChecked;
                if(isChecked){
                    check.setImageResource(R.mipmap.checkbox_pressed);
                }else{
                    check.setImageResource(R.mipmap.checkbox_normal);
                }
                break;
        }
    }

    /**
     * Posts the form to the relation save endpoint with familyDoctor fixed to YES and doctorId
     * from the Intent model; the token header is whatever onResume last stored. Only onResult does
     * any work, since the start, finish, error, cancel and progress callbacks are empty, so a
     * failed request shows the user nothing.
     */
    private void signFamilyDoctor(String nameStr,String cardStr,String phoneStr,final String addressStr) {
        RequestInfo requestInfo = new RequestInfo();
        requestInfo.url = "http://api.example:3000/iface/token/user/relation/save";
        requestInfo.headers.put("token",token);
        requestInfo.params.put("doctorId",doctorID);
        requestInfo.params.put("familyDoctor","YES");
        requestInfo.params.put("realName",nameStr);
        requestInfo.params.put("pid",cardStr);
        requestInfo.params.put("address",addressStr);
        requestInfo.params.put("linkPhone",phoneStr);
        httpTools.post(requestInfo, new HttpCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onResult(String string) {
                LogUtil.error("添加家庭医生 onResult："+string);
                try {
                    // Index 0 holds the status that isOK tests; a non-OK status leads to no
                    // action.
                    String[] strs = parseJson(string);
                    if(BaseSimpleConstants.isOK(strs[0])){
                        //保存到本地或者内存
                        mainApplication.setFamilydoctor(doctorInfoModel);
                        mainApplication.getFamilydoctor();
                        // MainActivity is started on top; this activity is not popped here.
                        Intent intent = new Intent(SignFamilyMsgActivity.this, MainActivity.class);
                        startActivity(intent);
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
            public void onLoading(long count, long current) {

            }
        });
    }

    /**
     * Fetches the doctor's extended profile by doctorId, with no token header, to fill the address
     * and phone lines.
     */
    private void getDoctorAddress(){
        RequestInfo requestInfo = new RequestInfo();
        requestInfo.url = "http://api.example:3000/iface/doctor/expand";
        requestInfo.params.put("doctorId",doctorID);
        httpTools.post(requestInfo, new HttpCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onResult(String string) {
                LogUtil.error("医生扩展信息  onResult："+ string);
                try {
                    String[] str = parseJson(string);
                    if(BaseSimpleConstants.isOK(str[0])){
                        DoctorInfoModel doctorInfoModel1 = gson.fromJson(str[1],DoctorInfoModel.class);
                        // The two area address parts are joined by plain string concatenation with
                        // no separator, so a null part shows as the text null.
                        hospital_address.setText(Html.fromHtml(String.format(format,"地址","" + doctorInfoModel1.getpAreaAddress() + doctorInfoModel1.getAreaAddress())));
                        doctor_phone.setText(doctorInfoModel1.getAccount());
                        // Copying both parts into doctorInfoModel lets signFamilyDoctor store the
                        // doctor together with an address.
                        doctorInfoModel.setAreaAddress(doctorInfoModel1.getAreaAddress());
                        doctorInfoModel.setpAreaAddress(doctorInfoModel1.getpAreaAddress());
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
            public void onLoading(long count, long current) {

            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Ends the analytics page and session that onResume started, under the same class-name
        // key.
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd(ToolsUtil.getClassName(SignFamilyMsgActivity.class));
    }
}
