/*
 * Fills rows of an expert doctor list from DoctorInfoModel entries, showing the portrait, a
 * department tag, the name, the job title and the hospital. Rows are recycled, and every view is
 * set again on each bind, so nothing from a previous doctor remains.
 */
package cn.drateria.edao.user.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.drateria.edao.user.R;
import cn.drateria.edao.user.entity.DoctorInfoModel;

import com.android.volley.ext.tools.BitmapTools;
import com.sellavo.library.widget.MethodCode;

import java.util.List;

public class ExpertDoctorListAdapter extends BaseAdapter {
	private Context context;
	private List<DoctorInfoModel> list;
	private LayoutInflater layoutInflater;
	private ImageView imageView;
	/**
	 * These fields are reassigned on each getView call and refer only to the row bound last.
	 */
	private TextView doctorName, doctorProfessional, hospitalName,doctorTag;
	private BitmapTools bitmapTools;

	public ExpertDoctorListAdapter(Context context, List<DoctorInfoModel> list) {
		bitmapTools=new BitmapTools(context);
		this.context = context;
		this.list = list;
		layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int i) {
		return list.get(i);
	}

	@Override
	public long getItemId(int i) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		if (view == null) {
			view = layoutInflater.inflate(R.layout.expert_list_item, null);
		}

		imageView = (ImageView) MethodCode.getAdapterView(view, R.id.doctor_header);
		doctorTag= (TextView) MethodCode.getAdapterView(view,R.id.tag);
		doctorName = (TextView) MethodCode.getAdapterView(view, R.id.doctor_name);
		doctorProfessional = (TextView) MethodCode.getAdapterView(view, R.id.professional);
		hospitalName = (TextView) MethodCode.getAdapterView(view, R.id.hosiptal_name);

		DoctorInfoModel doctorInfoModel = list.get(i);
		// The portrait value is appended to the public file host prefix, so it is used as a
		// relative path; a loading placeholder resource is passed with it.
		bitmapTools.display(imageView,"http://public-files.example/"+ doctorInfoModel.getPortrait(),R.mipmap.img_export_doctor_loding);
		// The tag is the department name followed by a fixed suffix. A null department name shows
		// as the text "null" followed by the suffix, because string concatenation renders null
		// that way.
		doctorTag.setText(doctorInfoModel.getDepartmentsName()+"专家");
		doctorName.setText(doctorInfoModel.getNickName());
		doctorProfessional.setText(doctorInfoModel.getJobTitle());
		hospitalName.setText(doctorInfoModel.getHospital());

		return view;
	}
}
