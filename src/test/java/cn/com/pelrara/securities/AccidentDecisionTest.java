package cn.com.pelrara.securities;

import static cn.com.pelrara.securities.TestSupport.acceptProofs;
import static cn.com.pelrara.securities.TestSupport.click;
import static cn.com.pelrara.securities.TestSupport.edit;
import static cn.com.pelrara.securities.TestSupport.get;
import static cn.com.pelrara.securities.TestSupport.latestPopup;
import static cn.com.pelrara.securities.TestSupport.stub;
import static cn.com.pelrara.securities.TestSupport.tapItem;
import static cn.com.pelrara.securities.TestSupport.text;
import static cn.com.pelrara.securities.TestSupport.uploadTwoVehicles;
import static cn.com.pelrara.securities.TestSupport.v;
import static cn.com.pelrara.securities.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.com.pelrara.securities.model.accident.AccidentInfoFromQuery;
import cn.com.pelrara.securities.model.accident.ProofPhotoMap;
import cn.com.pelrara.securities.model.entity.User;
import cn.com.pelrara.securities.model.util.MediaUtil;
import cn.com.pelrara.securities.ui.accidentReport.AccidentInfo1Fragment;
import cn.com.pelrara.securities.ui.accidentReport.AccidentSituationActivity1;
import cn.com.pelrara.securities.ui.accidentReport.ConsultedErrorFragment;
import cn.com.pelrara.securities.ui.accidentReport.PartyInfo1Fragment;
import cn.com.pelrara.securities.ui.accidentReport.ProofAddition1Fragment;
import cn.com.pelrara.securities.ui.accidentReport.RemoteDealWaiting1Fragment;
import cn.com.pelrara.securities.ui.accidentReport.ResponsibilityConfirmation1Fragment;
import cn.com.pelrara.securities.ui.accidentReport.ResponsibilityResult1Fragment;
import cn.com.pelrara.securities.ui.activities.MainActivity;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** Issue 6: review and choose, remote police decision, consent and signatures, corrections, result and report, resume. */
@RunWith(RobolectricTestRunner.class)
public class AccidentDecisionTest {
  private static final String B_PHONE = "13900000001";
  private MainActivity main;
  private User user;
  private ActivityController<AccidentSituationActivity1> wizard;

  @Before
  public void setUp() {
    TestSupport.startBackend();
    main = TestSupport.logIn(TestSupport.SEED_USER, TestSupport.SEED_PASSWORD);
    user = main.mUser;
  }

  // ---- jobs ----

  /** 责任认定: place, type, time and the built description; "协商处理" posts the case and reloads it with party ids. */
  @Test
  public void reviewAndConsult() {
    AccidentSituationActivity1 a = reachReview(false);
    assertEquals("责任认定", text(a, R.id.tv_action_bar_title));
    assertEquals("事故地点:" + a.mAccidentInfo.accident.position, text(a, R.id.accident_info_fragment_accident_location));
    assertEquals("事故类型:追尾", text(a, R.id.accident_info_fragment_accident_type));
    assertEquals("上报时间:" + a.mAccidentInfo.accident.timestamp, text(a, R.id.accident_info_fragment_timestamp));
    assertEquals("   两辆车在" + a.mAccidentInfo.accident.position + "附近发生了追尾事故，于" + a.mAccidentInfo.accident.timestamp
        + "进行了事故上报.", text(a, R.id.accident_info_fragment_accident_description));

    click(a, R.id.accident_info_fragment_consult_btn);
    waitFor("confirmation step", () -> a.mCurrentFragment instanceof ResponsibilityConfirmation1Fragment);
    assertEquals("协商认定", text(a, R.id.tv_action_bar_title));
    JsonObject c = stub("/stub/accident/" + a.mAccidentId);
    assertEquals("Unconfirmed", c.getAsJsonObject("accident").get("status").getAsString());
    assertTrue(c.getAsJsonObject("accident").get("description").getAsString().startsWith("   两辆车在"));
    assertEquals(2, a.mAccidentInfo.litigants.size());
    assertNotNull(a.mAccidentInfo.litigants.get(1).id);
    assertEquals(View.GONE, v(a, R.id.responsibility_confirmation_fragment_a_verification_code_edit).getVisibility());
  }

