package cn.drateria.edao.user.entity;

import java.util.ArrayList;
import java.util.List;

public class DiagnoseContent {
    /**
     * Null after the no-arg constructor; three flags after the other.
     */
    private List<Boolean> isExist;

    public DiagnoseContent() {
    }

    /**
     * Indexes 0, 1 and 2 hold one, two and three in that order.
     */
    public DiagnoseContent(boolean one, boolean two, boolean three) {
        isExist = new ArrayList<>();
        isExist.add(one);
        isExist.add(two);
        isExist.add(three);
    }

    public List<Boolean> getIsExist() {
        return isExist;
    }
}
