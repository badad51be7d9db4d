/*
 * An immutable data point whose x and y are in data units; LineChartView maps them to pixels.
 */
package cn.drateria.edao.user.view.hellocharts.model;

/**
 * One point of a {@link Line}.
 */
public class PointValue {
    private final float x;
    private final float y;

    public PointValue(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    @Override
    public String toString() {
        return "PointValue [x=" + x + ", y=" + y + "]";
    }
}
