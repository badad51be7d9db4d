/*
 * Callback with two hooks, one for a pull down and one for a pull up.
 */
package com.sellavo.library.widget;

public interface StickLayoutPullUpOrDownCallback {
    void stickLayoutPullDown();

    void stickLayoutPullUp();
}
