/*
 * Holds a verification code reply as three public strings: a result code, a message, and a payload
 * in obj.
 */
package cn.com.pelrara.securities.model.entity;

public class VerificationCodeResult{
    public String code;
    public String msg;
    public String obj;

    @Override
    public String toString() {
        return "VerificationCodeResult{" +
                "code='" + code + '\'' +
                ", msg='" + msg + '\'' +
                ", obj='" + obj + '\'' +
                '}';
    }
}
