/*
 * Opens a saved picture in the zoom popup and checks that one tap on the image closes it. The test
 * writes a 200 by 100 PNG into the app's files directory and asks ZoomPopupWindow to show it
 * matched to the screen. It then finds the popup as the shadow application's latest popup window
 * and sends the tap straight to the image view inside it.
 */
package com.sellavo.library.widget;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.sellavo.library.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ZoomPopupWindowTest {

    @Test
    public void aPictureShownFullScreenClosesOnATap() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File picture = new File(activity.getFilesDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        new ZoomPopupWindow(activity).showMatchScreen(picture.getPath());
        // Idling runs any work that showing posted, before the popup is looked up and checked.
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());

        // The tap goes to the image view itself, at its point 50,50, with down and up 50 ms apart.
        View photo = popup.getContentView().findViewById(R.id.image_mactch_screen);
        long now = SystemClock.uptimeMillis();
        photo.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 50, 0));
        photo.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 50, 50, 0));
        // A single tap counts once no second tap can follow.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Checked only after 500 ms of looper time have run, so a check made straight after the up
        // event would prove nothing.
        assertFalse(popup.isShowing());
    }
}
