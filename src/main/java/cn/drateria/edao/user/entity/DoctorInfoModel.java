/*
 * Holds a doctor profile: id, nickname, portrait, specialty, job title, hospital, education,
 * dissertation, department, sex, an int authentication value, birthday, email, description, three
 * image strings, two area addresses and an account. It is Parcelable, so writeToParcel and the
 * protected Parcel constructor must walk all twenty fields in the same order. ConsultationPlanInfo
 * and DoctorInfoListModel keep lists of it.
 */
package cn.drateria.edao.user.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class DoctorInfoModel implements Parcelable {
    private String uid;
    private String nickName;
    private String portrait;

    private String specialize;
    private String jobTitle;
    private String hospital;
    /**
     * Education, dissertation, sex, authentication, birthday, email, jobImg and both certificate
     * images have no getters or setters in this class; code here only moves them through the
     * Parcel.
     */
    private String education;
    private String dissertation;
    private String departmentsName;

    private String sex;
    /**
     * It is the only int among the twenty fields, and the only one written with writeInt and read
     * with readInt.
     */
    private int authentication;
    private String birthday;
    private String email;
    private String des;

    private String jobImg;
    private String certificateImg1;
    private String certificateImg2;

    private String areaAddress;
    /**
     * Its accessors keep the lowercase p, as getpAreaAddress and setpAreaAddress.
     */
    private String pAreaAddress;

    private String account;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getPortrait() {
        return portrait;
    }

    public void setPortrait(String portrait) {
        this.portrait = portrait;
    }

    public String getSpecialize() {
        return specialize;
    }

    public String getJobTitle() {
        return jobTitle;
    }

    public void setJobTitle(String jobTitle) {
        this.jobTitle = jobTitle;
    }

    public String getHospital() {
        return hospital;
    }

    public String getDepartmentsName() {
        return departmentsName;
    }

    public String getDes() {
        return des;
    }

    public String getAreaAddress() {
        return areaAddress;
    }

    public void setAreaAddress(String areaAddress) {
        this.areaAddress = areaAddress;
    }

    public String getpAreaAddress() {
        return pAreaAddress;
    }

    public void setpAreaAddress(String pAreaAddress) {
        this.pAreaAddress = pAreaAddress;
    }

    public String getAccount() {
        return account;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes nineteen strings and one int in a fixed order that the protected constructor reads
     * back. A new field must go in at the same position in both places, or every later value
     * shifts into the wrong field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.uid);
        dest.writeString(this.nickName);
        dest.writeString(this.portrait);
        dest.writeString(this.specialize);
        dest.writeString(this.jobTitle);
        dest.writeString(this.hospital);
        dest.writeString(this.education);
        dest.writeString(this.dissertation);
        dest.writeString(this.departmentsName);
        dest.writeString(this.sex);
        dest.writeInt(this.authentication);
        dest.writeString(this.birthday);
        dest.writeString(this.email);
        dest.writeString(this.des);
        dest.writeString(this.jobImg);
        dest.writeString(this.certificateImg1);
        dest.writeString(this.certificateImg2);
        dest.writeString(this.areaAddress);
        dest.writeString(this.pAreaAddress);
        dest.writeString(this.account);
    }

    public DoctorInfoModel() {
    }

    /**
     * Because it is protected, subclasses can reuse this read sequence, while outside code goes
     * through CREATOR.
     */
    protected DoctorInfoModel(Parcel in) {
        this.uid = in.readString();
        this.nickName = in.readString();
        this.portrait = in.readString();
        this.specialize = in.readString();
        this.jobTitle = in.readString();
        this.hospital = in.readString();
        this.education = in.readString();
        this.dissertation = in.readString();
        this.departmentsName = in.readString();
        this.sex = in.readString();
        this.authentication = in.readInt();
        this.birthday = in.readString();
        this.email = in.readString();
        this.des = in.readString();
        this.jobImg = in.readString();
        this.certificateImg1 = in.readString();
        this.certificateImg2 = in.readString();
        this.areaAddress = in.readString();
        this.pAreaAddress = in.readString();
        this.account = in.readString();
    }

    /**
     * The Parcelable contract requires this field; the framework calls createFromParcel to rebuild
     * a model and newArray for typed arrays.
     */
    public static final Parcelable.Creator<DoctorInfoModel> CREATOR = new Parcelable.Creator<DoctorInfoModel>() {
        @Override
        public DoctorInfoModel createFromParcel(Parcel source) {
            return new DoctorInfoModel(source);
        }

        @Override
        public DoctorInfoModel[] newArray(int size) {
            return new DoctorInfoModel[size];
        }
    };
}
