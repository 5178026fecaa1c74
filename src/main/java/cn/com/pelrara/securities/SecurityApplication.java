/*
 * Sets up process-wide services at startup and keeps app-wide state. In onCreate the order is: the
 * default crash handler, the toast helper, third-party login keys, push messaging, then analytics.
 * Push setup registers a callback that copies the push registration id into the static
 * device_token. It also installs a click handler that, for two custom notification keys, brings
 * the app forward and, for violation replies, opens the reply screen with a parsed Violation.
 * Activities add and remove themselves from a shared list, so finishActivity can close them all
 * and end the process.
 */
package cn.com.pelrara.securities;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.multidex.MultiDex;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import cn.com.pelrara.securities.model.entity.User;
import cn.com.pelrara.securities.model.entity.Violation;
import cn.com.pelrara.securities.model.util.CrashHandler;
import cn.com.pelrara.securities.model.util.TaskUtil;
import cn.com.pelrara.securities.model.util.ToastUtil;

import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.umeng.common.message.UmengMessageDeviceConfig;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.UmengRegistrar;
import com.umeng.message.entity.UMessage;
import com.umeng.socialize.PlatformConfig;

import java.util.ArrayList;

/**
 * <b>功能描述：</b>应用基类 <br>
 */
public class SecurityApplication extends Application {

  public static final String TAG = "SecurityApplication";

  public static final String NOTIFICATION_CUSTOM_KEY_VIOLATION_REPLY = "Violation.Reply";

  public static final String NOTIFICATION_CUSTOM_KEY_ACCIDENT_ACCEPTED = "Accident.Accepted";

  public static final String INTENT_KEY_VIOLATION_REPLY = "violation_reply";

  /**
   * Activities registered through addActivity; one that never calls removeActivity stays
   * referenced here and is finished again by finishActivity.
   */
  ArrayList<Activity> list = new ArrayList<Activity>();

  //友盟App key
  public static final String UMENG_APP_KEY = "YOUR_UMENG_APP_KEY";
  //友盟消息渠道
  public static final String UMENG_CHENNL_ID = "User";
  //第三方登录配置
  public static String mQQAppid = "YOUR_QQ_APP_ID";
  public static String mQQAppKey = "YOUR_QQ_APP_KEY";
  public static String mWXAppId = "YOUR_WX_APP_ID";
  public static String mWXAppSecret = "YOUR_WX_APP_SECRET";
  public static String mWBAppKey = "YOUR_WB_APP_KEY";
  public static String mWBAppSecret = "YOUR_WB_APP_SECRET";
  /**
   * Push registration id, written by updateStatus and by DeviceTokenRequestThread; it stays null
   * until one of them has run.
   */
  public static String device_token;
  public static String device_type = "Android";

  public User mCurrentLoginUser;

  /**
   * Runs when push registration reports back, so updateStatus refreshes device_token now that a
   * registration id is available.
   */
  public IUmengRegisterCallback mRegisterCallback = new IUmengRegisterCallback() {

    @Override
    public void onRegistered(String registrationId) {
      Log.e(TAG, "onRegistered registrationId=" + registrationId);

      //Update message push status
      updateStatus();
    }
  };

  private PushAgent mPushAgent;

  private CrashHandler mCrashHandler;
  private Handler myHandler;

  @Override public void onCreate() {
    // MultiDex.install runs before super.onCreate so classes in secondary dex files can load
    // during the rest of startup.
    MultiDex.install(this);
    super.onCreate();

    mCrashHandler = new CrashHandler(this);
    // Any thread without its own handler now reports uncaught exceptions to mCrashHandler.
    Thread.setDefaultUncaughtExceptionHandler(mCrashHandler);

    // Initialised before push setup because the notification click handler below calls
    // ToastUtil.showText.
    ToastUtil.initToastUtil(this);

    setUmengThirdLogin();
    initUPush();

    initUmengStatisticsService();
  }

  /**
   * Initial Umeng Auto statistical sdk
   */
  private void initUmengStatisticsService() {
    MobclickAgent.UMAnalyticsConfig config =
        new MobclickAgent.UMAnalyticsConfig(this, UMENG_APP_KEY, UMENG_CHENNL_ID,
            MobclickAgent.EScenarioType.E_UM_NORMAL, true);
    MobclickAgent.startWithConfigure(config);
  }

