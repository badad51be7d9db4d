package cn.drateria.edao.user.entity;

/**
 * The unborn baby's usual size on one day of pregnancy: height in mm, weight in g.
 */
public class GravidaNoticeModel {
    private int day;
    private float height;
    private float weight;

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public float getWeight() {
        return weight;
    }

    public void setWeight(float weight) {
        this.weight = weight;
    }
}
