/*
 * Feeds a looping doctor banner. The count it reports is practically endless, and every incoming
 * position is folded back onto the doctor list with a modulo, so scrolling never runs off the end.
 * getView fills one expert row from the doctor at the folded index. On a tap it hands that same
 * folded index to the BannerCallback registered through setCallBack, which must be set before any
 * row is clicked.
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
import com.sellavo.library.util.LogUtil;
import com.sellavo.library.widget.MethodCode;

import java.util.List;

public class ViewFlowAdapter extends BaseAdapter {

    private List<DoctorInfoModel> list;
    /**
     * The row widgets are kept in fields instead of a holder, so each getView call overwrites them
     * and they only ever refer to the last row bound.
     */
    private TextView doctorName;
    private TextView hospitalName;
    private TextView doctorProfessional;
    private TextView doctorTag;
    private LayoutInflater layoutInflater;
    private Context context;
    private ImageView imageView;
    private BitmapTools bitmapTools;
    private BannerCallback bannerCallback;

    public ViewFlowAdapter(Context context, List<DoctorInfoModel> list) {
        this.context = context;
        this.list = list;
        layoutInflater = LayoutInflater.from(context);
        bitmapTools = new BitmapTools(context);
    }


    // Effectively endless so the banner can loop
    @Override
    public int getCount() {
        return Integer.MAX_VALUE;
    }

    @Override
    public Object getItem(int position) {
        // Folds the endless position onto the list, so position 7 with 3 doctors gives index 1.
        // Unlike getView there is no size check here, so the list must hold at least one doctor.
        return list.get(position % list.size());
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.expert_list_item, null);
        }

        DoctorInfoModel doctorInfo = null;
        // Checking the size first avoids a modulo by zero. With an empty list the row is returned
        // inflated but unfilled and without a click listener.
        if (list.size() > 0) {
            int pos = position % list.size();
            doctorInfo = list.get(pos);
        }
        imageView = (ImageView) MethodCode.getAdapterView(convertView, R.id.doctor_header);
        doctorTag = (TextView) MethodCode.getAdapterView(convertView, R.id.tag);
        doctorName = (TextView) MethodCode.getAdapterView(convertView, R.id.doctor_name);
        doctorProfessional = (TextView) MethodCode.getAdapterView(convertView, R.id.professional);
        hospitalName = (TextView) MethodCode.getAdapterView(convertView, R.id.hosiptal_name);
        if (doctorInfo != null) {
            LogUtil.error("image url:" + doctorInfo.getPortrait());
            // The portrait field is appended to a fixed media host to form the full image URL, and
            // the loading drawable shows until the image arrives.
            bitmapTools.display(imageView, "http://media-bucket.example/" + doctorInfo.getPortrait(), R.mipmap.img_export_doctor_loding);
            // The tag reads as the department name followed by the word for expert.
            doctorTag.setText(doctorInfo.getDepartmentsName() + "专家");
            doctorName.setText(doctorInfo.getNickName());
            doctorProfessional.setText(doctorInfo.getJobTitle());
            hospitalName.setText(doctorInfo.getHospital());
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // Passes the folded list index rather than the raw banner position, so the
                    // receiver can index the same list directly. bannerCallback must already be
                    // set through setCallBack when a row is tapped.
                    bannerCallback.intentTo(position % list.size());
                }
            });
        }


        return convertView;
    }

    public void setCallBack(BannerCallback bannerCallback) {
        this.bannerCallback = bannerCallback;
    }

    /**
     * Implemented by the banner's owner to react to a tapped doctor; intentTo receives an index
     * into the doctor list.
     */
    public interface BannerCallback {
        void intentTo(int position);
    }




}
