/*
 * Reply to an accident-handling request: status fields plus the list of per-item errors that
 * ErrorUtil scans.
 */
package cn.com.pelrara.securities.model.accident.errors;

import java.util.ArrayList;

public class AccidentDealResultReply {
    public boolean hasError;
    public String result;
    public String message;
    public String tag;
    public int totalCount;
    public String id;
    public String status;
    public ArrayList<AccidentDealError> errors;

    @Override
    public String toString() {
        // The label reads AccidentInfoReply and prints id as identificationNo, so log lines show
        // those names.
        return "AccidentInfoReply{" +
                "hasError=" + hasError +
                ", result='" + result + '\'' +
                ", message='" + message + '\'' +
                ", tag='" + tag + '\'' +
                ", totalCount=" + totalCount +
                ", identificationNo='" + id + '\'' +
                ", status='" + status + '\'' +
                ", errors=" + errors +
                '}';
    }

}
