/*
 * Carries a GET request's endpoint path and its parameters; paramMap stays null until the caller
 * assigns it.
 */
package cn.com.pelrara.securities.model.http;

import java.util.Map;

/**
 * GET 请求：接口路径及参数
 */
public class RequestParam {
    public String methodName;
    public Map<String, Object> paramMap;

    public RequestParam(String methodName) {
        this.methodName = methodName;
    }
}
