/*
 * Describes one evidence file attached to an accident and carries it between Android components
 * through Parcel. The Parcel constructor reads the fields in the same order writeToParcel writes
 * them, so both must change together. toString and getAttributesMap label id as
 * "identificationNo", so readers of the map must use that key to get it.
 */
package cn.com.pelrara.securities.model.accident;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

public class Proof implements Parcelable {
    public String id;
    public String accidentId;
    public String proofType;
    public String name;
    public String filePath;
    public String fileType;
    /**
     * Sent through a Parcel as one byte, 1 for true and 0 for false; any nonzero byte reads back
     * as true.
     */
    public boolean deleted;

    public Proof() {}

    @Override
    public String toString() {
        return "Proof{" +
                "identificationNo='" + id + '\'' +
                ", accidentId='" + accidentId + '\'' +
                ", proofType='" + proofType + '\'' +
                ", name='" + name + '\'' +
                ", filePath='" + filePath + '\'' +
                ", fileType='" + fileType + '\'' +
                ", deleted=" + deleted +
                '}';
    }

    /**
     * Returns a new map on each call; null fields map to null, and deleted becomes "true" or
     * "false". A null proof throws NullPointerException.
     */
    public static HashMap<String, String> getAttributesMap(final Proof proof) {
        HashMap<String, String> mAttributesMap = new HashMap<>();
        mAttributesMap.put("identificationNo", proof.id);
        mAttributesMap.put("accidentId", proof.accidentId);
        mAttributesMap.put("proofType", proof.proofType);
        mAttributesMap.put("name", proof.name);
        mAttributesMap.put("filePath", proof.filePath);
        mAttributesMap.put("fileType", proof.fileType);
        mAttributesMap.put("deleted", String.valueOf(proof.deleted));
        return mAttributesMap;
    }

    protected Proof(Parcel in) {
        id = in.readString();
        accidentId = in.readString();
        proofType = in.readString();
        name = in.readString();
        filePath = in.readString();
        fileType = in.readString();
        deleted = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(accidentId);
        dest.writeString(proofType);
        dest.writeString(name);
        dest.writeString(filePath);
        dest.writeString(fileType);
        dest.writeByte((byte) (deleted ? 1 : 0));
    }

    /**
     * Android finds this field by the name CREATOR to rebuild Proof objects and arrays from a
     * Parcel.
     */
    public static final Creator<Proof> CREATOR = new Creator<Proof>() {
        @Override
        public Proof createFromParcel(Parcel in) {
            return new Proof(in);
        }

        @Override
        public Proof[] newArray(int size) {
            return new Proof[size];
        }
    };
}
