/*
 * Holds one forum post and moves it between Android components as a Parcelable. writeToParcel
 * writes eleven fields: strings, the two counts as ints, and the picture list as one Serializable.
 * The private Parcel constructor reads them back in that same order, so the two must change
 * together. CREATOR is what Android calls to rebuild a post from a parcel.
 */
package cn.drateria.edao.user.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * A patients' forum post. quintessence is "1" for a featured post; url holds its pictures.
 */
public class DiseaseFriendPostingModel implements Parcelable {
    private String uuid;
    private String code;
    private String title;
    private String content;
    /**
     * The counts are ints, 0 in a post built with the empty constructor, and they take int slots
     * in the parcel between the strings.
     */
    private int praise;
    private int commentCount;
    /**
     * Kept as text; only the Parcel constructor assigns it in this class, since there is no
     * setter.
     */
    private String quintessence;
    private String createTime;
    private String portrait;
    private String nickName;
    /**
     * Declared as ArrayList because it is written with writeSerializable and cast back to
     * ArrayList on reading; Java serialization needs ImageModel to be serializable for that.
     */
    private ArrayList<ImageModel> url;

    public DiseaseFriendPostingModel() {
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getPraise() {
        return praise;
    }

    public void setPraise(int praise) {
        this.praise = praise;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public String getQuintessence() {
        return quintessence;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getPortrait() {
        return portrait;
    }

    public void setPortrait(String portrait) {
        this.portrait = portrait;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public ArrayList<ImageModel> getUrl() {
        return url;
    }

    public void setUrl(ArrayList<ImageModel> url) {
        this.url = url;
    }

    @Override
    public int describeContents() {
        // The post holds no file descriptors, so the flags are 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Read back in the same order by the Parcel constructor.
        dest.writeString(uuid);
        dest.writeString(code);
        dest.writeString(title);
        dest.writeString(content);
        dest.writeInt(praise);
        dest.writeInt(commentCount);
        dest.writeString(quintessence);
        dest.writeString(createTime);
        dest.writeString(portrait);
        dest.writeString(nickName);
        dest.writeSerializable(url);
    }

    /**
     * The cast of readSerializable's result to ArrayList<ImageModel> cannot be checked because of
     * erasure, so the warning is suppressed.
     */
    @SuppressWarnings("unchecked")
    private DiseaseFriendPostingModel(Parcel in) {
        uuid = in.readString();
        code = in.readString();
        title = in.readString();
        content = in.readString();
        praise = in.readInt();
        commentCount = in.readInt();
        quintessence = in.readString();
        createTime = in.readString();
        portrait = in.readString();
        nickName = in.readString();
        url = (ArrayList<ImageModel>) in.readSerializable();
    }

    /**
     * Android finds this field by name when it rebuilds a post from a parcel, for example from an
     * Intent extra.
     */
    public static final Parcelable.Creator<DiseaseFriendPostingModel> CREATOR = new Parcelable.Creator<DiseaseFriendPostingModel>() {
        @Override
        public DiseaseFriendPostingModel createFromParcel(Parcel source) {
            return new DiseaseFriendPostingModel(source);
        }

        @Override
        public DiseaseFriendPostingModel[] newArray(int size) {
            return new DiseaseFriendPostingModel[size];
        }
    };
}
