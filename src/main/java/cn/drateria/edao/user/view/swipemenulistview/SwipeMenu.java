package cn.drateria.edao.user.view.swipemenulistview;

import java.util.ArrayList;
import java.util.List;

/**
 * The items that one row of a {@link SwipeMenuListView} shows when it is swiped open.
 */
public class SwipeMenu {

    private final List<SwipeMenuItem> menuItems = new ArrayList<>();

    public void addMenuItem(SwipeMenuItem item) {
        menuItems.add(item);
    }

    public List<SwipeMenuItem> getMenuItems() {
        return menuItems;
    }
}
