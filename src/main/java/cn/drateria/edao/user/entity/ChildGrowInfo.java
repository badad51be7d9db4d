/*
 * Moves one growth record between Android components as a Parcelable. writeToParcel writes its six
 * string fields in a fixed order, and the private Parcel constructor, reached through CREATOR,
 * reads them back in that same order. A new field must be written and read at the same position in
 * both places, or every later field reads the wrong value.
 */
package cn.drateria.edao.user.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One growth record of a child: stature, headCircumference and chestMeasuremen in cm, weight in kg,
 * all as text; recordTime is "yyyy-MM-dd".
 */
public class ChildGrowInfo implements Parcelable {
    private String uuid;
    private String stature;
    private String weight;
    private String headCircumference;
    private String chestMeasuremen;
    private String recordTime;

    /**
     * Lets a record be built field by field through the setters.
     */
    public ChildGrowInfo() {
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getStature() {
        return stature;
    }

    public void setStature(String stature) {
        this.stature = stature;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public String getHeadCircumference() {
        return headCircumference;
    }

    public void setHeadCircumference(String headCircumference) {
        this.headCircumference = headCircumference;
    }

    public String getChestMeasuremen() {
        return chestMeasuremen;
    }

    public void setChestMeasuremen(String chestMeasuremen) {
        this.chestMeasuremen = chestMeasuremen;
    }

    public String getRecordTime() {
        return recordTime;
    }

    public void setRecordTime(String recordTime) {
        this.recordTime = recordTime;
    }

    @Override
    public int describeContents() {
        // The record holds no file descriptors, so the flags are 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uuid);
        dest.writeString(stature);
        dest.writeString(weight);
        dest.writeString(headCircumference);
        dest.writeString(chestMeasuremen);
        dest.writeString(recordTime);
    }

    /**
     * Private, so a record is rebuilt from a parcel only through CREATOR.
     */
    private ChildGrowInfo(Parcel in) {
        uuid = in.readString();
        stature = in.readString();
        weight = in.readString();
        headCircumference = in.readString();
        chestMeasuremen = in.readString();
        recordTime = in.readString();
    }

    /**
     * Android looks up this static field by name to rebuild records from a Parcel; newArray
     * supplies typed arrays of them.
     */
    public static final Parcelable.Creator<ChildGrowInfo> CREATOR = new Parcelable.Creator<ChildGrowInfo>() {
        @Override
        public ChildGrowInfo createFromParcel(Parcel source) {
            return new ChildGrowInfo(source);
        }

        @Override
        public ChildGrowInfo[] newArray(int size) {
            return new ChildGrowInfo[size];
        }
    };
}
