/*
 * Holds one blood-glucose reading with its record time and a meal-state number from 1 to 8, plus
 * display fields that callers set: a new-day flag and a Target rating. getRecodeBloodState derives
 * the meal label and the meal group from state, and as a side effect it parses recordTime into
 * date. getEatTime and getDate therefore show current values only after that call. The nested
 * Target enum is reused by the blood-pressure record.
 */
package cn.drateria.edao.user.entity;

import cn.drateria.edao.user.utils.DateTimeUtil;

import java.io.Serializable;
import java.util.Date;

public class BloodGlucoseRecordInfo implements Serializable {
    private String bloodSugar;//检测数据
    private String recordTime;//记录时间
    private int state;//进餐状态编号 1-8
    private boolean newDay;

    private Target target;

    private String eatTime;//进餐状态空腹 凌晨 睡觉前 早餐后 午餐前 午餐后 晚餐前 晚餐后
    private String recodeBloodState;//记录血糖状态 空腹、饭前或饭后

    /**
     * Overwritten from recordTime on every getRecodeBloodState call, so a value set through
     * setDate does not survive that call.
     */
    private Date date;

    /**
     * Stays null until getRecodeBloodState has filled it from state.
     */
    public String getEatTime() {
        return eatTime;
    }

    /**
     * Maps state to both labels. For example, state 3 gives eatTime 睡觉前 and 饭后, and state 5 gives
     * 午餐前 and 饭前. A state outside 1 to 8 leaves both fields as they were, so the result may be
     * null or a stale label.
     */
    public String getRecodeBloodState() {
        date = DateTimeUtil.StrToDate(recordTime);
        switch (state) {
            case 1:
                eatTime = "空腹";
                recodeBloodState = "空腹";
                break;
            case 2:
                eatTime = "凌晨";
                recodeBloodState = "空腹";
                break;
            case 3:
                eatTime = "睡觉前";
                recodeBloodState = "饭后";
                break;
            case 4:
                eatTime = "早餐后";
                recodeBloodState = "饭后";
                break;
            case 5:
                eatTime = "午餐前";
                recodeBloodState = "饭前";
                break;
            case 6:
                eatTime = "午餐后";
                recodeBloodState = "饭后";
                break;
            case 7:
                eatTime = "晚餐前";
                recodeBloodState = "饭前";
                break;
            case 8:
                eatTime = "晚餐后";
                recodeBloodState = "饭后";
                break;

            default:
                break;
        }
        return recodeBloodState;
    }

    public void setState(int state) {
        this.state = state;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public boolean isNewDay() {
        return newDay;
    }

    public void setNewDay(boolean newDay) {
        this.newDay = newDay;
    }

    public String getBloodSugar() {
        return bloodSugar;
    }

    public void setBloodSugar(String bloodSugar) {
        this.bloodSugar = bloodSugar;
    }

    public enum Target {
        NOMEL, LOW, HIGH
    }

    public Target getTarget() {
        return target;
    }

    public void setTarget(Target target) {
        this.target = target;
    }

    public void setRecordTime(String recordTime) {
        this.recordTime = recordTime;
    }
}