  /** 远程定责: countdown and polling; the police decide; the decision shows; accepting leads to codes and signatures. */
  @Test
  public void remoteDecisionAcceptedAndConfirmed() {
    AccidentSituationActivity1 a = toRemote();
    idleSeconds(2);
    assertEquals("2", text(a, R.id.remote_deal_waiting_fragment_second_text));
    get("/stub/accident/" + a.mAccidentId + "/identify?Onself=Minor&SecondMan=Major&message=" + "%E4%B9%99%E6%96%B9%E5%85%A8%E9%80%9F");
    PopupWindow shown = pollUntil("decision", () -> latestPopup() != null && latestPopup().isShowing()
        && latestPopup().getContentView().findViewById(R.id.responsbility_show_popup_window_ensure_btn) != null ? latestPopup() : null);
    assertEquals("交警处理成功", ShadowToast.getTextOfLatestToast());
    String decision = ((TextView) shown.getContentView().findViewById(R.id.responsbility_show_popup_window_litigants)).getText().toString();
    assertTrue(decision, decision.contains("本方 张三 吉A12345: 次要责任") && decision.contains("乙方 李四 吉B54321: 主要责任"));
    assertEquals("交警留言: 乙方全速", ((TextView) shown.getContentView().findViewById(R.id.responsbility_show_popup_window_police_msg)).getText().toString());

    shown.getContentView().findViewById(R.id.responsbility_show_popup_window_ensure_btn).performClick();
    idle();
    assertTrue(a.mCurrentFragment instanceof ResponsibilityConfirmation1Fragment);
    assertEquals("远程定责", text(a, R.id.tv_action_bar_title));
    assertEquals("次要责任", text(a, R.id.responsibility_confirmation_fragment_a_responsibility_text));
    assertEquals("主要责任", text(a, R.id.responsibility_confirmation_fragment_b_responsibility_text));
    click(a, R.id.tv_action_bar_operation);
    assertEquals("请输入甲方验证码", ShadowToast.getTextOfLatestToast());
    type(a, R.id.responsibility_confirmation_fragment_a_verification_code_edit, code(a, "a", TestSupport.SEED_USER));
    sign(a, "a");
    type(a, R.id.responsibility_confirmation_fragment_b_verification_code_edit, code(a, "b", B_PHONE));
    sign(a, "b");
    click(a, R.id.tv_action_bar_operation);
    waitFor("result", () -> a.mCurrentFragment instanceof ResponsibilityResult1Fragment);
    JsonObject c = stub("/stub/accident/" + a.mAccidentId);
    assertEquals("Confirmed", c.getAsJsonObject("accident").get("status").getAsString());
    // the police decision is kept, not replaced by the unused pickers' first entry
    assertEquals("Minor", litigant(c, 0).get("responsibleType").getAsString());
    assertEquals("Major", litigant(c, 1).get("responsibleType").getAsString());
    assertTrue(litigant(c, 1).get("signature").getAsString().length() > 20);
  }

  /** Leaving the wait asks first; cancelling the decision discards the case and goes home. */
  @Test
  public void remoteLeaveAsksAndCancelDiscards() {
    AccidentSituationActivity1 a = toRemote();
    click(a, R.id.tv_action_bar_back);
    PopupWindow leave = latestPopup();
    assertTrue(leave.isShowing());
    assertEquals("离开当前页面将会放弃当前正在进行的处理等待，返回到首页，你是否确定要放弃？",
        ((TextView) leave.getContentView().findViewById(R.id.sign_window_tip_text)).getText().toString());
    leave.getContentView().findViewById(R.id.left_window_cancel_btn).performClick();
    assertTrue(a.mCurrentFragment instanceof RemoteDealWaiting1Fragment);

    get("/stub/accident/" + a.mAccidentId + "/identify?Onself=Same&SecondMan=Same");
    PopupWindow shown = pollUntil("decision", () -> latestPopup() != leave && latestPopup().isShowing() ? latestPopup() : null);
    shown.getContentView().findViewById(R.id.responsbility_show_popup_window_cancel_btn).performClick();
    Intent home = waitHome(a);
    assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    assertEquals(0, new JsonParser().parse(get("/stub/accidents")).getAsJsonArray().size());
  }

