/*
 * Extends ParentsRecod with a result list of DiseaseFriendPostingModel entries, readable only
 * through its getter.
 */
package cn.drateria.edao.user.entity;

import java.util.List;

public class PostListModel extends ParentsRecod {
    private List<DiseaseFriendPostingModel> result;

    public List<DiseaseFriendPostingModel> getResult() {
        return result;
    }
}
