package cn.drateria.edao.user.entity;

import java.io.Serializable;

/**
 * A chronic disease a family member can be tagged with; check is the pick made in the select
 * dialog.
 */
public class ChronicInfo implements Serializable {
    private String uuid;
    private String name;
    private boolean check;

    public String getUuid() {
        return uuid;
    }

    public String getName() {
        return name;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
