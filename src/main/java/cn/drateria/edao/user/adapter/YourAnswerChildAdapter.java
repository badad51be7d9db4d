/*
 * Binds a list of doctor answers to doctor_answer_item rows, one row per entry. Each row takes the
 * doctor's header image, name and title from the answer's doctor info, and the text from the
 * answer itself. Images are drawn through a BitmapTools instance the caller supplies, so this
 * nested list shares the loader of the adapter that creates it.
 */
package cn.drateria.edao.user.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.drateria.edao.user.R;
import cn.drateria.edao.user.entity.DoctorAnswerInfo;

import com.android.volley.ext.tools.BitmapTools;
import com.sellavo.library.widget.CircleImageView;
import com.sellavo.library.widget.MethodCode;

import java.util.List;

/**
 * 您的提问 医生回答列表 Adapter
 */
public class YourAnswerChildAdapter extends BaseAdapter {


    private BitmapTools bitmapTools;
    private List<DoctorAnswerInfo> list;
    private Context context;
    private LayoutInflater layoutInflater;

    /**
     * These fields are reassigned on every getView call and point at the widgets of the row just
     * bound; they hold no per-row state.
     */
    private CircleImageView doctorHeader;
    private TextView doctorName;
    private TextView professional;
    private TextView answerTime;
    private TextView answerContent;


    /**
     * The list is stored by reference and must be non-null, since getCount reads its size
     * directly.
     */
    public YourAnswerChildAdapter(Context context, List<DoctorAnswerInfo> list,BitmapTools bitmapTools) {
        this.bitmapTools = bitmapTools;
        this.context = context;
        this.list = list;
        layoutInflater = LayoutInflater.from(context);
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
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // A recycled row is reused as is; only a missing one is inflated from doctor_answer_item.
        if (convertView == null)
            convertView = layoutInflater.inflate(R.layout.doctor_answer_item, null);

        doctorHeader = (CircleImageView) MethodCode.getAdapterView(convertView, R.id.doctor_header);
        doctorName = (TextView) MethodCode.getAdapterView(convertView, R.id.doctor_name);
        professional = (TextView) MethodCode.getAdapterView(convertView, R.id.doctor_professional);
        answerTime = (TextView) MethodCode.getAdapterView(convertView, R.id.answer_time);
        answerContent = (TextView) MethodCode.getAdapterView(convertView, R.id.answer_content);

        // Every answer must carry doctor info, because the header, name and title are all read
        // from it.
        bitmapTools.display(doctorHeader, list.get(position).getDoctorInfo().getHeaderUrl(), R.mipmap.ic_launcher);
        doctorName.setText(list.get(position).getDoctorInfo().getName());
        professional.setText(list.get(position).getDoctorInfo().getDoctorProfessional());
        answerTime.setText("10分钟前");
        answerContent.setText(list.get(position).getAnswerContent());

        return convertView;
    }
}
