/*
 * Holds three Boolean flags in a list. The no-argument constructor leaves the list null, and
 * getIsExist returns the list itself, so changes made by a caller alter this object.
 */
package cn.drateria.edao.user.entity;

import java.util.ArrayList;
import java.util.List;

public class DiagnoseContent {
    private List<Boolean> isExist;

    public DiagnoseContent() {
    }

    /**
     * Indexes 0, 1 and 2 hold morning, afternoon and evening in that order.
     */
    public DiagnoseContent(boolean morning, boolean afternoon, boolean evening) {
        isExist = new ArrayList<>();
        isExist.add(morning);
        isExist.add(afternoon);
        isExist.add(evening);
    }

    public List<Boolean> getIsExist() {
        return isExist;
    }
}
