/*
 * List wrapper for DiseaseFriendCommentModel entries under the ParentsRecod base; result has only
 * a getter.
 */
package cn.drateria.edao.user.entity;

import java.util.List;

public class CommentListModel extends ParentsRecod {
    private List<DiseaseFriendCommentModel> result;

    public List<DiseaseFriendCommentModel> getResult() {
        return result;
    }
}
