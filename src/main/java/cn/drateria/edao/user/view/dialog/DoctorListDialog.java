/*
 * Shows a list of doctors in a grid inside a bottom dialog, with a return button that closes it.
 * buildDialog builds a new adapter over the given list on each call and shows the dialog. The
 * class itself is the click listener, and the return button is the only view it is set on.
 */
package cn.drateria.edao.user.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;

import cn.drateria.edao.user.R;
import cn.drateria.edao.user.adapter.ConsultationDoctorAdapter;
import cn.drateria.edao.user.app.MainApplication;
import cn.drateria.edao.user.entity.User;

import com.sellavo.library.widget.dialog.DialogUtil;

import java.util.List;

public class DoctorListDialog extends View implements View.OnClickListener   {
    private Context context;
    private String token;
    private ConsultationDoctorAdapter adapter;

    private Dialog dialog;


    public DoctorListDialog(Context context,
                                   AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public DoctorListDialog(Context context) {
        super(context);
        init(context);
    }

    /**
     * The application context must be a MainApplication with a user info model already set.
     */
    private void init(Context context) {
        this.context = context;
        MainApplication mainApplication = (MainApplication) context.getApplicationContext();
        token = mainApplication.getUserInfoModel().getToken();
    }

    public void buildDialog(List<User> doctorInfoModelList) {
        View layout = LayoutInflater.from(context).inflate(
                R.layout.consultation_doctor_list, null);
        GridView gridView = (GridView) layout.findViewById(R.id.doctor_list);

        // The adapter is rebuilt on each call, so a new list replaces the old one completely.
        adapter = new ConsultationDoctorAdapter(context,doctorInfoModelList);
        gridView.setAdapter(adapter);

        layout.findViewById(R.id.return_btn).setOnClickListener(this);


        dialog = DialogUtil.buildSettingDialog(context, null, layout, false,
                DialogUtil.LocationType.BOTTOM, 0, true);

        dialog.show();

    }

    @Override
    public void onClick(View v) {
              // Any click closes the dialog; only the return button is wired to this listener.
              dialog.dismiss();
    }

}
