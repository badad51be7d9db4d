/*
 * Keeps the tab row and the indicator line in step with a ViewPager. setViewPager must come after
 * the pager has an adapter: it builds the tabs and installs the inner PageListener as the pager's
 * page listener. From then on, PageListener writes currentPosition and currentPositionOffset and
 * redraws, and onDraw reads them to place the line. Tab colours are taken from the pager's current
 * item. Every page event is also passed on to delegatePageListener.
 */
package com.sellavo.library.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tabs, one per page title of a ViewPager's adapter. Touching a tab shows its page; the
 * selected tab is drawn in the selected colour with an indicator line under it that follows the
 * pager's scrolling. Page changes are passed on to the listener set with setOnPageChangeListener.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    /**
     * Holds one TextView per page, in page order; child i is the tab for page i, and onDraw reads
     * the children's bounds to place the line.
     */
    private final LinearLayout tabsContainer;
    private final Paint indicatorPaint = new Paint();
    /**
     * 2dp in pixels, fixed at construction; on a display with density 3 this is 6px.
     */
    private final int indicatorHeight;
    private ViewPager pager;
    /**
     * setViewPager puts PageListener on the pager through setOnPageChangeListener, which holds one
     * listener, so outside listeners are reached only through this field.
     */
    private ViewPager.OnPageChangeListener delegatePageListener;
    private int textColor = Color.parseColor("#666666");
    private int textSelectColor = Color.parseColor("#333333");
    /**
     * The page at or left of the pager's scroll, as reported by onPageScrolled; the line starts
     * from this tab.
     */
    private int currentPosition;
    /**
     * Fraction, from 0 up to but not reaching 1, of the way from currentPosition's tab toward the
     * next one.
     */
    private float currentPositionOffset;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFillViewport(true);
        // A ViewGroup skips its own onDraw by default; without this the indicator line would never
        // be drawn.
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2,
                getResources().getDisplayMetrics());
    }

    /** Colour of the selected tab's title and of the indicator line. */
    public void setTextSelectColor(int textSelectColor) {
        this.textSelectColor = textSelectColor;
        // Recolours the existing tabs at once; before setViewPager there are none and nothing
        // changes.
        updateTabColors();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.delegatePageListener = listener;
    }

    /** Builds one tab for each page title of the pager's adapter and follows the pager from now on. */
    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        if (pager.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        pager.setOnPageChangeListener(new PageListener());
        // Clears earlier tabs so calling setViewPager again, for example with a new adapter, does
        // not append a second set.
        tabsContainer.removeAllViews();
        int count = pager.getAdapter().getCount();
        for (int i = 0; i < count; i++) {
            // Captured for the click listener, which runs long after the loop has moved on.
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(pager.getAdapter().getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    PagerSlidingTabStrip.this.pager.setCurrentItem(position);
                }
            });
            // Width 0 with weight 1 gives every tab an equal share of the row, e.g. 4 tabs in
            // 1080px get 270px each.
            tabsContainer.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        // Starts the line under the pager's current page, with no partial offset, before any
        // scroll event arrives.
        currentPosition = pager.getCurrentItem();
        currentPositionOffset = 0f;
        updateTabColors();
        invalidate();
    }

    private void updateTabColors() {
        // With no pager yet, index 0 is treated as selected; the loop runs over whatever tabs
        // exist.
        int selected = pager == null ? 0 : pager.getCurrentItem();
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            ((TextView) tabsContainer.getChildAt(i)).setTextColor(i == selected ? textSelectColor : textColor);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (tabsContainer.getChildCount() == 0) {
            return;
        }
        View tab = tabsContainer.getChildAt(currentPosition);
        float left = tab.getLeft();
        float right = tab.getRight();
        // Slides both edges toward the next tab by the offset. Example: currentPosition 1, offset
        // 0.25, tab 1 at 270..540, tab 2 at 540..810; left = 270 + 270×0.25 = 337.5 and right =
        // 540 + 270×0.25 = 607.5. The last tab has no next one, so its line never moves.
        if (currentPositionOffset > 0f && currentPosition < tabsContainer.getChildCount() - 1) {
            View next = tabsContainer.getChildAt(currentPosition + 1);
            left += (next.getLeft() - left) * currentPositionOffset;
            right += (next.getRight() - right) * currentPositionOffset;
        }
        indicatorPaint.setColor(textSelectColor);
        // A strip indicatorHeight tall along the bottom edge of the view.
        canvas.drawRect(left, getHeight() - indicatorHeight, right, getHeight(), indicatorPaint);
    }

    private class PageListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // During a swipe back from page 2 to 1 this position is 1 and the offset falls toward
            // 0, so the line moves left.
            currentPosition = position;
            currentPositionOffset = positionOffset;
            invalidate();
            if (delegatePageListener != null) {
                delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            updateTabColors();
            View tab = tabsContainer.getChildAt(position);
            if (tab != null) {
                // Scrolls so the selected tab is centred: view width 1080, tab left 1620, width
                // 270 gives 1620 − 405 = 1215; HorizontalScrollView keeps the target within its
                // scroll range.
                smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
            }
            if (delegatePageListener != null) {
                delegatePageListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Once the pager comes to rest, the line snaps to the current item and drops any
            // leftover fractional offset.
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                currentPosition = pager.getCurrentItem();
                currentPositionOffset = 0f;
                invalidate();
            }
            if (delegatePageListener != null) {
                delegatePageListener.onPageScrollStateChanged(state);
            }
        }
    }
}
