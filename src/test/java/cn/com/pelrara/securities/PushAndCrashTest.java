/*
 * Robolectric tests that drive the app's handling of push-notice taps and of uncaught exceptions,
 * against the stub backend that setUp starts. A notice test builds a message, passes it to the
 * push library's click handler, and then reads the toast and the queue of activities that were
 * started. A crash test calls the default uncaught-exception handler directly and then checks the
 * bug report that reached the stub, the finished activity and the alarm that relaunches the login
 * screen. Started activities leave the queue in the order they were started, so each assertion
 * depends on which intent the handler starts first.
 */
package cn.com.pelrara.securities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.TextView;

import cn.com.pelrara.securities.ui.activities.LoginActivity;
import cn.com.pelrara.securities.ui.activities.MainActivity;
import cn.com.pelrara.securities.ui.activities.ViolationReplyActivity;

import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

/** Issue 10: push registration and notices, crash report and restart. */
@RunWith(RobolectricTestRunner.class)
public class PushAndCrashTest {
  private Application app;

  @Before
  public void setUp() {
    // The backend has to be running first, because registration, login and bug reports all reach
    // it over HTTP.
    TestSupport.startBackend();
    app = RuntimeEnvironment.getApplication();
  }

  /**
   * The notice carries only the custom key, which selects the handler's action; extra keeps what
   * the constructor gives it, and the tests below write into it directly.
   */
  private static UMessage notice(String custom) {
    UMessage message = new UMessage();
    message.custom = custom;
    return message;
  }

  @Test
  public void registrationIdIsSentAtLogIn() {
    // Registration completes asynchronously, so the test polls until the token is non-empty before
    // logging in, and then compares the stored record against that same token.
    TestSupport.waitFor("registration", () -> !SecurityApplication.device_token.isEmpty());
    TestSupport.logIn(TestSupport.SEED_USER, TestSupport.SEED_PASSWORD);
    assertTrue(TestSupport.get("/stub/user/" + TestSupport.SEED_USER)
        .contains("\"deviceToken\":\"" + SecurityApplication.device_token + "\""));
  }

  @Test
  public void acceptedNoticeShowsItAndBringsAppToFront() {
    // An accident-accepted notice makes the handler show a toast and relaunch LoginActivity from
    // the application context, and such a start needs FLAG_ACTIVITY_NEW_TASK.
    PushAgent.getInstance(app).getNotificationClickHandler()
        .dealWithCustomAction(app, notice(SecurityApplication.NOTIFICATION_CUSTOM_KEY_ACCIDENT_ACCEPTED));
    assertEquals("Accident.Accepted", ShadowToast.getTextOfLatestToast());
    Intent front = shadowOf(app).getNextStartedActivity();
    assertEquals(LoginActivity.class.getName(), front.getComponent().getClassName());
    assertTrue((front.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
  }

  @Test
  public void violationReplyNoticeOpensReplyScreen() {
    UMessage message = notice(SecurityApplication.NOTIFICATION_CUSTOM_KEY_VIOLATION_REPLY);
    // The "result" extra holds the violation as JSON, and the reply screen reads its description
    // and reply from it.
    message.extra.put("result", "{\"id\":\"7\",\"description\":\"路口闯红灯\",\"reply\":\"已受理，谢谢\",\"replied\":\"true\"}");
    PushAgent.getInstance(app).getNotificationClickHandler().dealWithCustomAction(app, message);
    // Two starts are queued: the reply intent first, then LoginActivity, so the reply intent is
    // kept before the second one is dequeued.
    Intent open = shadowOf(app).getNextStartedActivity();
    assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    // The reply intent is checked by resolving it against the declared activities, not by reading
    // a component name.
    ResolveInfo target = app.getPackageManager().resolveActivity(open, 0);
    assertEquals(ViolationReplyActivity.class.getName(), target.activityInfo.name);
    ViolationReplyActivity reply = Robolectric.buildActivity(ViolationReplyActivity.class, open).setup().get();
    assertEquals("路口闯红灯", ((TextView) reply.findViewById(R.id.violation_reply_description)).getText().toString());
    assertEquals("已受理，谢谢", ((TextView) reply.findViewById(R.id.violation_reply_text)).getText().toString());
  }

  @Test
  public void violationReplyNoticeWithoutReplyOnlyBringsAppToFront() {
    UMessage message = notice(SecurityApplication.NOTIFICATION_CUSTOM_KEY_VIOLATION_REPLY);
    // The handler is called twice, once with the default extra that has no "result" and once with
    // extra set to null; each call may start only LoginActivity, so exactly two starts are queued
    // and the queue is then empty.
    PushAgent.getInstance(app).getNotificationClickHandler().dealWithCustomAction(app, message);
    message.extra = null;
    PushAgent.getInstance(app).getNotificationClickHandler().dealWithCustomAction(app, message);
    assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    assertNull(shadowOf(app).getNextStartedActivity());
  }

  @Test
  public void crashIsReportedAndAppRestartsAtLogin() throws Exception {
    // Being logged in leaves an open MainActivity, so the test can check that the crash handler
    // finishes it.
    MainActivity main = TestSupport.logIn(TestSupport.SEED_USER, TestSupport.SEED_PASSWORD);
    // The handler is called on the test thread instead of crashing a real thread, so the test
    // process survives.
    Thread.getDefaultUncaughtExceptionHandler()
        .uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
    // The report is uploaded asynchronously, so the test waits until the stub's bug list contains
    // the exception message.
    TestSupport.waitFor("bug report", () -> TestSupport.get("/stub/bugs").contains("boom"));
    assertTrue(main.isFinishing());
    assertRestartScheduled();
  }

  @Test
  public void crashBeforeLogInStillRestarts() {
    // No activity is open here, so only the restart alarm can be checked.
    Thread.getDefaultUncaughtExceptionHandler()
        .uncaughtException(Thread.currentThread(), new IllegalStateException("early"));
    assertRestartScheduled();
  }

  private void assertRestartScheduled() {
    // The restart is an alarm whose PendingIntent keeps a LoginActivity intent;
    // getNextScheduledAlarm returns the earliest scheduled alarm.
    ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    Intent restart = shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent();
    assertEquals(LoginActivity.class.getName(), restart.getComponent().getClassName());
  }
}
