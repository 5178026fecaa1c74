/*
 * Plain holder for one chat entry. The four-argument constructor stores every field, and the
 * three-argument one passes a null subject, which gives a text message.
 */
package cn.com.pelrara.securities.zhsSmackIm.message;

/**
 * 一条聊天记录：type 0 自己发出的消息，1 收到的消息，2 时间分隔
 */
public class CustomImMessage {
    public int type;
    public String content;
    public String subject;//"Image" 为图片消息，content 为图片地址
    public long messageTimeStamp;

    public CustomImMessage(int type, String content, long timeStamp) {
        this(type, content, null, timeStamp);
    }

    public CustomImMessage(int type, String content, String subject, long timeStamp) {
        this.type = type;
        this.content = content;
        this.subject = subject;
        this.messageTimeStamp = timeStamp;
    }
}
