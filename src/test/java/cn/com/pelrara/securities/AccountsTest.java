/*
 * Drives the account screens under Robolectric against the test backend that TestSupport starts,
 * covering registration, password recovery, third-party login and log-out. Each test opens a
 * screen, types into its fields through TestSupport helpers and clicks buttons. It then polls with
 * TestSupport.waitFor until an asynchronous backend reply changes a view, a toast or the next
 * started activity. Verification codes are read back from the backend's SMS stub at
 * /stub/sms/<phone>, and outcomes are confirmed both on screen and through backend endpoints.
 * Static insurer and plate-type lists are emptied before every test, and fake social sign-ins are
 * cleared after it.
 */
package cn.com.pelrara.securities;

import static cn.com.pelrara.securities.TestSupport.open;
import static cn.com.pelrara.securities.TestSupport.pick;
import static cn.com.pelrara.securities.TestSupport.text;
import static cn.com.pelrara.securities.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import cn.com.pelrara.securities.model.entity.InsuranceCompany;
import cn.com.pelrara.securities.model.entity.PlateType;
import cn.com.pelrara.securities.model.entity.User;
import cn.com.pelrara.securities.ui.activities.LoginActivity;
import cn.com.pelrara.securities.ui.activities.MainActivity;
import cn.com.pelrara.securities.ui.activities.PasswordForgotActivity;
import cn.com.pelrara.securities.ui.activities.PasswordResetActivity;
import cn.com.pelrara.securities.ui.activities.RegisterActivity;

