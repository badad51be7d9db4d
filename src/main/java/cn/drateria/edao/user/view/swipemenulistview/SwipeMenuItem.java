package cn.drateria.edao.user.view.swipemenulistview;

import android.content.Context;

/**
 * One button of a {@link SwipeMenu}: its background, width in pixels, and title.
 */
public class SwipeMenuItem {

    private int background;
    private int width;
    private String title;
    private int titleSize;
    private int titleColor;

    /** The context is taken as callers pass it; the list builds the item's view with its own. */
    public SwipeMenuItem(Context context) {
    }

    /** Sets the background drawable resource. */
    public void setBackground(int background) {
        this.background = background;
    }

    public int getBackground() {
        return background;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getWidth() {
        return width;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    /** Sets the title's size in sp. */
    public void setTitleSize(int titleSize) {
        this.titleSize = titleSize;
    }

    public int getTitleSize() {
        return titleSize;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    public int getTitleColor() {
        return titleColor;
    }
}
