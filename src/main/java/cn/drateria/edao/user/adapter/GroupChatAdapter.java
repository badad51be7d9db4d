/*
 * Binds a list of chat messages to four row layouts: messages the current user sent, received
 * messages, time separators and an end-of-chat notice. The layout is chosen from each message's
 * item tag. getView inflates or reuses a row and then fills it by message kind: text, image, voice
 * recording, web card or consultation plan. For received rows it fires two HTTP requests whose
 * callbacks later write the sender's name, portrait and job title into that row's holder. Voice
 * clips play through one shared MediaPlayer, and playRecoder calls stopSound first, so starting a
 * clip ends any earlier one and resets its animated icon. Marking a received clip as read needs
 * setListView to have been called, because updateRecodeState reads the list's visible range.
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
import cn.drateria.edao.user.activity.DoctorMainActivity;
import cn.drateria.edao.user.app.MainApplication;
import cn.drateria.edao.user.entity.ChatModel;
import cn.drateria.edao.user.entity.DoctorInfoModel;
import cn.drateria.edao.user.entity.MessageContainerModel;
import cn.drateria.edao.user.entity.User;
import cn.drateria.edao.user.entity.UserInfoModel;
import cn.drateria.edao.user.utils.DateTimeUtil;

import com.android.volley.ext.HttpCallback;
import com.android.volley.ext.RequestInfo;
import com.android.volley.ext.tools.BitmapTools;
import com.android.volley.ext.tools.HttpTools;
import com.google.gson.Gson;
import com.sellavo.library.constants.BaseSimpleConstants;
import com.sellavo.library.util.ImageUtilForNative;
import com.sellavo.library.util.IntentUtil;
import com.sellavo.library.util.LogUtil;
import com.sellavo.library.util.ToolsUtil;
import com.sellavo.library.widget.CircleImageView;
import com.sellavo.library.widget.ZoomPopupWindow;

import java.io.IOException;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聊天详情的适配器
 */
public class GroupChatAdapter extends BaseAdapter {
    /**
     * View-type ids returned by getItemViewType. They must stay within 0 to getViewTypeCount() - 1
     * (here 0..3), because ListView uses them as indexes into its pools of recycled views; TIME is
     * 2 and END_MSG is 3.
     */
    private final int SEND_MSG = 0;// 自己发送的
    private final int RECIVE_MSG = 1;// 收到消息
    private final int END_MSG = 3;// 聊天结束的消息
    private final int TIME = 2;// 聊天时间
    private Context context;
    private LayoutInflater layoutInflater;
    /**
     * The caller's message list, kept by reference, so appending to it and calling
     * notifyDataSetChanged is enough to show new messages.
     */
    private List<MessageContainerModel> list;
    /**
     * Reassigned at the start of every getView call to the message being bound, so it only refers
     * to the current row during that call; click listeners capture their own copies instead of
     * reading this field later.
     */
    private ChatModel chatModel;
    private BitmapTools bitmapTools;
    private ImageUtilForNative imageUtilForNative;
    private HttpTools httpTools;
    /**
     * Logged-in user's profile, read once in the constructor; its portrait is the avatar shown on
     * every sent-message row.
     */
    private UserInfoModel userinfo;
    private Gson gson;
    /**
     * Set through setListView; updateRecodeState reads its visible range, so it must be set before
     * a received voice clip is tapped.
     */
    private ListView listview;

    /**
     * The application context is cast to MainApplication, so this adapter only works inside that
     * application; the user profile is fetched once here and not refreshed later.
     */
    public GroupChatAdapter(Context context, List<MessageContainerModel> list) {
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
        this.bitmapTools = new BitmapTools(context);
        this.httpTools = new HttpTools(context);
        this.list = list;
        this.gson = new Gson();
        this.imageUtilForNative = new ImageUtilForNative(context);
        MainApplication application = (MainApplication) context.getApplicationContext();
        userinfo = application.getUserInfoModel();
    }

