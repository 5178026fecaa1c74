package cn.com.pelrara.securities;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (README): starts the backend replacement and, under Robolectric, the app
 * (SecurityApplication) and its launcher activity, then prints what the first screen shows. Not a
 * test: surefire's default includes leave it out; run it with -Dtest=Start.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

  @Test
  public void start() throws Exception {
    stubserver.BackendServer.start();
    Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
        .getLaunchIntentForPackage("cn.com.pelrara.securities");
    Activity first = Robolectric.buildActivity(
        Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
    StringBuilder out = new StringBuilder("First screen: " + first.getClass().getSimpleName() + "\n");
    print(first.getWindow().getDecorView(), out);
    System.out.println(out);
  }

  private static void print(View v, StringBuilder out) {
    if (v.getVisibility() != View.VISIBLE) {
      return;
    }
    if (v instanceof TextView) {
      TextView t = (TextView) v;
      CharSequence text = t.getText().length() > 0 ? t.getText() : t.getHint();
      if (text != null && text.length() > 0) {
        out.append("  [").append(v.getClass().getSimpleName()).append("] ").append(text).append('\n');
      }
    }
    if (v instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
        print(((ViewGroup) v).getChildAt(i), out);
      }
    }
  }
}
