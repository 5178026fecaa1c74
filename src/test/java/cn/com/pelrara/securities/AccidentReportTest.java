package cn.com.pelrara.securities;

import static cn.com.pelrara.securities.TestSupport.get;
import static cn.com.pelrara.securities.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.graphics.PixelFormat;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.com.pelrara.securities.model.accident.ProofTemplate;
import cn.com.pelrara.securities.model.entity.User;
import cn.com.pelrara.securities.model.util.MediaUtil;
import cn.com.pelrara.securities.ui.accidentReport.AccidentInfo1Fragment_Diff;
import cn.com.pelrara.securities.ui.accidentReport.AccidentSituationActivity1_Diff;
import cn.com.pelrara.securities.ui.accidentReport.AccidentTemplate1Fragment;
import cn.com.pelrara.securities.ui.accidentReport.PartyInfo1Fragment_Diff;
import cn.com.pelrara.securities.ui.accidentReport.ProofAddition1Fragment;
import cn.com.pelrara.securities.ui.accidentReport.ProofDeal1Fragment;
import cn.com.pelrara.securities.ui.activities.CameraActivity;
import cn.com.pelrara.securities.ui.activities.CaseReportActivity;
import cn.com.pelrara.securities.ui.activities.QrcodeScanActivity;
import cn.com.pelrara.securities.ui.widget.CustomImageEditText;
import cn.com.pelrara.securities.ui.widget.CustomImageSpinner;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** Issue 5: open a report, choose the accident, collect and upload evidence, proof acceptance, other parties. */
@RunWith(RobolectricTestRunner.class)
public class AccidentReportTest {
  private User user;

  @Before
  public void setUp() {
    org.robolectric.shadows.ShadowLog.stream = System.out;
    TestSupport.startBackend();
    Intent[] main = new Intent[1];
    Activity login = TestSupport.typeLogin(TestSupport.SEED_USER, TestSupport.SEED_PASSWORD);
    waitFor("login", () -> (main[0] = shadowOf(login).getNextStartedActivity()) != null);
    user = main[0].getExtras().getParcelable("user");
  }

  // ---- jobs ----

  /** 报事故 → "无特殊拍照上报": title, five-step header at step 1, the accident-type step; "拨打122" calls. */
  @Test
  public void openReport() {
    CaseReportActivity report = Robolectric.buildActivity(CaseReportActivity.class, homeIntent()).setup().get();
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
    report.findViewById(R.id.accident_report_activity_call_btn).performClick();
    Intent call = shadowOf(report).getNextStartedActivity();
    assertEquals(Intent.ACTION_CALL, call.getAction());
    assertEquals("tel:122", call.getDataString());

    AccidentSituationActivity1_Diff a = openWizard(report);
    assertEquals("事故类型", text(a, R.id.tv_action_bar_title));
    assertEquals(View.INVISIBLE, a.findViewById(R.id.tv_action_bar_operation).getVisibility());
    assertEquals(color(a, R.color.case_report_activity_progress_text_now), ((TextView) a.findViewById(R.id.accident_template_fragment_text1)).getCurrentTextColor());
    assertEquals(color(a, R.color.case_report_activity_progress_text), ((TextView) a.findViewById(R.id.accident_template_fragment_text2)).getCurrentTextColor());
    assertTrue(a.mCurrentFragment instanceof AccidentTemplate1Fragment);
    assertTrue(a.findViewById(R.id.accident_template_fragment_single_btn).isShown());
  }

