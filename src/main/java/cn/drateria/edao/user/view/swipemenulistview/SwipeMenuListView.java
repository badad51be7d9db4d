/*
 * Wraps the caller's adapter so each row view sits inside a MenuRow, with the menu the creator
 * filled laid out just past the row's right edge. Sliding a row is scrolling that MenuRow
 * sideways. Touch events reach swipe through both interception and the list's own handling. A
 * press picks the row under the finger, a mostly horizontal drag past the touch slop takes the
 * gesture from the list and scrolls the row, and the release snaps the row fully open or shut.
 * openRow remembers the row left open, so that a press elsewhere, a menu click or rebinding the
 * row can close it.
 */
package cn.drateria.edao.user.view.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import java.util.List;

/**
 * A ListView whose rows slide left under the finger to show a menu made by the
 * {@link SwipeMenuCreator}. Touching a menu item tells the {@link OnMenuItemClickListener} the row's
 * position, its menu and the item's index; the row closes again unless the listener returns true.
 */
public class SwipeMenuListView extends ListView {

    /** Told which item of which row's menu was touched; returns true to keep the menu open. */
    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private final int touchSlop;
    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener onMenuItemClickListener;
    /**
     * touchedRow is the row under the latest press, or null when the press landed on no MenuRow;
     * openRow is the row the last release left open, or null.
     */
    private MenuRow touchedRow, openRow;
    /**
     * Where the current gesture began; each move is measured from here, not from the previous
     * move.
     */
    private float downX, downY;
    /**
     * The row's scroll when the slide began, so a drag on an open row starts from its open
     * position instead of jumping shut.
     */
    private int startScroll;
    private boolean swiping;

    public SwipeMenuListView(Context context) {
        this(context, null);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.onMenuItemClickListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // A null adapter passes straight through; anything else is wrapped so getView returns
        // MenuRows. The creator is asked only when a new row is built, so setMenuCreator must come
        // before rows are made for their menus to appear.
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true once a slide starts sends the rest of the gesture to this list's
        // onTouchEvent instead of the row's child views.
        return swipe(ev) || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // While a row slides, ListView's own handling is skipped so the list neither scrolls nor
        // fires item clicks.
        if (swipe(ev)) {
            return true;
        }
        return super.onTouchEvent(ev);
    }

