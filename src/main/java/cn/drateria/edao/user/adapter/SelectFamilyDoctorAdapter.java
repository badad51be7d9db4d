/*
 * Shows doctors the user can sign with as a family doctor. Each row has a portrait, name, job
 * title, hospital, an expandable description and a sign button. getView reuses a ViewHolder from
 * the view tag, fills placeholders for empty fields, resets the expand state, and wires the more
 * and sign buttons to the row. The sign button opens SignFamilyMsgActivity and passes the chosen
 * doctor as a Parcelable extra.
 */
package cn.drateria.edao.user.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.drateria.edao.user.R;
import cn.drateria.edao.user.activity.SignFamilyMsgActivity;
import cn.drateria.edao.user.entity.DoctorInfoModel;

import com.android.volley.ext.tools.BitmapTools;
import com.sellavo.library.widget.CircleImageView;

import java.util.List;

public class SelectFamilyDoctorAdapter extends BaseAdapter {

    private boolean ischeck;

    private LayoutInflater layoutInflater;

    private List<DoctorInfoModel> list;

    private Context context;

    public SelectFamilyDoctorAdapter(Context context, List<DoctorInfoModel> list) {
        this.context = context;
        this.list = list;
        bitmapTools = new BitmapTools(context);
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
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.select_family_doctor_item, null);

            viewHolder = new ViewHolder();

            viewHolder.doctorHeader = (CircleImageView) convertView.findViewById(R.id
                    .doctor_header);
            viewHolder.doctorName = (TextView) convertView.findViewById(R.id.doctor_name);
            viewHolder.doctorJob = (TextView) convertView.findViewById(R.id.professional);
            viewHolder.hospital = (TextView) convertView.findViewById(R.id.hosiptal);
            viewHolder.des = (TextView) convertView.findViewById(R.id.description);
            viewHolder.moreBtn = (ImageView) convertView.findViewById(R.id.more_btn);
            viewHolder.signBtn = (TextView) convertView.findViewById(R.id.sign_btn);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        DoctorInfoModel doctorInfoModel = list.get(position);
        bitmapTools.display(viewHolder.doctorHeader, "http://images.example/" +
                doctorInfoModel.getPortrait(), R.mipmap
                .img_default_avata);
        // An empty or null name shows a fixed anonymous label. An empty job title or hospital is
        // cleared explicitly, so a recycled row does not keep the previous doctor's text.
        if (TextUtils.isEmpty(doctorInfoModel.getNickName())) {
            viewHolder.doctorName.setText("匿名");
        } else {
            viewHolder.doctorName.setText(doctorInfoModel.getNickName());
        }

        if (TextUtils.isEmpty(doctorInfoModel.getJobTitle())) {
            viewHolder.doctorJob.setText("");
        } else {
            viewHolder.doctorJob.setText(doctorInfoModel.getJobTitle());
        }

        if (TextUtils.isEmpty(doctorInfoModel.getHospital())){
            viewHolder.hospital.setText("");
        }else {
            viewHolder.hospital.setText(doctorInfoModel.getHospital());
        }
        // An empty or null description is replaced by fixed placeholder text.
        if (TextUtils.isEmpty(doctorInfoModel.getDes())){
            viewHolder.des.setText("这个医生没有介绍");
        }else {
            viewHolder.des.setText(doctorInfoModel.getDes());
        }

        // Final copy for the listener, which therefore toggles the holder of this very view.
        final ViewHolder finalViewHolder = viewHolder;
        // Every bind resets the expand state: the description goes back to three lines and the
        // more button reappears, so a recycled row never opens expanded. The listener reads the
        // holder's flag.
        ischeck=false;
        viewHolder.ischeck=false;
        viewHolder.moreBtn.setVisibility(View.VISIBLE);
        viewHolder.des.setMaxLines(3);
        // On a tap with the flag clear, the description is expanded and the button is hidden. With
        // the flag set, the description goes back to three lines and the flag is cleared.
        viewHolder.moreBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(finalViewHolder.ischeck){
                    finalViewHolder.des.setMaxLines(3);
                    finalViewHolder.ischeck=false;
                }else {
                    finalViewHolder.ischeck=true;
                    finalViewHolder.moreBtn.setVisibility(View.GONE);
                    // setSingleLine(false) also lifts the max-lines limit, which is what lets the
                    // whole description show.
                    finalViewHolder.des.setSingleLine(false);
                }
            }
        });

        viewHolder.signBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is set again on each bind, so position always matches the current
                // row. The cast requires DoctorInfoModel to implement Parcelable, and the doctor
                // travels under the key "doctorInfo".
                Intent intent=new Intent(context, SignFamilyMsgActivity.class);
                intent.putExtra("doctorInfo", (Parcelable) list.get(position));
                context.startActivity(intent);
            }
        });

        return convertView;
    }

    BitmapTools bitmapTools;

    /**
     * ischeck is kept per row view and records whether that row's description is expanded.
     */
    private class ViewHolder {
        CircleImageView doctorHeader;
        TextView doctorName;
        TextView doctorJob;
        TextView hospital;
        TextView des;
        TextView signBtn;
        ImageView moreBtn;
        boolean ischeck;
    }
}
