/*
 * Holds one blood-pressure reading with its two pressure values, heart rate and record time, all
 * as strings. Callers also set display state on it: a new-day flag, a Date, and separate ratings
 * for pressure and heart rate that reuse BloodGlucoseRecordInfo.Target. Nothing here derives the
 * Date from recordTime. Every field has a getter and a setter.
 */
package cn.drateria.edao.user.entity;

import java.io.Serializable;
import java.util.Date;

public class BloodPressureInfo implements Serializable {
    private String systolicBloodPressure;//收缩压
    private String dastolicPressure;//舒张压
    private String heartRate;
    private String recordTime;
    /**
     * The accessors are isNewDay and setNewDay, so bean-style tools name the property newDay while
     * the field itself is isNewDay.
     */
    private boolean isNewDay;

    private BloodGlucoseRecordInfo.Target PressureTarget;
    private BloodGlucoseRecordInfo.Target heartRateTarget;

    /**
     * Stays null until setTime is called, because no code here parses recordTime.
     */
    private Date time;

    public boolean isNewDay() {
        return isNewDay;
    }

    public void setNewDay(boolean newDay) {
        isNewDay = newDay;
    }

    public String getSystolicBloodPressure() {
        return systolicBloodPressure;
    }

    public void setSystolicBloodPressure(String systolicBloodPressure) {
        this.systolicBloodPressure = systolicBloodPressure;
    }

    public String getDastolicPressure() {
        return dastolicPressure;
    }

    public void setDastolicPressure(String dastolicPressure) {
        this.dastolicPressure = dastolicPressure;
    }

    public String getHeartRate() {
        return heartRate;
    }

    public void setHeartRate(String heartRate) {
        this.heartRate = heartRate;
    }

    public String getRecordTime() {
        return recordTime;
    }

    public void setRecordTime(String recordTime) {
        this.recordTime = recordTime;
    }

    public BloodGlucoseRecordInfo.Target getPressureTarget() {
        return PressureTarget;
    }

    public void setPressureTarget(BloodGlucoseRecordInfo.Target pressureTarget) {
        PressureTarget = pressureTarget;
    }

    public BloodGlucoseRecordInfo.Target getHeartRateTarget() {
        return heartRateTarget;
    }

    public void setHeartRateTarget(BloodGlucoseRecordInfo.Target heartRateTarget) {
        this.heartRateTarget = heartRateTarget;
    }

    public Date getTime() {
        return time;
    }

    public void setTime(Date time) {
        this.time = time;
    }
}
