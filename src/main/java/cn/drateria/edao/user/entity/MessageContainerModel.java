package cn.drateria.edao.user.entity;

import java.io.Serializable;

/**
 * One pushed or sent message: who sent it in which session, and its body. time is epoch
 * milliseconds as text. moment (1 morning, 2 afternoon, 3 evening) and bespokeTime come with a
 * cancelled appointment. dbid is the row id in the local chat store.
 */
public class MessageContainerModel implements Serializable {
    private String _id;
    private String sessionid;
    private String sessionType;
    private String type;
    private String send;
    private String time;
    private boolean commented;
    private ChatModel content;
    private String moment;
    private String bespokeTime;
    private String dbid;

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSend() {
        return send;
    }

    public void setSend(String send) {
        this.send = send;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public boolean isCommented() {
        return commented;
    }

    public void setCommented(boolean commented) {
        this.commented = commented;
    }

    public ChatModel getContent() {
        return content;
    }

    public void setContent(ChatModel content) {
        this.content = content;
    }

    public String getMoment() {
        return moment;
    }

    public String getBespokeTime() {
        return bespokeTime;
    }

    public void setDbid(String dbid) {
        this.dbid = dbid;
    }
}
