package cn.drateria.edao.user.view.hellocharts.model;

/**
 * One slice of a pie chart: its value (its share of the sum of all slices), colour and label.
 */
public class SliceValue {
    private float value;
    private int color;
    private String label;
    private int type;

    public void setValue(float value) {
        this.value = value;
    }

    public float getValue() {
        return value;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    /** A kind the app gives each slice; kept with it. */
    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
