/*
 * Holds one party's details in an accident record as public string fields plus a claim flag, and
 * carries them between Android components through Parcel. The Parcel constructor reads the fields
 * in exactly the order writeToParcel writes them, so any field that is added or moved must change
 * in both places. getAttributesMap turns the same fields into name and value string pairs, leaving
 * out signature.
 */
package cn.com.pelrara.securities.model.accident;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

public class Litigant implements Parcelable {
    public String id;
    public String accidentId;
    //姓名
    public String name;
    //车牌号
    public String plateNo;
    //车牌类型
    public String plateType;
    //驾驶证号
    public String licenseNo;
    //身份证号
    public String identificationNo;
    //保险公司
    public String insuranceId;
    //责任情况
    public String responsibleType;
    //当事人类型
    public String litigantType;
    //授权码
    public String authenticode;
    //违法代码
    public String illegalCode;
    //电话号码
    public String phone;
    public String signature;
    /**
     * Sent through a Parcel as a single byte, 1 for true and 0 for false.
     */
    public boolean enableClaim;

    @Override
    public String toString() {
        return "Litigant{" +
                "id='" + id + '\'' +
                ", accidentId='" + accidentId + '\'' +
                ", name='" + name + '\'' +
                ", identificationNo='" + identificationNo + '\'' +
                ", licenseNo='" + licenseNo + '\'' +
                ", phone='" + phone + '\'' +
                ", insuranceId='" + insuranceId + '\'' +
                ", plateNo='" + plateNo + '\'' +
                ", plateType='" + plateType + '\'' +
                ", litigantType='" + litigantType + '\'' +
                ", responsibleType='" + responsibleType + '\'' +
                ", signature='" + signature + '\'' +
                ", authenticode='" + authenticode + '\'' +
                ", illegalCode='" + illegalCode + '\'' +
                ", enableClaim=" + enableClaim +
                '}';
    }

    public Litigant() {}

    /**
     * Parcel data carries no field names, so each read takes the next value in sequence. Reading
     * out of step with writeToParcel would shift every later value into the wrong field.
     */
    protected Litigant(Parcel in) {
        id = in.readString();
        accidentId = in.readString();
        name = in.readString();
        identificationNo = in.readString();
        licenseNo = in.readString();
        phone = in.readString();
        insuranceId = in.readString();
        plateNo = in.readString();
        plateType = in.readString();
        litigantType = in.readString();
        responsibleType = in.readString();
        signature = in.readString();
        authenticode = in.readString();
        illegalCode = in.readString();
        // Any nonzero byte counts as true, matching the 1 or 0 written in writeToParcel.
        enableClaim = in.readByte() != 0;
    }

    /**
     * Android looks up this static field by the name CREATOR to rebuild Litigant objects from a
     * Parcel.
     */
    public static final Creator<Litigant> CREATOR = new Creator<Litigant>() {
        @Override
        public Litigant createFromParcel(Parcel in) {
            return new Litigant(in);
        }

        @Override
        public Litigant[] newArray(int size) {
            // Returns an array of the given size whose slots are all null.
            return new Litigant[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(accidentId);
        dest.writeString(name);
        dest.writeString(identificationNo);
        dest.writeString(licenseNo);
        dest.writeString(phone);
        dest.writeString(insuranceId);
        dest.writeString(plateNo);
        dest.writeString(plateType);
        dest.writeString(litigantType);
        dest.writeString(responsibleType);
        dest.writeString(signature);
        dest.writeString(authenticode);
        dest.writeString(illegalCode);
        dest.writeByte((byte) (enableClaim ? 1 : 0));
    }

    /**
     * Builds a new map on each call, with the field names as keys. Null fields become null values,
     * and enableClaim becomes "true" or "false". A null litigant throws NullPointerException on
     * the first field access.
     */
    public static HashMap<String, String> getAttributesMap(final Litigant litigant) {
        HashMap<String, String> mAttributesMap = new HashMap<>();
        mAttributesMap.put("id", litigant.id);
        mAttributesMap.put("accidentId", litigant.accidentId);
        mAttributesMap.put("name", litigant.name);
        mAttributesMap.put("identificationNo", litigant.identificationNo);
        mAttributesMap.put("licenseNo", litigant.licenseNo);
        mAttributesMap.put("phone", litigant.phone);
        mAttributesMap.put("insuranceId", litigant.insuranceId);
        mAttributesMap.put("plateNo", litigant.plateNo);
        mAttributesMap.put("plateType", litigant.plateType);
        mAttributesMap.put("litigantType", litigant.litigantType);
        mAttributesMap.put("responsibleType", litigant.responsibleType);
        mAttributesMap.put("authenticode", litigant.authenticode);
        mAttributesMap.put("illegalCode", litigant.illegalCode);
        mAttributesMap.put("enableClaim", String.valueOf(litigant.enableClaim));
        return mAttributesMap;
    }
}
