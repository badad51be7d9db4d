/*
 * Keeps at most three adapter views as children: the shown one and its neighbours, laid side by
 * side one banner width apart. A swipe or the timer only animates the scroll to a neighbouring
 * screen, through snapToScreen and the Scroller. When that animation ends, computeScroll calls
 * show with the new adapter position, which rebuilds the three views around it. Old views are
 * handed back to the adapter as convertViews, and the scroll resets so the shown view sits at
 * currentScreen. Touch handling, the timer and computeScroll all share dragging, currentScreen and
 * nextScreen.
 */
package com.sellavo.library.widget.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * A banner that shows one of an adapter's views at a time, the full width of the banner, and
 * pages to the next or previous one by a swipe or, once started, every few seconds.
 * Only the shown view and its two neighbours are built.
 */
public class ViewFlow extends ViewGroup {

    /**
     * In pixels per second, because onTouchEvent computes velocity over 1000ms.
     */
    private static final int SNAP_VELOCITY = 600;
    /**
     * Milliseconds between automatic page turns.
     */
    private static final long AUTO_FLOW_SPAN = 3000;

    /** Told which view and adapter position the banner shows after each page turn. */
    public interface ViewSwitchListener {
        void onSwitched(View view, int position);
    }

    private Adapter adapter;
    private final List<View> loadedViews = new ArrayList<View>();
    /** The adapter position of the shown view. */
    private int currentPosition;
    /** The index of the shown view among the loaded ones. */
    private int currentScreen;
    /**
     * The screen a running snap is heading to, or -1 when no turn is pending; set by snapToScreen
     * and consumed by computeScroll.
     */
    private int nextScreen = -1;
    /**
     * Only reported to the indicator through getViewsCount; it does not change which views are
     * built.
     */
    private int sideBuffer;
    private FlowIndicator indicator;

    private final Scroller scroller;
    private VelocityTracker velocityTracker;
    private final int touchSlop;
    private float lastMotionX;
    private boolean dragging;

    /**
     * Bound to the main looper, so flowNext runs on the UI thread, where the scroller and children
     * are changed.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean autoFlow;
    private final Runnable flowNext = new Runnable() {
        @Override
        public void run() {
            // Skips this turn while the user drags or a scroll is still animating, but still
            // reposts, so the timer keeps running.
            if (!dragging && scroller.isFinished()) {
                snapToScreen(currentScreen + 1);
            }
            handler.postDelayed(this, AUTO_FLOW_SPAN);
        }
    };

    public ViewFlow(Context context) {
        this(context, null);
    }

    public ViewFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setFlowIndicator(FlowIndicator flowIndicator) {
        this.indicator = flowIndicator;
        // The indicator reads this banner's position right away; show also calls its onSwitched,
        // so it stays in step whether set before or after setAdapter.
        flowIndicator.setViewFlow(this);
    }

    /**
     * The number of distinct items the adapter goes round (its count may be endless); the
     * indicator shows a dot for each.
     */
    public void setmSideBuffer(int sideBuffer) {
        this.sideBuffer = sideBuffer;
    }

    public int getViewsCount() {
        return sideBuffer;
    }

    public void setAdapter(Adapter adapter) {
        this.adapter = adapter;
        // Each new adapter starts at position 0.
        show(0);
    }

    /** The adapter position of the shown view. */
    public int getSelectedItemPosition() {
        return currentPosition;
    }

    /** Turns to the next page every few seconds until the banner leaves the window. */
    public void startAutoFlowTimer() {
        autoFlow = true;
        // Removing any pending run first keeps repeated calls from stacking several timers.
        handler.removeCallbacks(flowNext);
        handler.postDelayed(flowNext, AUTO_FLOW_SPAN);
    }

