/*
 * Runs a looper thread that owns an XmppImClient and does its network work in order. Login, send
 * and disconnect calls from any thread are packed into handler messages and executed one at a time
 * inside run's loop. The thread is also the client's receive listener, so incoming messages are
 * appended to msgList, the list the UI reads through getMsgList and IMService clears. The public
 * methods may be called right after start(), because getHandler blocks until run has made the
 * handler.
 */
package cn.com.pelrara.securities.zhsSmackIm.im;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import cn.com.pelrara.securities.model.util.TaskUtil;
import cn.com.pelrara.securities.zhsSmackIm.message.CustomImMessage;
import cn.com.pelrara.securities.zhsSmackIm.ui.MessageRecevieNotification;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.jivesoftware.smack.packet.Message;

public class XmppChatThread extends Thread implements XmppImClient.MessageReceiveListener {
    public static final String TAG = "XmppChatThread";
    public static final int IM_MSG_LOGIN = 0;
    public static final int IM_MSG_SEND_MESSAGE = 1;
    public static final int IM_MSG_DISCONNECT = 2;
    public static final int IM_MSG_SEND_IMG_MESSAGE = 3;
    public static final String LOGIN_MSG_USERNAME = "user_name";
    public static final String LOGIN_MSG_PASSWORD = "password";
    public static final String MESSAGE_MSG_CONTENT = "msg";
    private XmppImClient mImClient;
    private ImHandler mHandler;
    private Context mContext;
    private final String BROADCAST_IM_MESSAGE_RECEIVE = "receive_im_message";
    private ArrayList<CustomImMessage> msgList;//消息数据源

    /**
     * Seeds the list so a new chat view starts with a kind 2 item holding the time as month, day
     * and hours:minutes, then a kind 1 greeting; the greeting's timestamp is the last one, so a
     * message arriving within 100 seconds gets no extra time item.
     */
    public XmppChatThread(Context context) {
        mContext = context;
        mImClient = new XmppImClient();
        mImClient.setMessageReceiveListener(this);

        msgList = new ArrayList<>();
        long msgTime = System.currentTimeMillis();
        // 第一时间
        SimpleDateFormat formatter = new SimpleDateFormat("MM月dd日 HH:mm");
        Date curDate = new Date(msgTime);
        String msg = formatter.format(curDate);
        CustomImMessage item = new CustomImMessage(2, msg, msgTime);
        msgList.add(item);
        CustomImMessage welcome = new CustomImMessage(1, "欢迎来到吉林交警", System.currentTimeMillis());
        msgList.add(welcome);
    }

    @Override
    public void run() {
        // prepare must come before the Handler is created so the handler binds to this thread's
        // queue, not the caller's; loop() then blocks until quit.
        Looper.prepare();
        Log.e(TAG, "run");
        // The handler is set and waiters are woken under the same lock getHandler waits on, so no
        // waiter can miss the wakeup.
        synchronized (this) {
            mHandler = new ImHandler();
            notifyAll();
        }
        Looper.loop();
    }