  /** Confirming the leave question goes home, and the wait stops there (no police timeout later on the home screen). */
  @Test
  public void leavingTheWaitStopsIt() {
    AccidentSituationActivity1 a = toRemote();
    click(a, R.id.tv_action_bar_back);
    latestPopup().getContentView().findViewById(R.id.left_window_ensure_btn).performClick();
    waitHome(a);
    ShadowToast.reset();
    idleSeconds(310);
    assertEquals(null, ShadowToast.getTextOfLatestToast());
  }

  /** A poll that gets no reply (a network error) is passed over: the wait goes on and a later poll brings the decision. */
  @Test
  public void remotePollWithoutReplyWaitsOn() {
    AccidentSituationActivity1 a = toRemote();
    get("/stub/fail?path=/m/accident/getIdentifyResult&mode=drop");
    idleSeconds(3);
    waitFor("the poll's failure", () -> ShadowLog.getLogsForTag("RemoteDealWaitingFragment").stream()
        .anyMatch(l -> l.msg.startsWith("GotIdentifyResultHandler fail")));
    get("/stub/fail");
    get("/stub/accident/" + a.mAccidentId + "/identify?Onself=Same&SecondMan=Same");
    pollUntil("decision", () -> latestPopup() != null && latestPopup().isShowing()
        && latestPopup().getContentView().findViewById(R.id.responsbility_show_popup_window_ensure_btn) != null);
    assertEquals("交警处理成功", ShadowToast.getTextOfLatestToast());
  }

  /** "Unidentify": errors listed; a plate error opens the party step in correction mode; "重新提交" posts and waits again. */
  @Test
  public void remoteErrorsCorrectedAndResent() {
    AccidentSituationActivity1 a = toRemote();
    get("/stub/accident/" + a.mAccidentId + "/unidentify?errors=Litigant.SecondMan.PlateNo");
    ListView list = pollUntil("errors", () -> {
      ListView l = (ListView) v(a, R.id.remote_deal_waiting_fragment_error_list);
      return l.getAdapter() != null && l.getAdapter().getCount() == 1 ? l : null;
    });
    assertEquals("提交信息有误", text(a, R.id.remote_deal_waiting_fragment_progress_text));
    assertEquals("待修改", rowText(list, R.id.accident_deal_error_item_state));
    assertEquals(View.GONE, v(a, R.id.remote_deal_waiting_fragment_repost_btn).getVisibility());

    tapItem(list, 0);
    assertTrue(a.mCurrentFragment instanceof PartyInfo1Fragment);
    assertEquals("完成", text(a, R.id.tv_action_bar_operation));
    click(a, R.id.tv_action_bar_operation);
    assertEquals("请修改完错误", ShadowToast.getTextOfLatestToast());
    edit(a, R.id.party_info_fragment_plate_no_edit).setText("吉B54322");
    click(a, R.id.tv_action_bar_operation);
    assertTrue(a.mCurrentFragment instanceof RemoteDealWaiting1Fragment);
    assertEquals("错误已经全部修订", text(a, R.id.remote_deal_waiting_fragment_tips_text));
    assertEquals("已修改", rowText(list, R.id.accident_deal_error_item_state));

    click(a, R.id.remote_deal_waiting_fragment_repost_btn);
    waitFor("resent", () -> "事故定责中...".equals(text(a, R.id.remote_deal_waiting_fragment_progress_text)));
    JsonObject c = stub("/stub/accident/" + a.mAccidentId);
    assertEquals("Identifing", c.getAsJsonObject("accident").get("status").getAsString());
    assertEquals("吉B54322", litigant(c, 1).get("plateNo").getAsString());
    assertEquals(0, list.getAdapter().getCount());
  }

