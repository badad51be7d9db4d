/*
 * Carries one consultation order as plain Serializable fields. Getters and setters store and
 * return values unchanged, with no check on the codes or the amount.
 */
package cn.drateria.edao.user.entity;

import java.io.Serializable;

/**
 * An order for a consultation. cash_fee is in fen (1999 is 19.99 yuan); status is an OrderState
 * code; type is 1 for a picture consultation with one doctor and 0 for a group consultation.
 */
public class OrderinfoModel implements Serializable {
    /**
     * out_trade_no and creatTime have getters but no setters in this class.
     */
    private String out_trade_no;
    private String prepay_id;
    /**
     * An unset type defaults to 0, which the class comment reads as a group consultation.
     */
    private int type;
    /**
     * status also defaults to 0 when it is never set.
     */
    private int status;
    /**
     * An int count of fen; to show yuan, divide by 100.0: 1999 gives 19.99, while integer division
     * would give 19.
     */
    private int cash_fee;
    private String doctorId;
    private String doctorName;
    private String jobTitle;
    /**
     * patientName can be set but has no getter here.
     */
    private String patientName;
    private String sessionid;
    private String creatTime;

    public String getOut_trade_no() {
        return out_trade_no;
    }

    public String getPrepay_id() {
        return prepay_id;
    }

    public void setPrepay_id(String prepay_id) {
        this.prepay_id = prepay_id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getCash_fee() {
        return cash_fee;
    }

    public void setCash_fee(int cash_fee) {
        this.cash_fee = cash_fee;
    }

    public String getDoctorId() {
        return doctorId;
    }

    public void setDoctorId(String doctorId) {
        this.doctorId = doctorId;
    }

    public String getDoctorName() {
        return doctorName;
    }

    public void setDoctorName(String doctorName) {
        this.doctorName = doctorName;
    }

    public String getJobTitle() {
        return jobTitle;
    }

    public void setJobTitle(String jobTitle) {
        this.jobTitle = jobTitle;
    }

    public void setPatientName(String patientName) {
        this.patientName = patientName;
    }

    public String getSessionid() {
        return sessionid;
    }

    public void setSessionid(String sessionid) {
        this.sessionid = sessionid;
    }

    public String getCreatTime() {
        return creatTime;
    }
}
