/*
 * Same reply shape as AccidentInfoQueryReply, but result is a list of AccidentInfoFromQuery
 * entries. Its toString also starts with the label AccidentInfoQueryReply, so log lines from both
 * types carry the same prefix.
 */
package cn.com.pelrara.securities.model.accident;

import java.util.ArrayList;

public class AccidentInfosGetReply {

  public boolean hasError;
  public ArrayList<AccidentInfoFromQuery> result;
  public String message;
  public String tag;
  public int totalCount;

  @Override public String toString() {
    return "AccidentInfoQueryReply{"
        + "hasError="
        + hasError
        + ", result='"
        + result
        + '\''
        + ", message='"
        + message
        + '\''
        + ", tag='"
        + tag
        + '\''
        + ", totalCount="
        + totalCount
        + '}';
  }
}
