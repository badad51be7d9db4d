/*
 * Serializable holder pairing a uid with two flags, isparise and isCollect, each read and written
 * through a plain getter and setter; both flags are false until a setter changes them.
 */
package cn.drateria.edao.user.entity;

import java.io.Serializable;

public class PostInfoModel implements Serializable {
    private String uid;
    private boolean isparise;
    private boolean isCollect;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public boolean isparise() {
        return isparise;
    }

    public void setIsparise(boolean isparise) {
        this.isparise = isparise;
    }

    public boolean isCollect() {
        return isCollect;
    }

    public void setIsCollect(boolean isCollect) {
        this.isCollect = isCollect;
    }
}
