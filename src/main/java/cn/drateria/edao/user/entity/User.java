/*
 * Serializable user record whose fields are only read here. low and appraiseCount are protected,
 * so subclasses can assign them; nickName, uid and portrait have no setters in this class.
 */
package cn.drateria.edao.user.entity;

import java.io.Serializable;

public class User implements Serializable {
    private String nickName;
    private String uid;
    private String portrait;
    protected int low;
    protected int appraiseCount;

    public int getAppraiseCount() {
        return appraiseCount;
    }

    public int getLow() {
        return low;
    }

    public String getNickName() {
        return nickName;
    }

    public String getPortrait() {
        return portrait;
    }

    public String getUid() {
        return uid;
    }
}
