package cn.drateria.edao.user.view.hellocharts.gesture;

/**
 * The directions in which a chart may be zoomed.
 */
public enum ZoomType {
    HORIZONTAL, VERTICAL, HORIZONTAL_AND_VERTICAL
}