    // The handler exists once run() has made it: callers right after start() wait for it
    private synchronized ImHandler getHandler() {
        while (mHandler == null) {
            try {
                // An interrupt is only printed and the wait repeats, so this returns only once the
                // handler exists.
                wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return mHandler;
    }

    private class ImHandler extends Handler {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            // Runs on this thread, so each client call, including the blocking login, ends before
            // the next queued message starts; unknown codes do nothing.
            switch (msg.what) {
                case IM_MSG_LOGIN:
                    Log.e(TAG, "receive msg login");
                    mImClient.login(msg.getData().getString(LOGIN_MSG_USERNAME),
                            msg.getData().getString(LOGIN_MSG_PASSWORD));
                    break;
                case IM_MSG_SEND_MESSAGE:
                    Log.e(TAG, "receive msg send msg");
                    mImClient.sendMessage(msg.getData().getString(MESSAGE_MSG_CONTENT));
                    break;
                case IM_MSG_SEND_IMG_MESSAGE:
                    Log.e(TAG, "receive msg send img msg");
                    mImClient.sendImageMessage(msg.getData().getString(MESSAGE_MSG_CONTENT));
                    break;
                case IM_MSG_DISCONNECT:
                    Log.e(TAG, "receive msg disconnect");
                    mImClient.disconnect();
                    break;
            }
        }
    }


    @Override
    public void onMessageReceive(Message message) {
        //消息变更之后 通知界面去更新列表

        Log.e(TAG, "onMessageReceive msgBody =" + message.getBody());
        long time = System.currentTimeMillis();
        // The list can be empty after clearImRecord, and then a time item is always added.
        CustomImMessage lastMsg = msgList.isEmpty() ? null : msgList.get(msgList.size() - 1);
        // With the last item at t=0 and this message at t=110000 ms, the gap 110000 exceeds
        // 100000, so a time item is inserted; at t=90000 none is.
        if (lastMsg == null || time - lastMsg.messageTimeStamp > 1000 * 100) {//与上一条消息间隔超过100秒（或记录已清空）才显示时间
            SimpleDateFormat formatter = new SimpleDateFormat("MM月dd日 HH:mm");
            Date curDate = new Date(time);
            String msg = formatter.format(curDate);
            CustomImMessage item = new CustomImMessage(2, msg, time);
            msgList.add(item);
        }
        // The subject picks the item form: none means plain text, Image means the body is an image
        // reference stored with the Image tag.
        if (message.getSubject() == null) {
            CustomImMessage item = new CustomImMessage(1, message.getBody(), System.currentTimeMillis());
            msgList.add(item);
        } else if (message.getSubject().equals("Image")) {
            CustomImMessage item = new CustomImMessage(1, message.getBody(), "Image", System.currentTimeMillis());
            msgList.add(item);
        } else if (message.getSubject().equals("Audio")) {

        }
        // sendBroadcast, showNotification

        if (TaskUtil.isTopActivity(mContext, "ZhsChattingActivity")) {
            Log.e(TAG, "onMessageReceive sendBroadcast");
            mContext.sendBroadcast(new Intent(BROADCAST_IM_MESSAGE_RECEIVE));
        } else {
            Log.e(TAG, "onMessageReceive showNotification");
            if (message.getSubject() == null) {
                MessageRecevieNotification.notify(mContext, message.getBody());
            } else if (message.getSubject().equals("Image")) {
                MessageRecevieNotification.notify(mContext, "一张图片");
            } else if (message.getSubject().equals("Audio")) {

            }

        }
    }

    public void login(String userName, String password) {
        // getHandler blocks until run has made the handler, so mHandler is set when used below;
        // the credentials travel in the message Bundle.
        android.os.Message loginInfo = getHandler().obtainMessage(IM_MSG_LOGIN);
        Bundle b = new Bundle();
        b.putString(LOGIN_MSG_USERNAME, userName);
        b.putString(LOGIN_MSG_PASSWORD, password);
        loginInfo.setData(b);
        mHandler.sendMessage(loginInfo);
    }

    public void sendMessage(String msg) {
        android.os.Message messageInfo = getHandler().obtainMessage(IM_MSG_SEND_MESSAGE);
        Bundle b = new Bundle();
        b.putString(MESSAGE_MSG_CONTENT, msg);
        messageInfo.setData(b);
        mHandler.sendMessage(messageInfo);
    }

    public void sendImageMessage(String url) {
        android.os.Message messageInfo = getHandler().obtainMessage(IM_MSG_SEND_IMG_MESSAGE);
        Bundle b = new Bundle();
        b.putString(MESSAGE_MSG_CONTENT, url);
        messageInfo.setData(b);
        mHandler.sendMessage(messageInfo);
    }

    public void disconnect() {
        // Carries no data; the client disconnects on the looper thread after any sends already
        // queued.
        getHandler().sendMessage(getHandler().obtainMessage(IM_MSG_DISCONNECT));
    }

    // Ends the thread once the messages already posted (e.g. a disconnect) are handled
    public void quit() {
        getHandler().getLooper().quitSafely();
    }

    public XmppImClient.ConnectionState getConectionState() {
        return mImClient.getCurrentConnectStatus();
    }

    public XmppImClient getImClient() {
        return mImClient;
    }

    public ArrayList<CustomImMessage> getMsgList() {
        return msgList;
    }
}
