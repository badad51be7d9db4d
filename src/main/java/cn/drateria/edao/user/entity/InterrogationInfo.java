/*
 * Holds one consultation session row as plain fields with getters and setters. Nothing is computed
 * or checked, so status, num and createTime stay exactly the text they were given.
 */
package cn.drateria.edao.user.entity;

import java.util.List;

/**
 * One row of the consultation list: a session (InterrogationInfoModel's fields) with the doctors in
 * it and whether the user has rated it. createTime is epoch milliseconds as text.
 */
public class InterrogationInfo {
    private String sessionid;
    private String sessionType;
    private String orderCode;
    private String status;
    private String num;
    /**
     * Kept as text, so a caller that wants a date must parse the epoch milliseconds itself; null
     * or non-numeric text passes through unchanged.
     */
    private String createTime;
    private String version;
    /**
     * The setters store the caller's list object itself, so later changes to that list also show
     * through this object.
     */
    private List<ChatModel> initMessage;
    /**
     * doctors stays null until setDoctors is called.
     */
    private List<DoctorInfoModel> doctors;
    /**
     * Defaults to false until setIscomment is called; this class gives it no getter, and version
     * has none either.
     */
    private boolean iscomment;

    public String getSessionid() {
        return sessionid;
    }

    public void setSessionid(String sessionid) {
        this.sessionid = sessionid;
    }

    public String getSessionType() {
        return sessionType;
    }

    public void setSessionType(String sessionType) {
        this.sessionType = sessionType;
    }

    public String getOrderCode() {
        return orderCode;
    }

    public void setOrderCode(String orderCode) {
        this.orderCode = orderCode;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public List<ChatModel> getInitMessage() {
        return initMessage;
    }

    public void setInitMessage(List<ChatModel> initMessage) {
        this.initMessage = initMessage;
    }

    public List<DoctorInfoModel> getDoctors() {
        return doctors;
    }

    public void setDoctors(List<DoctorInfoModel> doctors) {
        this.doctors = doctors;
    }

    public void setIscomment(boolean iscomment) {
        this.iscomment = iscomment;
    }
}
