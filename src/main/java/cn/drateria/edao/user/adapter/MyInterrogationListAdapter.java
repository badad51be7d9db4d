/*
 * Binds the user's consultation sessions to rows showing the assigned doctor, the evaluation or
 * progress status, the ask time, the question text and image thumbnails. Evaluating is handed off
 * to an AdapterCallback set through setCallback. Tapping a thumbnail opens PreviewImageActivity
 * with every image URL of that session and the tapped index. A row view is reused only when its
 * holder was built for the same position. setDataList swaps the backing list and redraws.
 */
package cn.drateria.edao.user.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.drateria.edao.user.R;
import cn.drateria.edao.user.activity.PreviewImageActivity;
import cn.drateria.edao.user.entity.ChatModel;
import cn.drateria.edao.user.entity.DoctorInfoModel;
import cn.drateria.edao.user.entity.InterrogationInfo;

import com.android.volley.ext.tools.BitmapTools;
import com.android.volley.ext.tools.HttpTools;
import com.google.gson.Gson;
import com.sellavo.library.util.DateFormatUtil;
import com.sellavo.library.util.LogUtil;
import com.sellavo.library.widget.CircleImageView;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public class MyInterrogationListAdapter extends BaseAdapter {
    /**
     * Must be non-null when passed to the constructor, since its size is logged there; setDataList
     * replaces it later.
     */
    private List<InterrogationInfo> list;
    private LayoutInflater layoutInflater;
    private BitmapTools bitmapTools;
    private HttpTools httpTools;
    private Gson gson;
    /**
     * Used to inflate rows, to build the loaders and to launch the image preview.
     */
    private  Activity context;

    public void setDataList(List<InterrogationInfo> list) {
        this.list = list;
        this.notifyDataSetChanged();
    }

    public MyInterrogationListAdapter(Activity context, List<InterrogationInfo> list) {
        this.context = context;
        this.list = list;
        bitmapTools = new BitmapTools(context);
        httpTools = new HttpTools(context);
        gson = new Gson();
        layoutInflater = LayoutInflater.from(context);
        LogUtil.error("list count" + this.list.size());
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
        // A recycled view is reused only if its holder records this same position. Otherwise a new
        // row is inflated, so a row built for one position is never rebound to another.
        if (convertView == null || ((ViewHolder) convertView.getTag()).position != position) {
            convertView = layoutInflater.inflate(R.layout.my_interrogation_list_item, null);
            viewHolder = new ViewHolder(convertView);
            viewHolder.position = position;
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        InterrogationInfo infoModel = list.get(position);
        final String sessionID = infoModel.getSessionid();

        List<DoctorInfoModel> doctorInfoModels = infoModel.getDoctors();
        // A null doctor list leaves both doctor areas as the layout inflated them, while an empty
        // list shows the no-doctor area.
        if (doctorInfoModels != null) {
            if (doctorInfoModels.size() == 0) {
                viewHolder.noDoctor.setVisibility(View.VISIBLE);
                viewHolder.singleDoctorLayout.setVisibility(View.GONE);
            } else {
                // Every doctor writes into the same single-doctor views, so with several doctors
                // the row shows the last one. The evaluation click also refers to that last
                // doctor, because each pass replaces the listener.
                for (DoctorInfoModel doctorInfoModel : doctorInfoModels) {
                    final String doctorId = doctorInfoModel.getUid();
                    viewHolder.doctorProfessional.setText(doctorInfoModel.getJobTitle());
                    bitmapTools.display(viewHolder.doctorHeader, "http://images.example/" + doctorInfoModel.getPortrait(), R.mipmap.img_default_avata);
                    viewHolder.doctorName.setText(doctorInfoModel.getNickName());
                    viewHolder.noDoctor.setVisibility(View.GONE);
                    viewHolder.singleDoctorLayout.setVisibility(View.VISIBLE);

                    final String status = infoModel.getStatus();
                    LogUtil.error("talk_close status:" + status);
                    if (status.equals("close")) {//表示在问诊关闭在评价
                        // num selects the evaluation display. A value of 0 shows the evaluate
                        // button, while 1, 2 and 3 show the bad, general and good images. Any
                        // other value hides the button and sets no image.
                        String num = infoModel.getNum();
                        if (num.equals("0")) {
                            viewHolder.evaluationBtn.setText("评价");
                            viewHolder.evaluationBtn.setVisibility(View.VISIBLE);
                            viewHolder.evaluationImg.setVisibility(View.GONE);
                            viewHolder.evaluationBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // adapterCallback is read at click time, so setCallback has to
                                    // run before the user taps. The captured doctorId and
                                    // sessionID identify what is being evaluated.
                                    adapterCallback.intentToEvaluation(doctorId, sessionID);
                                }
                            });
                        } else {
                            LogUtil.error("    in:" + num);
                            viewHolder.evaluationBtn.setVisibility(View.GONE);
                            viewHolder.evaluationImg.setVisibility(View.VISIBLE);
                            if (num.equals("1")) {
                                viewHolder.evaluationImg.setBackgroundResource(R.mipmap.btn_bad_normal);
                            } else if (num.equals("2")) {
                                viewHolder.evaluationImg.setBackgroundResource(R.mipmap.btn_general_normal);

                            } else if (num.equals("3")) {
                                viewHolder.evaluationImg.setBackgroundResource(R.mipmap.btn_good_normal);
                            }
                        }
                    } else if (status.equals("talking")) {//表示正在解答
                        // In a session still in progress, the same button view is reused as a
                        // status label, and no click listener is set.
                        viewHolder.evaluationBtn.setText("解答中");
                        viewHolder.evaluationBtn.setVisibility(View.VISIBLE);
                        viewHolder.evaluationImg.setVisibility(View.GONE);
                    }
                }
            }
        }

        // createTime must hold a decimal integer string for Long.valueOf. If formatting throws
        // ParseException, askTime keeps whatever text the freshly inflated layout gave it.
        long longValue = Long.valueOf(infoModel.getCreateTime());
        String time;
        try {
            time = DateFormatUtil.getApartNow(longValue);
            viewHolder.askTime.setText(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Walks the initial messages in order. The last txt or sound message decides the
        // description, and every img message adds its relative URL. Example: messages txt, img,
        // sound, img give the voice label and two URLs.
        ArrayList<String> urls = new ArrayList<>();
        viewHolder.problemDescription.setText("");
        for (ChatModel chatModel : infoModel.getInitMessage()) {
            String type = chatModel.getType();
            LogUtil.error("type+:" + type);
            if (type.equals("txt")) {
                LogUtil.error("问题：" + chatModel.getContent());
                viewHolder.problemDescription.setText(chatModel.getContent());
            } else if (type.equals("sound")) {
                viewHolder.problemDescription.setText("语音提问");
            } else if (type.equals("img")) {
                urls.add(chatModel.getContent());
            }
        }

        // Full URLs for the preview screen, kept final so the click listeners can capture them.
        // The list holds every image, including any beyond the thumbnail slots.
        final ArrayList<String> images = new ArrayList<>();

        for (int j = 0; j < urls.size(); j++) {
            images.add("http://images.example/" + urls.get(j));
        }

        if (urls.size() > 0) {
            viewHolder.imgLayout.setVisibility(View.VISIBLE);
            // Stops at whichever is smaller, the URL count or the child count. Example: 5 URLs and
            // 3 children fill children 0 to 2, while the preview still receives all 5 URLs.
            for (int i = 0; i < urls.size() && i < viewHolder.imgLayout.getChildCount(); i++) {
                ImageView imageView = (ImageView) viewHolder.imgLayout.getChildAt(i);
                imageView.setVisibility(View.VISIBLE);
                LogUtil.error("图片地址：" + urls.get(i));
                bitmapTools.display(imageView, "http://images.example/" + urls.get(i), R.mipmap.img_deletion_image);
                // Each pass copies the loop index into a final local, so each listener opens the
                // preview at its own image.
                final int finalI = i;
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, PreviewImageActivity.class);
                        intent.putExtra("urls", images);
                        intent.putExtra("position", finalI);
                        context.startActivity(intent);
                    }
                });
            }
            // Children beyond the URL count are hidden as INVISIBLE so the shown thumbnails keep
            // their positions. When the URLs outnumber the children, this loop does nothing.
            for (int i = urls.size(); i < viewHolder.imgLayout.getChildCount(); i++) {
                viewHolder.imgLayout.getChildAt(i).setVisibility(View.INVISIBLE);
            }
        } else {
            viewHolder.imgLayout.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Set through setCallback and read only by the evaluation button's click listener.
     */
    private AdapterCallback adapterCallback;

    public void setCallback(AdapterCallback adapterCallback) {
        this.adapterCallback = adapterCallback;
    }

    /**
     * Implemented by the host to start an evaluation for one doctor within one session.
     */
    public interface AdapterCallback {
        public void intentToEvaluation(String doctorId,String sessionId);
    }

    private class ViewHolder {
        /**
         * Position this row was built for, compared in getView before the row is reused.
         */
        int position;
        TextView forWho, askTime, problemDescription, doctorName, doctorProfessional, evaluationBtn, leftBtn, rightBtn;
        ImageView evaluationImg;
        CircleImageView doctorHeader;
        LinearLayout imgLayout;
        RelativeLayout noDoctor, singleDoctorLayout;

        public ViewHolder(View convertView) {
            forWho = (TextView) convertView.findViewById(R.id.forwho);
            askTime = (TextView) convertView.findViewById(R.id.ask_time);
            problemDescription = (TextView) convertView.findViewById(R.id.problem_description);
            doctorName = (TextView) convertView.findViewById(R.id.doctor_name);
            doctorProfessional = (TextView) convertView.findViewById(R.id.professional);
            evaluationBtn = (TextView) convertView.findViewById(R.id.evaluation_Btn);
            evaluationImg = (ImageView) convertView.findViewById(R.id.evaluation_state);
            doctorHeader = (CircleImageView) convertView.findViewById(R.id.doctor_header);
            imgLayout = (LinearLayout) convertView.findViewById(R.id.img_layout);
            noDoctor = (RelativeLayout) convertView.findViewById(R.id.no_doctor);
            singleDoctorLayout = (RelativeLayout) convertView.findViewById(R.id.single_doctor);
            leftBtn = (TextView) convertView.findViewById(R.id.leftBtn);
            rightBtn = (TextView) convertView.findViewById(R.id.rightBtn);
        }
    }
}
