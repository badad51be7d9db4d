/*
 * Adapts a list of User objects to the rows of a consultation's doctor list, showing each doctor's
 * round portrait and nickname. Rows are recycled through convertView, and their views are found
 * with MethodCode.getAdapterView. Every picture loads through the one BitmapTools made with the
 * adapter.
 */
package cn.drateria.edao.user.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.drateria.edao.user.R;
import cn.drateria.edao.user.entity.User;

import com.android.volley.ext.tools.BitmapTools;
import com.sellavo.library.widget.CircleImageView;
import com.sellavo.library.widget.MethodCode;

import java.util.List;

/**
 * The doctors of a consultation, each with picture and name.
 */
public class ConsultationDoctorAdapter extends BaseAdapter {

    private List<User> list;
    private LayoutInflater layoutInflater;
    /**
     * One image loader shared by every row.
     */
    private BitmapTools bitmapTools;

    public ConsultationDoctorAdapter(Context context, List<User> list) {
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
            convertView = layoutInflater.inflate(R.layout.consultation_doctor_item, null);
        }
        CircleImageView header = MethodCode.getAdapterView(convertView, R.id.doctor_header);
        TextView name = MethodCode.getAdapterView(convertView, R.id.doctor_name);
        User doctor = list.get(position);
        // The portrait field is a path that is appended to the image host;
        // R.mipmap.img_default_avata is passed as the fallback picture.
        bitmapTools.display(header, "http://images.example/" + doctor.getPortrait(), R.mipmap.img_default_avata);
        name.setText(doctor.getNickName());
        return convertView;
    }
}
