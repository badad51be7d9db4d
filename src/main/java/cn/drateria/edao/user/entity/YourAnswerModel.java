/*
 * Serializable pairing of one AlreadyAnswerInfo with a list of DoctorAnswerInfo entries, both set
 * and read through plain accessors. The setter stores the caller's list reference, so later
 * changes the caller makes to that list show through the getter.
 */
package cn.drateria.edao.user.entity;

import java.io.Serializable;
import java.util.List;

public class YourAnswerModel implements Serializable {
    private AlreadyAnswerInfo answerInfo;
    private List<DoctorAnswerInfo> doctorAnswerInfoList;

    public AlreadyAnswerInfo getAnswerInfo() {
        return answerInfo;
    }

    public void setAnswerInfo(AlreadyAnswerInfo answerInfo) {
        this.answerInfo = answerInfo;
    }

    public List<DoctorAnswerInfo> getDoctorAnswerInfoList() {
        return doctorAnswerInfoList;
    }

    public void setDoctorAnswerInfoList(List<DoctorAnswerInfo> doctorAnswerInfoList) {
        this.doctorAnswerInfoList = doctorAnswerInfoList;
    }
}
