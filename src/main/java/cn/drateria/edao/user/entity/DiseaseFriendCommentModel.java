/*
 * Holds one comment entry: ids, a code, title, content, praise and collect counts, a creation
 * time, the author's portrait and nickname, and a list of ImageModel images. It also holds a
 * second set of title, content, nickname and portrait fields whose names carry a p prefix. It is
 * Parcelable. writeToParcel and the private Parcel constructor walk all fifteen fields in one
 * fixed order, and outside code rebuilds instances from a Parcel only through CREATOR.
 */
package cn.drateria.edao.user.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class DiseaseFriendCommentModel implements Parcelable {
    private String uuid;
    private String mainId;

    private String code;
    /**
     * Title, collect, ptitle and pportrait have no accessors; they are only written to and read
     * from the Parcel.
     */
    private String title;
    private String content;
    private int praise;
    private int collect;

    private String createTime;
    private String portrait;
    private String nickName;

    /**
     * ArrayList is Serializable, which lets writeToParcel send the whole list with
     * writeSerializable. Each ImageModel inside must be Serializable as well, or writing the
     * Parcel fails at runtime.
     */
    private ArrayList<ImageModel> url;

    private String ptitle;
    private String pcontent;
    private String pnickName;
    private String pportrait;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getMainId() {
        return mainId;
    }

    public void setMainId(String mainId) {
        this.mainId = mainId;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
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

    public String getPcontent() {
        return pcontent;
    }

    public void setPcontent(String pcontent) {
        this.pcontent = pcontent;
    }

    public String getPnickName() {
        return pnickName;
    }

    public void setPnickName(String pnickName) {
        this.pnickName = pnickName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This order is the wire format. It must match the Parcel constructor field for field, with
     * ints in the praise and collect slots and the image list in the eleventh slot. Any mismatch
     * shifts every later value into the wrong field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.uuid);
        dest.writeString(this.mainId);
        dest.writeString(this.code);
        dest.writeString(this.title);
        dest.writeString(this.content);
        dest.writeInt(this.praise);
        dest.writeInt(this.collect);
        dest.writeString(this.createTime);
        dest.writeString(this.portrait);
        dest.writeString(this.nickName);
        dest.writeSerializable(this.url);
        dest.writeString(this.ptitle);
        dest.writeString(this.pcontent);
        dest.writeString(this.pnickName);
        dest.writeString(this.pportrait);
    }

    public DiseaseFriendCommentModel() {
    }

    /**
     * The unchecked cast relies on the eleventh slot holding the ArrayList that writeToParcel
     * wrote there.
     */
    private DiseaseFriendCommentModel(Parcel in) {
        this.uuid = in.readString();
        this.mainId = in.readString();
        this.code = in.readString();
        this.title = in.readString();
        this.content = in.readString();
        this.praise = in.readInt();
        this.collect = in.readInt();
        this.createTime = in.readString();
        this.portrait = in.readString();
        this.nickName = in.readString();
        this.url = (ArrayList<ImageModel>) in.readSerializable();
        this.ptitle = in.readString();
        this.pcontent = in.readString();
        this.pnickName = in.readString();
        this.pportrait = in.readString();
    }

    /**
     * The Parcelable contract requires this field. newArray only allocates an empty array of the
     * requested size for the framework to fill.
     */
    public static final Parcelable.Creator<DiseaseFriendCommentModel> CREATOR = new Parcelable.Creator<DiseaseFriendCommentModel>() {
        @Override
        public DiseaseFriendCommentModel createFromParcel(Parcel source) {
            return new DiseaseFriendCommentModel(source);
        }

        @Override
        public DiseaseFriendCommentModel[] newArray(int size) {
            return new DiseaseFriendCommentModel[size];
        }
    };
}
