/*
 * Describes a vehicle bound to a user account: plate number and type, owner's document number,
 * insurance ID, and whether it is the preferred vehicle. It is Parcelable so that lists of it can
 * be written inside a User. The Parcel constructor reads the seven fields in the order
 * writeToParcel writes them.
 */
package cn.com.pelrara.securities.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 用户-绑定车牌
 */
public class UserVehicle implements Parcelable {

    public String id;
    public String appUserId;//用户ID
    public String plateNo;//车牌号码
    /**
     * Held as a string here, not as an int index.
     */
    public String plateType;//车牌类型
    public String identificationCode; //拥有者证件号码
    public String insuranceId;//保险ID
    public boolean preferenced;//是否常用车辆

    public UserVehicle() {
    }

    public UserVehicle(String id, String appUserId, String plateNo,
                       String plateType, String identificationCode, String insuranceId,
                       boolean preferenced) {
        this.id = id;
        this.appUserId = appUserId;
        this.plateNo = plateNo;
        this.plateType = plateType;
        this.identificationCode = identificationCode;
        this.insuranceId = insuranceId;
        this.preferenced = preferenced;
    }

    /**
     * The read order must mirror writeToParcel field for field; the boolean comes last as an int.
     */
    protected UserVehicle(Parcel in) {
        id = in.readString();
        appUserId = in.readString();
        plateNo = in.readString();
        plateType = in.readString();
        identificationCode = in.readString();
        insuranceId = in.readString();
        // Any value other than 1 reads as false, so only a parcel written with 1 restores
        // preferenced as true.
        preferenced = in.readInt() == 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(appUserId);
        dest.writeString(plateNo);
        dest.writeString(plateType);
        dest.writeString(identificationCode);
        dest.writeString(insuranceId);
        // A parcel here carries the boolean as an int, 1 for true and 0 for false, which the check
        // in the Parcel constructor matches.
        dest.writeInt(preferenced ? 1 : 0);
    }

    /**
     * User's Parcel constructor passes this to createTypedArrayList to rebuild its vehicle list.
     */
    public static final Parcelable.Creator<UserVehicle> CREATOR = new Parcelable.Creator<UserVehicle>() {
        @Override
        public UserVehicle createFromParcel(Parcel in) {
            return new UserVehicle(in);
        }

        @Override
        public UserVehicle[] newArray(int size) {
            return new UserVehicle[size];
        }
    };

    @Override
    public String toString() {
        return "UserVehicle{" +
                "identificationNo='" + id + '\'' +
                ", appUserId='" + appUserId + '\'' +
                ", plateNo='" + plateNo + '\'' +
                ", plateType=" + plateType +
                ", identificationCode='" + identificationCode + '\'' +
                ", insuranceId='" + insuranceId + '\'' +
                ", preferenced=" + preferenced +
                '}';
    }
}