    /** Follows a gesture across rows; returns true while it is sliding a row. */
    private boolean swipe(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                swiping = false;
                int position = pointToPosition((int) downX, (int) downY);
                // pointToPosition gives an adapter position, but getChildAt counts only visible
                // children, hence the subtraction.
                View row = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
                // Children not built by MenuAdapter cannot slide, so they leave touchedRow null
                // and later moves are ignored.
                touchedRow = row instanceof MenuRow ? (MenuRow) row : null;
                // A press anywhere else, even outside every row, snaps the open row shut at once;
                // a press on the open row keeps it so it can be dragged closed.
                if (openRow != null && openRow != touchedRow) {
                    openRow.scrollTo(0, 0);
                    openRow = null;
                }
                return false;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                // Horizontal distance must exceed both the slop and the vertical distance, so
                // mostly vertical drags still scroll the list.
                if (!swiping && touchedRow != null && Math.abs(dx) > touchSlop
                        && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                    swiping = true;
                    startScroll = touchedRow.getScrollX();
                    // A copy turned into ACTION_CANCEL makes ListView drop the press, long press
                    // or scroll it may have begun for this gesture; the copy comes from a pool,
                    // hence recycle.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                }
                if (swiping) {
                    // A leftward drag makes dx negative and the scroll larger. E.g. on a row open
                    // at 300 with a 300-pixel menu, a drag 120 pixels right asks for 180; slideTo
                    // clamps any overshoot.
                    touchedRow.slideTo(startScroll - (int) dx);
                }
                return swiping;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!swiping) {
                    return false;
                }
                swiping = false;
                // swiping is only set with touchedRow non-null, so there is a row to settle here;
                // returning true keeps the release from becoming an item click.
                openRow = touchedRow.settle() ? touchedRow : null;
                return true;
        }
        return swiping;
    }

    /** One row: the adapter's view, with the menu laid out just beyond its right edge. */
    private class MenuRow extends ViewGroup {

        /**
         * content is kept so getView can offer it back to the wrapped adapter as the convert view.
         */
        private final View content;
        private final LinearLayout menuView;
        private final SwipeMenu menu;
        /**
         * Rewritten on every bind, so clicks report the item the row shows now.
         */
        private int position;

        MenuRow(View content, SwipeMenu menu) {
            super(SwipeMenuListView.this.getContext());
            this.content = content;
            this.menu = menu;
            menuView = new LinearLayout(getContext());
            List<SwipeMenuItem> items = menu.getMenuItems();
            for (int i = 0; i < items.size(); i++) {
                menuView.addView(itemView(items.get(i), i),
                        new LinearLayout.LayoutParams(items.get(i).getWidth(), LayoutParams.MATCH_PARENT));
            }
            addView(content);
            addView(menuView);
        }

        private TextView itemView(SwipeMenuItem item, final int index) {
            TextView view = new TextView(getContext());
            view.setGravity(Gravity.CENTER);
            view.setText(item.getTitle());
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
            view.setTextColor(item.getTitleColor());
            if (item.getBackground() != 0) {
                view.setBackgroundResource(item.getBackground());
            }
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onMenuItemClickListener == null
                            || !onMenuItemClickListener.onMenuItemClick(position, menu, index)) {
                        // The listener has no scrollTo, so this is the row's own and closes the
                        // clicked row's menu; openRow is cleared only if it still points here.
                        scrollTo(0, 0);
                        if (openRow == MenuRow.this) {
                            openRow = null;
                        }
                    }
                }
            });
            return view;
        }

        void slideTo(int x) {
            // Holds the scroll between 0 (closed) and the menu's measured width (fully open); with
            // a 300-pixel menu, 350 becomes 300 and -20 becomes 0.
            scrollTo(Math.max(0, Math.min(menuView.getMeasuredWidth(), x)), 0);
        }

        /** Opens the menu fully or closes it, whichever is nearer; returns whether it is open. */
        boolean settle() {
            // Strictly more than half opens: with a 300-pixel menu, 151 opens and 150 closes. An
            // empty menu measures 0, so its row always closes.
            boolean open = getScrollX() > menuView.getMeasuredWidth() / 2;
            scrollTo(open ? menuView.getMeasuredWidth() : 0, 0);
            return open;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            measureChild(content, widthMeasureSpec, heightMeasureSpec);
            // An UNSPECIFIED width lets the menu be as wide as its items' widths together, which
            // is also how far the row can slide; its height is forced to the content's.
            menuView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(content.getMeasuredHeight(), MeasureSpec.EXACTLY));
            setMeasuredDimension(resolveSize(content.getMeasuredWidth(), widthMeasureSpec), content.getMeasuredHeight());
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int width = r - l;
            content.layout(0, 0, width, content.getMeasuredHeight());
            // At x = width the menu sits just past the right edge, and the row's scrollX draws it
            // into view.
            menuView.layout(width, 0, width + menuView.getMeasuredWidth(), menuView.getMeasuredHeight());
        }
    }

    /** Puts each of the adapter's row views into a {@link MenuRow} with the creator's menu. */
    private class MenuAdapter implements WrapperListAdapter {

        private final ListAdapter adapter;

        MenuAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MenuRow row = convertView instanceof MenuRow ? (MenuRow) convertView : null;
            View content = adapter.getView(position, row == null ? null : row.content, parent);
            // A different view from the wrapped adapter means a new row around it with a fresh
            // menu; with no creator the menu stays empty and the row cannot slide.
            if (row == null || content != row.content) {
                SwipeMenu menu = new SwipeMenu();
                if (menuCreator != null) {
                    menuCreator.create(menu);
                }
                row = new MenuRow(content, menu);
            }
            row.position = position;
            // A recycled row may have been open for another item, so binding always closes it and
            // drops it from openRow.
            row.scrollTo(0, 0);
            if (openRow == row) {
                openRow = null;
            }
            return row;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            // Gives back the caller's adapter; the other methods forward to it, so counts, ids and
            // view types stay the caller's.
            return adapter;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return adapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return adapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            // Forwarding view types makes ListView recycle rows per type, so the convert view
            // offered to the wrapped adapter came from an item of the same type.
            return adapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return adapter.isEmpty();
        }
    }
}
