package cn.drateria.edao.user.entity;

/**
 * A baby's normal height (cm) and weight (kg) range for one week of life, with a short and a long
 * note, as read from the reference database.
 */
public class GrowDataModel {
    private int week;
    private int date;
    private float minHeight;
    private float maxHeight;
    private float minWeight;
    private float maxWeight;
    private String noticeSmall;
    private String bnoticeDetail;

    public void setWeek(int week) {
        this.week = week;
    }

    public void setDate(int date) {
        this.date = date;
    }

    public float getMinHeight() {
        return minHeight;
    }

    public void setMinHeight(float minHeight) {
        this.minHeight = minHeight;
    }

    public float getMaxHeight() {
        return maxHeight;
    }

    public void setMaxHeight(float maxHeight) {
        this.maxHeight = maxHeight;
    }

    public float getMinWeight() {
        return minWeight;
    }

    public void setMinWeight(float minWeight) {
        this.minWeight = minWeight;
    }

    public float getMaxWeight() {
        return maxWeight;
    }

    public void setMaxWeight(float maxWeight) {
        this.maxWeight = maxWeight;
    }

    public String getNoticeSmall() {
        return noticeSmall;
    }

    public void setNoticeSmall(String noticeSmall) {
        this.noticeSmall = noticeSmall;
    }

    public void setBnoticeDetail(String bnoticeDetail) {
        this.bnoticeDetail = bnoticeDetail;
    }
}
