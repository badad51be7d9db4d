/*
 * Binds DoctorInfoModel items to participate_doctor_item rows, each showing a round portrait
 * loaded through a shared BitmapTools, the doctor's nickname and job title. Rows are recycled
 * through convertView, and their views are found with MethodCode.getAdapterView.
 */
package cn.drateria.edao.user.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.drateria.edao.user.R;
import cn.drateria.edao.user.entity.DoctorInfoModel;

import com.android.volley.ext.tools.BitmapTools;
import com.sellavo.library.widget.CircleImageView;
import com.sellavo.library.widget.MethodCode;

import java.util.List;

/**
 * The experts taking part in a consultation plan, each with picture, name and title.
 */
public class ParticipateInDoctorAdapter extends BaseAdapter {

    private List<DoctorInfoModel> list;
    private LayoutInflater layoutInflater;
    private BitmapTools bitmapTools;

    public ParticipateInDoctorAdapter(Context context, List<DoctorInfoModel> list) {
        this.list = list;
        layoutInflater = LayoutInflater.from(context);
        bitmapTools = new BitmapTools(context);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.participate_doctor_item, null);
        }
        CircleImageView header = MethodCode.getAdapterView(convertView, R.id.doctor_header);
        TextView name = MethodCode.getAdapterView(convertView, R.id.doctor_name);
        TextView professional = MethodCode.getAdapterView(convertView, R.id.professional);
        DoctorInfoModel doctor = list.get(position);
        // The portrait is a path joined to the image host, as in the consultation doctor list;
        // img_default_avata is the fallback.
        bitmapTools.display(header, "http://images.example/" + doctor.getPortrait(), R.mipmap.img_default_avata);
        name.setText(doctor.getNickName());
        // The job title fills the professional view, the one field this row has beyond the
        // consultation doctor row.
        professional.setText(doctor.getJobTitle());
        return convertView;
    }
}
