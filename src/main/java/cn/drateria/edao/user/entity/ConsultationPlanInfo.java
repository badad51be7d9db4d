/*
 * Serializable holder for a result, type, address, money, creation time and status, all strings,
 * plus a list of DoctorInfoModel entries. No setters exist, so fields are filled only by
 * deserialization or reflection. Here money is a string, while CostModel keeps it as an int.
 */
package cn.drateria.edao.user.entity;

import java.io.Serializable;
import java.util.List;

public class ConsultationPlanInfo implements Serializable {
    private String result;
    private String type;
    private String address;
    private String money;
    private String createTime;
    private String status;
    private List<DoctorInfoModel> doctors;

    public String getResult() {
        return result;
    }

    public String getType() {
        return type;
    }

    public String getAddress() {
        return address;
    }

    public String getMoney() {
        return money;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getStatus() {
        return status;
    }

    public List<DoctorInfoModel> getDoctors() {
        return doctors;
    }
}
