package cn.drateria.edao.user.view.swipemenulistview;

/**
 * Fills the menu of one row of a {@link SwipeMenuListView}.
 */
public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
