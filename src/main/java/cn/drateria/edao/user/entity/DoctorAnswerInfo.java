/*
 * Pairs a DoctorInfo with an answer text and an AlreadyAnswerInfo.EvaluationState, each with a
 * getter and a setter. Serializing an instance also serializes the nested DoctorInfo, which is
 * Serializable, and the enum value, which Java enums always are.
 */
package cn.drateria.edao.user.entity;

import java.io.Serializable;

public class DoctorAnswerInfo implements Serializable {
    private DoctorInfo doctorInfo;
    private String answerContent;
    private AlreadyAnswerInfo.EvaluationState evaluationState;

    public AlreadyAnswerInfo.EvaluationState getEvaluationState() {
        return evaluationState;
    }

    public void setEvaluationState(AlreadyAnswerInfo.EvaluationState evaluationState) {
        this.evaluationState = evaluationState;
    }

    public DoctorInfo getDoctorInfo() {
        return doctorInfo;
    }

    public void setDoctorInfo(DoctorInfo doctorInfo) {
        this.doctorInfo = doctorInfo;
    }

    public String getAnswerContent() {
        return answerContent;
    }

    public void setAnswerContent(String answerContent) {
        this.answerContent = answerContent;
    }
}
