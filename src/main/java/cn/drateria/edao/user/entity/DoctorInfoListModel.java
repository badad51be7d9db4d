/*
 * List wrapper for DoctorInfoModel entries under the ParentsRecod base; result has only a getter.
 */
package cn.drateria.edao.user.entity;

import java.util.List;

public class DoctorInfoListModel extends ParentsRecod {
    private List<DoctorInfoModel> result;

    public List<DoctorInfoModel> getResult() {
        return result;
    }
}
