/*
 * Serializable bean with name, doctorProfessional and headerUrl strings, each with a getter and a
 * setter. DoctorAnswerInfo nests it, so it must stay Serializable for that class to serialize.
 */
package cn.drateria.edao.user.entity;

import java.io.Serializable;

public class DoctorInfo implements Serializable {
    private String name;
    private String doctorProfessional;
    private String headerUrl;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDoctorProfessional() {
        return doctorProfessional;
    }

    public void setDoctorProfessional(String doctorProfessional) {
        this.doctorProfessional = doctorProfessional;
    }

    public String getHeaderUrl() {
        return headerUrl;
    }

    public void setHeaderUrl(String headerUrl) {
        this.headerUrl = headerUrl;
    }
}
