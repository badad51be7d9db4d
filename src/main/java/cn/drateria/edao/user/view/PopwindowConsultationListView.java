/*
 * Shows a bottom sheet of consultation types for one doctor: phone, video and picture. Only the
 * picture option leads anywhere; the phone and video rows show a toast and close the sheet.
 * buildDialog inflates and shows the sheet, then posts a price query. The picture row stays
 * unclickable until that query returns a matching price, which also sets the fee on the shared
 * order model. A picture click fills in the rest of that order and sends it to the pay-method
 * screen, or goes to login when the token read at construction is null.
 */
package cn.drateria.edao.user.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.drateria.edao.user.R;
import cn.drateria.edao.user.activity.LoginActivity;
import cn.drateria.edao.user.activity.SelectPayMethodActivity;
import cn.drateria.edao.user.app.MainApplication;
import cn.drateria.edao.user.entity.CostModel;
import cn.drateria.edao.user.entity.DoctorInfoModel;
import cn.drateria.edao.user.entity.OrderinfoModel;

import com.android.volley.ext.HttpCallback;
import com.android.volley.ext.RequestInfo;
import com.android.volley.ext.tools.HttpTools;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sellavo.library.constants.BaseSimpleConstants;
import com.sellavo.library.util.Arith;
import com.sellavo.library.util.LogUtil;
import com.sellavo.library.util.ToolsUtil;
import com.sellavo.library.widget.dialog.DialogUtil;

import java.util.List;

import org.json.JSONException;

/**
 * Acts as the click listener for every row of the sheet it builds; the visible UI is the dialog,
 * not this view's own drawing.
 */
public class PopwindowConsultationListView extends View implements View.OnClickListener {
    private Context context;
    private MainApplication mainApplication;
    private TextView cancelBtn;
    private RelativeLayout phoneconsultation;
    private RelativeLayout vidioconsultation;
    private RelativeLayout pictureconsultation;
    private TextView pictureconsultationCot;
    private Dialog dialog;
    private String token;
    private DoctorInfoModel doctorInfo;

    /**
     * One order object per instance, filled in two steps. The price reply sets the cash fee, and
     * the picture click sets the doctor, patient and type fields. It is then passed as the "model"
     * extra to the pay screen.
     */
    private OrderinfoModel orderinfoModel = new OrderinfoModel();

    public PopwindowConsultationListView(Context context,
                                         AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public PopwindowConsultationListView(Context context) {
        super(context);
        init(context);
    }

    /**
     * Both constructors route here. The application context must be a MainApplication that already
     * holds a user info model, or the cast or token read throws. The token is read only once,
     * here.
     */
    private void init(Context context) {
        this.context = context;
        mainApplication = (MainApplication) context.getApplicationContext();
        token = mainApplication.getUserInfoModel().getToken();
    }

    /**
     * Must run before any click or price reply is handled, since it sets the doctor, the dialog
     * and the views those handlers use. Each call inflates a fresh layout and sends a new price
     * query.
     */
    public void buildDialog(DoctorInfoModel doctorInfo) {
        this.doctorInfo = doctorInfo;
        View layout = LayoutInflater.from(context).inflate(
                R.layout.popwindow_doctor_mian_consultation_list, null);
        cancelBtn = (TextView) layout.findViewById(R.id.cancel_btn);
        cancelBtn.setOnClickListener(this);

        phoneconsultation = (RelativeLayout) layout
                .findViewById(R.id.phone_consultation_btn);
        phoneconsultation.setOnClickListener(this);

        vidioconsultation = (RelativeLayout) layout
                .findViewById(R.id.vedio_consultation_btn);
        vidioconsultation.setOnClickListener(this);

        pictureconsultation = (RelativeLayout) layout
                .findViewById(R.id.picture_consultation_btn);
        pictureconsultation.setOnClickListener(this);
        // Locked until queryMoney finds a picture-consultation price, so an order cannot reach the
        // pay screen without a cash fee set.
        pictureconsultation.setClickable(false);

        pictureconsultationCot = (TextView) layout
                .findViewById(R.id.picture_consultation_cost);
        // Placeholder shown while the price query runs; it is replaced by the price or by a
        // failure text.
        pictureconsultationCot.setText("获取中...");

        dialog = DialogUtil.buildSettingDialog(context, null, layout, false,
                DialogUtil.LocationType.BOTTOM, 0, true);
        dialog.show();


        // Started after show, so the sheet is already visible while the price loads.
        queryMoney();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.phone_consultation_btn:
                Toast.makeText(context, "暂无此服务", Toast.LENGTH_SHORT).show();
                dialog.dismiss();
                break;
            case R.id.vedio_consultation_btn:
                Toast.makeText(context, "暂无此服务", Toast.LENGTH_SHORT).show();
                dialog.dismiss();
                break;
            // The dialog closes first on both paths, login or pay.
            case R.id.picture_consultation_btn:
                dialog.dismiss();
                // Without a token the user goes to login with a relogin flag set, and no order is
                // built or sent.
                if (token == null) {
                    Intent intent = new Intent(context,
                            LoginActivity.class);
                    intent.putExtra("relogin", true);
                    context.startActivity(intent);
                    return;
                }
                Intent intent = new Intent(context, SelectPayMethodActivity.class);
                orderinfoModel.setDoctorId(doctorInfo.getUid());
                orderinfoModel.setJobTitle(doctorInfo.getJobTitle());
                orderinfoModel.setDoctorName(doctorInfo.getNickName());
                String name = mainApplication.getUserInfoModel().getNickName();
                // A null, empty or literal "null" nickname falls back to a fixed anonymous name.
                if (name == null || name.equals("") || name.equals("null")) {
                    name = "匿名用户";
                }
                orderinfoModel.setPatientName(name);
                // The order type is fixed at 1 on this picture-consultation path.
                orderinfoModel.setType(1);
                intent.putExtra("model", orderinfoModel);
                context.startActivity(intent);

                break;
            case R.id.cancel_btn:
                dialog.dismiss();
                break;
        }
    }