  /** 协商认定: the screen's refusals, codes by SMS, signatures, the two-party pick rule; result; "上报" reports the case. */
  @Test
  public void consentConfirmedThenReported() {
    AccidentSituationActivity1 a = toConsent(false);
    click(a, R.id.tv_action_bar_operation);
    assertEquals("请甲方进行签名", ShadowToast.getTextOfLatestToast());
    sign(a, "a");
    click(a, R.id.tv_action_bar_operation);
    assertEquals("请输入乙方验证码", ShadowToast.getTextOfLatestToast());
    type(a, R.id.responsibility_confirmation_fragment_b_verification_code_edit, code(a, "b", B_PHONE));
    click(a, R.id.tv_action_bar_operation);
    assertEquals("请乙方进行签名", ShadowToast.getTextOfLatestToast());
    sign(a, "b");
    pick(a, "a", 1);
    assertEquals("次要责任", text(a, R.id.responsibility_confirmation_fragment_b_spinner_text));
    pick(a, "b", 3);
    assertEquals("同等责任", text(a, R.id.responsibility_confirmation_fragment_a_spinner_text));
    pick(a, "a", 1);

    click(a, R.id.tv_action_bar_operation);
    waitFor("result", () -> a.mCurrentFragment instanceof ResponsibilityResult1Fragment);
    assertEquals("认定结果", text(a, R.id.tv_action_bar_title));
    String shown = text(a, R.id.responsibility_result_fragment_litigants);
    assertTrue(shown, shown.contains("本方 张三 吉A12345: 主要责任") && shown.contains("乙方 李四 吉B54321: 次要责任"));
    assertEquals("上报", text(a, R.id.tv_action_bar_operation));

    click(a, R.id.tv_action_bar_operation);
    waitHome(a);
    assertEquals("事故上报成功", ShadowToast.getTextOfLatestToast());
    assertEquals("Reported", stub("/stub/accident/" + a.mAccidentId).getAsJsonObject("accident").get("status").getAsString());
  }

  /** A wrong code: errors listed; the code step in correction mode; a new code; "重新提交" confirms with the picks kept. */
  @Test
  public void wrongCodeCorrectedAndResubmitted() {
    AccidentSituationActivity1 a = toConsent(false);
    sign(a, "a");
    code(a, "b", B_PHONE);
    type(a, R.id.responsibility_confirmation_fragment_b_verification_code_edit, "000000");
    sign(a, "b");
    pick(a, "a", 3);
    click(a, R.id.tv_action_bar_operation);
    waitFor("error list", () -> a.mCurrentFragment instanceof ConsultedErrorFragment);
    ListView list = (ListView) v(a, R.id.consulted_error_fragment_error_list);
    assertEquals(1, list.getAdapter().getCount());
    assertEquals("乙方验证码错误", rowText(list, R.id.accident_deal_error_item_message));
    assertEquals(View.GONE, v(a, R.id.consulted_error_fragment_repost_btn).getVisibility());

    tapItem(list, 0);
    assertTrue(a.mCurrentFragment instanceof ResponsibilityConfirmation1Fragment);
    assertEquals("完成", text(a, R.id.tv_action_bar_operation));
    assertEquals("000000", text(a, R.id.responsibility_confirmation_fragment_b_verification_code_edit));
    type(a, R.id.responsibility_confirmation_fragment_b_verification_code_edit, code(a, "b", B_PHONE));
    click(a, R.id.tv_action_bar_operation);
    assertTrue(a.mCurrentFragment instanceof ConsultedErrorFragment);
    assertEquals("已修改", rowText((ListView) v(a, R.id.consulted_error_fragment_error_list), R.id.accident_deal_error_item_state));
    click(a, R.id.consulted_error_fragment_repost_btn);
    waitFor("result", () -> a.mCurrentFragment instanceof ResponsibilityResult1Fragment);
    JsonObject c = stub("/stub/accident/" + a.mAccidentId);
    assertEquals("Confirmed", c.getAsJsonObject("accident").get("status").getAsString());
    assertEquals("Same", litigant(c, 0).get("responsibleType").getAsString());
    assertEquals("Same", litigant(c, 1).get("responsibleType").getAsString());
  }

