/*
 * Feeds a chat ListView from a list of MessageContainerModel entries, choosing one of four row
 * layouts from each message's item tag and filling sent and received rows with text, image, voice,
 * web-link or consultation-plan content. Binding a row can start background HTTP posts that look
 * up the sender's avatar and, for received rows, the doctor's name and job title; the replies are
 * parsed by parseJson and written into the view holder captured when the row was bound. All voice
 * rows share one MediaPlayer and one AnimationDrawable held by the adapter, so starting a clip
 * first stops whichever clip is playing. setListView must be called before a received voice
 * message is tapped, because marking it read checks the list's visible range.
 */
package cn.drateria.edao.user.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.drateria.edao.user.R;
import cn.drateria.edao.user.activity.ConsultationPlanActivity;
import cn.drateria.edao.user.app.MainApplication;
import cn.drateria.edao.user.entity.ChatModel;
import cn.drateria.edao.user.entity.DoctorInfoModel;
import cn.drateria.edao.user.entity.MessageContainerModel;
import cn.drateria.edao.user.entity.User;
import cn.drateria.edao.user.entity.UserInfoModel;

import com.android.volley.ext.HttpCallback;
import com.android.volley.ext.RequestInfo;
import com.android.volley.ext.tools.BitmapTools;
import com.android.volley.ext.tools.HttpTools;
import com.google.gson.Gson;
import com.sellavo.library.constants.BaseSimpleConstants;
import com.sellavo.library.util.IntentUtil;
import com.sellavo.library.util.LogUtil;
import com.sellavo.library.widget.CircleImageView;
import com.sellavo.library.widget.ZoomPopupWindow;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * BaseAdapter whose rows are built in getView from the shared message list; the list is held by
 * reference, so changes made by the caller show after notifyDataSetChanged.
 */
public class OthersChatAdapter extends BaseAdapter {

    /**
     * View-type codes returned by getItemViewType; they must stay within 0..3 because
     * getViewTypeCount reports 4 types and ListView rejects any type outside that range.
     */
    private final int SEND_MSG = 0;

    private final int RECIVE_MSG = 1;

    private final int END_MSG = 3;

    private final int TIME = 2;
    private Context context;

    private LayoutInflater layoutInflater;
    /**
     * Backing data, held by reference; getCount, getItem and every click listener read it at call
     * time.
     */
    private List<MessageContainerModel> list;
    private HttpTools httpTools;
    private Gson gson;
    private BitmapTools bitmapTools;
    /**
     * Read once from the application object in the constructor, so it reflects the user info held
     * there at that moment.
     */
    private UserInfoModel userinfo;
    /**
     * Overwritten on every getView call with the message being bound; code that runs later, such
     * as click handlers, reads the list by position or takes the model as a parameter instead of
     * relying on this field.
     */
    private ChatModel chatModel;
    /**
     * Only one player exists at a time: playRecoder creates it, and stopSound stops, releases and
     * nulls it.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Voice animation of the clip that is playing now; stopSound and the completion and error
     * callbacks stop it.
     */
    AnimationDrawable animationDrawable;

