/*
 * Robolectric tests that take the app from launch, through login, into the main screen and its
 * tabs, against a backend that setUp starts before each test. Each test either types credentials
 * on the login screen or uses TestSupport.logIn to get a running MainActivity. It then checks
 * toasts, started intents, view text and popup windows. Results that arrive asynchronously are
 * checked through TestSupport.waitFor with a label. Results produced synchronously are asserted
 * directly.
 */
package cn.com.pelrara.securities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import cn.com.pelrara.securities.model.entity.User;
import cn.com.pelrara.securities.ui.activities.LoginActivity;
import cn.com.pelrara.securities.ui.activities.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Issue 2: start, log in, the main screen. */
@RunWith(RobolectricTestRunner.class)
public class FoundationTest {

  @Before
  public void setUp() {
    // Every test here talks to the backend, so it is started before each one rather than once per
    // class.
    TestSupport.startBackend();
  }

  @Test
  public void startRegistersPushAndShowsLoginScreen() {
    // Push registration finishes asynchronously and the device token stays null or empty until
    // then, so the test waits for a non-empty token first.
    TestSupport.waitFor("push registration", () -> SecurityApplication.device_token != null
        && !SecurityApplication.device_token.isEmpty());
    // The launch intent comes from the package manager, so the next assertion proves the
    // manifest's launcher entry resolves to LoginActivity.
    Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
        .getLaunchIntentForPackage("cn.com.pelrara.securities");
    assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
    // setup() runs create, start and resume, so the layout is inflated before the login button is
    // looked up.
    LoginActivity login = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
    assertNotNull(login.findViewById(R.id.login_activity_login_btn));
  }

  @Test
  public void wrongPasswordIsRefusedAndEmptyFieldSendsNothing() {
    // A wrong password must show the error toast and start no activity; a null next-started
    // activity means login never moved on to the main screen.
    LoginActivity login = TestSupport.typeLogin(TestSupport.SEED_USER, "wrong");
    TestSupport.waitFor("bad credentials", () -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
    assertNull(shadowOf(login).getNextStartedActivity());

    // The empty user name is refused without any wait, so this check runs before anything is sent.
    TestSupport.typeLogin("", "123456");
    assertEquals("请输入用户名和密码", ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void homeAndMeTabsShowTheUser() {
    MainActivity main = TestSupport.logIn(TestSupport.SEED_USER, TestSupport.SEED_PASSWORD);
    // The User parcel carried by the main screen's intent must be the same object the application
    // keeps as its current login user.
    User user = main.getIntent().getParcelableExtra("user");
    assertEquals(TestSupport.SEED_USER, user.getUser().userName);
    assertNotNull(user.getmAccessToken());
    assertEquals(user, ((SecurityApplication) main.getApplication()).mCurrentLoginUser);
    // the seed record of the preferred vehicle (plate and type), read only with the right plate type
    TestSupport.waitFor("score", () -> "3".equals(text(main, R.id.home_fragment_score)));
    assertEquals(user.getUser().name, text(main, R.id.home_fragment_user_name_text));
    assertEquals(user.getVehicles().get(0).plateNo, text(main, R.id.home_fragment_user_plate_no_text));
    // The home grid holds six entries; HomeServicesTest opens positions 2, 3 and 5 of it.
    assertEquals(6, ((GridView) main.findViewById(R.id.home_grid_view)).getAdapter().getCount());
    TestSupport.waitFor("add-ons", () ->
        ((ListView) main.findViewById(R.id.home_extend_list)).getAdapter().getCount() > 0);

    main.findViewById(R.id.main_activity_user_lin).performClick();
    // The tab click only posts the fragment switch; idling the main looper runs it, so the
    // visibility checks see the "me" tab.
    shadowOf(android.os.Looper.getMainLooper()).idle();
    assertTrue(main.findViewById(R.id.me_name).isShown());
    assertFalse(main.findViewById(R.id.home_grid_view).isShown());
    assertEquals(user.getUser().name, text(main, R.id.me_name));
    // The seed user's sex is the first value, which ProfileTest also expects to survive a
    // name-only edit.
    assertEquals("男", text(main, R.id.me_gender));
    assertEquals(user.getDriverlicense().chipCode, text(main, R.id.me_licence_no));
    assertEquals(user.getVehicles().get(0).plateNo, text(main, R.id.me_car_plateno));
  }

  /** The system recreates the main screen (a turn of the phone): its three tabs come back once, the home tab shows the user. */
  @Test
  public void recreatedMainScreenShowsTheUser() {
    Intent intent = TestSupport.logIn(TestSupport.SEED_USER, TestSupport.SEED_PASSWORD).getIntent();
    // A second MainActivity is built from the logged-in intent and recreated, as the system does
    // on rotation.
    ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, intent).setup();
    c.recreate();
    // Exactly three children means the restored tab fragments were not added a second time on top
    // of themselves, which would give six.
    assertEquals(3, ((ViewGroup) c.get().findViewById(R.id.main_activity_fragment_container)).getChildCount());
    User user = intent.getParcelableExtra("user");
    assertEquals(user.getUser().name, text(c.get(), R.id.home_fragment_user_name_text));
    assertEquals(user.getVehicles().get(0).plateNo, text(c.get(), R.id.home_fragment_user_plate_no_text));
  }

  @Test
  public void backTwiceExits() {
    MainActivity main = TestSupport.logIn(TestSupport.SEED_USER, TestSupport.SEED_PASSWORD);
    // The first back press only shows the "press again" toast and leaves the activity open; the
    // second one finishes it.
    main.onBackPressed();
    assertEquals("再次点击退出应用", ShadowToast.getTextOfLatestToast());
    assertFalse(main.isFinishing());
    main.onBackPressed();
    assertTrue(main.isFinishing());
  }

  @Test
  public void newerVersionOnServerShowsUpdateWindow() {
    TestSupport.logIn(TestSupport.SEED_USER, TestSupport.SEED_PASSWORD);
    // With the server's version unchanged no window appears, so the log line of the version reply
    // is the only sign the check has completed.
    TestSupport.waitFor("version reply", () -> ShadowLog.getLogsForTag("MainActivity").stream()
        .anyMatch(l -> l.msg.startsWith("GetLastestVersionResponseHandler onSuccess")));
    assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());

    // Raising the version on the /stub/version endpoint to 9.9 makes the next login's check find a
    // newer version and show the update window.
    TestSupport.get("/stub/version?version=9.9&comment=new");
    TestSupport.logIn(TestSupport.SEED_USER, TestSupport.SEED_PASSWORD);
    TestSupport.waitFor("update window", () -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
    assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
  }

  /**
   * This lookup goes through the activity, so it only finds views inside the main screen's own
   * layout.
   */
  private static String text(MainActivity main, int id) {
    return ((TextView) main.findViewById(id)).getText().toString();
  }
}
