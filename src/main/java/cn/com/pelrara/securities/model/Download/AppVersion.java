/*
 * Plain holder for server version data: five public string fields and a toString that quotes each
 * one for logging. No field is parsed or checked here.
 */
package cn.com.pelrara.securities.model.Download;

/**
 * <b>功能描述：</b>服务器版本数据 <br>
 */
public class AppVersion {

  public String version;
  public String address;
  public String updateTime;
  public String owner;
  public String comment;

  @Override public String toString() {
    return "AppVersion{"
        + "version='"
        + version
        + '\''
        + ", address='"
        + address
        + '\''
        + ", updateTime='"
        + updateTime
        + '\''
        + ", owner='"
        + owner
        + '\''
        + ", comment='"
        + comment
        + '\''
        + '}';
  }
}
