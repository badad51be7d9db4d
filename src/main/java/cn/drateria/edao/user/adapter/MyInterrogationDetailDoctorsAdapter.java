/*
 * Binds a list of doctor answers to rows showing the doctor's avatar, name, title and answer text,
 * plus an evaluation area driven by the answer's evaluation state. A null state shows a button
 * that opens EvaluationActivity. A non-null state hides that button and instead shows an image
 * chosen by the state. Rows are recycled through a ViewHolder kept in each row view's tag.
 */
package cn.drateria.edao.user.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.drateria.edao.user.R;
import cn.drateria.edao.user.activity.EvaluationActivity;
import cn.drateria.edao.user.entity.AlreadyAnswerInfo;
import cn.drateria.edao.user.entity.DoctorAnswerInfo;

import com.android.volley.ext.tools.BitmapTools;
import com.sellavo.library.widget.CircleImageView;

import java.util.List;

public class MyInterrogationDetailDoctorsAdapter extends BaseAdapter {
    private Context context;
    /**
     * Set only in the constructor and never replaced, so updates must go through this same list
     * instance followed by a change notification.
     */
    private List<DoctorAnswerInfo> list;
    private LayoutInflater layoutInflater;
    private BitmapTools bitmapTools;

    public MyInterrogationDetailDoctorsAdapter(Context context, List<DoctorAnswerInfo> list) {
        this.context = context;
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
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // A fresh row is inflated and its children cached only when no recycled view is offered.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.my_interroation_details_doctor_list_item, null);
            viewHolder = new ViewHolder();
            viewHolder.doctorHeader = (CircleImageView) convertView.findViewById(R.id.doctor_header);
            viewHolder.doctorName = (TextView) convertView.findViewById(R.id.doctor_name);
            viewHolder.doctorProfessional = (TextView) convertView.findViewById(R.id.doctor_professional);
            viewHolder.answerContent = (TextView) convertView.findViewById(R.id.answer_content);
            viewHolder.evaluationBtn = (TextView) convertView.findViewById(R.id.evaluation_Btn);
            viewHolder.evaluation = (ImageView) convertView.findViewById(R.id.evaluation_state);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The avatar URL is used exactly as stored on the doctor info, with the launcher icon
        // passed as the fallback image.
        bitmapTools.display(viewHolder.doctorHeader, list.get(position).getDoctorInfo().getHeaderUrl(), R.mipmap.ic_launcher);
        viewHolder.doctorName.setText(list.get(position).getDoctorInfo().getName());
        viewHolder.doctorProfessional.setText(list.get(position).getDoctorInfo().getDoctorProfessional());
        viewHolder.answerContent.setText(list.get(position).getAnswerContent());

        AlreadyAnswerInfo.EvaluationState state = list.get(position).getEvaluationState();
        // Both views get their visibility set in each branch, because a recycled row may still
        // show the other state's layout from an earlier position.
        if(state == null){
            viewHolder.evaluationBtn.setVisibility(View.VISIBLE);
            viewHolder.evaluation.setVisibility(View.GONE);
            // A new listener is set on every bind, replacing any listener left on a recycled row.
            // The intent is started without extras.
            viewHolder.evaluationBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, EvaluationActivity.class);
                    context.startActivity(intent);
                }
            });
        }else{
            viewHolder.evaluationBtn.setVisibility(View.GONE);
            viewHolder.evaluation.setVisibility(View.VISIBLE);
            // The chosen image is set as the view's background. A state other than these three
            // leaves the background untouched.
            if( state == AlreadyAnswerInfo.EvaluationState.BAD){
                viewHolder.evaluation.setBackgroundResource(R.mipmap.btn_bad_normal);
            }else if(state== AlreadyAnswerInfo.EvaluationState.GOOD){
                viewHolder.evaluation.setBackgroundResource(R.mipmap.btn_good_normal);
            }else if(state== AlreadyAnswerInfo.EvaluationState.NOMEL){
                viewHolder.evaluation.setBackgroundResource(R.mipmap.btn_general_normal);
            }
        }
        return convertView;
    }
    private class ViewHolder{
        CircleImageView doctorHeader;
        TextView doctorName,doctorProfessional,answerContent,evaluationBtn;
        ImageView evaluation;
    }
}