  /** 一辆车 = 个人事故; 两辆车 through DoubleCarFragment; 三辆车 the same way; back on this step closes the report. */
  @Test
  public void chooseAccidentTypeAndVehicleCount() {
    AccidentSituationActivity1_Diff a = openWizard();
    assertEquals(13, a.mAccidentTypeList.size());
    assertEquals(5, a.mProofTemplatesMap.get(a.mAccidentTypeList.get(0)).size());

    click(a, R.id.accident_template_fragment_single_btn);
    assertEquals(1, a.mVehicleCount);
    assertEquals(ProofTemplate.PERSONAL_ACCIDENT_TYPE_NAME, a.mCurrentAccidentType.getName());
    assertTrue(a.mCurrentFragment instanceof ProofAddition1Fragment);
    assertEquals("事故取证", text(a, R.id.tv_action_bar_title));
    assertEquals(5, grid(a, R.id.proof_addition_fragment_grid_view).getAdapter().getCount());
    click(a, R.id.tv_action_bar_back);
    assertEquals("事故类型", text(a, R.id.tv_action_bar_title));

    click(a, R.id.accident_template_fragment_double_btn);
    AdapterView<?> types = grid(a, R.id.double_car_grid_view);
    assertEquals(12, types.getAdapter().getCount());
    tapItem(types, 0); // 追尾
    assertEquals(2, a.mVehicleCount);
    assertEquals("Shunt", a.mCurrentAccidentType.getName());
    assertEquals(names("AnteroLateral", "PosteriorLateral", "CollidingParts_Onself", "CollidingParts_SecondMan",
        "Certificate_Onself", "Certificate_SecondMan"), templateNames(a));
    assertTrue(gridTexts(a).contains("乙方碰撞部位"));
    click(a, R.id.tv_action_bar_back);

    click(a, R.id.accident_template_fragment_three_btn);
    tapItem(grid(a, R.id.accident_template_fragment_three_car_grid), 0);
    assertEquals(3, a.mVehicleCount);
    assertEquals(names("AnteroLateral", "PosteriorLateral", "CollidingParts_Onself", "CollidingParts_SecondMan",
        "CollidingParts_ThreeMan", "Certificate_Onself", "Certificate_SecondMan", "Certificate_ThreeMan"), templateNames(a));
    assertTrue(gridTexts(a).contains("丙方行驶证与驾驶证"));
    click(a, R.id.tv_action_bar_back);

    click(a, R.id.tv_action_bar_back);
    assertTrue(a.isFinishing());
  }


  /**
   * 事故取证 (one vehicle): a photo per template through the camera screen, an extra "Other" photo, a voice note held
   * on the record button and played back, the place from location; "下一步" uploads and the server keeps them.
   */
  @Test
  public void collectEvidenceAndUpload() {
    AccidentSituationActivity1_Diff a = openWizard();
    allowDevice();
    click(a, R.id.accident_template_fragment_single_btn);
    for (int i = 0; i < 3; i++) {
      tapItem(grid(a, R.id.proof_addition_fragment_grid_view), i);
      takePhoto(a);
    }
    assertEquals("CollidingParts", lastCamera.getStringExtra("proofType"));
    click(a, R.id.proof_addition_fragment_add_photot_btn);
    takePhoto(a);
    assertEquals("其它现场图片", gridTexts(a).get(5));

    View record = v(a, R.id.proof_addition_fragment_record_btn);
    record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
    PopupWindow recorder = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    assertEquals("已经录音3秒", ((TextView) recorder.getContentView().findViewById(R.id.recorder_window_text)).getText().toString());
    record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    assertTrue(!recorder.isShowing());
    assertEquals("3S", ((TextView) v(a, R.id.proof_addition_fragment_audio_time_text)).getText().toString());
    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(MediaUtil.DEFAULT_RECORDER_FILE_PATH), new ShadowMediaPlayer.MediaInfo(3000, 0));
    click(a, R.id.proof_addition_fragment_play_btn);
    assertEquals(View.GONE, v(a, R.id.proof_addition_fragment_audio_ready_tag).getVisibility());

