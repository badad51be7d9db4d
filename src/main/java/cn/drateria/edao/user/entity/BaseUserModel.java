/*
 * A plain bean for the signed-in user, with a getter and setter for each of its five fields.
 */
package cn.drateria.edao.user.entity;

/**
 * The signed-in user as /iface/token/user sends it (uuid, phoneNum, nickName, portrait), plus the
 * token the app keeps beside it.
 */
public class BaseUserModel {
    private String uuid;
    private String phoneNum;
    private String nickName;
    private String portrait;
    private String token;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getPortrait() {
        return portrait;
    }

    public void setPortrait(String portrait) {
        this.portrait = portrait;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
