package com.sellavo.library.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * A vertical layout whose first child is a header that slides up out of sight as the finger moves
 * up, and back down as it moves down. Moving down is taken from the content below only when the
 * {@link OnGiveUpTouchEventListener} agrees (typically when the content's list is at its top). On
 * release the header settles fully shown or fully hidden and the {@link StickLayoutPullUpOrDownCallback}
 * is told which.
 */
public class StickyLayout extends LinearLayout {

    /** Asked whether the content gives up a downward move so that the header can come back. */
    public interface OnGiveUpTouchEventListener {
        /**
         * @param headerOffset how far the header is slid up: 0 when fully shown, negative otherwise
         * @param deltaY       the finger's move since it went down, positive downward
         */
        boolean giveUpTouchEvent(int headerOffset, int deltaY);
    }

    private final int touchSlop;
    private OnGiveUpTouchEventListener giveUpTouchEventListener;
    private StickLayoutPullUpOrDownCallback callback;
    private int headerOffset;
    private float downY, lastY;
    private boolean dragging;

    public StickyLayout(Context context) {
        this(context, null);
    }

    public StickyLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnGiveUpTouchEventListener(OnGiveUpTouchEventListener listener) {
        this.giveUpTouchEventListener = listener;
    }

    public void setCallback(StickLayoutPullUpOrDownCallback callback) {
        this.callback = callback;
    }

    /** The sliding header (the first child), or null while the layout is empty. */
    public View getHeader() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return track(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        track(ev);
        return true;
    }

    /** Follows one gesture; returns true once the layout is moving the header with it. */
    private boolean track(MotionEvent ev) {
        float y = ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = y;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(y - downY) > touchSlop && takesMove((int) (y - downY))) {
                    dragging = true;
                    lastY = y;
                } else if (dragging) {
                    setHeaderOffset(headerOffset + (int) (y - lastY));
                    lastY = y;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    settle();
                }
                dragging = false;
                break;
        }
        return dragging;
    }

    private boolean takesMove(int deltaY) {
        View header = getHeader();
        if (header == null) {
            return false;
        }
        if (deltaY < 0) {
            return headerOffset > -header.getMeasuredHeight();
        }
        return giveUpTouchEventListener != null && giveUpTouchEventListener.giveUpTouchEvent(headerOffset, deltaY);
    }

    private void setHeaderOffset(int offset) {
        View header = getHeader();
        headerOffset = Math.max(-header.getMeasuredHeight(), Math.min(0, offset));
        LayoutParams params = (LayoutParams) header.getLayoutParams();
        params.topMargin = headerOffset;
        header.setLayoutParams(params);
    }

    private void settle() {
        boolean up = headerOffset < -getHeader().getMeasuredHeight() / 2;
        setHeaderOffset(up ? -getHeader().getMeasuredHeight() : 0);
        if (callback != null) {
            if (up) {
                callback.stickLayoutPullUp();
            } else {
                callback.stickLayoutPullDown();
            }
        }
    }
}
