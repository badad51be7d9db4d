/*
 * Holds one answered question as a plain Serializable bean with accessors over its fields. When it
 * is serialized, the Date and the list of DoctorAnswerInfo are written along with it, so Java
 * requires DoctorAnswerInfo to be serializable as well.
 */
package cn.drateria.edao.user.entity;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * An answered question: who asked (sex 1 is male, 0 female) for which family member, its text and
 * pictures, and the doctors' answers.
 */
public class AlreadyAnswerInfo implements Serializable {

    /**
     * How the asker rated a doctor's answer.
     */
    public enum EvaluationState {
        GOOD, NOMEL, BAD
    }

    private String userName;
    private String userHeaderUrl;
    private int sex;
    private String familyPeople;
    /**
     * The text that the answered-question list shows as a row's description.
     */
    private String questionContent;
    private String[] picUrl;
    private Date date;
    private List<DoctorAnswerInfo> doctors;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserHeaderUrl() {
        return userHeaderUrl;
    }

    public void setUserHeaderUrl(String userHeaderUrl) {
        this.userHeaderUrl = userHeaderUrl;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getFamilyPeople() {
        return familyPeople;
    }

    public void setFamilyPeople(String familyPeople) {
        this.familyPeople = familyPeople;
    }

    public String getQuestionContent() {
        return questionContent;
    }

    public void setQuestionContent(String questionContent) {
        this.questionContent = questionContent;
    }

    public String[] getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String[] picUrl) {
        this.picUrl = picUrl;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public List<DoctorAnswerInfo> getDoctors() {
        return doctors;
    }
}
