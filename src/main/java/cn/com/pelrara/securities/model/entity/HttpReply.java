/*
 * Generic envelope for server replies: an error flag, a typed result, a message, a tag and a total
 * count, readable only through getters except totalCount, which appears only in toString.
 */
package cn.com.pelrara.securities.model.entity;

/**
 * 服务器通用返回
 */
public class HttpReply<T> {
    private boolean hasError;
    private T result;
    private String message;
    private String tag;
    private int totalCount;

    public boolean isHasError() {
        return hasError;
    }

    public T isResult() {
        return result;
    }

    public String getMessage() {
        return message;
    }

    public String getTag() {
        return tag;
    }

    @Override
    public String toString() {
        return "HttpReply{hasError=" + hasError + ", result=" + result + ", message='" + message
                + "', tag='" + tag + "', totalCount=" + totalCount + "}";
    }
}
