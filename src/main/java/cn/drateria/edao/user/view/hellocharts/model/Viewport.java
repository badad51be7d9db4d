package cn.drateria.edao.user.view.hellocharts.model;

/**
 * The range of values a chart shows: left to right along x, bottom to top along y.
 */
public class Viewport {
    public float left;
    public float top;
    public float right;
    public float bottom;

    public Viewport() {
    }

    public Viewport(Viewport v) {
        left = v.left;
        top = v.top;
        right = v.right;
        bottom = v.bottom;
    }

    public float width() {
        return right - left;
    }

    public float height() {
        return top - bottom;
    }
}
