/*
 * List wrapper for blood-pressure readings under the ParentsRecod base; result has only a getter.
 */
package cn.drateria.edao.user.entity;

import java.util.List;

public class BloodPressureRecordModel extends ParentsRecod {
    private List<BloodPressureInfo> result;

    public List<BloodPressureInfo> getResult() {
        return result;
    }
}
