package cn.com.pelrara.securities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.widget.EditText;

import cn.com.pelrara.securities.ui.activities.LoginActivity;
import cn.com.pelrara.securities.ui.activities.MainActivity;
import cn.com.pelrara.securities.zhsSmackIm.im.IMService;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubserver.BackendServer;

/** Shared by the tests: the backend replacement, waiting on the main looper, stub-only calls. */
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
}
