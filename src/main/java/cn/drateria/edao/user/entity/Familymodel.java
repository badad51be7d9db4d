package cn.drateria.edao.user.entity;

import java.io.Serializable;
import java.util.List;

/**
 * A family member. type holds a TypeEnum name; edc (due date) and birthday are "yyyy-MM-dd".
 * diseaseStr is the comma-joined disease uuids sent on save, disease the list the server returns.
 */
public class Familymodel implements Serializable {

    public enum TypeEnum {
        gravida, infant, oldpeople, youth
    }

    private String uuid;
    private String name;
    private String portrait;
    private int sex = -1;
    private int age;
    private String edc;
    private String birthday;
    private String type;
    private List<ChronicInfo> disease;
    private String diseaseStr;

    /**
     * The member's group, or null when type is not set.
     */
    public TypeEnum getTypeEnum() {
        return type == null ? null : TypeEnum.valueOf(type);
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPortrait() {
        return portrait;
    }

    public void setPortrait(String portrait) {
        this.portrait = portrait;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public String getEdc() {
        return edc;
    }

    public void setEdc(String edc) {
        this.edc = edc;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public List<ChronicInfo> getDisease() {
        return disease;
    }

    public String getDiseaseStr() {
        return diseaseStr;
    }

    public void setDiseaseStr(String diseaseStr) {
        this.diseaseStr = diseaseStr;
    }
}
