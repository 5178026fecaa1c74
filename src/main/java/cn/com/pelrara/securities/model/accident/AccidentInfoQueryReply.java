/*
 * Holds a server reply to a single accident query: an error flag, a message, a tag, a total count,
 * and the result as one AccidentInfoFromQuery, with a toString for logging.
 */
package cn.com.pelrara.securities.model.accident;

public class AccidentInfoQueryReply {

  public boolean hasError;
  public AccidentInfoFromQuery result;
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
