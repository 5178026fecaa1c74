/*
 * Holds a server reply carrying an error flag, message, tag, result text, count, an id, a status
 * and a list of name and message error entries. Its toString prints id under the label
 * identificationNo.
 */
package cn.com.pelrara.securities.model.accident;

import java.util.ArrayList;

public class AccidentInfoReply {

  public boolean hasError;
  public String result;
  public String message;
  public String tag;
  public int totalCount;
  public String id;
  public String status;
  public ArrayList<Error> errors;

  @Override public String toString() {
    return "AccidentInfoReply{"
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
        + ", identificationNo='"
        + id
        + '\''
        + ", status='"
        + status
        + '\''
        + ", errors="
        + errors
        + '}';
  }

  /**
   * Inside this class, Error means this inner type rather than java.lang.Error; being non-static,
   * each instance belongs to an enclosing AccidentInfoReply.
   */
  public class Error {

    public String name;
    public String message;

    @Override public String toString() {
      return "Error{" + "name='" + name + '\'' + ", message='" + message + '\'' + '}';
    }
  }
}
