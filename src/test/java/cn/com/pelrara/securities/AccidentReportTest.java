/*
 * Robolectric tests that drive the accident report end to end against a stub backend, from the
 * report screen through the step-by-step wizard to the party step. setUp starts the backend before
 * logging in, so each test begins from a fresh MainActivity and an emptied ProofPhotoMap
 * singleton. The wizard, AccidentSituationActivity1, swaps its step by replacing mCurrentFragment.
 * Each test checks that field, the on-screen views, and the JSON the stub stored, which
 * TestSupport's stub and get fetch. The private helpers at the end walk the wizard to a given
 * step, read proof paths back from the stub, and register a second driver over plain HTTP so a
 * scanned code has a vehicle behind it.
 */
package cn.com.pelrara.securities;

import static cn.com.pelrara.securities.TestSupport.acceptProofs;
import static cn.com.pelrara.securities.TestSupport.allowDevice;
import static cn.com.pelrara.securities.TestSupport.click;
import static cn.com.pelrara.securities.TestSupport.edit;
import static cn.com.pelrara.securities.TestSupport.get;
import static cn.com.pelrara.securities.TestSupport.latestPopup;
import static cn.com.pelrara.securities.TestSupport.openCaseReport;
import static cn.com.pelrara.securities.TestSupport.poll;
import static cn.com.pelrara.securities.TestSupport.stub;
import static cn.com.pelrara.securities.TestSupport.takePhoto;
import static cn.com.pelrara.securities.TestSupport.tapItem;
import static cn.com.pelrara.securities.TestSupport.text;
import static cn.com.pelrara.securities.TestSupport.uploadTwoVehicles;
import static cn.com.pelrara.securities.TestSupport.v;
import static cn.com.pelrara.securities.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.location.Address;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.com.pelrara.securities.model.accident.ProofPhotoMap;
import cn.com.pelrara.securities.model.accident.ProofTemplate;
import cn.com.pelrara.securities.model.entity.PlateType;
import cn.com.pelrara.securities.model.camera.DefaultEasyCamera;
import cn.com.pelrara.securities.model.entity.User;
import cn.com.pelrara.securities.model.util.MediaUtil;
import cn.com.pelrara.securities.ui.accidentReport.AccidentInfo1Fragment;
import cn.com.pelrara.securities.ui.accidentReport.AccidentSituationActivity1;
import cn.com.pelrara.securities.ui.accidentReport.AccidentTemplate1Fragment;
import cn.com.pelrara.securities.ui.accidentReport.PartyInfo1Fragment;
import cn.com.pelrara.securities.ui.accidentReport.ProofAddition1Fragment;
import cn.com.pelrara.securities.ui.accidentReport.ProofDeal1Fragment;
import cn.com.pelrara.securities.ui.activities.CameraActivity;
import cn.com.pelrara.securities.ui.activities.CaseReportActivity;
import cn.com.pelrara.securities.ui.activities.MainActivity;
import cn.com.pelrara.securities.ui.activities.QrcodeScanActivity;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** Issue 5: open a report, choose the accident, collect and upload evidence, proof acceptance, other parties. */
@RunWith(RobolectricTestRunner.class)
public class AccidentReportTest {
  /**
   * The logged-in home screen from setUp; every report in these tests is opened from it through
   * openCaseReport.
   */
  private MainActivity main;
  /**
   * Taken from main after login; otherPartyByQrScan checks that this user's access token is handed
   * to the scanner screen.
   */
  private User user;

  @Before
  public void setUp() {
    // The backend is started before logIn below, and every stub and get call in the tests reads
    // from it.
    TestSupport.startBackend();
    ProofPhotoMap.getInstance().clearPhotoMap(); // the process-wide photo holder starts empty, as in a new app process
    main = TestSupport.logIn(TestSupport.SEED_USER, TestSupport.SEED_PASSWORD);
    user = main.mUser;
  }

  // ---- jobs ----

