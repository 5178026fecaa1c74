package cn.com.pelrara.securities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.com.pelrara.securities.model.entity.InsuranceCompany;
import cn.com.pelrara.securities.model.entity.PlateType;
import cn.com.pelrara.securities.ui.accidentReport.AccidentSituationActivity1;
import cn.com.pelrara.securities.ui.accidentReport.PartyInfo1Fragment;
import cn.com.pelrara.securities.ui.accidentReport.ProofDeal1Fragment;
import cn.com.pelrara.securities.ui.activities.CameraActivity;
import cn.com.pelrara.securities.ui.activities.CaseReportActivity;
import cn.com.pelrara.securities.ui.activities.LoginActivity;
import cn.com.pelrara.securities.ui.activities.MainActivity;
import cn.com.pelrara.securities.ui.adapter.HomeGridItem;
import cn.com.pelrara.securities.ui.widget.CustomImageEditText;
import cn.com.pelrara.securities.zhsSmackIm.im.IMService;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSurfaceView;

import stubserver.BackendServer;

/** Shared by the tests: the backend replacement, waiting on the main looper, stub-only calls, screen gestures. */
public class TestSupport {

  public static final String HOST = "http://traffic-app.example";
  public static final String SEED_USER = "13800000000";
  public static final String SEED_PASSWORD = "123456";

  /**
   * Starts the backend replacement (once) and resets its data to the seed. FileProvider keeps the
   * roots it found in a static cache, while each test has new storage folders: cleared too.
   */
  public static void startBackend() {
    BackendServer.start();
    BackendServer.reset();
    try {
      Field roots = FileProvider.class.getDeclaredField("sCache");
      roots.setAccessible(true);
      ((Map<?, ?>) roots.get(null)).clear();
    } catch (ReflectiveOperationException e) {
      throw new AssertionError(e);
    }
  }

  /** Idles the main looper until the condition holds; fails after the timeout. */
  public static void waitFor(String what, Callable<Boolean> condition) {
    long end = System.currentTimeMillis() + 20000;
    try {
      while (true) {
        shadowOf(Looper.getMainLooper()).idle();
        if (condition.call()) {
          return;
        }
        assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
        Thread.sleep(20);
      }
    } catch (Exception e) {
      throw new AssertionError(what, e);
    }
  }

  /** Opens the launcher (LoginActivity), types the name and password and taps "登录". */
  public static LoginActivity typeLogin(String userName, String password) {
    LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    ((EditText) login.findViewById(R.id.login_activity_user_name_edit)).setText(userName);
    ((EditText) login.findViewById(R.id.login_activity_password_edit)).setText(password);
    login.findViewById(R.id.login_activity_login_btn).performClick();
    return login;
  }

  /**
   * Logs in through LoginActivity and starts the MainActivity it asks for, as the system would:
   * the IMService that MainActivity starts and binds runs for real and hands it its binder.
   */
  public static MainActivity logIn(String userName, String password) {
    LoginActivity login = typeLogin(userName, password);
    Intent[] next = new Intent[1];
    waitFor("main screen", () -> (next[0] = shadowOf(login).getNextStartedActivity()) != null);
    assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
    Application app = RuntimeEnvironment.getApplication();
    // An earlier test's chat session (its thread outlives the test) would take this user's messages:
    // closed first, through a Runnable kept where every test's class loader can reach it.
    Object earlier = System.getProperties().remove("test.im.disconnect");
    if (earlier instanceof Runnable) {
      ((Runnable) earlier).run();
    }
    IMService service = Robolectric.buildService(IMService.class).create().startCommand(0, 1).get();
    System.getProperties().put("test.im.disconnect", (Runnable) service::disconnect);
    shadowOf(app).setComponentNameAndServiceForBindService(
        new ComponentName(app, IMService.class), service.onBind(null));
    return Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
  }

