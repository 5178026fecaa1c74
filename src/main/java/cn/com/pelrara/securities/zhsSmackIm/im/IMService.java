/*
 * Android service that owns one XmppChatThread and hands bound callers the service itself through
 * MyBinder. onStartCommand starts the thread when none is running, and the public methods forward
 * to that thread, so they need a start command to have run first; before that mImThread is null.
 * onDestroy posts a disconnect to the thread and then ends its looper.
 */
package cn.com.pelrara.securities.zhsSmackIm.im;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

public class IMService extends Service {

    private final static String TAG = "IMService";

    private MyBinder myBinder = new MyBinder();

    private XmppChatThread mImThread;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e(TAG, "onStartCommand");
        // A new thread is made only when there is none or the old one has ended, so repeated start
        // commands keep the running thread and its message list.
        if (mImThread == null || !mImThread.isAlive()) {
            mImThread = new XmppChatThread(getApplicationContext());
            mImThread.start();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        if (mImThread != null) {
            // Disconnect is posted before quit, and quitSafely still handles messages already
            // queued, so the connection is closed before the loop stops.
            mImThread.disconnect();
            mImThread.quit();
            mImThread = null;
        }

        super.onDestroy();
    }


    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        Log.e(TAG, "onBind");
        return myBinder;
    }

    public class MyBinder extends Binder {

        public IMService getService() {
            return IMService.this;
        }
    }

    public void login(String usrname, String password) {
        mImThread.login(usrname, password);
    }

    public void sendMessage(String msg) {
        mImThread.sendMessage(msg);
    }

    public void sendImageMessage(String url) {
        mImThread.sendImageMessage(url);
    }

    public void disconnect() {
        mImThread.disconnect();
    }

    public XmppImClient.ConnectionState getConectionState() {
        return mImThread.getConectionState();
    }

    public XmppChatThread getImThread() {
        return mImThread;
    }

    public void clearImRecord(){
        // 清除消息数据源记录
        mImThread.getMsgList().clear();
        // 清除聊天文本及文件目录
        ImFileUtil.clearImFile();

    }
}
