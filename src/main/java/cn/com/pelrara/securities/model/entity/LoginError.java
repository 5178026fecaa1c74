/*
 * Login failure body; only the description has a getter.
 */
package cn.com.pelrara.securities.model.entity;

/**
 * 登录失败返回，如 {"error":"invalid_grant","error_description":"Bad credentials"}
 */
public class LoginError {
    private String error;
    private String error_description;

    public String getError_description() {
        return error_description;
    }
}