    click(a, R.id.tv_action_bar_operation);
    waitFor("upload", () -> a.mCurrentFragment instanceof ProofDeal1Fragment);
    assertEquals("证据上传成功", ShadowToast.getTextOfLatestToast());
    JsonObject stored = stub("/stub/accident/" + a.mAccidentId);
    JsonObject accident = stored.getAsJsonObject("accident");
    assertEquals("Personal", accident.get("accidentType").getAsString());
    assertEquals(1, accident.get("vehicleCount").getAsInt());
    assertEquals("Accepting", accident.get("status").getAsString());
    assertEquals(43.88, accident.get("latitude").getAsDouble(), 1e-6);
    List<String> proofs = new ArrayList<>();
    for (int i = 0; i < stored.getAsJsonArray("proofs").size(); i++) {
      JsonObject proof = stored.getAsJsonArray("proofs").get(i).getAsJsonObject();
      proofs.add(proof.get("name").getAsString());
      assertTrue(get(proof.get("filePath").getAsString().substring(TestSupport.HOST.length())).length() > 0);
    }
    proofs.sort(null);
    assertEquals(names("AnteroLateral", "Audio", "CollidingParts", "Other_0", "PosteriorLateral"), proofs);
    assertEquals("证据审核", text(a, R.id.tv_action_bar_title));
  }

  /** A required photo missing: the screen's refusal, and nothing reaches the server. */
  @Test
  public void missingRequiredPhotoIsRefused() {
    AccidentSituationActivity1_Diff a = openWizard();
    allowDevice();
    click(a, R.id.accident_template_fragment_single_btn);
    click(a, R.id.tv_action_bar_operation);
    assertEquals("缺少必要的关键性照片，请完善后再次提交", ShadowToast.getTextOfLatestToast());
    tapItem(grid(a, R.id.proof_addition_fragment_grid_view), 0);
    takePhoto(a);
    tapItem(grid(a, R.id.proof_addition_fragment_grid_view), 3); // not required
    takePhoto(a);
    ShadowToast.reset();
    click(a, R.id.tv_action_bar_operation);
    assertEquals("缺少必要的关键性照片，请完善后再次提交", ShadowToast.getTextOfLatestToast());
    assertTrue(a.mCurrentFragment instanceof ProofAddition1Fragment);
    assertEquals(0, new JsonParser().parse(get("/stub/accidents")).getAsJsonArray().size());
  }

  // ---- helpers ----

  private Intent lastCamera;

  /** Camera, location and microphone allowed; the phone's position is known. */
  private static void allowDevice() {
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

  /** The camera screen the step started: preview, shutter, "使用照片"; its result goes back to the report. */
  private void takePhoto(AccidentSituationActivity1_Diff a) {
    ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
    lastCamera = started.intent;
    assertEquals(CameraActivity.class.getName(), started.intent.getComponent().getClassName());
    CameraActivity cam = Robolectric.buildActivity(CameraActivity.class, started.intent).setup().get();
    ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) cam.findViewById(R.id.camera_activity_preview_surface)).getFakeSurfaceHolder();
    for (SurfaceHolder.Callback cb : new ArrayList<>(holder.getCallbacks())) cb.surfaceCreated(holder);
    holder.emitSurfaceChanged(PixelFormat.OPAQUE, 640, 480);
    cam.findViewById(R.id.camera_activity_take_photo_btn).performClick();
    shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.photo_window_ensure_btn).performClick();
    assertTrue(cam.isFinishing());
    shadowOf(a).receiveResult(started.intent, shadowOf(cam).getResultCode(), shadowOf(cam).getResultIntent());
    shadowOf(Looper.getMainLooper()).idle();
  }

  private static JsonObject stub(String path) {
    return new JsonParser().parse(get(path)).getAsJsonObject();
  }

  private Intent homeIntent() {
    Intent i = new Intent(RuntimeEnvironment.getApplication(), CaseReportActivity.class);
    Bundle b = new Bundle();
    b.putParcelable("user", user);
    i.putExtras(b);
    return i;
  }

  private AccidentSituationActivity1_Diff openWizard() {
    return openWizard(Robolectric.buildActivity(CaseReportActivity.class, homeIntent()).setup().get());
  }

  private AccidentSituationActivity1_Diff openWizard(CaseReportActivity report) {
    report.findViewById(R.id.accident_report_activity_no_special_btn).performClick();
    Intent next = shadowOf(report).getNextStartedActivity();
    assertEquals(AccidentSituationActivity1_Diff.class.getName(), next.getComponent().getClassName());
    AccidentSituationActivity1_Diff a = Robolectric.buildActivity(AccidentSituationActivity1_Diff.class, next).setup().get();
    waitFor("accident types and templates", () -> a.mProofTemplatesMap != null);
    return a;
  }

  private static void click(Activity a, int id) {
    a.findViewById(id).performClick();
    shadowOf(Looper.getMainLooper()).idle();
  }

  private static String text(Activity a, int id) {
    return ((TextView) a.findViewById(id)).getText().toString();
  }

  private static int color(Activity a, int id) {
    return a.getResources().getColor(id);
  }

  /** A view of the step on show (hidden steps keep their views). */
  private static View v(AccidentSituationActivity1_Diff a, int id) {
    shadowOf(Looper.getMainLooper()).idle();
    View found = a.mCurrentFragment.getView().findViewById(id);
    return found != null ? found : a.findViewById(id);
  }

  private static AdapterView<?> grid(AccidentSituationActivity1_Diff a, int id) {
    return (AdapterView<?>) v(a, id);
  }

  private static void tapItem(AdapterView<?> list, int position) {
    list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    shadowOf(Looper.getMainLooper()).idle();
  }

  private static List<String> names(String... names) {
    List<String> l = new ArrayList<>();
    for (String n : names) l.add(n);
    return l;
  }

  private static List<String> templateNames(AccidentSituationActivity1_Diff a) {
    List<String> l = new ArrayList<>();
    for (ProofTemplate t : a.mCurrentProofTemplate) l.add(t.getName());
    return l;
  }

  private static List<String> gridTexts(AccidentSituationActivity1_Diff a) {
    AdapterView<?> g = grid(a, R.id.proof_addition_fragment_grid_view);
    List<String> l = new ArrayList<>();
    for (int i = 0; i < g.getAdapter().getCount(); i++) {
      l.add(((TextView) g.getAdapter().getView(i, null, g).findViewById(R.id.proof_template_grid_item_text)).getText().toString());
    }
    return l;
  }
}
