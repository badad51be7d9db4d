/*
 * Serializable, read-only record of a session. It holds an order code, status,
 * consultationPorject, a session id and session type, a family id, creation time, version and a
 * num string. It also holds the initial ChatModel messages and a list of User entries. With no
 * setters, fields are filled by deserialization or reflection, and serializing an instance
 * requires ChatModel and User to be Serializable.
 */
package cn.drateria.edao.user.entity;

import java.io.Serializable;
import java.util.List;

public class InterrogationInfoModel implements Serializable {
    private String num;
    private String status;
    private String consultationPorject;
    private String sessionid;
    private String familyId;
    private String orderCode;
    private String createTime;
    private String version;
    private List<ChatModel> initMessage;
    private String sessionType;

    public String getOrderCode() {
        return orderCode;
    }

    public String getConsultationPorject() {
        return consultationPorject;
    }

    public String getSessionid() {
        return sessionid;
    }

    public String getStatus() {
        return status;
    }

    public List<User> getUsers() {
        return users;
    }

    private List<User> users;

    public String getSessionType() {
        return sessionType;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getVersion() {
        return version;
    }

    public List<ChatModel> getInitMessage() {
        return initMessage;
    }

    public String getFamilyId() {
        return familyId;
    }

    public String getNum() {
        return num;
    }
}