import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Issue 3: register, forgot and reset password, third-party login, log out. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

  /**
   * Empties both static lists after starting the backend, so the "insurers and plate types" waits
   * pass only once the register screen has loaded them again, not on data left by an earlier test.
   */
  @Before
  public void setUp() {
    TestSupport.startBackend();
    InsuranceCompany.getInstanceList().clear();
    PlateType.getPlateTypeList().clear();
  }

  /**
   * Resets the signed-in account of every SHARE_MEDIA value, so the QQ account set up by the
   * third-party test cannot make a later test's login succeed.
   */
  @After
  public void tearDown() {
    for (SHARE_MEDIA m : SHARE_MEDIA.values()) {
      UMShareAPI.setSignedInAccountForTest(m, null);
    }
  }

  /**
   * Registers through the phone step alone and expects MainActivity to receive the new user with a
   * token, and the backend to report the name as existing.
   */
  @Test
  public void quickRegisterLogsInToMainScreen() {
    RegisterActivity reg = openRegister();
    // Waits until the register screen has filled both static lists that setUp emptied.
    TestSupport.waitFor("insurers and plate types", () ->
        InsuranceCompany.getInstanceList().size() > 0 && PlateType.getPlateTypeList().size() > 0);
    fillPhoneStep(reg, "13900000001", "pw0001");
    // readiness ("下一步" shown) follows the passwords, the number's form and whether it is taken
    type(reg, R.id.mobile_verification_fragment_password_ensure_edit, "pw0002");
    // A mismatching confirmation hides the action-bar button although the code was accepted.
    assertEquals(View.GONE, reg.findViewById(R.id.tv_action_bar_operation).getVisibility());
    type(reg, R.id.mobile_verification_fragment_password_ensure_edit, "pw0001");
    assertEquals(View.VISIBLE, reg.findViewById(R.id.tv_action_bar_operation).getVisibility());
    // "1390000000" has ten digits, one fewer than the other numbers; the button is hidden at once,
    // with no wait, so this rejection happens without a backend reply.
    type(reg, R.id.mobile_verification_fragment_phone_number_edit, "1390000000");
    assertEquals(View.GONE, reg.findViewById(R.id.tv_action_bar_operation).getVisibility());
    // The seed user's number is taken; the error text comes from an asynchronous existence check,
    // so the test waits for it before checking that the button stays hidden.
    type(reg, R.id.mobile_verification_fragment_phone_number_edit, TestSupport.SEED_USER);
    TestSupport.waitFor("taken number", () ->
        "错误提示:用户已被注册，请更换用户名".equals(text(reg, R.id.register_activity_error_text)));
    assertEquals(View.GONE, reg.findViewById(R.id.tv_action_bar_operation).getVisibility());
    // Going back to the free number must show the button again once that check answers.
    type(reg, R.id.mobile_verification_fragment_phone_number_edit, "13900000001");
    TestSupport.waitFor("free number", () ->
        reg.findViewById(R.id.tv_action_bar_operation).getVisibility() == View.VISIBLE);
    // The bottom button, not the action-bar one that fullRegister uses to reach the vehicle step,
    // finishes registration straight from the phone step.
    reg.findViewById(R.id.register_activity_next_btn).performClick();

    User user = mainUser(reg);
    assertEquals("13900000001", user.getUser().userName);
    assertNotNull(user.getmAccessToken());
    // Confirms the account exists on the backend itself, not only in the object handed to
    // MainActivity.
    assertTrue(TestSupport.get("/appuser/existsByName/13900000001").contains("\"result\":true"));
  }

  /**
   * Walks the refusals in order: no number, a taken number, a wrong code, then mismatching
   * passwords; none may start a screen or create the account.
   */
  @Test
  public void registerRefusesEmptyFieldTakenNumberAndWrongCode() {
    RegisterActivity reg = openRegister();
    // With every field empty, the first refusal reported is the missing phone number.
    reg.findViewById(R.id.register_activity_next_btn).performClick();
    assertEquals("手机号码未输入", ShadowToast.getTextOfLatestToast());

    type(reg, R.id.mobile_verification_fragment_phone_number_edit, TestSupport.SEED_USER);
    reg.findViewById(R.id.mobile_verification_fragment_verification_code_get_btn).performClick();
    TestSupport.waitFor("taken number", () ->
        "错误提示:用户已被注册，请更换用户名".equals(text(reg, R.id.register_activity_error_text)));
    // The SMS stub stays empty for the taken number, so no code is sent to it.
    assertEquals("", TestSupport.get("/stub/sms/" + TestSupport.SEED_USER));

    type(reg, R.id.mobile_verification_fragment_phone_number_edit, "13900000002");
    reg.findViewById(R.id.mobile_verification_fragment_verification_code_get_btn).performClick();
    // Once a code is sent, the get button shows a waiting label and is disabled.
    TestSupport.waitFor("sms", () -> !TestSupport.get("/stub/sms/13900000002").isEmpty());
    assertTrue(text(reg, R.id.mobile_verification_fragment_verification_code_get_btn).startsWith("等待验证码"));
    assertTrue(!reg.findViewById(R.id.mobile_verification_fragment_verification_code_get_btn).isEnabled());
    // "0000" is expected to differ from the code sent; the error text appears after the backend
    // check.
    type(reg, R.id.mobile_verification_fragment_verification_code_edit, "0000");
    TestSupport.waitFor("wrong code", () ->
        "错误提示:验证码错误，请重新输入".equals(text(reg, R.id.register_activity_error_text)));
    type(reg, R.id.mobile_verification_fragment_password_edit, "pw");
    type(reg, R.id.mobile_verification_fragment_password_ensure_edit, "px");
    reg.findViewById(R.id.register_activity_next_btn).performClick();
    assertEquals("密码输入不一致", ShadowToast.getTextOfLatestToast());
    type(reg, R.id.mobile_verification_fragment_password_ensure_edit, "pw");
    // Matching passwords with the wrong code must still go nowhere; idleFor gives any asynchronous
    // reply 500 ms to arrive before checking that no screen was started.
    reg.findViewById(R.id.register_activity_next_btn).performClick();
    idleFor(500);
    assertNull(shadowOf(reg).getNextStartedActivity());
    // The backend confirms the number was never registered.
    assertTrue(TestSupport.get("/appuser/existsByName/13900000002").contains("\"result\":false"));
  }

  /** "获取" pressed, then the screen is left before the number check answers: the code is still sent, nothing breaks. */
  @Test
  public void leavingThePhoneStepBeforeTheReply() {
    // Keeps the controller so the activity can be torn down right after the click.
    ActivityController<RegisterActivity> c = Robolectric.buildActivity(RegisterActivity.class).setup();
    type(c.get(), R.id.mobile_verification_fragment_phone_number_edit, "13900000005");
    c.get().findViewById(R.id.mobile_verification_fragment_verification_code_get_btn).performClick();
    // The screen is paused, stopped and destroyed before the number check answers; the only
    // remaining check is that the code still reaches the stub.
    c.pause().stop().destroy();
    TestSupport.waitFor("sms", () -> !TestSupport.get("/stub/sms/13900000005").isEmpty());
  }

  @Test
  public void fullRegisterStoresVehicleAndLicence() {
    RegisterActivity reg = openRegister();
    User user = fullRegister(reg, "13900000003");
    assertEquals("13900000003", user.getUser().userName);
    assertEquals("吉A12345", user.getVehicles().get(0).plateNo);
    assertEquals(PlateType.getPlateTypeList().get(1).name, user.getVehicles().get(0).plateType);
    assertEquals(InsuranceCompany.getInstanceList().get(2).getId(), user.getVehicles().get(0).insuranceId);
    assertEquals("LSVAA4182E2123456", user.getVehicles().get(0).identificationCode);
    assertEquals("220102199001011234", user.getDriverlicense().chipCode);
    assertEquals("张三", user.getDriverlicense().identificationName);
  }

  @Test
  public void forgotAndResetPassword() {
    // Opens the forgot screen by clicking the forgot text on a fresh login screen.
    PasswordForgotActivity pf = open(loginScreen(), R.id.login_activity_forgot_text, PasswordForgotActivity.class);
    type(pf, R.id.password_forgot_activity_phone_number_edit, TestSupport.SEED_USER);
    pf.findViewById(R.id.password_forgot_activity_get_btn).performClick();
    TestSupport.waitFor("sms", () -> !TestSupport.get("/stub/sms/" + TestSupport.SEED_USER).isEmpty());
    // Reads the real code first, so the retry after the wrong "0000" can use it.
    String code = TestSupport.get("/stub/sms/" + TestSupport.SEED_USER);
    type(pf, R.id.password_forgot_activity_verification_code_edit, "0000");
    pf.findViewById(R.id.tv_action_bar_operation).performClick();
    TestSupport.waitFor("wrong code", () -> "验证码错误，请更正后重试".equals(text(pf, R.id.password_forgot_activity_error_text)));
    type(pf, R.id.password_forgot_activity_verification_code_edit, code);
    pf.findViewById(R.id.tv_action_bar_operation).performClick();
    // A one-element array lets the lambda keep the intent it polls; getNextStartedActivity removes
    // the intent it returns, so it must be stored the moment it is non-null.
    Intent[] next = new Intent[1];
    TestSupport.waitFor("reset screen", () -> (next[0] = shadowOf(pf).getNextStartedActivity()) != null);

    // Builds the reset screen from the captured intent so it gets the extras the forgot screen
    // passed on.
    PasswordResetActivity pr = Robolectric.buildActivity(PasswordResetActivity.class, next[0]).setup().get();
    type(pr, R.id.password_reset_activity_password_edit, "newpass");
    type(pr, R.id.password_reset_activity_password_ensure_edit, "newpasx");
    pr.findViewById(R.id.password_reset_activity_get_btn).performClick();
    // The mismatch toast is checked with no wait, so this refusal is made on the device.
    assertEquals("密码输入不一致", ShadowToast.getTextOfLatestToast());
    type(pr, R.id.password_reset_activity_password_ensure_edit, "newpass");
    pr.findViewById(R.id.password_reset_activity_get_btn).performClick();
    // A successful reset returns to LoginActivity with the success toast.
    TestSupport.waitFor("login screen", () -> (next[0] = shadowOf(pr).getNextStartedActivity()) != null);
    assertEquals(LoginActivity.class.getName(), next[0].getComponent().getClassName());
    assertEquals("重置密码成功，请重新登陆", ShadowToast.getTextOfLatestToast());

    // The old password must now be refused with a toast and start nothing, while the new one logs
    // in.
    LoginActivity old = TestSupport.typeLogin(TestSupport.SEED_USER, TestSupport.SEED_PASSWORD);
    TestSupport.waitFor("old password refused", () -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
    assertNull(shadowOf(old).getNextStartedActivity());
    assertEquals(TestSupport.SEED_USER, TestSupport.logIn(TestSupport.SEED_USER, "newpass").mUser.getUser().userName);
  }

  @Test
  public void thirdPartyLoginRegistersNewUserThenLogsIn() {
    LoginActivity login = loginScreen();
    // No WeChat account is set, so authorisation fails with a toast starting with the failure text
    // and no screen starts.
    login.findViewById(R.id.login_activity_weixin_btn).performClick();
    TestSupport.waitFor("not signed in", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("授权失败"));
    assertNull(shadowOf(login).getNextStartedActivity());

    // Sets a signed-in QQ account on the share API before the QQ button is pressed; tearDown
    // removes it.
    Map<String, String> qq = new HashMap<String, String>();
    qq.put("ret", "0");
    qq.put("openid", "QQOPENID0001");
    qq.put("access_token", "qq-access-token");
    qq.put("expires_in", "7776000");
    UMShareAPI.setSignedInAccountForTest(SHARE_MEDIA.QQ, qq);
    login.findViewById(R.id.login_activity_qq_btn).performClick();
    Intent[] next = new Intent[1];
    // An unknown QQ account leads to the register screen, marked as coming from a third party and
    // carrying a user id.
    TestSupport.waitFor("register screen", () -> (next[0] = shadowOf(login).getNextStartedActivity()) != null);
    assertEquals(RegisterActivity.class.getName(), next[0].getComponent().getClassName());
    RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class, next[0]).setup().get();
    assertTrue(reg.fromThird);
    assertNotNull(reg.thirdLoginUserId);
    User registered = fullRegister(reg, "13900000004");
    // The registered user keeps the id the third-party login supplied, linking the QQ account to
    // the new phone number.
    assertEquals(reg.thirdLoginUserId, registered.getUser().id);

    // A second QQ login from a fresh login screen goes straight to MainActivity as the user just
    // registered.
    LoginActivity again = loginScreen();
    again.findViewById(R.id.login_activity_qq_btn).performClick();
    User user = mainUser(again);
    assertEquals("13900000004", user.getUser().userName);
    assertNotNull(user.getmAccessToken());
  }

  @Test
  public void logOutFromMeTabRevokesToken() throws Exception {
    MainActivity main = TestSupport.logIn(TestSupport.SEED_USER, TestSupport.SEED_PASSWORD);
    String token = main.mUser.getmAccessToken();
    // The current-user endpoint accepts the token (200) before log-out and refuses it (401) after.
    assertEquals(200, currentUserStatus(token));
    main.findViewById(R.id.main_activity_user_lin).performClick();
    // Idling the main looper after switching tabs lets the user fragment attach, so its exit row
    // can be found.
    shadowOf(Looper.getMainLooper()).idle();
    main.findViewById(R.id.user_fragment_exit_rlt).performClick();
    Intent[] next = new Intent[1];
    // Started activities other than LoginActivity are skipped; only a LoginActivity intent is
    // kept.
    TestSupport.waitFor("login screen", () -> {
      Intent i = shadowOf(main).getNextStartedActivity();
      if (i != null && i.getComponent().getClassName().equals(LoginActivity.class.getName())) next[0] = i;
      return next[0] != null;
    });
    assertEquals("用户注销成功", ShadowToast.getTextOfLatestToast());
    // The login intent clears the task, so going back cannot reach the logged-out main screen.
    assertTrue((next[0].getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    assertEquals(401, currentUserStatus(token));
  }

  // ---- helpers ----

  private static LoginActivity loginScreen() {
    // Each call builds a new, fully set-up login screen.
    return Robolectric.buildActivity(LoginActivity.class).setup().get();
  }

  private static RegisterActivity openRegister() {
    // Reaches the register screen the way a user does, through the register text on the login
    // screen.
    return open(loginScreen(), R.id.login_activity_register_text, RegisterActivity.class);
  }

  /** Phone step: number, "获取" (code read off the phone), code, passwords; waits until the code is accepted. */
  private static void fillPhoneStep(RegisterActivity reg, String phone, String password) {
    type(reg, R.id.mobile_verification_fragment_phone_number_edit, phone);
    reg.findViewById(R.id.mobile_verification_fragment_verification_code_get_btn).performClick();
    // Types the code only once the stub holds it; the step ends only when the action-bar button
    // shows, that is, when number, code and passwords are all accepted.
    TestSupport.waitFor("sms", () -> !TestSupport.get("/stub/sms/" + phone).isEmpty());
    type(reg, R.id.mobile_verification_fragment_verification_code_edit, TestSupport.get("/stub/sms/" + phone));
    type(reg, R.id.mobile_verification_fragment_password_edit, password);
    type(reg, R.id.mobile_verification_fragment_password_ensure_edit, password);
    TestSupport.waitFor("code accepted", () ->
        reg.findViewById(R.id.tv_action_bar_operation).getVisibility() == View.VISIBLE);
  }

  /** Phone step → "下一步" → vehicle step → "下一步" → licence step → "完成"; returns the user handed to MainActivity. */
  private static User fullRegister(RegisterActivity reg, String phone) {
    TestSupport.waitFor("insurers and plate types", () ->
        InsuranceCompany.getInstanceList().size() > 0 && PlateType.getPlateTypeList().size() > 0);
    // The password is "pw" plus the number, e.g. "pw13900000003".
    fillPhoneStep(reg, phone, "pw" + phone);
    reg.findViewById(R.id.tv_action_bar_operation).performClick();
    TestSupport.waitFor("vehicle step", () -> reg.findViewById(R.id.vehicle_register_fragment_plate_number_edit) != null
        && reg.findViewById(R.id.vehicle_register_fragment_plate_number_edit).isShown());
    // Pressing next on the empty vehicle step must be refused with the missing-plate toast.
    reg.findViewById(R.id.tv_action_bar_operation).performClick();
    assertEquals("车牌号未输入", ShadowToast.getTextOfLatestToast());

    type(reg, R.id.vehicle_register_fragment_plate_number_edit, "吉A12345");
    // Spinners are picked by position: 1 selects the second plate type, 2 the third insurer.
    pick(reg, R.id.vehicle_register_fragment_vehicle_type_spinner, 1);
    type(reg, R.id.vehicle_register_fragment_vehicle_notification_code_edit, "LSVAA4182E2123456");
    pick(reg, R.id.vehicle_register_fragment_insurer_spinner, 2);
    reg.findViewById(R.id.tv_action_bar_operation).performClick();
    // Idling the looper runs the switch to the licence step so its name field is shown.
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(reg.findViewById(R.id.license_info_fragment_name_edit).isShown());
    // On the licence step the bottom button submits; an empty name is refused first.
    reg.findViewById(R.id.register_activity_next_btn).performClick();
    assertEquals("姓名未输入", ShadowToast.getTextOfLatestToast());

    type(reg, R.id.license_info_fragment_name_edit, "张三");
    type(reg, R.id.license_info_fragment_id_edit, "220102199001011234");
    type(reg, R.id.license_info_fragment_license_id_edit, "220102199001011234");
    type(reg, R.id.license_info_fragment_file_no_edit, "220100123456");
    reg.findViewById(R.id.register_activity_next_btn).performClick();
    return mainUser(reg);
  }

  /** Waits for the screen to start MainActivity and returns the user it hands over. */
  private static User mainUser(Activity a) {
    Intent[] next = new Intent[1];
    // Polls until any activity starts, then requires it to be MainActivity; the user travels as
    // the "user" parcelable extra.
    TestSupport.waitFor("main screen", () -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
    assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
    return next[0].getExtras().getParcelable("user");
  }

  private static void idleFor(long ms) {
    // Uses waitFor as a timed pause: the condition stays false until ms milliseconds have passed,
    // e.g. 500 in the refusal test.
    long end = System.currentTimeMillis() + ms;
    TestSupport.waitFor("idle", () -> System.currentTimeMillis() > end);
  }

  private static int currentUserStatus(String token) throws Exception {
    // Calls the backend's current-user endpoint directly with the bearer token and returns only
    // the HTTP status, telling a live token (200) from a revoked one (401).
    HttpURLConnection c = (HttpURLConnection) new URL(TestSupport.HOST + "/m/appuser/current").openConnection();
    c.setRequestProperty("Authorization", "Bearer " + token);
    return c.getResponseCode();
  }
}
