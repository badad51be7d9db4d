/*
 * Records a single voice note. Holding the big button records to a file and ticks a timer label
 * once a second. Releasing stops the recording, uploads the file with the user's token and keeps
 * the returned key. The view then switches to playback: the play button toggles a MediaPlayer over
 * the local file, or over the uploaded key when no file is held, and the delete button wipes the
 * file and returns to the idle layout. recoderPath and recoderUrl hold the local and uploaded
 * copies, and isclick blocks a second play tap while a player is being prepared. setRecoderUrl
 * puts the view straight into playback for a note uploaded earlier.
 */
package cn.drateria.edao.user.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.drateria.edao.user.R;
import cn.drateria.edao.user.app.MainApplication;
import cn.drateria.edao.user.constants.keeper.RecoderConstants;
import cn.drateria.edao.user.https.UpdataEntity;
import cn.drateria.edao.user.https.UploadCallback;

import com.sellavo.library.util.LogUtil;
import com.sellavo.library.util.SoundsUtil;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class LunchQuesionRecoding extends LinearLayout implements View.OnClickListener {
	
	private ImageView recodingBtn;
	private ImageView recodeDelete;
	private ImageView playBtn;
	private ImageView recodingAnim;
	private ImageView recodingPlay;
	private TextView firstText;
	private TextView secendText;
	private Context context;
	
	private AnimationDrawable animationDrawable;
	private SoundsUtil soundsUtil;
	private RecoderConstants recoderConstants;
	/**
	 * Local file of the current recording; null when there is none or the recorder failed to
	 * start.
	 */
	private String recoderPath;
	/**
	 * Key returned by the upload, or set through setRecoderUrl; used for playback when no local
	 * file is held.
	 */
	private String recoderUrl;
	private String token;
	private Animation animation;
	private MediaPlayer mediaPlayer;
	private TextView timeText;

	private Timer timer;
	private TimerTask task;
	/**
	 * Number of timer ticks since recording began.
	 */
	private int timeSec;
	
	public LunchQuesionRecoding(Context context) {
		super(context);
		init(context);
	}

	public LunchQuesionRecoding(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public LunchQuesionRecoding(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	private void init(Context context){
		this.context = context;
		inflate(context, R.layout.lunch_question__radio_layout, this);
		recoderConstants = new RecoderConstants(context);
		
		firstText = (TextView) findViewById(R.id.notice_first_text);
		secendText = (TextView) findViewById(R.id.notice_secend_text);
		
		recodingAnim = (ImageView) findViewById(R.id.recoding_image_anim);
		
		recodingBtn = (ImageView) findViewById(R.id.recoding_btn);
		recodingBtn.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction()){
					case MotionEvent.ACTION_DOWN:
						startRecode();
						break;
					// A gesture the system takes back ends the recording just as lifting the
					// finger does.
					case MotionEvent.ACTION_CANCEL:
						stopRecode();
						LogUtil.error("执行取消触摸");
						break;
					case MotionEvent.ACTION_UP:
						stopRecode();
						LogUtil.error("触摸抬起");
						break;
				}
				return true;
			}
		});
		
		recodeDelete = (ImageView) findViewById(R.id.recode_delete);
		recodeDelete.setOnClickListener(this);
		
		recodingPlay = (ImageView) findViewById(R.id.recoding_playing_anim);
		
		playBtn = (ImageView) findViewById(R.id.play_btn);
		playBtn.setOnClickListener(this);
		
		timeText = (TextView) findViewById(R.id.recoding_time);
		
		MainApplication mainApplication = (MainApplication) context.getApplicationContext();
		token = mainApplication.getUserInfoModel().getToken();
		
		soundsUtil = new SoundsUtil();
	}
	
	/**
	 * On a failed start the method returns before the animation and timer begin, leaving
	 * recoderPath null so stopRecode takes its reset branch.
	 */
	public void startRecode(){
		firstText.setText("松开停止录音");
		try {
			recoderPath = soundsUtil.startRecode(recoderConstants.RECODER__PATH());
		} catch (IOException e) {
			e.printStackTrace();
			recoderPath = null;
			return;
		}
		recodingAnim.setVisibility(View.VISIBLE);
		recodingAnim.setImageResource(R.drawable.recoding_anim);
		animationDrawable = (AnimationDrawable) recodingAnim.getDrawable();
		animationDrawable.start();
		recodingBtn.setImageResource(R.mipmap.img_recording_big_pressed);
		recodeDelete.setVisibility(View.GONE);
		secendText.setVisibility(View.GONE);
		playBtn.setVisibility(View.GONE);
		createTimer();
	}
	
	public void stopRecode(){
		soundsUtil.stopRecode();
		// No file means nothing was recorded: the timer and animation are stopped where they
		// exist, and deleteRecode restores the idle layout.
		if (TextUtils.isEmpty(recoderPath)) {
			if (timer != null) {
				timer.cancel();
			}
			if (animationDrawable != null) {
				animationDrawable.stop();
			}
			recodingAnim.setVisibility(View.GONE);
			deleteRecode();
			return;
		}
		firstText.setText("点击开始播放");
		if (!TextUtils.isEmpty(recoderPath)) {
			recodeDelete.setVisibility(View.VISIBLE);
			/** 提交录音地址 */
			UpdataEntity updataEntity = new UpdataEntity(context, new UploadCallback() {
				@Override
				public void success(String key) {
					recoderUrl = key;
				}
				@Override
				public void progress(long currentSize, long totleSize) {}
				@Override
				public void onError(Exception e) {}
			});
			updataEntity.updata(recoderPath, token, "message_sounds");
		}
		
		recodingBtn.setVisibility(View.GONE);
		recodingAnim.setVisibility(View.GONE);
		// Cancelling the timer stops new ticks, and removing queued messages keeps the label from
		// moving past the last count shown.
		timer.cancel();
		handler.removeMessages(0);
		animationDrawable.stop();
		
		recodeDelete.setVisibility(View.VISIBLE);
		recodingBtn.setImageResource(R.mipmap.img_record_play);
		secendText.setVisibility(View.GONE);
		playBtn.setVisibility(View.VISIBLE);
	}
	
	public void deleteRecode() {
		firstText.setText("按下开始录音");
		// The player is released before the file it may be reading is deleted.
		stopPlay();
		if (recoderPath != null) {
			File file = new File(recoderPath);
			if (file.exists()) {
				file.delete();
			}
			recoderPath = null;
		}
		recoderUrl = null;
		playBtn.setVisibility(View.GONE);
		recodeDelete.setVisibility(View.GONE);
		recodingBtn.setImageResource(R.mipmap.img_recording_big);
		recodingBtn.setVisibility(View.VISIBLE);
		// The label is hidden and reset, so the next recording starts again from 00:00.
		timeText.setVisibility(View.GONE);
		timeText.setText("00:00");
		secendText.setVisibility(View.VISIBLE);
	}
	
	/**
	 * True from a play tap until the player is prepared or finishes; onClick ignores play taps
	 * while it is set.
	 */
	private boolean isclick;
	public void playRecode(){
		isclick = true;
		animation = AnimationUtils.loadAnimation(context, R.anim.playing_rotate);
		// A player that is playing is stopped and released, so a tap during playback acts as stop.
		if (mediaPlayer != null){
			if (mediaPlayer.isPlaying()){
				recodingPlay.clearAnimation();
				recodingPlay.setVisibility(View.INVISIBLE);
				mediaPlayer.stop();
				mediaPlayer.release();
				mediaPlayer = null;
				isclick = false;
				playBtn.setVisibility(View.VISIBLE);
				playBtn.setImageResource(R.mipmap.img_record_play);
			}else {
				// An idle player is reused: onCompletion has already reset it, so a new data
				// source can be set.
				try {
					LogUtil.error("recoderPath:" + recoderPath);
					// The local file wins over the uploaded key; with neither, the flag is cleared
					// and nothing plays.
					if (!TextUtils.isEmpty(recoderPath)) {
						mediaPlayer.setDataSource(recoderPath);
					} else {
						if (TextUtils.isEmpty(recoderUrl)) {
							isclick = false;
							return;
						}
						mediaPlayer.setDataSource(
								"http://media-store.example/" + recoderUrl);
					}
					// Preparation is asynchronous; start, the spinning animation and the stop icon
					// wait for onPrepared.
					mediaPlayer.prepareAsync();
					mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
						@Override
						public void onPrepared(MediaPlayer mp) {
							isclick = false;
							mediaPlayer.start();
							recodingPlay.setVisibility(View.VISIBLE);
							recodingPlay.startAnimation(animation);
							playBtn.setVisibility(View.VISIBLE);
							playBtn.setImageResource(R.mipmap.img_record_stop);
						}
					});
					
					mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							// reset returns the player to its idle state without releasing it,
							// which the next tap relies on.
							mediaPlayer.reset();
							recodingPlay.clearAnimation();
							recodingPlay.setVisibility(View.INVISIBLE);
							playBtn.setVisibility(View.VISIBLE);
							playBtn.setImageResource(R.mipmap.img_record_play);
							isclick = false;
						}
					});
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} else {
			LogUtil.error("recoderPath mediaPlayer=null :" + recoderPath);
			// A first tap, or one after stopPlay released the player, builds a fresh player and
			// follows the same source rules.
			mediaPlayer = new MediaPlayer();
			try {
				if (!TextUtils.isEmpty(recoderPath)) {
					mediaPlayer.setDataSource(recoderPath);
				} else {
					if (TextUtils.isEmpty(recoderUrl)) {
						isclick = false;
						return;
					}
					mediaPlayer.setDataSource(
							"http://media-store.example/" + recoderUrl);
				}
				mediaPlayer.prepareAsync();
				mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					@Override
					public void onPrepared(MediaPlayer mp) {
						mediaPlayer.start();
						isclick = false;
						recodingPlay.setVisibility(View.VISIBLE);
						recodingPlay.startAnimation(animation);
						playBtn.setVisibility(View.VISIBLE);
						playBtn.setImageResource(R.mipmap.img_record_stop);
					}
				});
				
				mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						mediaPlayer.reset();
						isclick = false;
						recodingPlay.clearAnimation();
						recodingPlay.setVisibility(View.INVISIBLE);
						playBtn.setVisibility(View.VISIBLE);
						playBtn.setImageResource(R.mipmap.img_record_play);
					}
				});
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	private void createTimer() {
		// The count restarts at zero and any earlier timer is cancelled so only one ticks; the
		// first tick fires at once, so the count runs one ahead of whole seconds elapsed.
		timeSec = 0;
		if (timer != null) {
			timer.cancel();
		}
		timer = new Timer();
		task = new TimerTask() {
			@Override
			public void run() {
				// The count and the label change on the handler's thread.
				handler.sendEmptyMessage(0);
			}
		};
		timer.schedule(task, 0, 1000);
	}
	
	@Override
	public void onClick(View v) {
		int i = v.getId();
		switch (i) {
			case R.id.recode_delete:
				deleteRecode();
				break;
			case R.id.play_btn:
				LogUtil.error("play");
				// Play taps are ignored while a player is being prepared.
				if (!isclick) {
					playRecode();
				}
				break;
		}
	}

	/**
	 * Built with the looper of the thread that creates the view, so each tick updates the label on
	 * that thread.
	 */
	Handler handler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			timeSec++;
			StringBuffer stringBuffer = new StringBuffer();
			// Formats the tick count as minutes and seconds: 9 gives 00:09, 45 gives 00:45, 75
			// gives 01:15 with a leading zero for minutes under ten, and 615 gives 10:15.
			if (timeSec < 10) {
				stringBuffer.append("00:0").append(timeSec);
			} else if (timeSec < 60) {
				stringBuffer.append("00:").append(timeSec);
			} else if (timeSec < 600) {
				int min = timeSec / 60;
				int sec = timeSec % 60;
				stringBuffer.append("0");
				stringBuffer.append(min).append(":");
				if (sec < 10){
					stringBuffer.append("0");
				}
				stringBuffer.append(sec);
			} else {
				int min = timeSec / 60;
				int sec = timeSec % 60;
				stringBuffer.append(min).append(":");
				if (sec < 10){
					stringBuffer.append("0");
				}
				stringBuffer.append(sec);
			}
			timeText.setVisibility(View.VISIBLE);
			timeText.setText(stringBuffer.toString());
			// Returning false lets the handler's own handleMessage run as well.
			return false;
		}
	});

	public String getRecoderUrl() {
		return recoderUrl;
	}

	public String getRecoderPath(){
		return recoderPath;
	}

	/**
	 * After recording stops the count keeps its last value until the next createTimer.
	 */
	public int getTimeSec() {
		return timeSec;
	}

	/**
	 * Shows the playback layout for an existing upload key; playback uses that key unless a local
	 * file is still held.
	 */
	public void setRecoderUrl(String recoderUrl) {
		this.recoderUrl = recoderUrl;
		firstText.setText("点击开始播放");
		recodingBtn.setVisibility(View.GONE);
		recodingAnim.setVisibility(View.GONE);
		recodeDelete.setVisibility(View.VISIBLE);
		recodingBtn.setImageResource(R.mipmap.img_record_play);
		secendText.setVisibility(View.GONE);
		playBtn.setVisibility(View.VISIBLE);
	}

	/**
	 * Stops the player if it is playing and releases it.
	 */
	public void stopPlay(){
		// Acts only when a player exists; after release the next play tap builds a new one.
		if (mediaPlayer != null) {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
			}
			mediaPlayer.release();
			mediaPlayer = null;
			isclick = false;
			recodingPlay.clearAnimation();
			recodingPlay.setVisibility(View.INVISIBLE);
			playBtn.setVisibility(View.VISIBLE);
			playBtn.setImageResource(R.mipmap.img_record_play);
		}
	}
	public void hideDeleteBtn() {
		this.recodeDelete.setVisibility(View.GONE);
	}
}
