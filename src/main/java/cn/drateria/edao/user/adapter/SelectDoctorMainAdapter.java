/*
 * Binds doctors to rows showing portrait, name, job title, specialty, hospital and department. It
 * keeps no view holder: each getView looks up the row's views again and stores them in adapter
 * fields, so those fields point only at the most recently bound row. setDoctorInfoList swaps in a
 * new list and asks the list view to redraw from it.
 */
package cn.drateria.edao.user.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.drateria.edao.user.R;
import cn.drateria.edao.user.entity.DoctorInfoModel;

import com.android.volley.ext.tools.BitmapTools;
import com.sellavo.library.util.LogUtil;
import com.sellavo.library.widget.CircleImageView;
import com.sellavo.library.widget.MethodCode;

import java.util.List;

public class SelectDoctorMainAdapter extends BaseAdapter {
    /**
     * The view fields below are overwritten on every getView call and are read nowhere else.
     */
    private CircleImageView doctorHeader;

    private TextView onLine;

    private TextView distance;

    private TextView doctorName;

    private TextView professional;

    private TextView goodAt;

    private TextView hospitalName;

    private TextView doctorClass;
    private List<DoctorInfoModel> list;
    private LayoutInflater layoutInflater;
    private BitmapTools bitmapTools;

    public SelectDoctorMainAdapter(Context context, List<DoctorInfoModel> list) {
        this.bitmapTools = new BitmapTools(context);
        this.context = context;
        this.list = list;
        layoutInflater = LayoutInflater.from(context);
    }
    private Context context;

    /**
     * Replaces the list reference. notifyDataSetChanged then makes the list view ask again for the
     * count and the rows, so they come from the new list.
     */
    public void setDoctorInfoList(List<DoctorInfoModel> list){
        this.list = list;
        notifyDataSetChanged();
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
        // Every item reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Logs the list size on every bind.
        LogUtil.error("getView:" + list.size());

        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.doctor_item_layout, null);
        }

        doctorHeader = (CircleImageView) MethodCode.getAdapterView(convertView, R.id.doctor_header);
        onLine = (TextView) MethodCode.getAdapterView(convertView, R.id.on_line);
        distance = (TextView) MethodCode.getAdapterView(convertView, R.id.distance);
        doctorName = (TextView) MethodCode.getAdapterView(convertView, R.id.doctor_name);
        professional = (TextView) MethodCode.getAdapterView(convertView, R.id.professional);
        goodAt = (TextView) MethodCode.getAdapterView(convertView, R.id.good_at);
        hospitalName = (TextView) MethodCode.getAdapterView(convertView, R.id.hosiptal);
        doctorClass = (TextView) MethodCode.getAdapterView(convertView, R.id.doctor_class);
        // The portrait address is a fixed host prefix followed by the doctor's portrait value, and
        // the default-avatar resource is passed along to BitmapTools.display.
        bitmapTools.display(doctorHeader, "http://images.example/" + list.get(position).getPortrait(), R.mipmap.img_default_avata);
        doctorName.setText(list.get(position).getNickName());
        professional.setText(list.get(position).getJobTitle());
        // A null or empty specialty shows fixed placeholder text after the label instead of an
        // empty value.
        if (TextUtils.isEmpty(list.get(position).getSpecialize())) {
            goodAt.setText("擅长：医生太忙还没写！");
        } else {
            goodAt.setText("擅长：" + list.get(position).getSpecialize());
        }
        hospitalName.setText(list.get(position).getHospital());
        doctorClass.setText(list.get(position).getDepartmentsName());

        return convertView;
    }
}
