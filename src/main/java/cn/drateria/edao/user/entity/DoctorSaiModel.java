/*
 * Holds three strings (small, title and des) with getters only; it is neither Serializable nor
 * Parcelable.
 */
package cn.drateria.edao.user.entity;

public class DoctorSaiModel {
    private String small;
    private String title;
    private String des;

    public String getSmall() {
        return small;
    }

    public String getTitle() {
        return title;
    }

    public String getDes() {
        return des;
    }
}
