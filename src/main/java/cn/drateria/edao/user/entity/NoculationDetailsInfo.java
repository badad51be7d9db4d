/*
 * Holds one vaccination entry: a Date, vaccineName, num, baby, nurse, manufacturer, hospital and
 * code strings, and an isNewVaccine flag. The nine-argument constructor sets every field. After
 * construction, only vaccineName and the flag can change through setters.
 */
package cn.drateria.edao.user.entity;

import java.io.Serializable;
import java.util.Date;

public class NoculationDetailsInfo implements Serializable {
    private Date date;
    private String vaccineName;
    private String num;
    private String baby;
    private String nurse;
    private String manufacturer;
    private String hospital;
    private String code;
    private boolean isNewVaccine;

    /**
     * Leaves every reference field null and the flag false.
     */
    public NoculationDetailsInfo() {
    }

    /**
     * Seven String parameters come in a row after the Date, so swapping two of them still
     * compiles. Check every call site when changing this order.
     */
    public NoculationDetailsInfo(Date date, String vaccineName, String num, String baby, String nurse, String manufacturer, String hospital, String code, boolean isNewVaccine) {
        this.date = date;
        this.vaccineName = vaccineName;
        this.num = num;
        this.baby = baby;
        this.nurse = nurse;
        this.manufacturer = manufacturer;
        this.hospital = hospital;
        this.code = code;
        this.isNewVaccine = isNewVaccine;
    }

    public Date getDate() {
        return date;
    }

    public String getVaccineName() {
        return vaccineName;
    }

    public void setVaccineName(String vaccineName) {
        this.vaccineName = vaccineName;
    }

    public String getNum() {
        return num;
    }

    public String getBaby() {
        return baby;
    }

    public String getNurse() {
        return nurse;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public String getHospital() {
        return hospital;
    }

    public String getCode() {
        return code;
    }

    public boolean isNewVaccine() {
        return isNewVaccine;
    }

    public void setNewVaccine(boolean newVaccine) {
        isNewVaccine = newVaccine;
    }
}
