package com.sellavo.library.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's open screens, oldest first. Popping a screen finishes it.
 */
public class ScreenManager {

    private static ScreenManager instance;
    private final List<Activity> activities = new ArrayList<Activity>();

    private ScreenManager() {
    }

    public static synchronized ScreenManager getScreenManager() {
        if (instance == null) {
            instance = new ScreenManager();
        }
        return instance;
    }

    /**
     * Adds a screen on top; screens already finished some other way (back key) are dropped.
     */
    public synchronized void pushActivity(Activity activity) {
        for (int i = activities.size() - 1; i >= 0; i--) {
            if (activities.get(i).isFinishing()) {
                activities.remove(i);
            }
        }
        activities.add(activity);
    }

    /** Finishes the screen and takes it off the stack. */
    public synchronized void popActivity(Activity activity) {
        if (activity == null) {
            return;
        }
        activities.remove(activity);
        activity.finish();
    }

    /** Finishes every open screen of that class. */
    public synchronized void popActivityByClass(Class<?> cls) {
        for (Activity activity : new ArrayList<Activity>(activities)) {
            if (activity.getClass().equals(cls)) {
                popActivity(activity);
            }
        }
    }

    /** Finishes every open screen, newest first. */
    public synchronized void popAllActivity() {
        while (!activities.isEmpty()) {
            popActivity(activities.get(activities.size() - 1));
        }
    }
}