  /** A plain GET on the backend replacement (stub-only endpoints: what a person or a phone does). */
  public static String get(String path) {
    try {
      HttpURLConnection c = (HttpURLConnection) new URL(HOST + path).openConnection();
      InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      byte[] buf = new byte[4096];
      for (int n; in != null && (n = in.read(buf)) > 0; ) {
        out.write(buf, 0, n);
      }
      return out.toString("UTF-8");
    } catch (Exception e) {
      throw new AssertionError(path, e);
    }
  }

  /** The stub-only endpoint's JSON object. */
  public static JsonObject stub(String path) {
    return new JsonParser().parse(get(path)).getAsJsonObject();
  }

  /** Lets time pass on the main looper (the proof step polls every few seconds) until the condition holds. */
  public static void poll(String what, Callable<Boolean> condition) {
    waitFor(what, () -> {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
      return condition.call();
    });
  }

  // ---- gestures on a screen ----

  /** Taps the view and starts the screen it asks for, as the system would. */
  public static <T extends Activity> T open(Activity from, int viewId, Class<T> cls) {
    from.findViewById(viewId).performClick();
    Intent next = shadowOf(from).getNextStartedActivity();
    assertNotNull(next);
    assertEquals(cls.getName(), next.getComponent().getClassName());
    return Robolectric.buildActivity(cls, next).setup().get();
  }

  /** A view of the screen; in the report wizard, of the step on show first (hidden steps keep their views). */
  public static View v(Activity a, int id) {
    if (!(a instanceof AccidentSituationActivity1)) {
      return a.findViewById(id);
    }
    shadowOf(Looper.getMainLooper()).idle();
    View step = ((AccidentSituationActivity1) a).mCurrentFragment.getView();
    View found = step == null ? null : step.findViewById(id);
    return found != null ? found : a.findViewById(id);
  }

  public static void click(Activity a, int id) {
    v(a, id).performClick();
    shadowOf(Looper.getMainLooper()).idle();
  }

  public static void tapItem(AdapterView<?> list, int position) {
    list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    shadowOf(Looper.getMainLooper()).idle();
  }

  public static String text(Activity a, int id) {
    return String.valueOf(((TextView) v(a, id)).getText());
  }

  public static String text(View v, int id) {
    return String.valueOf(((TextView) v.findViewById(id)).getText());
  }

  public static EditText edit(Activity a, int id) {
    return ((CustomImageEditText) v(a, id)).getEditText();
  }

  public static void type(Activity a, int id, String value) {
    edit(a, id).setText(value);
  }

  public static PopupWindow latestPopup() {
    return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
  }

  /** Taps the picker's text and the row at position in the list it opens; the picker then shows that row. */
  public static void pick(Activity a, int spinnerId, int position) {
    View spinner = a.findViewById(spinnerId);
    spinner.findViewById(R.id.custom_image_spinner_text).performClick();
    PopupWindow popup = latestPopup();
    assertTrue(popup != null && popup.isShowing());
    ListView list = (ListView) popup.getContentView().findViewById(R.id.custom_spinner_window_list);
    list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    assertFalse(popup.isShowing());
    assertEquals(list.getAdapter().getItem(position), text(spinner, R.id.custom_image_spinner_text));
  }

  // ---- the accident report (issue 5's screens), as a user goes through them ----

