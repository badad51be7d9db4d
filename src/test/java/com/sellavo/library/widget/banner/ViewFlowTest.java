/*
 * Drives the banner ViewFlow first with a drag and then with its automatic timer, and checks that
 * each turns it one page forward on an adapter that never ends. The flow sits 300 pixels tall in a
 * LinearLayout. A CircleFlowIndicator subclass records the last position it is told of, and the
 * adapter cycles three labels over Integer.MAX_VALUE positions. Between steps, settle advances the
 * looper and calls computeScroll together, so timer messages and scrolling both make progress.
 */
package com.sellavo.library.widget.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ViewFlowTest {

    @Test
    public void aSwipeAndTheTimerTurnAnEndlessBannerForward() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout root = new LinearLayout(activity);
        ViewFlow flow = new ViewFlow(activity);
        root.addView(flow, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 300));
        activity.setContentView(root);
        final int[] shown = new int[1];
        CircleFlowIndicator indicator = new CircleFlowIndicator(activity) {
            @Override
            public void onSwitched(View view, int position) {
                shown[0] = position;
            }
        };
        flow.setFlowIndicator(indicator);
        flow.setmSideBuffer(3);
        // Attached to the banner, the indicator measures a row of its three dots.
        indicator.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        assertTrue(indicator.getMeasuredWidth() > indicator.getMeasuredHeight());
        // Like the doctors' banner: endless, going round three doctors.
        flow.setAdapter(new BaseAdapter() {
            // Integer.MAX_VALUE rows read modulo 3 make the banner endless over three items;
            // position 5, for example, shows "doctor 2".
            public int getCount() { return Integer.MAX_VALUE; }
            public Object getItem(int position) { return position % 3; }
            public long getItemId(int position) { return position; }
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses the convert view when one is given, which is why the text is set on every
                // call, not only on new views.
                TextView view = convertView == null ? new TextView(parent.getContext()) : (TextView) convertView;
                view.setText("doctor " + position % 3);
                return view;
            }
        });
        flow.startAutoFlowTimer();
        // Even a zero-millisecond settle runs one 20 ms step, enough for the first layout and
        // selection to happen.
        settle(flow, 0);

        // A leftward drag of 250 pixels, in ten 25-pixel steps from x 300 to 50 over 110 ms, is
        // expected to turn exactly one page forward.
        long now = SystemClock.uptimeMillis();
        flow.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 300, 100, 0));
        for (int i = 1; i <= 10; i++) {
            flow.dispatchTouchEvent(MotionEvent.obtain(now, now + i * 10, MotionEvent.ACTION_MOVE, 300 - i * 25, 100, 0));
        }
        flow.dispatchTouchEvent(MotionEvent.obtain(now, now + 110, MotionEvent.ACTION_UP, 50, 100, 0));
        // A second of settled time lets the page-turn scroll finish; position 1 must then also
        // have reached the indicator's onSwitched.
        settle(flow, 1000);
        assertEquals(1, flow.getSelectedItemPosition());
        assertEquals(1, shown[0]);

        // Three more seconds without a touch are expected to let the auto timer turn to position
        // 2; the flow's second child must then read "doctor 2", that is, 2 modulo 3.
        settle(flow, 3000);
        assertEquals(2, flow.getSelectedItemPosition());
        assertEquals("doctor 2", ((TextView) flow.getChildAt(1)).getText().toString());
    }

    /** Lets the clock run while the page turn scrolls, as drawing frames would. */
    private static void settle(ViewFlow flow, long millis) {
        // Steps of 20 ms from 0 up to and including millis, so settle(flow, 1000) runs 51 steps
        // and 1020 ms of clock, calling computeScroll after each idle.
        for (long t = 0; t <= millis; t += 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            flow.computeScroll();
        }
    }
}
