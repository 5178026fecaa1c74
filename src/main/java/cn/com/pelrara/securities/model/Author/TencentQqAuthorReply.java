/*
 * Plain data holder for the reply to a QQ login authorization, with public fields set by the
 * caller and a toString that prints them all for logging. ret is the only numeric field;
 * expires_in stays a string of seconds, so callers must parse it before comparing times.
 */
package cn.com.pelrara.securities.model.Author;

public class TencentQqAuthorReply {

  /**
   * ret	返回码
   */
  public int ret;
  /**
   * openid	授权用户唯一身份标识；同一用户，同一应用 APPID 下不同时刻的openid值相同。
   */
  public String openid;
  public String access_token;
  /**
   * expires_in	access_token的有效期，以秒为单位
   */
  public String expires_in ;
  public String pay_token;
  public String pf;
  /**
   * pfkey	openapi透传返回，pay_token失效后， 可以用pfkey进行重新获取pay_token
   */
  public String pfkey;
  /**
   * msg openapi透传返回，拉起 QQ登录授权页失败时为具体的错误信息。
   */
  public String msg;

  @Override public String toString() {
    return "TencentQqAuthorReply{"
        + "ret="
        + ret
        + ", openid='"
        + openid
        + '\''
        + ", access_token='"
        + access_token
        + '\''
        + ", pay_token='"
        + pay_token
        + '\''
        + ", expires_in='"
        + expires_in
        + '\''
        + ", pf='"
        + pf
        + '\''
        + ", pfkey='"
        + pfkey
        + '\''
        + ", msg='"
        + msg
        + '\''
        + '}';
  }
}
