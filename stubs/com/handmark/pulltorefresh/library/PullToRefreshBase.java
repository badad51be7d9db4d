// Stand-in for the outside PullToRefresh library, which no registry serves: a view that refreshes when pulled past its start or end.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellavo.library.R;

/**
 * Holds a refreshable view between a header and a footer. When the view is at its start and is
 * pulled down far enough and let go, the header shows the refreshing text and the listener's
 * onPullDownToRefresh is called; the same at its end pulling up calls onPullUpToRefresh (in mode
 * BOTH, set in code or by the layout's ptrMode). onRefreshComplete hides the header or footer again.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /** Which ends can be pulled. */
    public enum Mode {
        PULL_FROM_START, BOTH
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnLastItemVisibleListener {
        void onLastItemVisible();
    }

    private static final float FRICTION = 2f;

    private final T refreshableView;
    private final FrameLayout refreshableViewWrapper;
    private final LoadingLayout header, footer;
    private final int touchSlop, refreshHeight;
    private Mode mode = Mode.PULL_FROM_START;
    private OnRefreshListener2<T> onRefreshListener;
    private float downY;
    private LoadingLayout pulling;
    private boolean refreshing;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PullToRefresh);
        mode = Mode.values()[a.getInt(R.styleable.PullToRefresh_ptrMode, mode.ordinal())];
        a.recycle();
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        refreshHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());
        header = new LoadingLayout(context, "下拉刷新", "松开刷新", "正在刷新...");
        footer = new LoadingLayout(context, "上拉加载更多", "松开加载", "正在加载...");
        refreshableView = createRefreshableView(context, attrs);
        refreshableViewWrapper = new FrameLayout(context);
        refreshableViewWrapper.addView(refreshableView, new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        addView(refreshableViewWrapper, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** Whether the refreshable view shows its very start, so that a pull down may begin. */
    protected abstract boolean isReadyForPullStart();

    /** Whether the refreshable view shows its very end, so that a pull up may begin. */
    protected abstract boolean isReadyForPullEnd();

    public final T getRefreshableView() {
        return refreshableView;
    }

    /** The frame around the refreshable view, where an empty view goes. */
    protected FrameLayout getRefreshableViewWrapper() {
        return refreshableViewWrapper;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        this.onRefreshListener = listener;
    }

    public ILoadingLayout getLoadingLayoutProxy() {
        return getLoadingLayoutProxy(true, true);
    }

    /** The texts of the header (start), the footer (end) or both. */
    public ILoadingLayout getLoadingLayoutProxy(boolean includeStart, boolean includeEnd) {
        final LoadingLayout[] layouts = includeStart && includeEnd ? new LoadingLayout[]{header, footer}
                : includeStart ? new LoadingLayout[]{header} : includeEnd ? new LoadingLayout[]{footer} : new LoadingLayout[0];
        return new ILoadingLayout() {
            @Override
            public void setPullLabel(CharSequence label) {
                for (LoadingLayout l : layouts) {
                    l.pullLabel = label;
                }
            }

            @Override
            public void setRefreshingLabel(CharSequence label) {
                for (LoadingLayout l : layouts) {
                    l.refreshingLabel = label;
                }
            }

            @Override
            public void setReleaseLabel(CharSequence label) {
                for (LoadingLayout l : layouts) {
                    l.releaseLabel = label;
                }
            }

            @Override
            public void setLastUpdatedLabel(CharSequence label) {
                for (LoadingLayout l : layouts) {
                    l.lastUpdatedLabel = label;
                }
            }
        };
    }

    /** Ends a refresh: the header or footer is hidden and pulls are taken again. */
    public void onRefreshComplete() {
        refreshing = false;
        pulling = null;
        header.show(0, null);
        footer.show(0, null);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return pull(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        pull(ev);
        return true;
    }

    /** Follows one gesture; returns true while it is a pull. */
    private boolean pull(MotionEvent ev) {
        if (refreshing) {
            return false;
        }
        float y = ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = y;
                pulling = null;
                break;
            case MotionEvent.ACTION_MOVE:
                if (pulling == null && y - downY > touchSlop && isReadyForPullStart()) {
                    pulling = header;
                } else if (pulling == null && downY - y > touchSlop && mode == Mode.BOTH && isReadyForPullEnd()) {
                    pulling = footer;
                }
                if (pulling != null) {
                    int distance = (int) (Math.abs(y - downY) / FRICTION);
                    pulling.show(distance, distance >= refreshHeight ? pulling.releaseLabel : pulling.pullLabel);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pulling == null) {
                    break;
                }
                boolean start = pulling == header;
                if (Math.abs(y - downY) / FRICTION >= refreshHeight && onRefreshListener != null) {
                    refreshing = true;
                    pulling.show(refreshHeight, pulling.refreshingLabel);
                    if (start) {
                        onRefreshListener.onPullDownToRefresh(this);
                    } else {
                        onRefreshListener.onPullUpToRefresh(this);
                    }
                } else {
                    pulling.show(0, null);
                }
                pulling = null;
                return true;
        }
        return pulling != null;
    }

    /** The header or footer: a strip as tall as the pull, with its texts. */
    private static class LoadingLayout extends TextView {
        CharSequence pullLabel, releaseLabel, refreshingLabel, lastUpdatedLabel;

        LoadingLayout(Context context, CharSequence pullLabel, CharSequence releaseLabel, CharSequence refreshingLabel) {
            super(context);
            this.pullLabel = pullLabel;
            this.releaseLabel = releaseLabel;
            this.refreshingLabel = refreshingLabel;
            setGravity(Gravity.CENTER);
        }

        void show(int height, CharSequence label) {
            setText(lastUpdatedLabel == null || label == null ? label : label + "\n" + lastUpdatedLabel);
            getLayoutParams().height = height;
            requestLayout();
        }
    }
}