  /**
   * Resume (the accident list's extras): a case with a voice note left at 协商认定 opens there with its parties and
   * stays once every download has ended; confirmed, it opens on its result with the saved signatures; a reported one
   * is refused.
   */
  @Test
  public void resumeConsentThenConfirmedThenRefuseReported() {
    String id = toConsent(true).mAccidentId;
    wizard.pause().stop().destroy();
    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(MediaUtil.DEFAULT_RECORDER_FILE_PATH), new ShadowMediaPlayer.MediaInfo(2000, 0));
    AccidentSituationActivity1 first = resume(id);
    assertTrue(first.mCurrentFragment instanceof ResponsibilityConfirmation1Fragment);
    assertEquals("协商认定", text(first, R.id.tv_action_bar_title));
    assertEquals("姓        名: 李四", text(first, R.id.responsibility_confirmation_fragment_b_name));
    assertEquals(1, first.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof PartyInfo1Fragment).count());
    sign(first, "a");
    type(first, R.id.responsibility_confirmation_fragment_b_verification_code_edit, code(first, "b", B_PHONE));
    sign(first, "b");
    click(first, R.id.tv_action_bar_operation);
    waitFor("result", () -> first.mCurrentFragment instanceof ResponsibilityResult1Fragment);
    wizard.pause().stop().destroy();
    assertEquals(0, ProofPhotoMap.getInstance().getmPostPhotoMap().size());

    AccidentSituationActivity1 a = resume(id);
    assertTrue(a.mCurrentFragment instanceof ResponsibilityResult1Fragment);
    assertEquals(2, a.mVehicleCount);
    waitFor("photos downloaded", () -> {
      int n = 0;
      for (Bitmap b : ProofPhotoMap.getInstance().getmPostPhotoMap().values()) if (b.getWidth() == ProofPhotoMap.DEFAULT_POST_PHOTO_WIDTH) n++;
      return n == 6;
    });
    assertNotNull(a.bSignBmp);
    assertTrue(text(a, R.id.responsibility_result_fragment_litigants).contains("乙方 李四 吉B54321: 全责"));
    click(a, R.id.tv_action_bar_operation);
    waitHome(a);

    ShadowToast.reset();
    Activity refused = Robolectric.buildActivity(AccidentSituationActivity1.class, resumeIntent(id)).setup().get();
    assertEquals("事故已经处理完毕", ShadowToast.getTextOfLatestToast());
    assertTrue(refused.isFinishing());
  }

  // ---- the flow up to this steps (issue 5's screens, as a user goes through them) ----

  /** Home tab → 事故报案 → 无特殊拍照上报 → 两辆车 追尾, all six photos, upload, accepted, party B typed in → 责任认定. */
  private AccidentSituationActivity1 reachReview(boolean voice) {
    wizard = uploadTwoVehicles(main, 6, voice);
    AccidentSituationActivity1 a = wizard.get();
    acceptProofs(a);
    edit(a, R.id.party_info_fragment_name_edit).setText("李四");
    edit(a, R.id.party_info_fragment_identification_no_edit).setText("220102199202022222");
    edit(a, R.id.party_info_fragment_file_no_edit).setText(B_PHONE);
    edit(a, R.id.party_info_fragment_plate_no_edit).setText("吉B54321");
    choose(a, R.id.party_info_fragment_insurer_edit, 0);
    choose(a, R.id.party_info_fragment_vehicle_type_spinner, 1);
    click(a, R.id.tv_action_bar_operation);
    waitFor("review step", () -> a.mCurrentFragment instanceof AccidentInfo1Fragment);
    return a;
  }

  private AccidentSituationActivity1 toRemote() {
    AccidentSituationActivity1 a = reachReview(false);
    click(a, R.id.accident_info_fragment_remote_btn);
    waitFor("waiting step", () -> a.mCurrentFragment instanceof RemoteDealWaiting1Fragment);
    assertEquals("远程定责", text(a, R.id.tv_action_bar_title));
    assertEquals("Identifing", stub("/stub/accident/" + a.mAccidentId).getAsJsonObject("accident").get("status").getAsString());
    return a;
  }

  private AccidentSituationActivity1 toConsent(boolean voice) {
    AccidentSituationActivity1 a = reachReview(voice);
    click(a, R.id.accident_info_fragment_consult_btn);
    waitFor("confirmation step", () -> a.mCurrentFragment instanceof ResponsibilityConfirmation1Fragment);
    return a;
  }

  /** What AccidentAllFragment hands on for an open case: the stored case and the user. */
  private Intent resumeIntent(String id) {
    Intent i = new Intent(RuntimeEnvironment.getApplication(), AccidentSituationActivity1.class);
    i.putExtra("accident_info_list", new Gson().fromJson(get("/stub/accident/" + id), AccidentInfoFromQuery.class));
    i.putExtra("user", user);
    return i;
  }

  /** Opens the stored case as the accident list does; waits until it is restored and its six photos and voice note have come. */
  private AccidentSituationActivity1 resume(String id) {
    wizard = Robolectric.buildActivity(AccidentSituationActivity1.class, resumeIntent(id)).setup();
    assertEquals(7, wizard.get().mAccidentInfo.proofs.size());
    waitFor("every download ended", () -> wizard.get().hasRecoveryFinish && ProofAddition1Fragment.proofRecoveryCount == 7);
    idle();
    return wizard.get();
  }

  // ---- this gestures ----

  /** "获取" for one party; the code the phone received (the SMS read-out of the replacement). */
  private static String code(AccidentSituationActivity1 a, String party, String phone) {
    String before = get("/stub/sms/" + phone);
    ShadowToast.reset();
    click(a, id("responsibility_confirmation_fragment_" + party + "_verification_code_get_btn"));
    assertFalse(v(a, id("responsibility_confirmation_fragment_" + party + "_verification_code_get_btn")).isEnabled());
    String[] sms = new String[1];
    waitFor("sms", () -> (sms[0] = get("/stub/sms/" + phone)).matches("\\d+") && !sms[0].equals(before));
    idle();
    assertEquals(null, ShadowToast.getTextOfLatestToast());
    return sms[0];
  }

  /** "签名", a stroke on the pad, "确定". */
  private static void sign(AccidentSituationActivity1 a, String party) {
    click(a, id("responsibility_confirmation_fragment_" + party + "_sign"));
    PopupWindow w = latestPopup();
    View pad = w.getContentView().findViewById(R.id.sign_popup_window_pad);
    pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
    pad.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 60, 30, 0));
    pad.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 90, 10, 0));
    w.getContentView().findViewById(R.id.sign_popup_window_ensure_btn).performClick();
    assertFalse(w.isShowing());
    assertNotNull(((android.widget.ImageView) v(a, id("responsibility_confirmation_fragment_" + party + "_sign_img"))).getDrawable());
  }

  /** The responsibility picker of one party. */
  private static void pick(AccidentSituationActivity1 a, String party, int position) {
    click(a, id("responsibility_confirmation_fragment_" + party + "_spinner_text"));
    tapItem((ListView) latestPopup().getContentView().findViewById(R.id.custom_spinner_window_list), position);
  }

  private static void choose(AccidentSituationActivity1 a, int spinner, int position) {
    v(a, spinner).findViewById(R.id.custom_image_spinner_text).performClick();
    tapItem((ListView) latestPopup().getContentView().findViewById(R.id.custom_spinner_window_list), position);
  }

  // ---- helpers ----

  private static int id(String name) {
    return RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "id", "cn.com.pelrara.securities");
  }

  private static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  private static void idleSeconds(int s) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(s));
  }

  /** Lets the screen's clock run (one second at a time) until the condition gives a value. */
  private static <T> T pollUntil(String what, Callable<Object> condition) {
    Object[] got = new Object[1];
    waitFor(what, () -> {
      idleSeconds(1);
      Thread.sleep(30);
      idle();
      Object r = condition.call();
      got[0] = r;
      return r != null && !Boolean.FALSE.equals(r);
    });
    @SuppressWarnings("unchecked") T t = (T) got[0];
    return t;
  }

  /** Waits for the main screen to be started (earlier starts, e.g. the camera's, are passed over). */
  private static Intent waitHome(Activity a) {
    Intent[] next = new Intent[1];
    waitFor("main screen", () -> {
      for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null; ) {
        if (i.getComponent().getClassName().equals(MainActivity.class.getName())) next[0] = i;
      }
      return next[0] != null;
    });
    return next[0];
  }

  private static void type(AccidentSituationActivity1 a, int id, String s) {
    ((EditText) v(a, id)).setText(s);
  }

  private static String rowText(ListView list, int id) {
    return ((TextView) list.getAdapter().getView(0, null, list).findViewById(id)).getText().toString();
  }

  private static JsonObject litigant(JsonObject c, int i) {
    return c.getAsJsonArray("litigants").get(i).getAsJsonObject();
  }
}