    @Override
    public int getCount() {
        // Row count equals the message count, including time-separator and end-notice entries,
        // which are stored in the same list.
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
     * (1), tag 3 gives TIME (2), and any other tag, for example 4 or 0, gives END_MSG (3).
     */
    @Override
    public int getItemViewType(int position) {
        int type = list.get(position).getContent().getItemTag();
        return (type == 1) ? SEND_MSG : ((type == 2) ? RECIVE_MSG : ((type == 3) ? TIME : END_MSG));
    }

    /**
     * Must equal the number of distinct values getItemViewType can return (four), or ListView's
     * recycler indexes out of range.
     */
    @Override
    public int getViewTypeCount() {
        return 4;
    }

    /**
     * Works in two passes: first obtain a holder (new or reused) for the row's type, then fill it
     * according to the type and the message's MsgType. Only the holder variable matching the type
     * is non-null afterwards, and the second switch relies on that.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ChatItemViewHolder sendViewHoder, reciveViewHoder, timeViewHoder, endMsgViewHoder;
        sendViewHoder = null;
        reciveViewHoder = null;
        timeViewHoder = null;
        endMsgViewHoder = null;
        final int type = getItemViewType(position);
        // A recycled view is kept only when its holder was created for this exact position;
        // otherwise a new layout is inflated. Since pos is fixed at inflation, a view that
        // ListView hands back for a different position is never reused.
        if (convertView == null || ((ChatItemViewHolder) convertView.getTag()).pos != position) {
            switch (type) {
                case SEND_MSG:
                    convertView = layoutInflater.inflate(R.layout.send_msg_layout, null);
                    sendViewHoder = new ChatItemViewHolder();
                    sendViewHoder.pos = position;
                    sendViewHoder.header = (CircleImageView) convertView.findViewById(R.id.header);
                    sendViewHoder.mic_layout = (RelativeLayout) convertView.findViewById(R.id.mic_recoder_msg);
                    sendViewHoder.recoderTime = (TextView) convertView.findViewById(R.id.time);
                    sendViewHoder.msg = (TextView) convertView.findViewById(R.id.msg);
                    sendViewHoder.imageView = (ImageView) convertView.findViewById(R.id.image);
                    sendViewHoder.recoder = (ImageView) convertView.findViewById(R.id.mic_recoder);
                    sendViewHoder.time = (TextView) convertView.findViewById(R.id.chat_time);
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
                    reciveViewHoder.time = (TextView) convertView.findViewById(R.id.chat_time);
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
                    endMsgViewHoder = new ChatItemViewHolder();
                    endMsgViewHoder.pos = position;
                    endMsgViewHoder.order = (TextView) convertView.findViewById(R.id.order);
                    endMsgViewHoder.order_text = (TextView) convertView.findViewById(R.id.order_text);
                    convertView.setTag(endMsgViewHoder);
                    break;
            }
        } else {
            // Reuse path: the tag is the holder set at inflation for this same position, so its
            // type already matches.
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
                    endMsgViewHoder = (ChatItemViewHolder) convertView.getTag();
                    break;
            }
        }
        // Refreshes the shared chatModel field and reads its message kind; the filling switch
        // below uses both.
        chatModel = list.get(position).getContent();
        ChatModel.MsgType msgType = chatModel.getMsgType();
        switch (type) {
            case SEND_MSG:
                // 设置头像
                bitmapTools.display(sendViewHoder.header, "http://files.example/" + userinfo.getPortrait(),
                        R.mipmap.img_default_avata);
                // The message's system time is passed to Date as epoch milliseconds and then
                // formatted for the row's time label.
                Date date = new Date(chatModel.getSysTime());
                String times = DateTimeUtil.getCurrentDateTime1(date);
                LogUtil.error("times:" + chatModel.getSysTime());
                sendViewHoder.time.setText(times);
                // Each branch sets all three content views (text, voice layout, image) explicitly,
                // so a row never shows a view left visible by another message kind.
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
                    final String msg = chatModel.getContent();
                    if (msg.startsWith("http://")) {
                        bitmapTools.display(sendViewHoder.imageView, msg, R.mipmap.img_deletion_image);
                    } else {
                        imageUtilForNative.displayFromPath(sendViewHoder.imageView, msg);
                    }
                    // msg is captured as a final local, so the zoom popup always shows the image
                    // this row was bound with.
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
                    // Builds trailing spaces that widen the voice bubble with the clip length,
                    // capped at 30. For example, a 12-second clip gives "12''" plus 12 spaces, and
                    // a 45-second clip gives "45''" plus 30 spaces. A zero or negative time adds
                    // none.
                    int time = chatModel.getTime();
                    LogUtil.error("time", "" + time);
                    int i = time;
                    StringBuffer stringBuffer = new StringBuffer();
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
                    // For sent recordings the content is used as-is as the audio source, with no
                    // host prefix added.
                    final String url = chatModel.getContent();
                    sendViewHoder.recoderTime.setText(time + "''" + stringBuffer.toString());
                    // The listener goes on the recorder icon itself and plays with the right-side
                    // animation (isLeft false); the message is not marked read.
                    sendViewHoder.recoder.setOnClickListener(sendClick(sendViewHoder.recoder, url));
                }
                break;
            case RECIVE_MSG:
                // Received rows format their timestamp the same way as sent rows.
                Date rdate = new Date(chatModel.getSysTime());
                String rtimes = DateTimeUtil.getCurrentDateTime1(rdate);
                reciveViewHoder.time.setText(rtimes);
                // The sender id of the wrapper message decides how the header is filled: "manager"
                // gets a fixed name and built-in avatar, and any other non-empty id triggers two
                // lookups.
                final String docorID = list.get(position).getSend();
                // One-element arrays let the anonymous callbacks below store the fetched models,
                // since locals captured by inner classes must be effectively final. The header
                // click listener reads the same array slot when it is tapped.
                final DoctorInfoModel[] doctorInfoModel = new DoctorInfoModel[1];
                final User[] doctor = new User[1];
                // The manager branch sets the name, an empty job title and a local avatar without
                // any network request.
                if (!TextUtils.isEmpty(docorID) && docorID.equals("manager")) {
                    reciveViewHoder.doctorName.setText("\u5c0fe\u52a9\u624b");
                    reciveViewHoder.doctorProfessional.setText("");
                    reciveViewHoder.header.setImageResource(R.mipmap.img_e_middle);
                } else {
                    if (!TextUtils.isEmpty(docorID)) {
                        RequestInfo requestInfo = new RequestInfo();
                        requestInfo.url = "http://api.example:3000/iface/user";
                        requestInfo.params.put("uid", docorID);
                        // Final copy of the holder so the asynchronous callbacks write into the
                        // row that was bound here.
                        final ChatItemViewHolder finalReciveViewHoder = reciveViewHoder;
                        // First lookup: the user record for the sender id. On a success code it
                        // fills the name, falling back to a fixed placeholder when the nickname is
                        // empty, and loads the portrait. Failures and other codes leave the row
                        // unchanged.
                        httpTools.post(requestInfo, new HttpCallback() {
                            @Override
                            public void onLoading(long l, long l1) {

                            }

                            @Override
                            public void onCancelled() {

                            }

                            @Override
                            public void onStart() {

                            }

                            @Override
                            public void onFinish() {

                            }

                            @Override
                            public void onResult(String s) {
                                try {
                                    // parseJson returns the "code" and "content" strings. A
                                    // malformed body or a missing key throws JSONException, which
                                    // is only printed here.
                                    String[] jsonStr = parseJson(s);
                                    if (BaseSimpleConstants.isOK(jsonStr[0])) {
                                        doctor[0] = gson.fromJson(jsonStr[1], User.class);
                                        if (TextUtils.isEmpty(doctor[0].getNickName())) {
                                            finalReciveViewHoder.doctorName.setText("\u533f\u540d");
                                        } else {
                                            finalReciveViewHoder.doctorName.setText(doctor[0].getNickName());
                                        }
                                        bitmapTools.display(finalReciveViewHoder.header, "http://files.example/" + doctor[0].getPortrait(), R.mipmap.img_default_avata);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onError(Exception e) {

                            }
                        });

                        // Second, independent lookup of the doctor's extended profile. The result
                        // gets the sender id set on it, is kept in doctorInfoModel[0] for the
                        // header click, and supplies the job-title line, which is blank when the
                        // title is empty.
                        RequestInfo requestInfo1 = new RequestInfo();
                        requestInfo1.url = "http://api.example:3000/iface/doctor/expand";
                        requestInfo1.params.put("doctorId", docorID);
                        httpTools.post(requestInfo1, new HttpCallback() {
                            @Override
                            public void onLoading(long l, long l1) {

                            }

                            @Override
                            public void onCancelled() {

                            }

                            @Override
                            public void onStart() {

                            }

                            @Override
                            public void onFinish() {

                            }

                            @Override
                            public void onResult(String s) {
                                try {
                                    String[] jsonStr = parseJson(s);
                                    if (BaseSimpleConstants.isOK(jsonStr[0])) {
                                        doctorInfoModel[0] = gson.fromJson(jsonStr[1], DoctorInfoModel.class);
                                        doctorInfoModel[0].setUid(docorID);
                                        if (TextUtils.isEmpty(doctorInfoModel[0].getJobTitle())) {
                                            finalReciveViewHoder.doctorProfessional.setText("");
                                        } else {
                                            finalReciveViewHoder.doctorProfessional.setText(doctorInfoModel[0].getJobTitle());
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onError(Exception e) {

                            }
                        });


                    }
                }

                // Opens the doctor page with whatever the expand request has stored by the time of
                // the tap; the slot is null until that request has succeeded, and it stays null
                // for the manager sender.
                reciveViewHoder.header.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, DoctorMainActivity.class);
                        intent.putExtra("doctor", doctorInfoModel[0]);
                        context.startActivity(intent);
                    }
                });
                // Received text hides the web card, voice, image and unread-dot views, so only the
                // text bubble shows.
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
                    // Received image content is a file name or path that is appended to the
                    // file-host prefix, unlike sent images, which may already be full URLs.
                    bitmapTools.display(reciveViewHoder.imageView, "http://files.example/" + chatModel.getContent(),
                            R.mipmap.img_deletion_image);
                    reciveViewHoder.imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ZoomPopupWindow zoomPopupWindow = new ZoomPopupWindow(context);
                            // The click reads the message from the list again at tap time, using
                            // the row position captured when the row was bound.
                            zoomPopupWindow.showMatchScreen("http://files.example/" + list.get(position).getContent().getContent());
                        }
                    });
                } else if (msgType == ChatModel.MsgType.RECODER) {
                    reciveViewHoder.msg.setVisibility(View.GONE);
                    reciveViewHoder.mic_layout.setVisibility(View.VISIBLE);
                    reciveViewHoder.imageView.setVisibility(View.GONE);
                    // Leading padding for received voice bubbles is half the clip length, capped
                    // at 15 spaces. For example, 9 seconds gives 4 spaces (integer division 9/2)
                    // before "9''", and 40 seconds gives 15 spaces.
                    int time = chatModel.getTime();
                    int i = time;
                    StringBuffer stringBuffer = new StringBuffer();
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
                    // The duration colour shows the read state, which readClick and
                    // updateRecodeState switch to the read colour after playback starts.
                    reciveViewHoder.recoderTime.setTextColor(context.getResources().getColor(chatModel.isRead() ? R.color.recoder_is_read : R.color.recoder_not_read));
                    // The whole voice layout is clickable here, not just the icon. The listener is
                    // given the holder and its pos so that updateRecodeState can update this row
                    // and mark the message read.
                    reciveViewHoder.mic_layout.setOnClickListener(readClick(reciveViewHoder.recoder, chatModel,
                            "http://files.example/" + chatModel.getContent(), reciveViewHoder.pos, reciveViewHoder));
                } else if (msgType == ChatModel.MsgType.WEB) {
                    reciveViewHoder.webLayout.setVisibility(View.VISIBLE);
                    reciveViewHoder.mic_layout.setVisibility(View.GONE);
                    reciveViewHoder.imageView.setVisibility(View.GONE);
                    reciveViewHoder.msg.setVisibility(View.GONE);
                    reciveViewHoder.recodernotplay.setVisibility(View.GONE);
                    // The web card's icon comes from the message's image field and its title from
                    // the content; the link target is the separate url field.
                    bitmapTools.display(reciveViewHoder.webImage, chatModel.getImg(), R.mipmap.img_deletion_image);
                    reciveViewHoder.webTitle.setText(chatModel.getContent());
                    // The URL is looked up from the list at click time by the captured position
                    // and opened through IntentUtil.
                    reciveViewHoder.webLayout.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            LogUtil.error("url" + list.get(position).getContent().getUrl());
                            IntentUtil.intentToHtml(context, list.get(position).getContent().getUrl());
                        }
                    });
                } else if (msgType == ChatModel.MsgType.CONSULTATION_PROJECT) {
                    // A consultation-plan message is shown as a plain text bubble, but tapping it
                    // opens the plan screen.
                    reciveViewHoder.msg.setVisibility(View.VISIBLE);
                    reciveViewHoder.webLayout.setVisibility(View.GONE);
                    reciveViewHoder.mic_layout.setVisibility(View.GONE);
                    reciveViewHoder.imageView.setVisibility(View.GONE);
                    reciveViewHoder.recodernotplay.setVisibility(View.GONE);
                    reciveViewHoder.msg.setText(chatModel.getContent());
                    reciveViewHoder.msg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, ConsultationPlanActivity.class);
                            LogUtil.error("\u804a\u5929\u5ba4   planId\uff1a" + list.get(position).getContent().getTemp());
                            // The temp field of the message is passed as the plan id, and the
                            // wrapper's session id is sent alongside it.
                            intent.putExtra("planId", list.get(position).getContent().getTemp());
                            intent.putExtra("sessionId", list.get(position).getSessionid());
                            context.startActivity(intent);
                        }
                    });
                }
                break;
            case TIME:
                // The separator text is a fixed string; the message's own timestamp is not read
                // here.
                timeViewHoder.time.setText("10:30");
                break;
            case END_MSG:
                // The end notice comes from a string resource that is passed through
                // ToolsUtil.ToDBC before it is displayed.
                endMsgViewHoder.order_text.setText(ToolsUtil.ToDBC(context.getResources().getString(R.string.chat_end_notice)));
                endMsgViewHoder.order.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
                break;
        }
        return convertView;
    }

    /**
     * Updates a received voice row to the read state, but only while its position lies between the
     * ListView's first and last visible positions. For example, with rows 5..12 visible, position
     * 14 is skipped entirely, including the read flag, although readClick has already set it on
     * its captured model.
     */
    public void updateRecodeState(int position, ChatItemViewHolder vh) {
        int r_p = listview.getFirstVisiblePosition();//得到第一个item的位置
        int end_p = listview.getLastVisiblePosition();//得到末尾一个item的位置
        if (position >= r_p && position <= end_p) {
            vh.recodernotplay.setVisibility(View.GONE);
            vh.recoderTime.setTextColor(context.getResources().getColor(R.color.recoder_is_read));
            // Sets the read flag on the list entry so the read colour persists when the row is
            // bound again.
            list.get(position).getContent().setRead(true);
        }
    }

    /**
     * One holder class serves all four layouts; only the fields looked up for the inflated layout
     * are non-null. pos records the adapter position the view was inflated for, and getView
     * compares it before reusing the view.
     */
    public static class ChatItemViewHolder {
        public TextView doctorName;
        public TextView doctorProfessional;
        public CircleImageView header;
        public RelativeLayout mic_layout;
        public TextView recoderTime;
        public TextView msg;
        public ImageView imageView;
        public ImageView recoder;
        public ImageView recodernotplay;
        public TextView time, order_text, order;
        public int pos;
        private LinearLayout webLayout;
        public ImageView webImage;
        public TextView webTitle;
    }

    /**
     * Listener for sent clips: plays the given content with the right-facing animation and does
     * nothing when the URL is null.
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
     * Listener for received clips. It captures the model, URL, position and holder when the row is
     * bound, so later getView calls that reassign the chatModel field do not change what it plays
     * or marks.
     */
    private View.OnClickListener readClick(final ImageView view, final ChatModel chatModel,
                                           final String url, final int pos, final ChatItemViewHolder vh) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check is on the captured model's content, while the URL actually played
                // already has the host prefix added.
                if (chatModel.getContent() != null) {
                    LogUtil.error("11111", url);
                    playRecoder(true, url, view);
                    // Marks the captured model read before updateRecodeState, which also marks the
                    // list entry if the row is still visible.
                    chatModel.setRead(true);
                    updateRecodeState(pos, vh);
                }
            }
        };
    }

    /**
     * Playback state shared by all rows: at most one player exists, and tempLeft and tempImageView
     * remember which icon is animating so that stopSound can restore it.
     */
    private MediaPlayer mediaPlayer;
    private boolean tempLeft;
    private ImageView tempImageView;
    AnimationDrawable animationDrawable;

    /**
     * Starts playing a clip and animates its icon; isLeft picks the left (received) or right
     * (sent) animation and the matching still image used when playback ends. Playback is
     * asynchronous: prepareAsync returns immediately, and onPrepared starts the audio.
     */
    private void playRecoder(final boolean isLeft, String url, final ImageView view) {
        // Releases any previous player and resets the previous icon first, so two clips never play
        // at once.
        stopSound();
        this.tempLeft = isLeft;
        this.tempImageView = view;
        // A fresh player is created for every clip because stopSound releases the old one.
        mediaPlayer = new MediaPlayer();
        try {
            if (isLeft) {
                tempImageView.setImageResource(R.drawable.anim_voice_left);
            } else {
                tempImageView.setImageResource(R.drawable.anim_voice_right);
            }
            // The animation resource set just above is expected to yield an AnimationDrawable; the
            // cast depends on that resource being an animation list.
            animationDrawable = (AnimationDrawable) view.getDrawable();
            animationDrawable.start();
            LogUtil.error("\u662f\u5426\u5b58\u5728", url);
            mediaPlayer.setDataSource(url);
            // The audio starts only once asynchronous preparation has finished, because calling
            // start earlier would fail.
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mediaPlayer.start();

                }
            });
            // When the clip finishes, the animation is stopped and the icon goes back to its still
            // image for that side.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (animationDrawable != null) {
                        animationDrawable.stop();
                    }
                    resetRecodeImageView(isLeft, view);

                }
            });
            // Errors get the same cleanup as completion. Returning false also makes MediaPlayer
            // invoke the completion listener, so the cleanup can run twice, which has no further
            // effect.
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    if (animationDrawable != null) {
                        animationDrawable.stop();
                    }
                    resetRecodeImageView(isLeft, view);
                    return false;
                }
            });
            // Network sources are prepared off the calling thread; the listeners above must be
            // registered before this call.
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
            // If setDataSource throws, the new player is released and the just-started animation
            // is reset through stopSound.
            stopSound();
        }
    }

    /**
     * Stops playback before rows are rebound, since the animated icon may belong to a view that is
     * about to be reused or replaced.
     */
    @Override
    public void notifyDataSetChanged() {
        stopSound();
        super.notifyDataSetChanged();
    }

    /**
     * Releases the shared player and resets the animated icon, and can be called repeatedly.
     * Callers outside the adapter can use it, for example when the screen is closed.
     */
    public void stopSound() {
        LogUtil.error("stopSound");
        if (mediaPlayer != null) {
            // stop is called only while playing; release frees the player in any state, and
            // clearing the reference marks that nothing is playing.
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // The icon is reset only if the animation is still running; completion and error handlers
        // have already reset it otherwise.
        if (animationDrawable != null && animationDrawable.isRunning()) {
            animationDrawable.stop();
            if (tempImageView != null) {
                resetRecodeImageView(tempLeft, tempImageView);
            }
        }

    }

    /**
     * Shows the final still frame for the given side: true selects the left-facing image and false
     * the right-facing one.
     */
    private void resetRecodeImageView(boolean b, ImageView imageView) {
        if (b) {
            imageView.setImageResource(R.mipmap.img_yuyinleft_play4);
        } else {
            imageView.setImageResource(R.mipmap.img_yuyinright_play4);
        }
    }

    /**
     * Must be called with the ListView that shows this adapter before any received voice clip is
     * tapped.
     */
    public void setListView(ListView listview) {
        this.listview = listview;
    }

    /**
     * Splits a server response into its "code" and "content" fields as strings. A body that is not
     * a JSON object, or one missing either key, throws JSONException, which the callers catch.
     */
    public String[] parseJson(String str) throws JSONException {
        JSONObject jsonObject = new JSONObject(str);
        String code = jsonObject.getString("code");
        String message = jsonObject.getString("content");
        return new String[]{code, message};
    }

}