  /** Camera, location and microphone allowed; the phone's position is known. */
  public static void allowDevice() {
    Application app = RuntimeEnvironment.getApplication();
    shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.RECORD_AUDIO);
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    Location here = new Location(LocationManager.GPS_PROVIDER);
    here.setLatitude(43.88);
    here.setLongitude(125.32);
    here.setTime(System.currentTimeMillis());
    shadowOf((LocationManager) app.getSystemService(Application.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
  }

  /** The camera screen the step started: preview, shutter, "使用照片"; its result goes back. Returns what started it. */
  public static Intent takePhoto(AccidentSituationActivity1 a) {
    ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
    assertEquals(CameraActivity.class.getName(), started.intent.getComponent().getClassName());
    CameraActivity cam = Robolectric.buildActivity(CameraActivity.class, started.intent).setup().get();
    ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) cam.findViewById(R.id.camera_activity_preview_surface)).getFakeSurfaceHolder();
    for (SurfaceHolder.Callback cb : new ArrayList<>(holder.getCallbacks())) cb.surfaceCreated(holder);
    holder.emitSurfaceChanged(PixelFormat.OPAQUE, 640, 480);
    cam.findViewById(R.id.camera_activity_take_photo_btn).performClick();
    latestPopup().getContentView().findViewById(R.id.photo_window_ensure_btn).performClick();
    assertTrue(cam.isFinishing());
    shadowOf(a).receiveResult(started.intent, shadowOf(cam).getResultCode(), shadowOf(cam).getResultIntent());
    shadowOf(Looper.getMainLooper()).idle();
    return started.intent;
  }

  /** Home tab, grid "报事故". */
  public static CaseReportActivity openCaseReport(MainActivity main) {
    AdapterView<?> home = (AdapterView<?>) main.findViewById(R.id.home_grid_view);
    assertEquals("报事故", ((HomeGridItem) ((Map<?, ?>) home.getAdapter().getItem(0)).get("item")).title);
    tapItem(home, 0);
    Intent next = shadowOf(main).getNextStartedActivity();
    assertEquals(CaseReportActivity.class.getName(), next.getComponent().getClassName());
    return Robolectric.buildActivity(CaseReportActivity.class, next).setup().get();
  }

  /** "无特殊拍照上报": the report wizard, once it has the accident types and templates. */
  public static ActivityController<AccidentSituationActivity1> openWizard(CaseReportActivity report) {
    report.findViewById(R.id.accident_report_activity_no_special_btn).performClick();
    Intent next = shadowOf(report).getNextStartedActivity();
    assertEquals(AccidentSituationActivity1.class.getName(), next.getComponent().getClassName());
    ActivityController<AccidentSituationActivity1> wizard =
        Robolectric.buildActivity(AccidentSituationActivity1.class, next).setup();
    waitFor("accident types and templates", () -> wizard.get().mProofTemplatesMap != null);
    return wizard;
  }

  /** 报事故 → 无特殊拍照上报 → 两辆车 追尾, the first photos of its list (4: the required ones), uploaded → 证据审核. */
  public static ActivityController<AccidentSituationActivity1> uploadTwoVehicles(MainActivity main, int photos, boolean voice) {
    ActivityController<AccidentSituationActivity1> wizard = openWizard(openCaseReport(main));
    AccidentSituationActivity1 a = wizard.get();
    allowDevice();
    click(a, R.id.accident_template_fragment_double_btn);
    tapItem((AdapterView<?>) v(a, R.id.double_car_grid_view), 0);
    for (int i = 0; i < photos; i++) {
      tapItem((AdapterView<?>) v(a, R.id.proof_addition_fragment_grid_view), i);
      takePhoto(a);
    }
    if (voice) { // the record button held for two seconds
      View record = v(a, R.id.proof_addition_fragment_record_btn);
      record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
      record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }
    click(a, R.id.tv_action_bar_operation);
    waitFor("upload", () -> a.mCurrentFragment instanceof ProofDeal1Fragment);
    return wizard;
  }

  /** The back office accepts the proofs → 当事人信息, once its pickers have their lists. */
  public static void acceptProofs(AccidentSituationActivity1 a) {
    get("/stub/accident/" + a.mAccidentId + "/accept");
    poll("accepted", () -> a.mCurrentFragment instanceof PartyInfo1Fragment);
    waitFor("insurers and plate types", () -> a.mCurrentFragment.getView() != null
        && InsuranceCompany.getInstanceList().size() > 0 && PlateType.getPlateTypeList().size() > 0);
  }
}
