package cn.com.pelrara.securities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import cn.com.pelrara.securities.ui.activities.LoginActivity;
import cn.com.pelrara.securities.ui.activities.MainActivity;

import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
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
    TestSupport.startBackend();
    app = RuntimeEnvironment.getApplication();
  }

  private static UMessage notice(String custom) {
    UMessage message = new UMessage();
    message.custom = custom;
    return message;
  }

  @Test
  public void registrationIdIsSentAtLogIn() {
    TestSupport.waitFor("registration", () -> !SecurityApplication.device_token.isEmpty());
    TestSupport.logIn(TestSupport.SEED_USER, TestSupport.SEED_PASSWORD);
    assertTrue(TestSupport.get("/stub/user/" + TestSupport.SEED_USER)
        .contains("\"deviceToken\":\"" + SecurityApplication.device_token + "\""));
  }

  @Test
  public void acceptedNoticeShowsItAndBringsAppToFront() {
    PushAgent.getInstance(app).getNotificationClickHandler()
        .dealWithCustomAction(app, notice(SecurityApplication.NOTIFICATION_CUSTOM_KEY_ACCIDENT_ACCEPTED));
    assertEquals("Accident.Accepted", ShadowToast.getTextOfLatestToast());
    Intent front = shadowOf(app).getNextStartedActivity();
    assertEquals(LoginActivity.class.getName(), front.getComponent().getClassName());
    assertTrue((front.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
  }

  @Test
  public void crashIsReportedAndAppRestartsAtLogin() throws Exception {
    MainActivity main = TestSupport.logIn(TestSupport.SEED_USER, TestSupport.SEED_PASSWORD);
    Thread.getDefaultUncaughtExceptionHandler()
        .uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
    TestSupport.waitFor("bug report", () -> TestSupport.get("/stub/bugs").contains("boom"));
    assertTrue(main.isFinishing());
    assertRestartScheduled();
  }

  @Test
  public void crashBeforeLogInStillRestarts() {
    Thread.getDefaultUncaughtExceptionHandler()
        .uncaughtException(Thread.currentThread(), new IllegalStateException("early"));
    assertRestartScheduled();
  }

  private void assertRestartScheduled() {
    ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    Intent restart = shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent();
    assertEquals(LoginActivity.class.getName(), restart.getComponent().getClassName());
  }
}
