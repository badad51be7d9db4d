/*
 * Lists the user's consultation requests. Each row gets a relative creation time, a question
 * summary and thumbnails taken from the request's initial messages, a status label, and a line
 * naming the family member the question is for. That last line comes from a POST to the family
 * lookup endpoint, made on every getView with the token read once in the constructor. Rows are
 * recycled while requests are in flight, so each request object is stored as the row's tag and the
 * callback writes only if the tag still matches.
 */
package cn.drateria.edao.user.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.drateria.edao.user.R;
import cn.drateria.edao.user.app.MainApplication;
import cn.drateria.edao.user.entity.ChatModel;
import cn.drateria.edao.user.entity.Familymodel;
import cn.drateria.edao.user.entity.InterrogationInfoModel;

import com.android.volley.ext.HttpCallback;
import com.android.volley.ext.RequestInfo;
import com.android.volley.ext.tools.BitmapTools;
import com.android.volley.ext.tools.HttpTools;
import com.google.gson.Gson;
import com.sellavo.library.constants.BaseSimpleConstants;
import com.sellavo.library.util.DateFormatUtil;
import com.sellavo.library.util.LogUtil;
import com.sellavo.library.widget.CircleImageView;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyHelpMainAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater layoutInflater;
    private List<InterrogationInfoModel> list;
    private BitmapTools bitmapTools;
    private HttpTools httpTools;
    private Gson gson;
    private String token;

    public MyHelpMainAdapter(Context context, List<InterrogationInfoModel> list) {
        this.context = context;
        this.list = list;
        layoutInflater = LayoutInflater.from(context);
        bitmapTools = new BitmapTools(context);
        httpTools = new HttpTools(context);
        gson = new Gson();
        // The application Context must be MainApplication with a user model set; the token is
        // fixed for the adapter's lifetime.
        MainApplication application = (MainApplication) context.getApplicationContext();
        token = application.getUserInfoModel().getToken();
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

    private class ViewHoder {
        TextView forWho;
        TextView problemDescription;
        LinearLayout imgLayout;
        CircleImageView eHeader;
        TextView helpState;
        TextView updateTime;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHoder viewHoder;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.personal_center_my_help_list_item, null);
            viewHoder = new ViewHoder();
            viewHoder.forWho = (TextView) convertView.findViewById(R.id.forWho);//提问目标
            viewHoder.problemDescription = (TextView) convertView.findViewById(R.id.problem_description);//问题内容
            viewHoder.imgLayout = (LinearLayout) convertView.findViewById(R.id.img_layout);
            viewHoder.eHeader = (CircleImageView) convertView.findViewById(R.id.e_header);
            viewHoder.helpState = (TextView) convertView.findViewById(R.id.help_state);
            viewHoder.updateTime = (TextView) convertView.findViewById(R.id.update_time);
            convertView.setTag(viewHoder);
        } else {
            viewHoder = (ViewHoder) convertView.getTag();
        }
        // The expert avatar is a fixed local image, reset on each bind.
        viewHoder.eHeader.setImageResource(R.mipmap.img_e_small);
        InterrogationInfoModel model = list.get(position);
        try {
            // createTime is a numeric string converted with Long.valueOf before being formatted
            // relative to now; on ParseException the recycled text remains.
            String date=DateFormatUtil.getApartNow(Long.valueOf(model.getCreateTime()));
            viewHoder.updateTime.setText(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        List<ChatModel> chatList = model.getInitMessage();
        // Cleared before the scan, so a request with no default TEXT or RECODER message shows
        // nothing rather than a recycled row's question.
        viewHoder.problemDescription.setText("");
        List<String> imgUrlList = new ArrayList<>();
        // Only messages whose des is default set the summary, and a later one overwrites an
        // earlier one; IMAGE messages are collected whatever their des, in message order.
        for (int i = 0; i < chatList.size(); i++) {
            String des = chatList.get(i).getDes();
            if (!TextUtils.isEmpty(des) && des.equals("default")) {
                if (chatList.get(i).getMsgType() == ChatModel.MsgType.TEXT) {
                    viewHoder.problemDescription.setText(chatList.get(i).getContent());
                } else if (chatList.get(i).getMsgType() == ChatModel.MsgType.RECODER) {
                    viewHoder.problemDescription.setText("[语音提问]");
                }
            }
            if (chatList.get(i).getMsgType() == ChatModel.MsgType.IMAGE) {
                imgUrlList.add(chatList.get(i).getContent());
            }

        }
        //加载图片数据
        if (imgUrlList.size() > 0) {
            viewHoder.imgLayout.setVisibility(View.VISIBLE);
            // Shows the first images up to the child count and hides the rest: one image with
            // three children loads child 0 and makes children 1 and 2 INVISIBLE.
            for (int i = 0; i < imgUrlList.size(); i++) {
                if (i >= viewHoder.imgLayout.getChildCount()) {
                    break;
                }
                ImageView imageView = (ImageView) viewHoder.imgLayout.getChildAt(i);
                imageView.setVisibility(View.VISIBLE);
                bitmapTools.display(imageView,
                        "http://oss.example/" + imgUrlList.get(i),
                        R.mipmap.img_deletion_image);
            }
            for (int i = imgUrlList.size(); i < viewHoder.imgLayout.getChildCount(); i++) {
                viewHoder.imgLayout.getChildAt(i).setVisibility(View.INVISIBLE);
            }
        } else {
            viewHoder.imgLayout.setVisibility(View.GONE);
        }

        //问题状态
        String status = model.getStatus();
        if (status.equals("consultation_waiting")) {
            //已提交,小e正在联系专家
            viewHoder.helpState.setText("已提交，小e正在为您联系专家");
            // The other statuses clear the drawable, so a recycled row that was closed does not
            // keep the red marker.
            viewHoder.helpState.setCompoundDrawables(null, null, null, null);
        } else if (status.equals("consultation_project")) {
            //方案确认
            viewHoder.helpState.setText("方案确认");
            viewHoder.helpState.setCompoundDrawables(null, null, null, null);
        } else if (status.equals("consultation_talking")) {
            //会诊中
            viewHoder.helpState.setText("开始会诊");
            viewHoder.helpState.setCompoundDrawables(null, null, null, null);
        } else if (status.equals("consultation_close")) {
            //结束状态
            viewHoder.helpState.setText("已有结果");
            // setCompoundDrawables draws nothing unless the drawable already has bounds, so they
            // are set to its minimum size before it is placed on the right.
            Drawable drawable = context.getResources().getDrawable(R.drawable.pie_sign_bg_red);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            viewHoder.helpState.setCompoundDrawables(null, null, drawable, null);
        } else if (status.equals("consultation_no")) {
            viewHoder.helpState.setText("已提交，小e正在为您联系专家");
            viewHoder.helpState.setCompoundDrawables(null, null, null, null);
        }

        //提问目标
        final RequestInfo requestInfo = new RequestInfo();
        viewHoder.forWho.setTag(requestInfo);
        requestInfo.url = "http://api.example:3000/iface/token/user/family/get";
        requestInfo.headers.put("token", token);
        // The model's family id is sent as the uuid parameter, with the user token as a header.
        requestInfo.params.put("uuid", model.getFamilyId());
        // The anonymous callback needs a final reference. It writes only if this holder is still
        // bound to this request when the response arrives.
        final ViewHoder finalViewHoder = viewHoder;
        httpTools.post(requestInfo, new HttpCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onResult(String string) {
                LogUtil.error("onResult:+" + string);
                // Identity comparison: if the row was rebound before this response arrived, its
                // tag is a newer RequestInfo and this stale result is dropped.
                if (finalViewHoder.forWho.getTag() != requestInfo) {
                    return;
                }
                try {
                    JSONObject object = new JSONObject(string);
                    // A response is applied only if its code passes isOK. Its content field is
                    // then parsed as a Familymodel, and the name goes into colored HTML, blue
                    // between gray words.
                    if (BaseSimpleConstants.isOK(object.getString("code"))) {
                        Familymodel familymodel = gson.fromJson(object.getString("content"), Familymodel.class);
                        String text = "<font color= '#4a4a4a'>为</font><font color= '#5aafee'>%s</font><font color= '#4a4a4a'>提问</font>";
                        String show = String.format(text, familymodel.getName());
                        finalViewHoder.forWho.setText(Html.fromHtml(show));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            // A failed request leaves forWho unchanged, as does the wait for a response, so a
            // recycled row keeps its previous text meanwhile.
            @Override
            public void onError(Exception e) {

            }

            @Override
            public void onCancelled() {

            }

            @Override
            public void onLoading(long total, long current) {

            }
        });

        return convertView;
    }
}
