/*
 * Holds three integer values for a vehicle and passes them between components as a Parcelable.
 * They are written and read in the order point, checkDate, surveillances.
 */
package cn.com.pelrara.securities.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 车辆违法信息
 */
public class VehicleScore implements Parcelable {

    public int point;
    public int checkDate;
    public int surveillances;

    /**
     * This is the only declared constructor and it reads from a Parcel, so outside this package
     * and its subclasses, instances come through CREATOR.
     */
    protected VehicleScore(Parcel in) {
        point = in.readInt();
        checkDate = in.readInt();
        surveillances = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(point);
        dest.writeInt(checkDate);
        dest.writeInt(surveillances);
    }

    public static final Creator<VehicleScore> CREATOR = new Creator<VehicleScore>() {
        @Override
        public VehicleScore createFromParcel(Parcel in) {
            return new VehicleScore(in);
        }

        @Override
        public VehicleScore[] newArray(int size) {
            return new VehicleScore[size];
        }
    };
}
