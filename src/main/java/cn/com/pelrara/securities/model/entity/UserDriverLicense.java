/*
 * Carries a user's driver licence record as six strings that can pass between Android components
 * as a Parcelable. The values are set in one of three ways: field by field, through the
 * six-argument method, or by reading a Parcel that writeToParcel wrote in the same order.
 */
package cn.com.pelrara.securities.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 用户-驾驶证
 */
public class UserDriverLicense implements Parcelable {
    public String id;//驾驶证ID id
    public String appUserId;//APP用户ID
    public String chipCode;//芯片码
    public String archiveNo;//档案编号 证号
    public String identificationName;//姓名
    public String identificationNo;//身份证

    public UserDriverLicense() {
    }

    /**
     * Declared void, so Java treats this as an ordinary instance method, not a constructor. Create
     * the object with new UserDriverLicense() first, then call this method to overwrite all six
     * fields.
     */
    public void UserDriverLicense(String id, String appUserId, String chipCode,
                                  String archiveNo, String identificationName, String identificationNo) {
        this.id = id;
        this.appUserId = appUserId;
        this.chipCode = chipCode;
        this.archiveNo = archiveNo;
        this.identificationName = identificationName;
        this.identificationNo = identificationNo;
    }

    /**
     * The field order here must match writeToParcel exactly. All fields are strings, so swapping
     * two reads would silently swap their values.
     */
    protected UserDriverLicense(Parcel in) {
        id = in.readString();
        appUserId = in.readString();
        chipCode = in.readString();
        archiveNo = in.readString();
        identificationName = in.readString();
        identificationNo = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(appUserId);
        dest.writeString(chipCode);
        dest.writeString(archiveNo);
        dest.writeString(identificationName);
        dest.writeString(identificationNo);
    }

    /**
     * Used by Android, and by User's Parcel constructor through readParcelable, to rebuild
     * instances.
     */
    public static final Parcelable.Creator<UserDriverLicense> CREATOR = new Parcelable.Creator<UserDriverLicense>() {
        @Override
        public UserDriverLicense createFromParcel(Parcel in) {
            return new UserDriverLicense(in);
        }

        @Override
        public UserDriverLicense[] newArray(int size) {
            return new UserDriverLicense[size];
        }
    };

    @Override
    public String toString() {
        return "UserDriverLicense{" +
                "id='" + id + '\'' +
                ", appUserId='" + appUserId + '\'' +
                ", chipCode='" + chipCode + '\'' +
                ", archiveNo='" + archiveNo + '\'' +
                ", identificationName='" + identificationName + '\'' +
                ", identificationNo='" + identificationNo + '\'' +
                '}';
    }
}
