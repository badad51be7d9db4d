/*
 * Builds the chat input bar: a text box whose send button swaps with a photo button, and a
 * hold-to-talk pad that takes the text box's place when the mic button switches to voice mode.
 * Typed text, picked photos and voice clips each become a ChatModel handed to the SendCallback. A
 * press on the pad starts a recording and reports progress to the RecodeCallback. Lifting the
 * finger sends the clip, while sliding far away or a cancelled gesture deletes it. Both callbacks
 * must be set before the user taps or presses.
 */
package cn.drateria.edao.user.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.drateria.edao.user.R;
import cn.drateria.edao.user.app.MainApplication;
import cn.drateria.edao.user.constants.keeper.RecoderConstants;
import cn.drateria.edao.user.entity.ChatModel;
import cn.drateria.edao.user.entity.ChatSendModel;

import com.sellavo.library.util.KeyboardUtil;
import com.sellavo.library.util.LogUtil;
import com.sellavo.library.util.PhoneMsgUtil;
import com.sellavo.library.util.SoundsUtil;
import com.sellavo.library.widget.dialog.TakePhotoDialog;

import java.io.File;
import java.io.IOException;

public class ChatSendView extends LinearLayout implements TextWatcher,
		View.OnClickListener, View.OnTouchListener {
	private ImageView recoderBtn;
	private TextView send;
	private EditText mEditText;
	private ImageView photo;
	private RecoderConstants recoderConstants;
	private RelativeLayout press;
	private SoundsUtil soundsUtil;
	private TakePhotoDialog takePhotoDialog;
	/**
	 * Wall-clock time of the press, used on release to work out the clip length in whole seconds.
	 */
	private long touchdownTime;// 按下的时间

	private Context context;

	private TextView text1;
	private TextView text2;

	/**
	 * Y of the finger at the press, relative to the pad; each move is measured against it.
	 */
	private int oldY;
	/**
	 * Vertical distance moved since the press; above 300 the clip counts as cancelled. Each press
	 * resets it to 0.
	 */
	public int dx;
	private String recoderUrl;
	private SendCallback sendCallback;
	private RecodeCallback recodeCallback;

	/**
	 * True while the hold-to-talk pad is shown in place of the text box.
	 */
	private boolean isClick = false;
	private OnCancelLisener onCancelLisener;
	private String token;

	public ChatSendView(Context context) {
		super(context);
		init(context);
	}

	public ChatSendView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ChatSendView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	private void init(Context context) {
		this.context = context;
		soundsUtil = new SoundsUtil();
		recoderConstants = new RecoderConstants(context);
		inflate(context, R.layout.view_chat_send, this);
		recoderBtn = (ImageView) findViewById(R.id.recoderbutton);
		send = (TextView) findViewById(R.id.send);
		mEditText = (EditText) findViewById(R.id.edittext);
		mEditText.addTextChangedListener(this);
		photo = (ImageView) findViewById(R.id.takePhoto);
		press = (RelativeLayout) findViewById(R.id.press);
		text1 = (TextView) findViewById(R.id.text1);
		text2 = (TextView) findViewById(R.id.text2);

		press.setOnTouchListener(this);
		send.setOnClickListener(this);
		recoderBtn.setOnClickListener(this);
		photo.setOnClickListener(this);

		MainApplication application = (MainApplication) context
				.getApplicationContext();
		token = application.getUserInfoModel().getToken();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The parent's height spec is discarded and the value converted from 46 dp is passed in
		// its place.
		LogUtil.error("wid:" + widthMeasureSpec + ";hei:" + heightMeasureSpec);
		super.onMeasure(widthMeasureSpec,
				PhoneMsgUtil.dip2px(context, 46));
	}

	@Override
	public void onClick(View v) {
		// The send button is shown only while the box holds text, so an empty message does not
		// leave from here; clearing the box afterwards fires onTextChanged, which leaves the same
		// buttons showing.
		if (v == send) {
			send.setVisibility(View.GONE);
			photo.setVisibility(View.VISIBLE);
			ChatModel chatModel = new ChatModel();
			chatModel.setItemTag(1);
			chatModel.setMsgType(ChatModel.MsgType.TEXT);
			chatModel.setContent(mEditText.getText().toString());
			sendCallback.sendMsg(chatModel);
			mEditText.setText("");
		} else if (v == photo) {
			// One dialog is kept and reused; its callback is set again on each tap, and setReult
			// forwards activity results to it.
			if (takePhotoDialog == null) {
				takePhotoDialog = new TakePhotoDialog(context);
			}
			takePhotoDialog.buildSettingDialog();
			takePhotoDialog
					.setCallback(new TakePhotoDialog.TakePhotoCallback() {
						@Override
						public void setShowViewCallBack(Drawable drawableimage,
								String path) {
							LogUtil.error("照片路径：" + path);
							ChatSendModel chatSendModel = new ChatSendModel();
							chatSendModel.setMsgType(ChatModel.MsgType.IMAGE);
							chatSendModel.setItemTag(1);
							chatSendModel.setContent(path);
							sendCallback.sendMsg(chatSendModel);
						}
					});
		} else if (v == recoderBtn) {
			KeyboardUtil.closeKeyboard(context, mEditText);
			// Leaving voice mode: the send button comes back only if the trimmed text is
			// non-empty.
			if (isClick) {
				press.setVisibility(View.GONE);
				mEditText.setVisibility(View.VISIBLE);
				recoderBtn.setImageResource(R.drawable.tool_ic_vioce_click);
				String str = mEditText.getText().toString().trim();
				if (str != null && !str.equals("")) {
					send.setVisibility(View.VISIBLE);
					photo.setVisibility(View.GONE);
				}
				isClick = false;
			} else {
				// Entering voice mode hides the text box and always shows the photo button,
				// whatever text was typed.
				press.setVisibility(View.VISIBLE);
				mEditText.setVisibility(View.GONE);
				recoderBtn.setImageResource(R.drawable.tool_ic_pen_click);
				send.setVisibility(View.GONE);
				photo.setVisibility(View.VISIBLE);
				isClick = true;
			}
		}
	}

	/**
	 * Returning true keeps every later event of the gesture coming to the pad.
	 */
	@Override
	public boolean onTouch(View v, final MotionEvent event) {
		int action = event.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			LogUtil.error("ACTION_DOWN", "ACTION_DOWN");
			touchdownTime = System.currentTimeMillis();
			// recodeCallback must already be set, since it is called on every press, move and
			// release.
			recodeCallback.recodeStart();
			press.setBackgroundResource(R.drawable.bg_voicebutton_pressed);
			//滑动产生的所需要的y值。
			oldY = (int) event.getY();
			dx = 0;
			try {
				// If starting the recorder throws, recoderUrl is cleared, so the UP branch sends
				// nothing.
				recoderUrl = soundsUtil.startRecode(recoderConstants
						.RECODER__PATH());
			} catch (IOException e) {
				e.printStackTrace();
				recoderUrl = null;
			}
			text1.setText("松开发送");
			text1.setTextColor(getResources().getColor(R.color.white));
			break;

		case MotionEvent.ACTION_MOVE:
			dx = Math.abs((int) (event.getY()) - oldY); // 手指矢量偏移
			// The callback gets true while the finger stays within 300 pixels of the press point
			// and false once it goes further.
			if (this.dx > 300) {
				recodeCallback.recodeStateChange(false);
			} else {
				recodeCallback.recodeStateChange(true);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			if (onCancelLisener != null) {
				onCancelLisener.OnCanceled();
			}
			// A gesture that the system takes back ends as a release far away does, below: the
			// recording stops and is dropped.
			dx = Integer.MAX_VALUE;
		case MotionEvent.ACTION_UP:
			LogUtil.error("UP", "up");
			soundsUtil.stopRecode();
			long uptime = System.currentTimeMillis();

			press.setBackgroundResource(R.drawable.bg_voicebutton_normal);

			// The cast applies to the millisecond difference before the division, so the length is
			// truncated: 1999 ms gives 1 and 2500 ms gives 2.
			int recodertime = (int) (uptime - touchdownTime) / 1000;
			if (this.dx > 300) {
				// A recorder that failed to start left no file.
				if (recoderUrl != null) {
					File file = new File(recoderUrl);
					if (file.exists()) {
						file.delete();
					}
				}
			} else {
				// Only clips of at least two whole seconds are sent: a 1.9 s press yields 1 and
				// nothing goes out.
				if (recodertime > 1 && recoderUrl != null) {
					ChatModel chatSendMode = new ChatModel();
					chatSendMode.setMsgType(ChatModel.MsgType.RECODER);
					chatSendMode.setContent(recoderUrl);
					chatSendMode.setItemTag(1);
					chatSendMode.setTime(recodertime);
					sendCallback.sendMsg(chatSendMode);
				}
			}

			// The callback hears the stop after the clip has been sent or deleted, and the pad
			// returns to its idle look.
			recodeCallback.recodeStop();
			text1.setText("按住说话");
			text1.setTextColor(getResources().getColor(R.color.oder_nomel));
			break;
		default:
			break;
		}
		return true;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Reads the whole box rather than the changed span; any non-empty text, even spaces alone,
		// shows send and hides photo.
		String s1 = mEditText.getText().toString();
		LogUtil.error("s1", s1);
		if (!s1.equals("")) {
			send.setVisibility(View.VISIBLE);
			photo.setVisibility(View.GONE);
		} else {
			LogUtil.error("onTextChanged", "" + count);
			send.setVisibility(View.GONE);
			photo.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	public void sendMsgCallback(SendCallback callback) {
		this.sendCallback = callback;
	}

	public void sendRecodeCallback(RecodeCallback callback) {
		this.recodeCallback = callback;
	}

	/**
	 * Forwards an activity result to the photo dialog; before the first photo tap there is no
	 * dialog and the result is dropped.
	 */
	public void setReult(int requestCode, int resultCode, Intent data) {
		if (takePhotoDialog != null) {
			takePhotoDialog.result(requestCode, resultCode, data);
		}
	}

	/**
	 * Receives every outgoing message: text, an image path, or a recording path with its length.
	 */
	public interface SendCallback {
		void sendMsg(ChatModel object);
	}

	/**
	 * recodeStateChange(true) means the finger is still near the press point; false means
	 * releasing now would discard the clip.
	 */
	public interface RecodeCallback {
		void recodeStop();

		void recodeStart();

		void recodeStateChange(boolean isdown);
	}

	public interface OnCancelLisener{
		void OnCanceled();
	}

}