  /**
   * 报事故 → "无特殊拍照上报": title, five-step header at step 1, the accident-type step; "拨打122" asks for the call
   * permission first, then calls. The screen also opens from extras with no user.
   */
  @Test
  public void openReport() {
    // A report screen built from extras with an empty Bundle and no user; setup finishing without
    // an exception is the whole check for that case.
    Robolectric.buildActivity(CaseReportActivity.class, new Intent().putExtras(new Bundle())).setup();
    CaseReportActivity report = openCaseReport(main);
    // The first tap comes before CALL_PHONE is granted, so it must only request the permission.
    report.findViewById(R.id.accident_report_activity_call_btn).performClick();
    ShadowActivity.PermissionsRequest asked = shadowOf(report).getLastRequestedPermission();
    assertEquals(Manifest.permission.CALL_PHONE, asked.requestedPermissions[0]);
    assertTrue(!Intent.ACTION_CALL.equals(shadowOf(report).getNextStartedActivity().getAction())); // the request, no call
    // Robolectric does not answer permission requests itself, so the grant is recorded and the
    // result callback is then invoked by hand with PERMISSION_GRANTED.
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
    report.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
    Intent call = shadowOf(report).getNextStartedActivity();
    assertEquals(Intent.ACTION_CALL, call.getAction());
    assertEquals("tel:122", call.getDataString());
    // Once the permission is held, a second tap dials straight away without asking again.
    report.findViewById(R.id.accident_report_activity_call_btn).performClick();
    assertEquals("tel:122", shadowOf(report).getNextStartedActivity().getDataString());

    AccidentSituationActivity1 a = TestSupport.openWizard(report).get();
    assertEquals("事故类型", text(a, R.id.tv_action_bar_title));
    assertEquals(View.INVISIBLE, a.findViewById(R.id.tv_action_bar_operation).getVisibility());
    // Step 1 of the header uses the "now" colour and step 2 the plain one, which is how the header
    // marks step 1 as current.
    assertEquals(color(a, R.color.case_report_activity_progress_text_now), ((TextView) a.findViewById(R.id.accident_template_fragment_text1)).getCurrentTextColor());
    assertEquals(color(a, R.color.case_report_activity_progress_text), ((TextView) a.findViewById(R.id.accident_template_fragment_text2)).getCurrentTextColor());
    assertTrue(a.mCurrentFragment instanceof AccidentTemplate1Fragment);
    assertTrue(a.findViewById(R.id.accident_template_fragment_single_btn).isShown());
  }

  /** 一辆车 = 个人事故; 两辆车 through DoubleCarFragment; 三辆车 the same way; back on this step closes the report. */
  @Test
  public void chooseAccidentTypeAndVehicleCount() {
    AccidentSituationActivity1 a = openWizard();
    // Thirteen accident types are loaded, and the double-car grid later offers twelve of them.
    assertEquals(13, a.mAccidentTypeList.size());
    assertEquals(5, a.mProofTemplatesMap.get(a.mAccidentTypeList.get(0)).size());

    // The single-vehicle button needs no type choice: it sets one vehicle and the personal type,
    // then opens the evidence step with five templates.
    click(a, R.id.accident_template_fragment_single_btn);
    assertEquals(1, a.mVehicleCount);
    assertEquals(ProofTemplate.PERSONAL_ACCIDENT_TYPE_NAME, a.mCurrentAccidentType.getName());
    assertTrue(a.mCurrentFragment instanceof ProofAddition1Fragment);
    assertEquals("事故取证", text(a, R.id.tv_action_bar_title));
    assertEquals(5, grid(a, R.id.proof_addition_fragment_grid_view).getAdapter().getCount());
    // Back from the evidence step returns to the type step without closing the wizard.
    click(a, R.id.tv_action_bar_back);
    assertEquals("事故类型", text(a, R.id.tv_action_bar_title));

    click(a, R.id.accident_template_fragment_double_btn);
    AdapterView<?> types = grid(a, R.id.double_car_grid_view);
    assertEquals(12, types.getAdapter().getCount());
    // Position 0 of the two-car grid maps to the type named "Shunt".
    tapItem(types, 0); // 追尾
    assertEquals(2, a.mVehicleCount);
    assertEquals("Shunt", a.mCurrentAccidentType.getName());
    // For two vehicles, two scene shots come first, then colliding parts and a certificate for
    // each party, six templates in all.
    assertEquals(names("AnteroLateral", "PosteriorLateral", "CollidingParts_Onself", "CollidingParts_SecondMan",
        "Certificate_Onself", "Certificate_SecondMan"), templateNames(a));
    assertTrue(gridTexts(a).contains("乙方碰撞部位"));
    click(a, R.id.tv_action_bar_back);

    // Three vehicles follow the same order with a ThreeMan entry added to each per-party kind,
    // giving eight templates.
    click(a, R.id.accident_template_fragment_three_btn);
    tapItem(grid(a, R.id.accident_template_fragment_three_car_grid), 0);
    assertEquals(3, a.mVehicleCount);
    assertEquals(names("AnteroLateral", "PosteriorLateral", "CollidingParts_Onself", "CollidingParts_SecondMan",
        "CollidingParts_ThreeMan", "Certificate_Onself", "Certificate_SecondMan", "Certificate_ThreeMan"), templateNames(a));
    assertTrue(gridTexts(a).contains("丙方行驶证与驾驶证"));
    click(a, R.id.tv_action_bar_back);

    // A second back while on the type step finishes the activity itself.
    click(a, R.id.tv_action_bar_back);
    assertTrue(a.isFinishing());
  }

