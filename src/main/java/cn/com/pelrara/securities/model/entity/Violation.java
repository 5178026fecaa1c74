/*
 * Represents a reported traffic violation: who reported it, the suspected offence code, where it
 * happened, up to three images, a voice recording path, its status and the reply to it. All 22
 * fields are strings, including the coordinates, the time and the yes/no flags. The object is
 * passed between components as a Parcelable. The Parcel constructor and writeToParcel must handle
 * the fields in one shared order, and CREATOR relies on that order to rebuild an instance.
 */
package cn.com.pelrara.securities.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class Violation implements Parcelable {

    public String id;
    public String identificationNo;//上报人身份证号码
    public String identificationName;//上报人姓名
    public String illegalCode;//涉嫌违法行为代码
    public String regionCode;//上报区域代码
    public String regionName;//上报区域名称
    public String roadName;//上报道路名称
    public String position;//上报位置描述
    /**
     * Coordinates are kept as text, so callers must parse them before any numeric use.
     */
    public String longitude;//上报经度
    public String latitude;//上报纬度
    /**
     * The images use three fixed slots rather than a list; an unused slot simply stays null.
     */
    public String imageUrl1;//上报图片1
    public String imageUrl2;//上报图片2
    public String imageUrl3;//上报图片3
    public String reportUser;//上报用户
    public String reportName;//上报人姓名
    public String status;//上報狀態
    public String timestamp;//上报时间
    /**
     * This flag and replied hold their state as text rather than as booleans.
     */
    public String disable;//是否失效
    public String phonetic;//上报语音下载路径
    public String description;//上报描述
    public String replied;//是否回复
    public String reply;//回复内容

    /**
     * Reads the 22 strings in the same order writeToParcel writes them, from id to reply. Every
     * value is a string, so adding or reordering a field on only one side causes no error;
     * instead, each following value shifts into the wrong field.
     */
    protected Violation(Parcel in) {
        id = in.readString();
        identificationNo = in.readString();
        identificationName = in.readString();
        illegalCode = in.readString();
        regionCode = in.readString();
        regionName = in.readString();
        roadName = in.readString();
        position = in.readString();
        longitude = in.readString();
        latitude = in.readString();
        imageUrl1 = in.readString();
        imageUrl2 = in.readString();
        imageUrl3 = in.readString();
        reportUser = in.readString();
        reportName = in.readString();
        status = in.readString();
        timestamp = in.readString();
        disable = in.readString();
        phonetic = in.readString();
        description = in.readString();
        replied = in.readString();
        reply = in.readString();
    }

    /**
     * The write order defines the parcel layout, so a field added here must be read at the same
     * position in the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(identificationNo);
        dest.writeString(identificationName);
        dest.writeString(illegalCode);
        dest.writeString(regionCode);
        dest.writeString(regionName);
        dest.writeString(roadName);
        dest.writeString(position);
        dest.writeString(longitude);
        dest.writeString(latitude);
        dest.writeString(imageUrl1);
        dest.writeString(imageUrl2);
        dest.writeString(imageUrl3);
        dest.writeString(reportUser);
        dest.writeString(reportName);
        dest.writeString(status);
        dest.writeString(timestamp);
        dest.writeString(disable);
        dest.writeString(phonetic);
        dest.writeString(description);
        dest.writeString(replied);
        dest.writeString(reply);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The only declared constructor takes a Parcel, so outside this package and its subclasses,
     * instances come from this CREATOR.
     */
    public static final Creator<Violation> CREATOR = new Creator<Violation>() {
        @Override
        public Violation createFromParcel(Parcel in) {
            return new Violation(in);
        }

        @Override
        public Violation[] newArray(int size) {
            return new Violation[size];
        }
    };

    /**
     * Lists the fields in the same order as the parcel layout.
     */
    @Override
    public String toString() {
        return "Violation{" +
                "id='" + id + '\'' +
                ", identificationNo='" + identificationNo + '\'' +
                ", identificationName='" + identificationName + '\'' +
                ", illegalCode='" + illegalCode + '\'' +
                ", regionCode='" + regionCode + '\'' +
                ", regionName='" + regionName + '\'' +
                ", roadName='" + roadName + '\'' +
                ", position='" + position + '\'' +
                ", longitude='" + longitude + '\'' +
                ", latitude='" + latitude + '\'' +
                ", imageUrl1='" + imageUrl1 + '\'' +
                ", imageUrl2='" + imageUrl2 + '\'' +
                ", imageUrl3='" + imageUrl3 + '\'' +
                ", reportUser='" + reportUser + '\'' +
                ", reportName='" + reportName + '\'' +
                ", status='" + status + '\'' +
                ", timestamp='" + timestamp + '\'' +
                ", disable='" + disable + '\'' +
                ", phonetic='" + phonetic + '\'' +
                ", description='" + description + '\'' +
                ", replied='" + replied + '\'' +
                ", reply='" + reply + '\'' +
                '}';
    }
}
