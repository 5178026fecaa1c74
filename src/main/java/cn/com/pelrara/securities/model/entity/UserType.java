/*
 * String constants naming the user types shown in the UI; the default type equals the police
 * value.
 */
package cn.com.pelrara.securities.model.entity;

/**
 * UI界面用户类型类
 */
public class UserType {

    public static final String USER_TYPE_SERVER = "Server";
    public static final String USER_TYPE_MOBILE = "Mobile";
    public static final String USER_TYPE_POLICE = "Police";
    public static final String USER_TYPE_DEFAULT = USER_TYPE_POLICE;
}
