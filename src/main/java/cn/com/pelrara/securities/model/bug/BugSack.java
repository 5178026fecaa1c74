/*
 * Plain bug-report record holding an id, timestamp, title and content, along with the reporter's
 * user, ip, device information and terminal type; every field is a public string.
 */
package cn.com.pelrara.securities.model.bug;

public class BugSack {
    public String id;
    public String timestamp;
    public String title;
    public String content;
    public String ip;
    public String reportUser;
    public String deviceInfo;
    public String terminalType;

    @Override
    public String toString() {
        // Fields print in single quotes, so a null shows as 'null'.
        return "BugSack{" +
                "id='" + id + '\'' +
                ", timestamp='" + timestamp + '\'' +
                ", title='" + title + '\'' +
                ", content='" + content + '\'' +
                ", ip='" + ip + '\'' +
                ", reportUser='" + reportUser + '\'' +
                ", deviceInfo='" + deviceInfo + '\'' +
                ", terminalType='" + terminalType + '\'' +
                '}';
    }
}
