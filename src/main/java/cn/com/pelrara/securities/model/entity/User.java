/*
 * Bundles a signed-in user's token, profile, driver licence, vehicles and identity code so the
 * whole set can travel between Android components as one Parcelable. writeToParcel and the Parcel
 * constructor must handle the five fields in the same order. CREATOR is the entry point Android
 * uses to rebuild an instance.
 */
package cn.com.pelrara.securities.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * 用户信息
 */
public class User implements Parcelable {

    private String mAccessToken;//登录返回的token
    private UserInfo user;
    private UserDriverLicense driverlicense;
    private ArrayList<UserVehicle> vehicles;
    private String authenticode;//验证身份码

    public User() {
    }

    /**
     * Reads in exactly the order writeToParcel writes: token, UserInfo, UserDriverLicense, vehicle
     * list, then authenticode. A change on one side must be mirrored on the other, or later fields
     * are read from the wrong bytes. The class loaders let readParcelable resolve the nested
     * types.
     */
    protected User(Parcel in) {
        mAccessToken = in.readString();
        user = in.readParcelable(UserInfo.class.getClassLoader());
        driverlicense = in.readParcelable(UserDriverLicense.class.getClassLoader());
        // A null list written by writeTypedList comes back as null here, not as an empty list.
        vehicles = in.createTypedArrayList(UserVehicle.CREATOR);

        authenticode = in.readString();
    }

    private static User mUser;

    @Override
    public int describeContents() {
        // 0 means no file descriptors are carried in the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mAccessToken);
        dest.writeParcelable(user, flags);
        dest.writeParcelable(driverlicense, flags);
        dest.writeTypedList(vehicles);
        dest.writeString(authenticode);
    }

    /**
     * Required by Parcelable; newArray supplies typed arrays when arrays of User are unparcelled.
     */
    public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {
        @Override
        public User createFromParcel(Parcel in) {
            return new User(in);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };

    public String getmAccessToken() {
        return mAccessToken;
    }

    public void setmAccessToken(String mAccessToken) {
        this.mAccessToken = mAccessToken;
    }

    public UserInfo getUser() {
        return user;
    }

    public void setUser(UserInfo user) {
        this.user = user;
    }

    public UserDriverLicense getDriverlicense() {
        return driverlicense;
    }

    public void setDriverlicense(UserDriverLicense driverlicense) {
        this.driverlicense = driverlicense;
    }

    public ArrayList<UserVehicle> getVehicles() {
        return vehicles;
    }

    public void setVehicles(ArrayList<UserVehicle> vehicles) {
        this.vehicles = vehicles;
    }

    public String getAuthenticode() {
        return authenticode;
    }

    public void setAuthenticode(String authenticode) {
        this.authenticode = authenticode;
    }

    @Override
    public String toString() {
        return "User{" +
                "mAccessToken='" + mAccessToken + '\'' +
                ", user=" + user +
                ", driverlicense=" + driverlicense +
                ", vehicles=" + vehicles +
                ", authenticode='" + authenticode + '\'' +
                '}';
    }
}