  /**
   * The screen recreated on the first step: the step comes back once, the shared images stay, and the report goes on;
   * the phone turned on a later step keeps the screen and its step.
   */
  @Test
  public void firstStepRecreated() {
    // The controller is kept so that recreate and configurationChange can be called on the same
    // screen later.
    ActivityController<AccidentSituationActivity1> wizard = TestSupport.openWizard(openCaseReport(main));
    // Going to the evidence step and back fills the shared default-image map, and its size is
    // taken as the reference for after recreation.
    click(wizard.get(), R.id.accident_template_fragment_single_btn);
    click(wizard.get(), R.id.tv_action_bar_back);
    int images = ProofPhotoMap.getInstance().getmTemplateDefaultMap().size();
    assertTrue(images > 0);

    AccidentSituationActivity1 a = wizard.recreate().get();
    // The recreated instance loads its types and templates again, so the test waits for the map
    // before touching the screen.
    waitFor("accident types and templates", () -> a.mProofTemplatesMap != null);
    // Exactly one type fragment must exist; a fragment restored by the manager plus a freshly
    // added one would count two.
    assertEquals(1, a.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof AccidentTemplate1Fragment).count());
    assertTrue(a.mCurrentFragment instanceof AccidentTemplate1Fragment);
    assertEquals(images, ProofPhotoMap.getInstance().getmTemplateDefaultMap().size());
    click(a, R.id.accident_template_fragment_single_btn);
    assertEquals("事故取证", text(a, R.id.tv_action_bar_title));
    Configuration turned = new Configuration(a.getResources().getConfiguration());
    turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
    // Robolectric's configurationChange returns the same instance only when the activity handles
    // the change itself; otherwise it recreates it.
    assertEquals(a, wizard.configurationChange(turned).get()); // a turn on a later step keeps the screen and its step
    assertEquals("事故取证", text(a, R.id.tv_action_bar_title));
    click(a, R.id.tv_action_bar_back);
    assertTrue(a.mCurrentFragment instanceof AccidentTemplate1Fragment);
    assertTrue(a.findViewById(R.id.accident_template_fragment_single_btn).isShown());
  }

  /**
   * 事故取证 (one vehicle): a photo per template through the camera screen, an extra "Other" photo, a voice note held
   * on the record button and played back, the place from location; "下一步" uploads and the server keeps them.
   */
  @Test
  public void collectEvidenceAndUpload() {
    AccidentSituationActivity1 a = openWizard();
    // Device access is allowed before the evidence step opens;
    // extraPhotosNeedTheCameraAndStopAtTen checks what happens without it.
    allowDevice();
    click(a, R.id.accident_template_fragment_single_btn);
    Intent camera = null;
    // Templates 0 to 2 are photographed; the camera intent from the last tap names
    // "CollidingParts", so position 2 holds that template.
    for (int i = 0; i < 3; i++) {
      tapItem(grid(a, R.id.proof_addition_fragment_grid_view), i);
      camera = takePhoto(a);
    }
    assertEquals("CollidingParts", camera.getStringExtra("proofType"));
    // The extra photo is appended after the five templates as position 5, and it is stored on the
    // server as "Other_0".
    click(a, R.id.proof_addition_fragment_add_photot_btn);
    takePhoto(a);
    assertEquals("其它现场图片", gridTexts(a).get(5));

    View record = v(a, R.id.proof_addition_fragment_record_btn);
    // The record button reacts to touch events, not clicks: a held press shows the recorder popup
    // and a release ends the recording.
    record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
    // After 2500 ms of idling the popup reads three seconds, and after release the length label
    // reads "3S".
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
    PopupWindow recorder = latestPopup();
    assertEquals("已经录音3秒", ((TextView) recorder.getContentView().findViewById(R.id.recorder_window_text)).getText().toString());
    record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    assertTrue(!recorder.isShowing());
    assertEquals("3S", ((TextView) v(a, R.id.proof_addition_fragment_audio_time_text)).getText().toString());
    // Without media info registered for the recorder file, the shadow player has nothing to play;
    // 3000 ms matches the recorded length.
    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(MediaUtil.DEFAULT_RECORDER_FILE_PATH), new ShadowMediaPlayer.MediaInfo(3000, 0));
    click(a, R.id.proof_addition_fragment_play_btn);
    assertEquals(View.GONE, v(a, R.id.proof_addition_fragment_audio_ready_tag).getVisibility());

    // The action bar operation button uploads the evidence; the step only changes once the upload
    // has finished.
    click(a, R.id.tv_action_bar_operation);
    waitFor("upload", () -> a.mCurrentFragment instanceof ProofDeal1Fragment);
    assertEquals("证据上传成功", ShadowToast.getTextOfLatestToast());
    JsonObject stored = stub("/stub/accident/" + a.mAccidentId);
    JsonObject accident = stored.getAsJsonObject("accident");
    assertEquals("Personal", accident.get("accidentType").getAsString());
    assertEquals(1, accident.get("vehicleCount").getAsInt());
    assertEquals("Accepting", accident.get("status").getAsString());
    // The latitude is a double from the stored JSON, so it is compared within 1e-6 rather than
    // exactly.
    assertEquals(43.88, accident.get("latitude").getAsDouble(), 1e-6);
    List<String> proofs = new ArrayList<>();
    for (int i = 0; i < stored.getAsJsonArray("proofs").size(); i++) {
      JsonObject proof = stored.getAsJsonArray("proofs").get(i).getAsJsonObject();
      proofs.add(proof.get("name").getAsString());
      if (proof.get("fileType").getAsString().equals("Picture")) {
        // The stored filePath begins with HOST, so stripping that prefix leaves a path the stub
        // serves; a non-empty body shows the file was kept.
        assertTrue(get(proof.get("filePath").getAsString().substring(TestSupport.HOST.length())).length() > 0);
      }
    }
    // A null comparator sorts by natural order, so the check does not depend on the order the
    // server lists proofs in. Three templates, the audio and the extra photo make the five names,
    // so templates 3 and 4 are not needed to upload.
    proofs.sort(null);
    assertEquals(names("AnteroLateral", "Audio", "CollidingParts", "Other_0", "PosteriorLateral"), proofs);
    assertEquals("证据审核", text(a, R.id.tv_action_bar_title));
  }

  /** A required photo missing: the screen's refusal, and nothing reaches the server. */
  @Test
  public void missingRequiredPhotoIsRefused() {
    AccidentSituationActivity1 a = openWizard();
    allowDevice();
    click(a, R.id.accident_template_fragment_single_btn);
    // With no photo taken, the operation button is refused.
    click(a, R.id.tv_action_bar_operation);
    assertEquals("缺少必要的关键性照片，请完善后再次提交", ShadowToast.getTextOfLatestToast());
    tapItem(grid(a, R.id.proof_addition_fragment_grid_view), 0);
    takePhoto(a);
    // Positions 0 and 3 are taken but 1 and 2 are still missing, so the second attempt is refused
    // as well.
    tapItem(grid(a, R.id.proof_addition_fragment_grid_view), 3); // not required
    takePhoto(a);
    // The toast record is cleared so that the next check sees a new refusal, not the one shown
    // before.
    ShadowToast.reset();
    click(a, R.id.tv_action_bar_operation);
    assertEquals("缺少必要的关键性照片，请完善后再次提交", ShadowToast.getTextOfLatestToast());
    assertTrue(a.mCurrentFragment instanceof ProofAddition1Fragment);
    // The stub's accident list staying empty shows that no refused attempt created an accident.
    assertEquals(0, new JsonParser().parse(get("/stub/accidents")).getAsJsonArray().size());
  }

  /** The place from the phone's address lookup when the fix has no area code: an address with no road still gives it. */
  @Test
  @Config(shadows = HomeServicesTest.PhoneGeocoder.class)
  public void placeFromAnAddressWithNoRoad() {
    // The shadowed geocoder returns this single address, which has an address line and a locality
    // but no road.
    Address address = new Address(Locale.CHINA);
    address.setAddressLine(0, "吉林省长春市南关区");
    address.setLocality("长春市");
    HomeServicesTest.PhoneGeocoder.found = Collections.singletonList(address);
    AccidentSituationActivity1 a = openWizard();
    allowDevice();
    click(a, R.id.accident_template_fragment_single_btn);
    ProofAddition1Fragment step = (ProofAddition1Fragment) a.mCurrentFragment;
    waitFor("place", () -> step.position != null);
    // The place is the address's first line and the region name is its locality.
    assertEquals("吉林省长春市南关区", step.position);
    assertEquals("长春市", step.regionName);
  }

  /**
   * 证据审核: rejected proofs are listed; tapping one opens the evidence step in correction mode, the retaken photo
   * clears its error (C6), "重新提交" sends it and waiting resumes; accepted → 当事人信息.
   */
  @Test
  public void proofAcceptanceRejectRetakeThenAccept() {
    AccidentSituationActivity1 a = uploadTwoVehicles(main, 4, false).get();
    get("/stub/accident/" + a.mAccidentId + "/reject?proofs=CollidingParts_SecondMan");
    // The rejected proofs appear in this list on the review step once the wizard next checks with
    // the server.
    ListView errors = (ListView) v(a, R.id.proof_deal_fragment_error_list);
    poll("rejected proofs", () -> errors.getAdapter() != null && errors.getAdapter().getCount() == 1);
    // Error names take the form AccidentProof.<proof name>.Unclear.
    assertEquals("AccidentProof.CollidingParts_SecondMan.Unclear", a.mErrors.get(0).name);
    // The stored file path before the retake, used later to show that a new file replaced it.
    String before = proofPath(a, "CollidingParts_SecondMan");

    // Tapping an error opens the evidence step in correction mode, where the operation button
    // reads "完成" instead of going on.
    tapItem(errors, 0);
    assertTrue(a.mCurrentFragment instanceof ProofAddition1Fragment);
    assertEquals("完成", text(a, R.id.tv_action_bar_operation));
    AdapterView<?> g = grid(a, R.id.proof_addition_fragment_grid_view);
    // In the two-vehicle order, position 3 is CollidingParts_SecondMan, so the error mark shows on
    // that grid item.
    assertEquals(View.VISIBLE, g.getAdapter().getView(3, null, g).findViewById(R.id.proof_template_grid_item_error).getVisibility());
    // Finishing before the rejected photo is retaken is refused with "请修改完错误".
    click(a, R.id.tv_action_bar_operation);
    assertEquals("请修改完错误", ShadowToast.getTextOfLatestToast());
    tapItem(g, 3);
    takePhoto(a);
    // Retaking the photo at the error's position marks the error as dealt with, which lets "完成"
    // return to the review step.
    assertTrue(a.mErrors.get(0).hasDealt);
    click(a, R.id.tv_action_bar_operation);
    assertTrue(a.mCurrentFragment instanceof ProofDeal1Fragment);

    // Sending again empties the error list, stores a different file for the proof, and leaves the
    // accident in Accepting.
    click(a, R.id.proof_deal_fragment_repost_btn);
    waitFor("proofs sent again", () -> a.mErrors.isEmpty());
    assertTrue(!before.equals(proofPath(a, "CollidingParts_SecondMan")));
    assertEquals("Accepting", stub("/stub/accident/" + a.mAccidentId).getAsJsonObject("accident").get("status").getAsString());

    // Once the proofs are accepted, the wizard moves on to the party step.
    acceptProofs(a);
    assertEquals("当事人信息", text(a, R.id.tv_action_bar_title));
  }

  /**
   * 当事人信息: party A from the profile; B filled by scanning the other driver's code; a missing field is refused;
   * "下一步" checks the parties with the server and goes on to 责任认定.
   */
  @Test
  public void otherPartyByQrScan() throws Exception {
    // The other driver is registered first, so the vehicle id the scan carries exists on the
    // server.
    String vehicleId = registerOtherDriver();
    AccidentSituationActivity1 a = reachPartyInfo();
    // Party A's plate and phone come from the logged-in user's profile.
    assertEquals("车牌号码: 吉A12345", text(a, R.id.party_info_fragment_plate_no));
    assertEquals("电话号码: 13800000000", text(a, R.id.party_info_fragment_tel_no));
    // With party B empty, the first check to fail is the missing name.
    click(a, R.id.tv_action_bar_operation);
    assertEquals("姓名未输入", ShadowToast.getTextOfLatestToast());

    click(a, R.id.party_info_fragment_b_qrcode_scann);
    ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
    assertEquals(QrcodeScanActivity.class.getName(), started.intent.getComponent().getClassName());
    assertEquals(user.getmAccessToken(), started.intent.getStringExtra("access_token"));
    // The scanner screen is built from the same intent the wizard started, so it receives the
    // access token.
    QrcodeScanActivity scan = Robolectric.buildActivity(QrcodeScanActivity.class, started.intent).setup().get();
    // A code the server knows no vehicle for: it says so and scans again (the scanner drops its handler before a result).
    ZXingScannerView scanner = (ZXingScannerView) scan.findViewById(R.id.qrcode_scan_view);
    // The handler is cleared the way the scanner clears it before delivering a result; after a
    // refused code it must be set back to the screen.
    scanner.setResultHandler(null);
    scan.handleResult(new Result("V-unknown", null, null, BarcodeFormat.QR_CODE));
    waitFor("refused", () -> "获取当事人车辆信息失败，车辆不存在,请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
    assertTrue(!scan.isFinishing());
    // The handler being set back to the scan screen shows that scanning resumed after the unknown
    // vehicle was refused.
    assertEquals(scan, field(scanner, ZXingScannerView.class, "mResultHandler"));
    scan.handleResult(new Result(vehicleId, null, null, BarcodeFormat.QR_CODE));
    waitFor("share info", scan::isFinishing);
    // The scan screen's result is handed back to the wizard by hand, then the main looper runs so
    // the fields can be filled.
    shadowOf(a).receiveResult(started.intent, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
    shadowOf(Looper.getMainLooper()).idle();
    // Name, plate and insurer for party B come from the scanned vehicle's record.
    assertEquals("李四", edit(a, R.id.party_info_fragment_name_edit).getText().toString());
    assertEquals("吉B54321", edit(a, R.id.party_info_fragment_plate_no_edit).getText().toString());
    assertEquals("中国平安财产保险", spinner(a, R.id.party_info_fragment_insurer_edit));

    click(a, R.id.tv_action_bar_operation);
    waitFor("party check", () -> a.mCurrentFragment instanceof AccidentInfo1Fragment);
    // Litigant 1 is party B, typed SecondMan and carrying the registered driver's phone.
    assertEquals("SecondMan", a.mAccidentInfo.litigants.get(1).litigantType);
    assertEquals("13900000001", a.mAccidentInfo.litigants.get(1).phone);
  }

  /** Typed and picked party B with a plate the server objects to: its objections show first, "确定" goes on. */
  @Test
  public void typedPartyWithObjections() {
    AccidentSituationActivity1 a = reachPartyInfo();
    // Every text field is filled but no picker is chosen. The plate "ABC" is meant to draw an
    // objection from the server later.
    edit(a, R.id.party_info_fragment_name_edit).setText("王五");
    edit(a, R.id.party_info_fragment_identification_no_edit).setText("220102198801011111");
    edit(a, R.id.party_info_fragment_file_no_edit).setText("13900000002");
    edit(a, R.id.party_info_fragment_plate_no_edit).setText("ABC");
    click(a, R.id.tv_action_bar_operation);
    // The insurer is checked before the vehicle type, so the refusals come in that order.
    assertEquals("保险公司未选择", ShadowToast.getTextOfLatestToast());
    // Row 1 of the insurer list is the same insurer that the scanned record in otherPartyByQrScan
    // carries.
    pick(a, R.id.party_info_fragment_insurer_edit, 1);
    assertEquals("中国平安财产保险", spinner(a, R.id.party_info_fragment_insurer_edit));
    click(a, R.id.tv_action_bar_operation);
    assertEquals("车辆类型未选择", ShadowToast.getTextOfLatestToast());
    pick(a, R.id.party_info_fragment_vehicle_type_spinner, 0);

    click(a, R.id.tv_action_bar_operation);
    // A one-element array lets the lambda keep the popup it found, since lambdas can only capture
    // effectively final locals.
    PopupWindow[] check = new PopupWindow[1];
    waitFor("objections", () -> (check[0] = latestPopup()) != null
        && check[0].isShowing() && check[0].getContentView().findViewById(R.id.sign_window_tip_text) != null);
    String shown = ((TextView) check[0].getContentView().findViewById(R.id.sign_window_tip_text)).getText().toString();
    assertTrue(shown, shown.contains("乙方车牌号码格式不正确"));
    // While the objections are shown, the wizard stays on the party step.
    assertTrue(a.mCurrentFragment instanceof PartyInfo1Fragment);
    // "确定" accepts the objections and goes on to the accident step.
    check[0].getContentView().findViewById(R.id.left_window_ensure_btn).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(a.mCurrentFragment instanceof AccidentInfo1Fragment);
  }

  /** Plate types with no reply: the step says so and stops waiting without asking again by itself; coming back to it asks again. */
  @Test
  public void plateTypesWithoutReplyAskedAgainOnReturn() {
    AccidentSituationActivity1 a = uploadTwoVehicles(main, 4, false).get();
    // The process-wide plate-type list is emptied so the party step has to fetch it from the
    // server.
    PlateType.getPlateTypeList().clear();
    get("/stub/fail?path=/dictitem/getByKind&mode=drop");
    get("/stub/accident/" + a.mAccidentId + "/accept");
    // The step changes as soon as the stub accepts, while plate-type requests are still being
    // dropped.
    poll("accepted", () -> a.mCurrentFragment instanceof PartyInfo1Fragment);
    waitFor("plate types failed", () -> "获取车辆类型信息失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
    get("/stub/fail");
    // Three seconds of real time pass with the failure cleared; the list staying empty and the
    // loading dialog hidden show that no retry ran by itself.
    long later = System.currentTimeMillis() + 3000;
    waitFor("a while", () -> System.currentTimeMillis() > later);
    assertEquals(0, PlateType.getPlateTypeList().size());
    assertFalse(ShadowDialog.getLatestDialog().isShowing());

    // Back from the party step asks for confirmation in a popup, and "确定" returns to the review
    // step.
    click(a, R.id.tv_action_bar_back);
    latestPopup().getContentView().findViewById(R.id.left_window_ensure_btn).performClick();
    assertTrue(a.mCurrentFragment instanceof ProofDeal1Fragment);
    // The operation button on the review step reopens the party step, which asks for plate types
    // again and now gets them.
    click(a, R.id.tv_action_bar_operation);
    assertTrue(a.mCurrentFragment instanceof PartyInfo1Fragment);
    waitFor("plate types", () -> PlateType.getPlateTypeList().size() > 0);
  }

  /** Extra photos need the camera permission and stop at ten photos in all. */
  @Test
  public void extraPhotosNeedTheCameraAndStopAtTen() {
    AccidentSituationActivity1 a = openWizard();
    click(a, R.id.accident_template_fragment_single_btn);
    // Before allowDevice, the add button refuses for want of the camera permission.
    click(a, R.id.proof_addition_fragment_add_photot_btn);
    assertEquals("获取相机权限失败，请确保相机权限已经打开", ShadowToast.getTextOfLatestToast());
    tapItem(grid(a, R.id.proof_addition_fragment_grid_view), 0);
    // Tapping a template without device access asks for the location permission instead.
    assertEquals("请打开手机的位置权限，以确定证据收集的位置", ShadowToast.getTextOfLatestToast());
    allowDevice();
    // Five templates plus five extra photos make ten; an eleventh is refused, and the template
    // list stays at ten.
    for (int i = 0; i < 5; i++) {
      click(a, R.id.proof_addition_fragment_add_photot_btn);
      takePhoto(a);
    }
    assertEquals(10, grid(a, R.id.proof_addition_fragment_grid_view).getAdapter().getCount());
    click(a, R.id.proof_addition_fragment_add_photot_btn);
    assertEquals("最多只能添加10条照片数据", ShadowToast.getTextOfLatestToast());
    assertEquals(10, a.mCurrentProofTemplate.size());
  }

  /** The camera screen left and come back to (its surface made again): the camera opened anew previews and shoots. */
  @Test
  public void cameraPreviewsAgainWhenTheScreenComesBack() throws Exception {
    // Device access is allowed before the camera screen is built.
    allowDevice();
    // The extras name the proof type and grid index that the photo is taken for.
    ActivityController<CameraActivity> c = Robolectric.buildActivity(CameraActivity.class,
        new Intent().putExtra("proofType", "AnteroLateral").putExtra("index", 0)).setup();
    CameraActivity cam = c.get();
    ShadowSurfaceView.FakeSurfaceHolder holder =
        shadowOf((SurfaceView) cam.findViewById(R.id.camera_activity_preview_surface)).getFakeSurfaceHolder();
    // A snapshot of the registered callbacks; the same snapshot receives every later surface
    // event.
    List<SurfaceHolder.Callback> callbacks = new ArrayList<>(holder.getCallbacks());
    // The fake holder does not create or size its surface on its own, so creation and a 640x480
    // size are sent by hand.
    for (SurfaceHolder.Callback cb : callbacks) cb.surfaceCreated(holder);
    holder.emitSurfaceChanged(PixelFormat.OPAQUE, 640, 480);
    // Leaving the screen destroys the surface and coming back creates it again, the order a real
    // device follows.
    c.pause().stop();
    for (SurfaceHolder.Callback cb : callbacks) cb.surfaceDestroyed(holder);
    c.restart().resume();
    for (SurfaceHolder.Callback cb : callbacks) cb.surfaceCreated(holder);
    holder.emitSurfaceChanged(PixelFormat.OPAQUE, 640, 480);

    // CameraActivity.mCamera is a DefaultEasyCamera; its own private mCamera is the android Camera
    // whose shadow reports whether it is previewing.
    Camera camera = (Camera) field(field(cam, CameraActivity.class, "mCamera"), DefaultEasyCamera.class, "mCamera");
    assertTrue(shadowOf(camera).isPreviewing());
    cam.findViewById(R.id.camera_activity_take_photo_btn).performClick();
    // Confirming the shot in the popup closes the screen with RESULT_OK.
    latestPopup().getContentView().findViewById(R.id.photo_window_ensure_btn).performClick();
    assertTrue(cam.isFinishing());
    assertEquals(Activity.RESULT_OK, shadowOf(cam).getResultCode());
  }

  // ---- helpers ----

  private static Object field(Object owner, Class<?> cls, String name) throws ReflectiveOperationException {
    // getDeclaredField only sees fields declared on cls itself, so callers pass the declaring
    // class; setAccessible lets private fields be read.
    Field f = cls.getDeclaredField(name);
    f.setAccessible(true);
    return f.get(owner);
  }

  private AccidentSituationActivity1 openWizard() {
    return TestSupport.openWizard(openCaseReport(main)).get();
  }

  /**
   * Ends on the party step: two vehicles uploaded, then all proofs accepted.
   */
  private AccidentSituationActivity1 reachPartyInfo() {
    AccidentSituationActivity1 a = uploadTwoVehicles(main, 4, false).get();
    acceptProofs(a);
    return a;
  }

  private static String proofPath(AccidentSituationActivity1 a, String name) {
    // Returns the filePath of the first stored proof with that name, or null when no proof has it.
    JsonArray proofs = stub("/stub/accident/" + a.mAccidentId).getAsJsonArray("proofs");
    for (int i = 0; i < proofs.size(); i++) {
      if (proofs.get(i).getAsJsonObject().get("name").getAsString().equals(name)) {
        return proofs.get(i).getAsJsonObject().get("filePath").getAsString();
      }
    }
    return null;
  }

  private static String spinner(AccidentSituationActivity1 a, int id) {
    // The custom picker shows its choice in an inner text view, not in the view found by id.
    return ((TextView) v(a, id).findViewById(R.id.custom_image_spinner_text)).getText().toString();
  }

  /** Taps a picker's text and the row at position in the list it opens. */
  private static void pick(AccidentSituationActivity1 a, int id, int position) {
    // Tapping the picker's text opens a popup list, and the row is then tapped in that list.
    v(a, id).findViewById(R.id.custom_image_spinner_text).performClick();
    tapItem((ListView) latestPopup().getContentView().findViewById(R.id.custom_spinner_window_list), position);
  }

  /** Another driver (李四, 吉B54321 insured by 平安) registered the usual way; returns the id his code carries. */
  private static String registerOtherDriver() {
    // Registration follows the app's path: request an SMS code, read that code back from the stub,
    // then POST the user, vehicle and licence as JSON.
    String phone = "13900000001";
    get("/message/send/" + phone);
    String body = "{\"user\":{\"userType\":\"Police\",\"userName\":\"" + phone + "\",\"phone\":\"" + phone
        + "\",\"password\":\"654321\",\"name\":\"李四\"},\"authenticode\":\"" + get("/stub/sms/" + phone).trim()
        + "\",\"vehicles\":[{\"plateNo\":\"吉B54321\",\"plateType\":\"Car\",\"identificationCode\":\"LSV123\","
        + "\"insuranceId\":\"2\",\"preferenced\":true}],\"driverlicense\":{\"identificationName\":\"李四\","
        + "\"identificationNo\":\"220102198501012222\",\"chipCode\":\"220102198501012222\",\"archiveNo\":\"2201009\"}}";
    // A connection failure or a status other than 200 is turned into an AssertionError, so the
    // test fails rather than erroring.
    try {
      HttpURLConnection c = (HttpURLConnection) new URL(TestSupport.HOST + "/appuser/register").openConnection();
      c.setRequestMethod("POST");
      c.setDoOutput(true);
      c.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
      try (OutputStream out = c.getOutputStream()) {
        out.write(body.getBytes(StandardCharsets.UTF_8));
      }
      assertEquals(200, c.getResponseCode());
    } catch (Exception e) {
      throw new AssertionError(e);
    }
    return stub("/stub/user/" + phone).getAsJsonArray("vehicles").get(0).getAsJsonObject().get("id").getAsString();
  }

  private static int color(Activity a, int id) {
    // The resolved colour is compared with TextView.getCurrentTextColor, which returns the same
    // int form.
    return a.getResources().getColor(id);
  }

  private static AdapterView<?> grid(AccidentSituationActivity1 a, int id) {
    return (AdapterView<?>) v(a, id);
  }

  private static List<String> names(String... names) {
    // An ArrayList, so that it compares equal to the lists built from the screen and the server.
    List<String> l = new ArrayList<>();
    for (String n : names) l.add(n);
    return l;
  }

  private static List<String> templateNames(AccidentSituationActivity1 a) {
    List<String> l = new ArrayList<>();
    // Names in the wizard's own template order, which the tests compare position by position.
    for (ProofTemplate t : a.mCurrentProofTemplate) l.add(t.getName());
    return l;
  }

  private static List<String> gridTexts(AccidentSituationActivity1 a) {
    AdapterView<?> g = grid(a, R.id.proof_addition_fragment_grid_view);
    List<String> l = new ArrayList<>();
    for (int i = 0; i < g.getAdapter().getCount(); i++) {
      // getView with a null convertView inflates a fresh row for each position, so every item is
      // read, including rows that are not on screen.
      l.add(((TextView) g.getAdapter().getView(i, null, g).findViewById(R.id.proof_template_grid_item_text)).getText().toString());
    }
    return l;
  }
}
