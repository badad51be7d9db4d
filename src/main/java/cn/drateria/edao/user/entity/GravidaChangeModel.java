/*
 * Holds text for one week number in four strings: motherChange, babyNotice, motherNotice and
 * specialNotice. week and babyNotice can be set but have no getters, so nothing outside can read
 * them back. The other three strings have both a getter and a setter.
 */
package cn.drateria.edao.user.entity;

public class GravidaChangeModel {
    private int week;
    private String motherChange;
    private String babyNotice;
    private String motherNotice;
    private String specialNotice;

    public void setWeek(int week) {
        this.week = week;
    }

    public String getMotherNotice() {
        return motherNotice;
    }

    public void setMotherNotice(String motherNotice) {
        this.motherNotice = motherNotice;
    }

    public void setBabyNotice(String babyNotice) {
        this.babyNotice = babyNotice;
    }

    public String getMotherChange() {
        return motherChange;
    }

    public void setMotherChange(String motherChange) {
        this.motherChange = motherChange;
    }

    public String getSpecialNotice() {
        return specialNotice;
    }

    public void setSpecialNotice(String specialNotice) {
        this.specialNotice = specialNotice;
    }
}
