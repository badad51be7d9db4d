/*
 * Checks that the screen stack finishes exactly the activities it is asked to pop: first one by
 * instance, then one by class, then all that remain, while the others keep running.
 */
package com.sellavo.library.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.ListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ScreenManagerTest {

    @Test
    public void poppingFinishesTheScreensAsked() {
        ScreenManager screens = ScreenManager.getScreenManager();
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        // Chat is the only ListActivity of the three, so popping by that class should reach it and
        // leave home, a plain Activity, unfinished.
        Activity chat = Robolectric.buildActivity(ListActivity.class).setup().get();
        Activity plan = Robolectric.buildActivity(Activity.class).setup().get();
        screens.pushActivity(home);
        screens.pushActivity(chat);
        screens.pushActivity(plan);

        screens.popActivity(plan);
        assertTrue(plan.isFinishing());
        screens.popActivityByClass(ListActivity.class);
        assertTrue(chat.isFinishing());
        assertFalse(home.isFinishing());
        screens.popAllActivity();
        assertTrue(home.isFinishing());
    }
}
