/*
 * List wrapper for blood-glucose readings under the ParentsRecod base; result has only a getter.
 */
package cn.drateria.edao.user.entity;

import java.util.List;

public class BloodGlucoseRecordModel extends ParentsRecod {
    private List<BloodGlucoseRecordInfo> result;

    public List<BloodGlucoseRecordInfo> getResult() {
        return result;
    }
}
