/*
 * Shows a centered notice from a family doctor. The notice holds the doctor's portrait and
 * nickname and a given message, with one button that closes it. The portrait is loaded with
 * BitmapTools, and a default avatar resource is passed for display.
 */
package cn.drateria.edao.user.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.drateria.edao.user.R;
import cn.drateria.edao.user.entity.DoctorInfoModel;

import com.android.volley.ext.tools.BitmapTools;
import com.sellavo.library.widget.CircleImageView;
import com.sellavo.library.widget.dialog.DialogUtil;

public class FamilyDoctorNitceDialog implements View.OnClickListener {



    private Activity activity;
    private Dialog dialog;
    private BitmapTools bitmapTools;


    public FamilyDoctorNitceDialog(Activity activity) {
        this.activity = activity;
        bitmapTools = new BitmapTools(activity);
    }


    /**
     * Each call inflates a new layout and replaces the dialog field, so onClick closes the most
     * recent dialog.
     */
    public void buildDialog(DoctorInfoModel familydoctor,String noticeStr) {

        View layout = LayoutInflater.from(activity).inflate(R.layout.doctor_notice_dialog, null);


        CircleImageView circleImageView = (CircleImageView) layout.findViewById(R.id.family_doctor_header);
        // The portrait value is appended as-is to a fixed image base address.
        bitmapTools.display(circleImageView, "http://img.example/" + familydoctor.getPortrait(), R.mipmap.img_default_avata);

        TextView doctorName = (TextView) layout.findViewById(R.id.family_doctor_name);
        doctorName.setText(familydoctor.getNickName());

        TextView message = (TextView) layout.findViewById(R.id.doctor_message);
        message.setText(noticeStr);

        TextView letfBtn = (TextView) layout.findViewById(R.id.left_Btn);
        // Only this button gets the listener, and onClick dismisses for any view it receives.
        letfBtn.setOnClickListener(this);


        dialog = DialogUtil.buildSettingDialog(activity, "", layout, false, DialogUtil.LocationType.CENTER, 0,true);
        dialog.show();
    }


    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
