/*
 * Asks the user to confirm deleting one order and, on confirmation, posts the order code with the
 * token. buildDialog stores the code and shows a centered two-button dialog; the left button sends
 * the request and the right one only closes the dialog. When the request starts, the confirm
 * dialog closes and a progress dialog shows until the request finishes. Every outcome goes to the
 * registered Callback: success with the code, or failure.
 */
package cn.drateria.edao.user.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.drateria.edao.user.R;

import com.android.volley.ext.HttpCallback;
import com.android.volley.ext.RequestInfo;
import com.android.volley.ext.tools.BitmapTools;
import com.android.volley.ext.tools.HttpTools;
import com.sellavo.library.util.LogUtil;
import com.sellavo.library.util.ToolsUtil;
import com.sellavo.library.widget.dialog.DialogUtil;
import com.sellavo.library.widget.dialog.progress.SpotsDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteOrderDialog implements View.OnClickListener {



    private Activity activity;
    private Dialog dialog;
    private BitmapTools bitmapTools;
    /**
     * The order code from the last buildDialog call; deleteOrder sends this value and hands the
     * same value back on success.
     */
    private String code;

    private SpotsDialog spotsDialog;
    private String token;

    /**
     * success receives the code that was sent, so the caller can tell which order was removed;
     * failure carries no detail.
     */
    public interface Callback{
        public void success(String code);
        public void failure();
    }

    private Callback callback;

    /**
     * Must be set before a reply arrives, since onResult and onError both call the callback.
     */
    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public DeleteOrderDialog(Activity activity,String token) {
        this.activity = activity;
        this.token = token;
        bitmapTools = new BitmapTools(activity);
        spotsDialog = new SpotsDialog(activity);
    }


    public void buildDialog(String code) {

        this.code = code;
        View layout = LayoutInflater.from(activity).inflate(R.layout.refund_dialog, null);

        TextView letfBtn = (TextView) layout.findViewById(R.id.left_Btn);
        letfBtn.setOnClickListener(this);

        TextView rightBtn = (TextView) layout.findViewById(R.id.right_Btn);
        rightBtn.setOnClickListener(this);


        dialog = DialogUtil.buildSettingDialog(activity, "", layout, false, DialogUtil.LocationType.CENTER, 0,false);
        dialog.show();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_Btn:
                // The confirm dialog is not closed here; onStart closes it once the request
                // begins.
                deleteOrder();

                break;
            case R.id.right_Btn:
                dialog.dismiss();
                break;
        }
    }

    private void deleteOrder(){

        RequestInfo requestInfo = new RequestInfo();
        requestInfo.url = "http://api.example:3000/iface/token/patient/orderupdate";
        requestInfo.headers.put("token",token);
        requestInfo.params.put("code", code);
        HttpTools httpTools = new HttpTools(activity);
        httpTools.post(requestInfo, new HttpCallback() {
            @Override
            public void onStart() {
                dialog.dismiss();
                spotsDialog.show();
            }

            @Override
            public void onFinish() {
                spotsDialog.dismiss();
            }

            @Override
            public void onResult(String result) {
                LogUtil.error("医生列表  onResult:" + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // The comparison ignores case, so "SUCCESS" also counts. A reply with no code
                    // field throws JSONException and is reported as a failure.
                    if (jsonObject.getString("code").toLowerCase().equals("success")) {
                        callback.success(code);
                    }else {
                        callback.failure();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.failure();
                }
            }

            @Override
            public void onLoading(long total, long current) {

            }

            @Override
            public void onError(Exception ex) {
                // The exception message is shown as a toast before failure is reported.
                ToolsUtil.makeToast(activity, ex.getMessage());
                callback.failure();
            }

            @Override
            public void onCancelled() {

            }


        });

    }

}
