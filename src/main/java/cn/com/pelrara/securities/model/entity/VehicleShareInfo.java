/*
 * Carries the details shared about a vehicle and the person it is shared with: co-driver name and
 * ID number, plate, licence number, phone and insurance ID. It travels as a Parcelable. Its only
 * declared constructor reads the seven strings in the same order writeToParcel writes them.
 */
package cn.com.pelrara.securities.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 分享车辆、分享人共同信息返回
 */
public class VehicleShareInfo  implements Parcelable {

    public String identificationNo;//共驾人证件号码
    public String name;//共驾人姓名
    public String plateNo;//车牌号
    public String plateType;//车牌类型
    public String licenseNo;//驾驶证号
    public String phone;//手机号
    public String insuranceId;//保险ID


    /**
     * The order must match writeToParcel exactly, starting with identificationNo. All fields are
     * strings, so a mismatch raises no error and only swaps values.
     */
    protected VehicleShareInfo(Parcel in) {
        identificationNo = in.readString();
        name = in.readString();
        plateNo = in.readString();
        plateType = in.readString();
        licenseNo = in.readString();
        phone = in.readString();
        insuranceId = in.readString();
    }

    @Override
    public String toString() {
        // Prints identificationNo last even though it is first in the parcel; the print order has
        // no effect on parcelling.
        return "VehicleShareInfo{" +
                "name='" + name + '\'' +
                ", plateNo='" + plateNo + '\'' +
                ", plateType='" + plateType + '\'' +
                ", licenseNo='" + licenseNo + '\'' +
                ", phone='" + phone + '\'' +
                ", insuranceId='" + insuranceId + '\'' +
                ", identificationNo='" + identificationNo + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(identificationNo);
        dest.writeString(name);
        dest.writeString(plateNo);
        dest.writeString(plateType);
        dest.writeString(licenseNo);
        dest.writeString(phone);
        dest.writeString(insuranceId);
    }

    public static final Creator<VehicleShareInfo> CREATOR = new Creator<VehicleShareInfo>() {
        @Override
        public VehicleShareInfo createFromParcel(Parcel in) {
            return new VehicleShareInfo(in);
        }

        @Override
        public VehicleShareInfo[] newArray(int size) {
            return new VehicleShareInfo[size];
        }
    };
}
