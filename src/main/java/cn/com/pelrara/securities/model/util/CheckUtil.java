/*
 * Input checks.
 */
package cn.com.pelrara.securities.model.util;

/**
 * 输入校验
 */
public class CheckUtil {

    /**
     * Matches exactly eleven digits that start with 1 followed by 3–9, so "13912345678" passes
     * while null, "12345678901" and numbers with spaces fail.
     */
    public static boolean isMobileNO(String mobile) {
        return mobile != null && mobile.matches("1[3-9]\\d{9}");
    }
}
