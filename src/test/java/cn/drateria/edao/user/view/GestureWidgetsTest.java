/*
 * Drives the pull-to-refresh list and the swipe-menu list with synthetic finger drags inside a
 * Robolectric activity, and checks what each gesture triggers. Each test fills its list from a
 * small string adapter made by rows, puts it on screen through show, and feeds it drags whose
 * events go through dispatchTouchEvent as a real touch would. The first test records the refresh
 * callbacks in the order they fire. The second records the row and item that a menu touch reports,
 * and reads the row's horizontal scroll before and after.
 */
package cn.drateria.edao.user.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cn.drateria.edao.user.view.swipemenulistview.SwipeMenuItem;
import cn.drateria.edao.user.view.swipemenulistview.SwipeMenuListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The lists that answer to the finger: pull to refresh, and swipe a row open for its menu. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GestureWidgetsTest {

    /**
     * JUnit builds a new instance of the class for each test method, so each test gets its own
     * activity, and every view passed to show replaces that activity's content.
     */
    private final Activity activity = Robolectric.setupActivity(Activity.class);

    /**
     * Sets the view as the whole content at 480 by 800 pixels, then idles the main looper so the
     * pending layout runs; without that, getChildAt and getTop in the swipe test would have no
     * laid-out rows to read.
     */
    private <V extends View> V show(V view) {
        activity.setContentView(view, new ViewGroup.LayoutParams(480, 800));
        shadowOf(Looper.getMainLooper()).idle();
        return view;
    }

    /**
     * Sends one down, five moves evenly spaced toward the end point and one up, at event times 0,
     * 10 to 50 and 60 ms; a drag from y 50 to 400 passes 120, 190, 260, 330 and 400. Idling
     * afterwards runs whatever the gesture posted before the caller checks.
     */
    private static void drag(View view, float x1, float y1, float x2, float y2) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x1, y1, 0));
        for (int i = 1; i <= 5; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(0, i * 10, MotionEvent.ACTION_MOVE,
                    x1 + (x2 - x1) * i / 5, y1 + (y2 - y1) * i / 5, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(0, 60, MotionEvent.ACTION_UP, x2, y2, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ArrayAdapter<String> rows(String... rows) {
        return new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, rows);
    }

    @Test
    public void pullDownRefreshesFromStartAndPullUpFromEndOnlyInModeBoth() {
        final List<String> calls = new ArrayList<>();
        PullToRefreshListView list = new PullToRefreshListView(activity);
        list.setAdapter(rows("a", "b"));
        list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                calls.add("down");
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                calls.add("up");
            }
        });
        show(list);

        drag(list, 100, 50, 100, 90);   // too short to refresh
        // A 350-pixel pull down from near the top is the one drag expected to fire
        // onPullDownToRefresh and add "down".
        drag(list, 100, 50, 100, 400);
        drag(list, 100, 50, 100, 400);  // ignored while refreshing
        // Ends the refresh started above, so the next drag is not ignored the way the previous one
        // was.
        list.onRefreshComplete();
        drag(list, 100, 400, 100, 50);  // PULL_FROM_START: nothing at the end
        list.onRefreshComplete();
        list.setMode(PullToRefreshBase.Mode.BOTH);
        drag(list, 100, 400, 100, 50);
        // The list must be exactly "down" then "up", so an extra call from an ignored drag or from
        // the upward drag made before BOTH fails the test.
        assertEquals(Arrays.asList("down", "up"), calls);
    }

    @Test
    public void swipedRowShowsItsMenuAndAnItemTouchReportsRowAndItem() {
        // Row position and item index from the click listener; both stay -1 until a menu item is
        // touched.
        final int[] clicked = {-1, -1};
        SwipeMenuListView list = new SwipeMenuListView(activity);
        list.setAdapter(rows("a", "b", "c"));
        // Every row's menu gets two items 100 pixels wide, so a fully open menu is 200 pixels, the
        // scroll the swipe is expected to leave.
        list.setMenuCreator(menu -> {
            for (String title : new String[]{"edit", "delete"}) {
                SwipeMenuItem item = new SwipeMenuItem(activity);
                item.setTitle(title);
                item.setWidth(100);
                menu.addMenuItem(item);
            }
        });
        list.setOnMenuItemClickListener((position, menu, index) -> {
            clicked[0] = position;
            clicked[1] = index;
            return false;
        });
        show(list);
        // The second row, at position 1, read after show has laid the list out; y is its vertical
        // middle, so every event of the swipe lands on it.
        View row = list.getChildAt(1);
        int y = (row.getTop() + row.getBottom()) / 2;

        // A 300-pixel swipe left, from x 400 to 100 along that middle, is expected to open the
        // row's whole 200-pixel menu.
        drag(list, 400, y, 100, y);
        assertEquals(200, row.getScrollX());
        drag(list, 430, y, 430, y);     // a touch on the second item, "delete"
        // x 430 falls in the last 100 pixels of the 480-wide list, the width of one menu item;
        // after the click the row is expected to be closed again.
        assertArrayEquals(new int[]{1, 1}, clicked);
        assertEquals(0, row.getScrollX());
    }
}
