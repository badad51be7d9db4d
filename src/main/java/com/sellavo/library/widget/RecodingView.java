/*
 * Shows a recording indicator made of an animated image, an elapsed-time label, a state icon and a
 * prompt. startRecode starts the frame animation, switches to the recording state and starts a
 * one-second Timer. Each tick posts a message tagged with its own Timer to handler, which drops
 * ticks from a replaced or cancelled timer, then increments timeSec and formats it as minutes and
 * seconds. stopRecode stops the animation, restores the static image and cancels the timer.
 * changeState can be called in between to swap the icon and prompt.
 */
package com.sellavo.library.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellavo.library.R;

import java.util.Timer;
import java.util.TimerTask;

public class RecodingView extends LinearLayout {

    private ImageView anim, state;
    private TextView time, title;
    private Timer timer;

    private Context context;

    private AnimationDrawable animationDrawable;

    int timeSec = 0;

    public RecodingView(Context context) {
        super(context);
        init(context);
    }

    public RecodingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RecodingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Inflates view_recode into this layout and caches its four child views, which every later
     * method uses without a null check.
     */
    private void init(Context context) {
        this.context = context;
        inflate(context, R.layout.view_recode, this);
        anim = (ImageView) findViewById(R.id.recode_anim);
        time = (TextView) findViewById(R.id.recode_time);
        state = (ImageView) findViewById(R.id.recode_state);
        title = (TextView) findViewById(R.id.recode_title);
    }

    public void startRecode() {
        anim.setImageResource(R.drawable.anim_recode_ing);
        // The cast holds only while anim_recode_ing is an animation-list drawable; the field stays
        // null until the first start.
        animationDrawable = (AnimationDrawable) anim.getDrawable();
        animationDrawable.start();
        changeState(true);
        createTimer();
    }

    /**
     * true shows the recording icon and its prompt, false shows the delete icon and the other
     * prompt; the label and animation are left as they are.
     */
    public void changeState(boolean isRecoding) {
        if (isRecoding) {
            state.setImageResource(R.mipmap.img_recorde_ing);
            title.setText("向上滑动 取消录音");
        } else {
            state.setImageResource(R.mipmap.img_record_delete);
            title.setText("松开手指 取消发送");
        }
    }

    /**
     * Resets the counter and restores the static image; the timer is cancelled and dropped, and
     * createTimer builds a new one on the next start.
     */
    public void stopRecode() {
        timeSec = 0;
        // The null check covers stopRecode being called before any startRecode.
        if (animationDrawable != null && animationDrawable.isRunning()) {
            animationDrawable.stop();
        }
        anim.setImageResource(R.mipmap.img_voice_point1);
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Resets the count and replaces any running Timer, so calling startRecode twice without a stop
     * does not leave two timers ticking.
     */
    private void createTimer() {
        timeSec = 0;
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        timer = new Timer();
        // This copy tags each message with the Timer that sent it, so handler can tell stale ticks
        // from current ones.
        final Timer current = timer;
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // Runs on the timer thread with zero delay, so the first tick shows 00:01 right
                // away.
                // The handler belongs to the thread that built the view, so the count and the
                // text update run there.
                handler.obtainMessage(0, current).sendToTarget();
            }
        };
        timer.schedule(task, 0, 1000);
    }


    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Ticks queued by a cancelled or replaced timer are dropped; after stopRecode sets
            // timer to null, every pending tick is ignored and the label keeps its last text.
            if (msg.obj != timer) {
                return false;
            }
            timeSec++;

            StringBuffer stringBuffer = new StringBuffer();

            // Worked cases: 7 gives 00:07; 42 gives 00:42; 125 gives 2 min 5 s, shown as 02:05;
            // from 600 on the minutes print unpadded, so 3725 gives 62:05.
            if (timeSec < 10) {
                stringBuffer.append("00:0").append(timeSec);
            } else if (timeSec < 60) {
                stringBuffer.append("00:").append(timeSec);
            } else if (timeSec < 600) {
                int min = timeSec / 60;
                int sec = timeSec % 60;

                stringBuffer.append("0");
                stringBuffer.append(min).append(":");
                if (sec < 10) {
                    stringBuffer.append("0");
                }
                stringBuffer.append(sec);

            } else {
                int min = timeSec / 60;
                int sec = timeSec % 60;
                stringBuffer.append(min).append(":");
                if (sec < 10) {
                    stringBuffer.append("0");
                }
                stringBuffer.append(sec);
            }
            time.setText(stringBuffer.toString());
            return false;
        }
    });
}
