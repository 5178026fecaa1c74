/*
 * One error from an accident-handling reply: the raw dotted name and message, a handled flag, and
 * the name's three parts, which ErrorUtil fills in.
 */
package cn.com.pelrara.securities.model.accident.errors;

public class AccidentDealError {
    public String name;
    public String message;
    public boolean hasDealt;

    /**
     * Stays null until parseErrors2AccidentDealError runs.
     */
    public String errorType;
    public String errorLocation;
    public String errorInfo;

    @Override
    public String toString() {
        return "AccidentDealError{" +
                "name='" + name + '\'' +
                ", message='" + message + '\'' +
                ", hasDealt=" + hasDealt +
                ", errorType='" + errorType + '\'' +
                ", errorLocation='" + errorLocation + '\'' +
                ", errorInfo='" + errorInfo + '\'' +
                '}';
    }

}
