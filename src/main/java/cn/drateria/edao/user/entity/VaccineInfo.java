/*
 * Holds one vaccine entry: a name, a time_tag and a date string fixed at construction, plus isOk
 * and isRemind, the only fields that can change later.
 */
package cn.drateria.edao.user.entity;

public class VaccineInfo {
    private String vaccineName;
    private String time_tag;
    private String noculationDate;
    private boolean isOk;
    private boolean isRemind;

    public VaccineInfo() {
    }

    /**
     * Parameters come in the order time_tag, vaccineName, noculationDate, which is not the field
     * order, so callers must pass them in this order; both flags stay false until setOk or
     * setRemind is called.
     */
    public VaccineInfo(String time_tag, String vaccineName, String noculationDate) {
        this.vaccineName = vaccineName;
        this.noculationDate = noculationDate;
        this.time_tag = time_tag;
        this.isOk = isOk;
        this.isRemind = isRemind;
    }

    public String getVaccineName() {
        return vaccineName;
    }

    public String getTime_tag() {
        return time_tag;
    }

    public String getNoculationDate() {
        return noculationDate;
    }

    public boolean isOk() {
        return isOk;
    }

    public void setOk(boolean isOk) {
        this.isOk = isOk;
    }

    public boolean isRemind() {
        return isRemind;
    }

    public void setRemind(boolean isRemind) {
        this.isRemind = isRemind;
    }
}