    /**
     * Posts the doctor id with the token header and fills the picture row from the reply. A
     * network error, a non-OK status, a parse error or a missing picture price each leave the
     * failure text in place of the price.
     */
    private void queryMoney() {
        RequestInfo requestInfo = new RequestInfo();
        requestInfo.url = "http://api.example:3000/iface/token/patient/queryMoney";
        requestInfo.headers.put("token", token);
        requestInfo.params.put("doctorId", doctorInfo.getUid());
        HttpTools httpTools = new HttpTools(context);
        httpTools.post(requestInfo, new HttpCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onResult(String result) {
                LogUtil.error("queryMoney  onResult:" + result);
                try {
                    String[] resultStrings = ToolsUtil.parseJsonContent(result);
                    // parseJsonContent yields the status at index 0 and the JSON payload at index
                    // 1, and only an OK status is parsed further.
                    if (BaseSimpleConstants.isOK(resultStrings[0])) {
                        List<CostModel> costModels = new Gson().fromJson(resultStrings[1], new TypeToken<List<CostModel>>() {
                        }.getType());
                        boolean pictureconsultationAble = false;
                        // Every entry of type "1" or "online" is applied, so with several matches
                        // the last one's price and fee win. Example: a money value of 2550 becomes
                        // 25.5 after Arith.div by 100 to two places, and is shown in red with the
                        // yuan sign.
                        for (CostModel costModel : costModels) {
                            // picture consultation price; money is given in cents
                            if (costModel.getType().equals("1") || costModel.getType().equals("online")) {
                                pictureconsultationCot.setText(Arith.div(costModel.getMoney(), 100.0, 2) + "元");
                                pictureconsultationCot.setTextColor(Color.RED);
                                pictureconsultation.setClickable(true);
                                orderinfoModel.setCash_fee(costModel.getMoney());
                                pictureconsultationAble = true;
                            }
                        }
                        // Also covers an empty cost list, which leaves the row locked.
                        if (!pictureconsultationAble) {
                            pictureconsultationCot.setText("获取失败");
                        }
                    } else {
                        pictureconsultationCot.setText("获取失败");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    pictureconsultationCot.setText("获取失败");
                }
            }

            @Override
            public void onLoading(long total, long current) {

            }

            @Override
            public void onError(Exception ex) {
                // On a transport error only the text changes; the row stays unclickable.
                LogUtil.error(ex.getMessage());
                pictureconsultationCot.setText("获取失败");
            }

            @Override
            public void onCancelled() {
            }
        });

    }


}
