/*
 * Holds one rating entry (nickname, portrait, comment text, an int num and a creation time) and
 * can be sent through an Android Parcel. writeToParcel and the Parcel constructor handle the six
 * fields in one fixed order, and CREATOR rebuilds instances on the receiving side.
 */
package cn.drateria.edao.user.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class AppraiseModel implements Parcelable {
    /**
     * Has no getter, so it is only carried through the Parcel round trip.
     */
    private String uid;
    private String nickname;
    private String portrait;
    private String comment;
    private int num;
    private String createTime;

    public String getNickname() {
        return nickname;
    }

    public String getPortrait() {
        return portrait;
    }

    public String getComment() {
        return comment;
    }

    public int getNum() {
        return num;
    }

    public String getCreateTime() {
        return createTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the fields in exactly the order the Parcel constructor reads them back. Adding or
     * reordering a field means changing both places, or every later value lands in the wrong
     * field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.uid);
        dest.writeString(this.nickname);
        dest.writeString(this.portrait);
        dest.writeString(this.comment);
        dest.writeInt(this.num);
        dest.writeString(this.createTime);
    }

    public AppraiseModel() {
    }

    protected AppraiseModel(Parcel in) {
        this.uid = in.readString();
        this.nickname = in.readString();
        this.portrait = in.readString();
        this.comment = in.readString();
        this.num = in.readInt();
        this.createTime = in.readString();
    }

    /**
     * The Parcelable contract requires a static field named CREATOR, and the framework calls it to
     * rebuild single instances and typed arrays.
     */
    public static final Parcelable.Creator<AppraiseModel> CREATOR = new Parcelable.Creator<AppraiseModel>() {
        @Override
        public AppraiseModel createFromParcel(Parcel source) {
            return new AppraiseModel(source);
        }

        @Override
        public AppraiseModel[] newArray(int size) {
            return new AppraiseModel[size];
        }
    };
}