    /**
     * Needs a Context whose application object is MainApplication, because the constructor casts
     * getApplicationContext() to that type.
     */
    public OthersChatAdapter(Context context, List<MessageContainerModel> list) {
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
        bitmapTools = new BitmapTools(context);

        httpTools = new HttpTools(context);
        this.list = list;
        gson = new Gson();

        // A ClassCastException is thrown here if the application class is anything other than
        // MainApplication.
        MainApplication application = (MainApplication) context.getApplicationContext();
        userinfo = application.getUserInfoModel();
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

    /**
     * Maps the message's item tag to a view type: tag 1 gives SEND_MSG (0), tag 2 gives RECIVE_MSG
     * (1), tag 3 gives TIME (2), and any other value, for example 0 or 4, falls to END_MSG (3).
     */
    @Override
    public int getItemViewType(int position) {
        LogUtil.error("list size:" + list.size());
        // Throws a NullPointerException if the entry has no ChatModel content.
        int tag = list.get(position).getContent().getItemTag();
        return tag == 1 ? SEND_MSG : tag == 2 ? RECIVE_MSG : tag == 3 ? TIME : END_MSG;

    }

    /**
     * Must equal the number of distinct codes getItemViewType can return, which is four.
     */
    @Override
    public int getViewTypeCount() {
        return 4;
    }

    /**
     * Builds or reuses a row holder for the item's type, then fills the row according to that type
     * and the message's MsgType. Only the holder variable matching the type is non-null, and each
     * later branch dereferences only its own holder.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ChatItemViewHolder sendViewHoder = null;

        ChatItemViewHolder reciveViewHoder = null;
        ChatItemViewHolder timeViewHoder = null;

        int type = getItemViewType(position);

        // A recycled view is reused only when its holder was built for this same position; for any
        // other position a new layout is inflated. Because each branch below sets a
        // ChatItemViewHolder tag, the cast of getTag() does not fail for views this adapter
        // created.
        if (convertView == null || ((ChatItemViewHolder) convertView.getTag()).pos != position) {
            switch (type) {
                case SEND_MSG:
                    // Inflating with a null parent means the layout's root layout parameters are
                    // not applied against the list.
                    convertView = layoutInflater.inflate(R.layout.send_msg_layout, null);
                    sendViewHoder = new ChatItemViewHolder();
                    sendViewHoder.pos = position;
                    sendViewHoder.header = (CircleImageView) convertView.findViewById(R.id.header);

                    sendViewHoder.mic_layout = (RelativeLayout) convertView.findViewById(R.id.mic_recoder_msg);
                    sendViewHoder.recoderTime = (TextView) convertView.findViewById(R.id.time);
                    sendViewHoder.msg = (TextView) convertView.findViewById(R.id.msg);
                    sendViewHoder.imageView = (ImageView) convertView.findViewById(R.id.image);
                    sendViewHoder.recoder = (ImageView) convertView.findViewById(R.id.mic_recoder);
                    convertView.setTag(sendViewHoder);
                    break;

                case RECIVE_MSG:
                    convertView = layoutInflater.inflate(R.layout.recive_msg_layout, null);
                    reciveViewHoder = new ChatItemViewHolder();
                    reciveViewHoder.pos = position;
                    reciveViewHoder.doctorName = (TextView) convertView.findViewById(R.id.doctor_name);
                    reciveViewHoder.doctorProfessional = (TextView) convertView.findViewById(R.id.doctor_professional);
                    reciveViewHoder.header = (CircleImageView) convertView.findViewById(R.id.header);
                    reciveViewHoder.mic_layout = (RelativeLayout) convertView.findViewById(R.id.mic_recoder_msg);
                    reciveViewHoder.recoderTime = (TextView) convertView.findViewById(R.id.time);
                    reciveViewHoder.msg = (TextView) convertView.findViewById(R.id.msg);
                    reciveViewHoder.imageView = (ImageView) convertView.findViewById(R.id.image);
                    reciveViewHoder.recoder = (ImageView) convertView.findViewById(R.id.mic_recoder);
                    reciveViewHoder.recodernotplay = (ImageView) convertView.findViewById(R.id.recoder_notplay_point);


                    reciveViewHoder.webLayout = (LinearLayout) convertView.findViewById(R.id.web_msg);
                    reciveViewHoder.webImage = (ImageView) convertView.findViewById(R.id.web_icon);
                    reciveViewHoder.webTitle = (TextView) convertView.findViewById(R.id.web_title);

                    convertView.setTag(reciveViewHoder);
                    break;
                case TIME:
                    convertView = layoutInflater.inflate(R.layout.chat_time_item, null);
                    timeViewHoder = new ChatItemViewHolder();
                    timeViewHoder.pos = position;
                    timeViewHoder.time = (TextView) convertView.findViewById(R.id.chat_time);

                    convertView.setTag(timeViewHoder);
                    break;
                case END_MSG:
                    convertView = layoutInflater.inflate(R.layout.chat_end_item, null);
                    // End rows hold a holder too, so the position check at the top of the method
                    // finds a tag if this view is ever recycled.
                    ChatItemViewHolder endMsgViewHoder = new ChatItemViewHolder();

                    endMsgViewHoder.pos = position;
                    endMsgViewHoder.order = (TextView) convertView.findViewById(R.id.order);
                    endMsgViewHoder.order_text = (TextView) convertView.findViewById(R.id.order_text);

                    convertView.setTag(endMsgViewHoder);
                    break;
            }
        } else {
            // Reuse path: the same view was built earlier for this position, so its holder already
            // points at that layout's child views.
            switch (type) {
                case SEND_MSG:
                    sendViewHoder = (ChatItemViewHolder) convertView.getTag();
                    break;

                case RECIVE_MSG:
                    reciveViewHoder = (ChatItemViewHolder) convertView.getTag();
                    break;
                case TIME:
                    timeViewHoder = (ChatItemViewHolder) convertView.getTag();
                    break;
                case END_MSG:
                    ChatItemViewHolder tag = (ChatItemViewHolder) convertView.getTag();
                    break;
            }
        }

        // Shared field refreshed for the row being bound; the branches below read the message
        // content, type and duration from it.
        chatModel = list.get(position).getContent();

        final ChatModel.MsgType msgType = chatModel.getMsgType();

        switch (type) {

            case SEND_MSG:
                // Each bind of a sent row posts a user lookup keyed by the sender id, so scrolling
                // past the same row again sends the request again.
                RequestInfo requestInfo2 = new RequestInfo();
                requestInfo2.url = "http://api.chat-app.example:3000/iface/user";
                requestInfo2.params.put("uid", list.get(position).getSend());
                // Final copy so the asynchronous callback can write the avatar into the holder
                // that existed when this row was bound.
                final ChatItemViewHolder finalSendViewHoder = sendViewHoder;
                httpTools.post(requestInfo2, new HttpCallback() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onFinish() {

                    }

                    @Override
                    public void onResult(String string) {
                        LogUtil.error("用户：" + string);
                        try {
                            // parseJson throws JSONException when the reply lacks "code" or
                            // "content"; the exception is printed and the avatar is left as it
                            // was.
                            String[] jsonStr = parseJson(string);
                            // The avatar is only replaced when the server code passes
                            // BaseSimpleConstants.isOK; on any other code the header keeps its
                            // current image.
                            if (BaseSimpleConstants.isOK(jsonStr[0])) {
                                User user = gson.fromJson(jsonStr[1], User.class);
                                bitmapTools.display(finalSendViewHoder.header, "http://files.chat-app.example/" + user.getPortrait(), R.mipmap.img_default_avata);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Exception e) {

                    }

                    @Override
                    public void onCancelled() {

                    }

                    @Override
                    public void onLoading(long count, long current) {

                    }
                });

                // Each message type shows one of the text, voice or image views and hides the
                // others, because a holder can be bound again with different content.
                if (msgType == ChatModel.MsgType.TEXT) {
                    sendViewHoder.msg.setVisibility(View.VISIBLE);
                    sendViewHoder.mic_layout.setVisibility(View.GONE);
                    sendViewHoder.imageView.setVisibility(View.GONE);
                    sendViewHoder.msg.setText(chatModel.getContent());
                    LogUtil.error("3333", chatModel.toString());
                } else if (msgType == ChatModel.MsgType.IMAGE) {
                    sendViewHoder.msg.setVisibility(View.GONE);
                    sendViewHoder.mic_layout.setVisibility(View.GONE);
                    sendViewHoder.imageView.setVisibility(View.VISIBLE);


                    final String msg = chatModel.getContent().startsWith("http://") ? chatModel.getContent()
                            : "http://files.chat-app.example/" + chatModel.getContent();
                    bitmapTools.display(sendViewHoder.imageView, msg, R.mipmap.photo);

                    // The listener captures msg, the URL built for this bind, and shows it in a
                    // full-screen zoom popup when tapped.
                    sendViewHoder.imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ZoomPopupWindow zoomPopupWindow = new ZoomPopupWindow(context);
                            zoomPopupWindow.showMatchScreen(msg);
                        }
                    });
                } else if (msgType == ChatModel.MsgType.RECODER) {

                    sendViewHoder.msg.setVisibility(View.GONE);
                    sendViewHoder.mic_layout.setVisibility(View.VISIBLE);
                    sendViewHoder.imageView.setVisibility(View.GONE);
                    // Duration in seconds, shown as a number followed by two single quotes.
                    int time = chatModel.getTime();

                    LogUtil.error("time", time + "");
                    int i = time;

                    StringBuffer stringBuffer = new StringBuffer();
                    // Pads the label with one space per second, capped at 30; for example 12
                    // seconds gives 12 spaces and 45 seconds gives 30, so longer clips show a
                    // wider label.
                    if (time > 30) {
                        i = 30;
                        for (int j = 0; j < i; j++) {
                            stringBuffer.append(" ");
                        }
                    } else {
                        for (int j = 0; j < i; j++) {
                            stringBuffer.append(" ");
                        }
                    }

                    String url = "http://files.chat-app.example/" + chatModel.getContent();
                    // Sent rows put the padding after the number, so the label grows to the right
                    // of the duration text.
                    sendViewHoder.recoderTime.setText(time + "''" + stringBuffer.toString());
                    // The playback listener is on the icon itself; sendClick passes false so the
                    // right-facing animation and icons are used.
                    sendViewHoder.recoder.setOnClickListener(sendClick(sendViewHoder.recoder, url));


                }
                break;

            case RECIVE_MSG:
                // Sender id of the received message; an empty id skips both lookups and leaves the
                // name, title and avatar views unchanged.
                String docorID = list.get(position).getSend();

                // The literal id "manager" gets a fixed local name, an empty title and a bundled
                // avatar, with no network request.
                if (!TextUtils.isEmpty(docorID) && docorID.equals("manager")) {
                    reciveViewHoder.doctorName.setText("小e助手");
                    reciveViewHoder.doctorProfessional.setText("");
                    reciveViewHoder.header.setImageResource(R.mipmap.img_baby1);
                } else {
                    // Two independent posts follow, one for the basic user record (name and
                    // avatar) and one for doctor details (job title); they may complete in either
                    // order because each writes different views.
                    if (!TextUtils.isEmpty(docorID)) {
                        RequestInfo requestInfo = new RequestInfo();
                        requestInfo.url = "http://api.chat-app.example:3000/iface/user";
                        requestInfo.params.put("uid", docorID);
                        // Shared by both callbacks so each writes into the holder bound at this
                        // time.
                        final ChatItemViewHolder finalReciveViewHoder = reciveViewHoder;
                        httpTools.post(requestInfo, new HttpCallback() {
                            @Override
                            public void onStart() {

                            }

                            @Override
                            public void onFinish() {

                            }

                            @Override
                            public void onResult(String string) {
                                LogUtil.error("医生基本信息：" + string);
                                try {
                                    String[] jsonStr = parseJson(string);
                                    if (BaseSimpleConstants.isOK(jsonStr[0])) {
                                        User doctor = gson.fromJson(jsonStr[1], User.class);

                                        // An empty nickname is replaced by a fixed placeholder
                                        // text rather than leaving the name blank.
                                        if (TextUtils.isEmpty(doctor.getNickName())) {
                                            finalReciveViewHoder.doctorName.setText("匿名");
                                        } else {
                                            finalReciveViewHoder.doctorName.setText(doctor.getNickName());
                                        }

                                        bitmapTools.display(finalReciveViewHoder.header, "http://files.chat-app.example/" + doctor.getPortrait(), R.mipmap.img_default_avata);
                                        LogUtil.error("医生头像：http://files.chat-app.example/" + doctor.getPortrait());
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onError(Exception e) {

                            }

                            @Override
                            public void onCancelled() {

                            }

                            @Override
                            public void onLoading(long count, long current) {

                            }
                        });


                        // Second request, keyed by "doctorId", returns the doctor's extra fields;
                        // only the job title is used.
                        RequestInfo requestInfo1 = new RequestInfo();
                        requestInfo1.url = "http://api.chat-app.example:3000/iface/doctor/expand";

                        requestInfo1.params.put("doctorId", docorID);

                        httpTools.post(requestInfo1, new HttpCallback() {
                            @Override
                            public void onStart() {

                            }

                            @Override
                            public void onFinish() {

                            }

                            @Override
                            public void onResult(String string) {
                                LogUtil.error("我的问诊 onResult 医生详细" + string);
                                try {
                                    String[] jsonStr = parseJson(string);
                                    if (BaseSimpleConstants.isOK(jsonStr[0])) {
                                        DoctorInfoModel doctorInfoModel = gson.fromJson(jsonStr[1], DoctorInfoModel.class);
                                        // An empty job title clears the view, so a title left from
                                        // an earlier bind does not remain.
                                        if (TextUtils.isEmpty(doctorInfoModel.getJobTitle())) {
                                            finalReciveViewHoder.doctorProfessional.setText("");
                                        } else {
                                            finalReciveViewHoder.doctorProfessional.setText(doctorInfoModel.getJobTitle());
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onError(Exception e) {

                            }

                            @Override
                            public void onCancelled() {

                            }

                            @Override
                            public void onLoading(long count, long current) {

                            }
                        });
                    }
                }
                // Text messages also hide the web-link block and the unplayed dot, which other
                // message types may have made visible.
                if (msgType == ChatModel.MsgType.TEXT) {
                    reciveViewHoder.msg.setVisibility(View.VISIBLE);
                    reciveViewHoder.webLayout.setVisibility(View.GONE);
                    reciveViewHoder.mic_layout.setVisibility(View.GONE);
                    reciveViewHoder.imageView.setVisibility(View.GONE);
                    reciveViewHoder.recodernotplay.setVisibility(View.GONE);
                    reciveViewHoder.msg.setText(chatModel.getContent());
                } else if (msgType == ChatModel.MsgType.IMAGE) {
                    reciveViewHoder.msg.setVisibility(View.GONE);
                    reciveViewHoder.recodernotplay.setVisibility(View.GONE);
                    reciveViewHoder.mic_layout.setVisibility(View.GONE);
                    reciveViewHoder.imageView.setVisibility(View.VISIBLE);
                    // Received images are always prefixed with the file host, unlike sent images,
                    // which may already hold a full URL.
                    bitmapTools.display(reciveViewHoder.imageView, "http://files.chat-app.example/" + chatModel.getContent(), R.mipmap.photo);

                    reciveViewHoder.imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ZoomPopupWindow zoomPopupWindow = new ZoomPopupWindow(context);
                            // Re-reads the content from the list by position at tap time, so the
                            // popup shows whatever the list holds for that position then.
                            zoomPopupWindow.showMatchScreen("http://files.chat-app.example/" + list.get(position).getContent().getContent());
                        }
                    });
                } else if (msgType == ChatModel.MsgType.RECODER) {

                    reciveViewHoder.msg.setVisibility(View.GONE);
                    reciveViewHoder.mic_layout.setVisibility(View.VISIBLE);
                    reciveViewHoder.imageView.setVisibility(View.GONE);
                    // The unplayed-dot view keeps whatever visibility it had; only
                    // updateRecodeState hides it.
                    int time = chatModel.getTime();
                    int i = time;
                    StringBuffer stringBuffer = new StringBuffer();
                    // Received rows pad with half as many spaces, capped at 15; for example 9
                    // seconds gives 4 spaces (integer division) and 40 seconds gives 15, placed
                    // before the number.
                    if (time > 30) {
                        for (int j = 0; j < 15; j++) {
                            stringBuffer.append(" ");
                        }
                    } else {
                        for (int j = 0; j < i / 2; j++) {
                            stringBuffer.append(" ");
                        }
                    }
                    reciveViewHoder.recoderTime.setText(stringBuffer.toString() + time + "''");
                    // Label colour reflects the read flag, switching to the read colour after the
                    // clip is tapped.
                    reciveViewHoder.recoderTime.setTextColor(context.getResources().getColor(chatModel.isRead() ? R.color.recoder_is_read : R.color.recoder_not_read));


                    // The whole voice block is the tap target; readClick gets this row's model,
                    // URL, position and holder so it can play the clip and mark it read.
                    reciveViewHoder.mic_layout.setOnClickListener(readClick(reciveViewHoder.recoder, chatModel, "http://files.chat-app.example/" + chatModel.getContent(), reciveViewHoder.pos, reciveViewHoder));

                } else if (msgType == ChatModel.MsgType.WEB) {
                    reciveViewHoder.webLayout.setVisibility(View.VISIBLE);
                    reciveViewHoder.mic_layout.setVisibility(View.GONE);
                    reciveViewHoder.imageView.setVisibility(View.GONE);
                    reciveViewHoder.msg.setVisibility(View.GONE);
                    reciveViewHoder.recodernotplay.setVisibility(View.GONE);
                    // Web-link thumbnail comes from the model's image field without the file-host
                    // prefix, so it must already be a full URL.
                    bitmapTools.display(reciveViewHoder.webImage, chatModel.getImg(), R.mipmap.img_deletion_image);

                    reciveViewHoder.webTitle.setText(chatModel.getContent());
                    reciveViewHoder.webLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            LogUtil.error("url" + list.get(position).getContent().getUrl());
                            // Opens the link stored in the message at this position through
                            // IntentUtil.
                            IntentUtil.intentToHtml(context,list.get(position).getContent().getUrl());
                        }
                    });
                } else if (msgType == ChatModel.MsgType.CONSULTATION_PROJECT) {
                    reciveViewHoder.msg.setVisibility(View.VISIBLE);
                    reciveViewHoder.webLayout.setVisibility(View.GONE);
                    reciveViewHoder.mic_layout.setVisibility(View.GONE);
                    reciveViewHoder.imageView.setVisibility(View.GONE);
                    reciveViewHoder.recodernotplay.setVisibility(View.GONE);
                    reciveViewHoder.msg.setText(chatModel.getContent());

                    // Tapping the text opens ConsultationPlanActivity, passing the message's temp
                    // value as "planId" and the container's session id as "sessionId".
                    reciveViewHoder.msg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            Intent intent = new Intent(context, ConsultationPlanActivity.class);
                            LogUtil.error("聊天室   planId：" + list.get(position).getContent().getTemp());
                            intent.putExtra("planId", list.get(position).getContent().getTemp());
                            intent.putExtra("sessionId", list.get(position).getSessionid());
                            context.startActivity(intent);
                        }
                    });
                }
                break;
            case TIME:
                // Time rows always show this fixed text; nothing from the message is used.
                timeViewHoder.time.setText("10:30");
                break;
            case END_MSG:
                // End-type rows are hidden, so they take no visible space in the list.
                convertView.setVisibility(View.GONE);
                break;
        }

        return convertView;
    }

    /**
     * Holds the child views of one inflated row plus the position it was built for; each layout
     * fills only the fields that exist in it, so the others stay null.
     */
    public static class ChatItemViewHolder {
        /**
         * Compared with the requested position in getView to decide whether a recycled view can be
         * reused.
         */
        public int pos; // 当前位置
        public CircleImageView header;
        public TextView msg;
        private LinearLayout webLayout;//不确定值   例如分享链接
        public TextView doctorName;
        public TextView doctorProfessional;
        public RelativeLayout mic_layout;
        public TextView recoderTime; //音频时长
        public ImageView recoder;  // 音频的播放
        public ImageView recodernotplay; // 是否播放的红点
        public ImageView imageView; // 图片消息
        public TextView time;
        public TextView order;
        public TextView order_text;
        public ImageView webImage;
        public TextView webTitle;

    }

    /**
     * Marks a received voice message read on screen only if its row is visible between the first
     * and last visible positions; rows off screen are redrawn later by getView, which reads the
     * read flag from the model.
     */
    public void updateRecodeState(int position, ChatItemViewHolder vh) {
        int firstVisiblePosition = listview.getFirstVisiblePosition();
        int lastVisiblePosition = listview.getLastVisiblePosition();

        // Bounds are inclusive on both ends; for example with rows 3 to 8 on screen, positions 3
        // and 8 are updated but 9 is not.
        if (position >= firstVisiblePosition && position <= lastVisiblePosition) {


            vh.recodernotplay.setVisibility(View.GONE);

            vh.recoderTime.setTextColor(context.getResources().getColor(R.color.recoder_is_read));

            // Sets the read flag on the model in the list; readClick has already set it on the
            // same model instance it was given.
            list.get(position).getContent().setRead(true);
        }
    }

    /**
     * Set through setListView; updateRecodeState dereferences it, so it must be set before any
     * received voice message is tapped.
     */
    private ListView listview;

    public void setListView(ListView listview) {
        this.listview = listview;
    }


    /**
     * Listener for sent voice clips; a null URL makes the tap do nothing, otherwise the clip plays
     * with the right-facing style.
     */
    private View.OnClickListener sendClick(final ImageView view, final String url) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (url != null) {
                    playRecoder(false, url, view);
                }
            }
        };
    }

    /**
     * 播放接收音频   并设置已读
     */
    private View.OnClickListener readClick(final ImageView view, final ChatModel chatModel, final String url, final int pos, final ChatItemViewHolder vh) {
        // Plays only when the message has content; after playback starts the model is marked read
        // and the visible row is refreshed through updateRecodeState.
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (chatModel.getContent() != null) {
                    LogUtil.error("11111", url);
                    playRecoder(true, url, view);
                    // Set before updateRecodeState so the read flag is recorded even when the row
                    // is off screen.
                    chatModel.setRead(true);
                    //条目在显示时更新已读状态
                    updateRecodeState(pos, vh);
                }
            }
        };
    }

    /**
     * Remembers the style and icon of the clip now playing so stopSound can reset that icon when
     * another clip starts or playback is stopped from outside.
     */
    private boolean tempLeft;
    private ImageView tempImageView;

    /**
     * Plays a voice clip from the URL with an animated icon. isLeft chooses the left (received) or
     * right (sent) animation and static icon, and the clip starts only after asynchronous
     * preparation.
     */
    private void playRecoder(final boolean isLeft, final String url, final ImageView view) {
        // Any clip already playing is stopped and its player released first, so at most one player
        // is active.
        stopSound();

        tempLeft = isLeft;
        tempImageView = view;

        // A new player per clip; stopSound releases the previous one and nulls the field.
        mediaPlayer = new MediaPlayer();
        try {
            if (isLeft) {
                tempImageView.setImageResource(R.drawable.anim_voice_left);
            } else {
                tempImageView.setImageResource(R.drawable.anim_voice_right);
            }

            // Works only because the drawable set just above is an animation resource;
            // view.getDrawable() returns that drawable, which is cast and started before audio is
            // ready.
            animationDrawable = (AnimationDrawable) view.getDrawable();
            animationDrawable.start();
            LogUtil.error("是否存在", url);
            mediaPlayer.setDataSource(url);
            // prepareAsync returns at once, so start is called here once the data source is ready.
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mediaPlayer.start();
                }
            });
            // On normal end the animation stops and the icon returns to its static image; the
            // player itself stays until the next stopSound.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (animationDrawable != null) {
                        animationDrawable.stop();
                    }
                    resetRecodeImageView(isLeft, view);
                }
            });
            // Errors stop the animation and reset the icon in the same way as completion.
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {

                    if (animationDrawable != null) {
                        animationDrawable.stop();
                    }
                    resetRecodeImageView(isLeft, view);
                    // Returning false lets MediaPlayer also call the completion listener, which
                    // repeats the stop and reset.
                    return false;
                }
            });
            // Preparation runs in the background and ends in onPrepared or onError.
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            // Reached when setDataSource fails; the player is released and the icon reset so the
            // row does not stay animated.
            e.printStackTrace();
            stopSound();
            resetRecodeImageView(isLeft, view);
        }
    }

    /**
     * 停止播放
     */
    public void stopSound() {
        // Public so the owner can stop playback, for example when the screen closes.
        LogUtil.error("stopSound");
        if (mediaPlayer != null) {
            // stop is only called while playing; release is always called and the field cleared,
            // so calling stopSound twice does nothing the second time.
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // The stored icon is reset only when the animation is still running, so a clip that
        // already completed and reset its own icon is left alone.
        if (animationDrawable != null) {
            if (animationDrawable.isRunning()) {
                animationDrawable.stop();
                if (tempImageView != null) {
                    resetRecodeImageView(tempLeft, tempImageView);
                }
            }
        }
    }

    /**
     * Puts back the static voice icon: the left image for received clips, the right image for sent
     * ones.
     */
    private void resetRecodeImageView(boolean b, ImageView imageView) {
        if (b) {
            imageView.setImageResource(R.mipmap.img_yuyinleft_play4);
        } else {
            imageView.setImageResource(R.mipmap.img_yuyinright_play4);
        }
    }

    /**
     * Reads a server reply into a pair: element 0 is the "code" value and element 1 the "content"
     * value, which callers pass to Gson. For example a reply with code "200" and content "{...}"
     * returns those two strings.
     */
    public String[] parseJson(String json) throws JSONException {
        JSONObject jsonObject = new JSONObject(json);
        // getString throws JSONException when a key is missing, so callers must catch it, as each
        // HTTP callback does.
        String code = jsonObject.getString("code");
        String message = jsonObject.getString("content");
        return new String[]{code, message};
    }

}
