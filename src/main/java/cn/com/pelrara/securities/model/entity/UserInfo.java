/*
 * Parcelable user profile of eight strings, passed between components. The public no-arg
 * constructor is for building one in code, and the Parcel constructor rebuilds one from a parcel.
 * The field order in the Parcel constructor and writeToParcel must stay identical.
 */
package cn.com.pelrara.securities.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 用户基本信息
 */
public class UserInfo implements Parcelable {
    public String id;
    public String userName;//登录名（手机号）
    public String name;//姓名
    public String sex;//Sex.sexTypiesEn
    public String phone;
    public String password;
    public String photo;//头像地址
    public String userType;

    public UserInfo() {
    }

    /**
     * Fields are read in the order writeToParcel wrote them; null strings come back as null.
     */
    protected UserInfo(Parcel in) {
        id = in.readString();
        userName = in.readString();
        name = in.readString();
        sex = in.readString();
        phone = in.readString();
        password = in.readString();
        photo = in.readString();
        userType = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(userName);
        dest.writeString(name);
        dest.writeString(sex);
        dest.writeString(phone);
        dest.writeString(password);
        dest.writeString(photo);
        dest.writeString(userType);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Must stay public static and named CREATOR, or UserInfo cannot be read back out of an intent
     * or bundle.
     */
    public static final Creator<UserInfo> CREATOR = new Creator<UserInfo>() {
        @Override
        public UserInfo createFromParcel(Parcel in) {
            return new UserInfo(in);
        }

        @Override
        public UserInfo[] newArray(int size) {
            return new UserInfo[size];
        }
    };
}