  private void initUPush() {
    mPushAgent = PushAgent.getInstance(this);
    //sdk开启通知声音
    mPushAgent.setNotificationPlaySound(1);

    mPushAgent.onAppStart();
    Log.e(TAG, "推送 isEnable=" + mPushAgent.isEnabled());
    //Update message push status
    mPushAgent.enable(mRegisterCallback);
    updateStatus();

    mPushAgent.setNotificationClickHandler(new UmengNotificationClickHandler() {
      // The custom text is shown as a long toast before any matching, and it must be non-null
      // since equals is called on it; unmatched keys only get the toast and logs.
      @Override public void dealWithCustomAction(Context context, UMessage uMessage) {
        ToastUtil.showText(context, uMessage.custom, Toast.LENGTH_LONG);
        Log.e(TAG, "Notification OnClick handleMessage uMessage custom=" + uMessage.custom);
        Log.e(TAG, "Notification OnClick handleMessage uMessage extra=" + uMessage.extra);
        if (uMessage.custom.equals(NOTIFICATION_CUSTOM_KEY_ACCIDENT_ACCEPTED)) {
          TaskUtil.bringAppToForeground(SecurityApplication.this);
        }
        // Separate checks rather than else-if; since the two keys differ, at most one branch runs
        // for a message.
        if (uMessage.custom.equals(NOTIFICATION_CUSTOM_KEY_VIOLATION_REPLY)) {
          TaskUtil.bringAppToForeground(SecurityApplication.this);
          Gson gson = new Gson();
          // Expects the extra "result" to hold Violation JSON. Without extras or without it, no
          // reply screen opens; the app is only brought to the front.
          Violation mReply = uMessage.extra == null ? null
              : gson.fromJson(uMessage.extra.get("result"), Violation.class);
          Log.e(TAG, "Notification OnClick NOTIFICATION_CUSTOM_KEY_VIOLATION_REPLY"
              + " mReply=" + mReply);
          if (mReply == null) {
            return;
          }

          // The Intent is built from an action string, so the target is found through a matching
          // intent filter; FLAG_ACTIVITY_NEW_TASK is needed because startActivity is called on the
          // Application, not on an Activity.
          Intent i = new Intent("cn.com.pelrara.securities.ui.activities.ViolationReplyActivity");
          i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          i.putExtra(INTENT_KEY_VIOLATION_REPLY, mReply);
          startActivity(i);
        }
      }
    });
  }

  /**
   * Collects push state into a text that is only logged; its one lasting effect is copying the
   * registration id into device_token.
   */
  private void updateStatus() {
    String pkgName = getApplicationContext().getPackageName();
    String info = String.format(
        "enabled:%s\nisRegistered:%s\nDeviceToken:%s\nSdkVersion:%s\nAppVersionCode:%s\nAppVersionName:%s",
        mPushAgent.isEnabled(), mPushAgent.isRegistered(), mPushAgent.getRegistrationId(),
        "2.8.1", UmengMessageDeviceConfig.getAppVersionCode(this),
        UmengMessageDeviceConfig.getAppVersionName(this));
    device_token = mPushAgent.getRegistrationId();
    Log.e(TAG, "updateStatus info=" + info);
  }

  /**
   * Polls the push registrar once a second until it returns a non-empty registration id, storing
   * each result in device_token.
   */
  private class DeviceTokenRequestThread extends Thread {

    @Override public void run() {
      super.run();

      // 轮询直到取得设备 token
      do {
        device_token = UmengRegistrar.getRegistrationId(SecurityApplication.this);
        Log.e(TAG, "DeviceTokenRequestThread device_token =" + device_token);

        try {
          // An interrupt is only logged; the loop keeps going until the id is non-empty.
          Thread.sleep(1000);
        } catch (InterruptedException e) {
          e.printStackTrace();
        }
      } while (TextUtils.isEmpty(device_token));
    }
  }

  public void removeActivity(Activity a) {
    list.remove(a);
    Log.e(TAG, "Activity remove from list size=" + list.size());
  }

  public void addActivity(Activity a) {
    list.add(a);
  }

  /**
   * Finishes every non-null activity in list, then kills this process, so nothing after this call
   * in the caller runs.
   */
  public void finishActivity() {
    for (Activity activity : list) {
      if (null != activity) {
        activity.finish();
      }
    }
    android.os.Process.killProcess(android.os.Process.myPid());
  }

  /**
   * Shared Handler slot: whatever setMyHandler stored last, or null if it was never set.
   */
  public Handler getMyHandler() {
    return myHandler;
  }

  public void setMyHandler(Handler handler) {
    this.myHandler = handler;
  }

  /**
   * 设置第三方登录
   */
  private void setUmengThirdLogin() {
    // Reads the static key fields above, so any change to them has to happen before onCreate calls
    // this.
    PlatformConfig.setWeixin(mWXAppId, mWXAppSecret);
    PlatformConfig.setSinaWeibo(mWBAppKey, mWBAppSecret);
    PlatformConfig.setQQZone(mQQAppid, mQQAppKey);
  }
}