    /** Shows the view at the adapter position, building it and its neighbours. */
    private void show(int position) {
        // Stops any running snap so its leftover scroll is not applied to the rebuilt views.
        scroller.forceFinished(true);
        nextScreen = -1;
        // The old views, in order, are offered to the adapter as convertViews for the new window.
        List<View> recycled = new ArrayList<View>(loadedViews);
        loadedViews.clear();
        // The InLayout variants skip a layout request for each change; a single requestLayout
        // follows.
        removeAllViewsInLayout();
        if (adapter == null || adapter.getCount() == 0) {
            requestLayout();
            return;
        }
        // Keeps the position inside the adapter: with 5 items, position 7 becomes 4.
        currentPosition = Math.max(0, Math.min(position, adapter.getCount() - 1));
        int first = Math.max(0, currentPosition - 1);
        // The window around the position: position 4 of 5 gives first 3, last 4 and currentScreen
        // 1; position 0 gives first 0, last 1 and currentScreen 0.
        int last = Math.min(adapter.getCount() - 1, currentPosition + 1);
        for (int i = first; i <= last; i++) {
            View convertView = recycled.isEmpty() ? null : recycled.remove(0);
            View child = adapter.getView(i, convertView, this);
            loadedViews.add(child);
            LayoutParams params = child.getLayoutParams();
            if (params == null) {
                params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            }
            addViewInLayout(child, -1, params, true);
        }
        currentScreen = currentPosition - first;
        requestLayout();
        // Before the first layout getWidth is 0, so this scrolls to 0; onLayout scrolls again once
        // the width is known.
        scrollTo(currentScreen * getWidth(), 0);
        if (indicator != null) {
            indicator.onSwitched(loadedViews.get(currentScreen), currentPosition);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Every child is measured exactly as wide as the banner, so one view fills it.
        int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int childHeightSpec = heightMode == MeasureSpec.EXACTLY ? heightMeasureSpec
                : MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), heightMode);
        // The banner takes the tallest child's height unless its own height is exact.
        int height = 0;
        for (View child : loadedViews) {
            child.measure(childWidthSpec, childHeightSpec);
            height = Math.max(height, child.getMeasuredHeight());
        }
        if (heightMode == MeasureSpec.EXACTLY) {
            height = MeasureSpec.getSize(heightMeasureSpec);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        for (int i = 0; i < loadedViews.size(); i++) {
            View child = loadedViews.get(i);
            // Child i spans i×width to (i+1)×width; with width 1080, screen 2 spans 2160..3240.
            child.layout(i * width, 0, (i + 1) * width, child.getMeasuredHeight());
        }
        // Only re-aligns when no snap is animating, so a layout pass does not cut a running turn
        // short.
        if (scroller.isFinished()) {
            scrollTo(currentScreen * width, 0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastMotionX = ev.getX();
                // A touch that lands while a snap is still moving is taken over at once, so the
                // finger catches the sliding banner.
                dragging = !scroller.isFinished();
                break;
            case MotionEvent.ACTION_MOVE:
                // Only horizontal movement past the touch slop starts a drag; vertical movement
                // leaves the touch to the children or parent.
                if (Math.abs(ev.getX() - lastMotionX) > touchSlop) {
                    dragging = true;
                    lastMotionX = ev.getX();
                    // A scrolling parent must leave the swipe to the banner.
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (loadedViews.isEmpty()) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scroller.forceFinished(true);
                lastMotionX = ev.getX();
                dragging = true;
                break;
            case MotionEvent.ACTION_MOVE:
                // Positive when the finger moves left, which scrolls the content right toward the
                // next screen.
                int deltaX = (int) (lastMotionX - ev.getX());
                lastMotionX = ev.getX();
                int maxX = (loadedViews.size() - 1) * getWidth();
                // Keeps the scroll within the loaded views: with 3 loaded and width 1080, between
                // 0 and 2160.
                scrollTo(Math.max(0, Math.min(maxX, getScrollX() + deltaX)), 0);
                break;
            case MotionEvent.ACTION_UP:
                velocityTracker.computeCurrentVelocity(1000);
                float velocity = velocityTracker.getXVelocity();
                // Positive velocity means the finger flung right, toward the previous screen;
                // slower releases go to whichever screen is nearest.
                if (velocity > SNAP_VELOCITY) {
                    snapToScreen(currentScreen - 1);
                } else if (velocity < -SNAP_VELOCITY) {
                    snapToScreen(currentScreen + 1);
                } else {
                    snapToScreen(nearestScreen());
                }
                endDrag();
                break;
            case MotionEvent.ACTION_CANCEL:
                snapToScreen(nearestScreen());
                endDrag();
                break;
        }
        return true;
    }

    private void endDrag() {
        dragging = false;
        // The tracker must be recycled; nulling it makes the next gesture obtain a fresh one.
        velocityTracker.recycle();
        velocityTracker = null;
    }

    private int nearestScreen() {
        int width = getWidth();
        // Rounds the scroll to the closest screen: width 1080 and scrollX 1700 give (1700 + 540) /
        // 1080 = 2.
        return width == 0 ? currentScreen : (getScrollX() + width / 2) / width;
    }

    private void snapToScreen(int screen) {
        if (loadedViews.isEmpty()) {
            return;
        }
        // Clamped to the loaded views, so at the adapter's last position a forward turn snaps back
        // to the same screen and nothing changes.
        nextScreen = Math.max(0, Math.min(screen, loadedViews.size() - 1));
        int delta = nextScreen * getWidth() - getScrollX();
        // Duration is twice the distance in milliseconds, up to 600: 200px takes 400ms, and a full
        // 1080px takes 600ms.
        scroller.startScroll(getScrollX(), 0, delta, 0, Math.min(Math.abs(delta) * 2, 600));
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), 0);
            postInvalidate();
        } else if (nextScreen != -1) {
            int moved = nextScreen - currentScreen;
            nextScreen = -1;
            if (moved != 0) {
                show(currentPosition + moved);
            }
        }
    }

    @Override
    protected void onScrollChanged(int h, int v, int oldh, int oldv) {
        super.onScrollChanged(h, v, oldh, oldv);
        if (indicator != null) {
            // Passes every scroll change on to the indicator.
            indicator.onScrolled(h, v, oldh, oldv);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts the timer after re-attachment if startAutoFlowTimer had been called before.
        if (autoFlow) {
            startAutoFlowTimer();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the turns while detached; autoFlow stays set so onAttachedToWindow can resume
        // them.
        handler.removeCallbacks(flowNext);
    }
}
