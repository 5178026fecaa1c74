/*
 * Base holder for a parsed accident-info error: the server message plus the third dot-separated
 * part of its name.
 */
package cn.com.pelrara.securities.model.accident.error;

public class AccidentInfoError {
    public String errorMsg;
    public String errorInfo;

    @Override
    public String toString() {
        return "AccidentInfoError{" +
                "errorMsg='" + errorMsg + '\'' +
                ", errorInfo='" + errorInfo + '\'' +
                '}';
    }
}
