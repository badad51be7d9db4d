/*
 * An immutable pair: a position on the axis, in data units, and the text drawn at it.
 */
package cn.drateria.edao.user.view.hellocharts.model;

/**
 * One labelled mark of an {@link Axis}.
 */
public class AxisValue {
    private final float value;
    private final String label;

    public AxisValue(float value, String label) {
        this.value = value;
        this.label = label;
    }

    public float getValue() {
        return value;
    }

    public String getLabel() {
        return label;
    }
}
