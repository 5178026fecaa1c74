/*
 * Holds the reply of a third-party login: the token fields, the signed-in user's UserInfo, and
 * whether the account was just created. All fields are public and set directly.
 */
package cn.com.pelrara.securities.model.entity;

public class ThirdLoginReply{
    public String access_token;
    public String token_type;
    public String refresh_token;
    /**
     * Kept as text, so callers must parse it before doing any time arithmetic.
     */
    public String expires_in;
    public String scope;
    public UserInfo user;
    public boolean isNewUser;

    @Override
    public String toString() {
        return "ThirdLoginReply{" +
                "access_token='" + access_token + '\'' +
                ", token_type='" + token_type + '\'' +
                ", refresh_token='" + refresh_token + '\'' +
                ", expires_in='" + expires_in + '\'' +
                ", scope='" + scope + '\'' +
                ", user=" + user +
                ", isNewUser=" + isNewUser +
                '}';
    }
}
