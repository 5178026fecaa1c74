/*
 * Holds the custom message-receiving permission name as a string constant, grouped in a nested
 * class named permission.
 */
package cn.com.pelrara.securities;

/**
 * <b>功能描述：</b>权限类 <br>
 */

public final class Manifest {

  public static final class permission {

    public static final String RECEIVE_MSG = "cn.com.pelrara.securities.permission.RECEIVE_MSG";
  }
}
