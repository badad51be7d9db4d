/*
 * Holds one chat message: a type string, content, url, img and des strings, and an int time. It
 * also carries client-side fields for system time, an item tag, a read flag and a temp string.
 * getMsgType turns the type string into a MsgType, so type wins over any value stored by
 * setMsgType whenever type is one of the known strings.
 */
package cn.drateria.edao.user.entity;

import java.io.Serializable;

public class ChatModel implements Serializable {
    private String type;
    private String content;
    private String url;
    private String img;
    private int time;
    private String des;

    public String getDes() {
        return des;
    }

    private long sysTime;
    private int itemTag;
    private boolean read;
    private MsgType msgType;
    private String temp;

    public String getTemp() {
        return temp;
    }

    public void setTemp(String temp) {
        this.temp = temp;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public int getItemTag() {
        return itemTag;
    }

    public void setItemTag(int itemTag) {
        this.itemTag = itemTag;
    }

    public long getSysTime() {
        return sysTime;
    }

    public void setSysTime(long sysTime) {
        this.sysTime = sysTime;
    }

    /**
     * Matching is exact and case-sensitive: txt gives TEXT, img gives IMAGE, sound gives RECODER,
     * web gives WEB, and consultation_project gives CONSULTATION_PROJECT. The match is stored back
     * into msgType. A null or unknown type returns whatever msgType already holds, which is null
     * unless setMsgType ran.
     */
    public MsgType getMsgType() {

        if (type != null && type.equals("txt")) {
            msgType = MsgType.TEXT;
        } else if (type != null && type.equals("img")) {
            msgType = MsgType.IMAGE;
        } else if (type != null && type.equals("sound")) {
            msgType = MsgType.RECODER;
        } else if (type != null && type.equals("web")) {
            msgType = MsgType.WEB;
        } else if (type != null && type.equals("consultation_project")) {
            msgType = MsgType.CONSULTATION_PROJECT;
        }
        return msgType;
    }

    /**
     * Replaced on the next getMsgType call whenever type is one of the five recognised strings.
     */
    public void setMsgType(MsgType msgType) {

        this.msgType = msgType;
    }

    public enum MsgType {
        IMAGE, RECODER, TEXT, WEB, CONSULTATION_PROJECT
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }
}
