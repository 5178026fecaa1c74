/*
 * Parcelable record of one insurance claim made of ten strings. The Parcel constructor and
 * writeToParcel read and write the fields in the same order, which is what makes a round trip
 * work. CREATOR is the entry point Android uses to rebuild instances, and the only constructor
 * shown reads from a Parcel.
 */
package cn.com.pelrara.securities.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 保险理赔：事故报案后，为每个有保险公司的当事人开立一条
 */
public class InsuranceClaim implements Parcelable {
    public String id;
    public String claimNo;//理赔编号
    public String accidentId;
    public String litigantType;//当事人类型
    public String name;//当事人姓名
    public String plateNo;//车牌号
    public String insuranceName;//保险公司
    public String responsibleType;//责任情况
    public String status;//理赔状态
    public String timestamp;//报案时间

    /**
     * The read order must match writeToParcel exactly; adding a field means adding it at the same
     * position in both places, or every later field is shifted.
     */
    protected InsuranceClaim(Parcel in) {
        id = in.readString();
        claimNo = in.readString();
        accidentId = in.readString();
        litigantType = in.readString();
        name = in.readString();
        plateNo = in.readString();
        insuranceName = in.readString();
        responsibleType = in.readString();
        status = in.readString();
        timestamp = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(claimNo);
        dest.writeString(accidentId);
        dest.writeString(litigantType);
        dest.writeString(name);
        dest.writeString(plateNo);
        dest.writeString(insuranceName);
        dest.writeString(responsibleType);
        dest.writeString(status);
        dest.writeString(timestamp);
    }

    /**
     * Zero means the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcelable unmarshalling looks up a public static field named exactly CREATOR; renaming it
     * breaks reading claims from intents.
     */
    public static final Creator<InsuranceClaim> CREATOR = new Creator<InsuranceClaim>() {
        @Override
        public InsuranceClaim createFromParcel(Parcel in) {
            return new InsuranceClaim(in);
        }

        @Override
        public InsuranceClaim[] newArray(int size) {
            // Used when an array of claims is unparceled; its elements start as null.
            return new InsuranceClaim[size];
        }
    };

    @Override
    public String toString() {
        return "InsuranceClaim{id='" + id + "', claimNo='" + claimNo + "', accidentId='" + accidentId
                + "', litigantType='" + litigantType + "', name='" + name + "', plateNo='" + plateNo
                + "', insuranceName='" + insuranceName + "', responsibleType='" + responsibleType
                + "', status='" + status + "', timestamp='" + timestamp + "'}";
    }
}
