/*
 * End-to-end Robolectric tests of the accident list, accident detail and photos, insurance claim
 * and violation report screens, each backed by the HTTP stub that TestSupport starts. setUp gets a
 * password-grant token, and the data helpers use it to create accidents and reports through the
 * same upload, assume, confirm and report endpoints the app calls, so the screens later read rows
 * the server really holds. Screens are opened either from the home grid after a UI login or built
 * directly with the User that a UI login hands over. The list helpers skip the pull-to-refresh
 * header and footer rows, and pull() sends a synthetic drag, so paging and reloading go through
 * the widget's own gesture handling. Failures are injected with /stub/fail requests, and a bare
 * /stub/fail clears them again.
 */
package cn.com.pelrara.securities;

import static cn.com.pelrara.securities.TestSupport.HOST;
import static cn.com.pelrara.securities.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import cn.com.pelrara.securities.model.accident.AccidentInfoFromQuery;
import cn.com.pelrara.securities.model.accident.Proof;
import cn.com.pelrara.securities.model.entity.User;
import cn.com.pelrara.securities.model.entity.Violation;
import cn.com.pelrara.securities.ui.accidentReport.AccidentSituationActivity1;
import cn.com.pelrara.securities.ui.activities.AccidentDetailActivity;
import cn.com.pelrara.securities.ui.activities.AccidentQueryActivity;
import cn.com.pelrara.securities.ui.activities.DetailPhotosActivity;
import cn.com.pelrara.securities.ui.activities.LoginActivity;
import cn.com.pelrara.securities.ui.activities.MainActivity;
import cn.com.pelrara.securities.ui.activities.QuickSettlementActivity;
import cn.com.pelrara.securities.ui.activities.SettlementDetailActivity;
import cn.com.pelrara.securities.ui.activities.ViolationQueryActivity;
import cn.com.pelrara.securities.ui.activities.ViolationReplyActivity;

import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Issue 7: my accidents, accident detail and photos, insurance claims, violation reports and replies. */
@RunWith(RobolectricTestRunner.class)
public class QueriesTest {
  /**
   * The account used for the token request and for every UI login; settle also gives it as the
   * party's phone.
   */
  private static final String PHONE = "13800000000";
  /**
   * Image bytes written as the content of every uploaded photo part, whatever file name or content
   * type that part states.
   */
  private static final byte[] PNG = java.util.Base64.getDecoder().decode(
      "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");
  /**
   * Bearer token for direct server calls, fetched in setUp once the backend is up.
   */
  private String token;

  @Before
  public void setUp() {
    TestSupport.startBackend();
    // Password grant against the stub's token endpoint; a reply other than 200 fails setUp through
    // call's status assertion.
    token = call("POST", "/oauth/token", "application/x-www-form-urlencoded",
        form("grant_type", "password", "username", PHONE, "password", "123456", "client_id", "YOUR_CLIENT_ID"), null)
        .get("access_token").getAsString();
  }

  // ---- jobs ----

  /** 查事故: ten a page, pull up appends the next page (not page 1 again), then says there is no more; pull down reloads. */
  @Test
  public void myAccidentsPageByPullUpAndReloadByPullDown() {
    // Twelve accidents make one full page of ten plus two more; rows come newest first, which is
    // why 12号 is on top and 2号 and 1号 end page 2.
    for (int i = 1; i <= 12; i++) newAccident("长春市人民大街" + i + "号");
    AccidentQueryActivity a = (AccidentQueryActivity) fromHome(1, AccidentQueryActivity.class);
    PullToRefreshListView list = (PullToRefreshListView) a.findViewById(R.id.accident_all_list);
    waitFor("first page", () -> rows(list) == 10);
    assertEquals("长春市人民大街12号", text(row(list, 0), R.id.accident_query_item_address));
    assertEquals("报警", text(row(list, 0), R.id.accident_query_item_status));

    // A pull up asks for the next page; waiting for exactly 12 rows would not be met if page 1
    // were fetched again.
    pull(list, false);
    waitFor("second page", () -> rows(list) == 12);
    assertEquals("长春市人民大街2号", text(item(list, 10), R.id.accident_query_item_address));
    assertEquals("长春市人民大街1号", text(item(list, 11), R.id.accident_query_item_address));

    // A third pull up finds nothing new and is expected to show a toast instead of adding rows.
    pull(list, false);
    assertEquals("没有更多的数据被更新", ShadowToast.getTextOfLatestToast());

    // After a new accident, a pull down rebuilds the list from page 1: back to ten rows, with the
    // newest on top.
    newAccident("长春市人民大街13号");
    pull(list, true);
    waitFor("reload", () -> rows(list) == 10
        && "长春市人民大街13号".equals(text(row(list, 0), R.id.accident_query_item_address)));
  }

  /** Handle: a reported case refuses with "事故已经处理完毕"; an open case resumes the report with the accident and user. */
  @Test
  public void handleRefusesReportedCaseAndResumesOpenOne() {
    String open = newAccident("长春市解放大路1号");
    String done = newAccident("长春市解放大路2号");
    // Only the settled accident becomes reported; it was created later, so it is listed first as
    // row 0.
    settle(done);
    AccidentQueryActivity a = (AccidentQueryActivity) fromHome(1, AccidentQueryActivity.class);
    PullToRefreshListView list = (PullToRefreshListView) a.findViewById(R.id.accident_all_list);
    waitFor("list", () -> rows(list) == 2);
    assertEquals("已报案", text(row(list, 0), R.id.accident_query_item_status));

    // Handle on the reported case only shows a toast and starts nothing.
    row(list, 0).findViewById(R.id.accident_query_item_handle_btn).performClick();
    assertEquals("事故已经处理完毕", ShadowToast.getTextOfLatestToast());
    assertNull(shadowOf(a).getNextStartedActivity());

    // Handle on the open case starts the first situation screen, with the queried accident and the
    // logged-in User passed as parcelables.
    row(list, 1).findViewById(R.id.accident_query_item_handle_btn).performClick();
    Intent resume = shadowOf(a).getNextStartedActivity();
    assertEquals(AccidentSituationActivity1.class.getName(), resume.getComponent().getClassName());
    AccidentInfoFromQuery info = resume.getParcelableExtra("accident_info_list");
    assertEquals(open, info.accident.id);
    assertEquals(PHONE, ((User) resume.getParcelableExtra("user")).getUser().userName);
  }

  /** Detail: the header and the parties of the tapped case; the image row opens its photos, loaded from the server. */
  @Test
  public void accidentDetailShowsPartiesAndPhotos() {
    settle(newAccident("长春市西安大路8号"));
    AccidentQueryActivity a = (AccidentQueryActivity) fromHome(1, AccidentQueryActivity.class);
    PullToRefreshListView list = (PullToRefreshListView) a.findViewById(R.id.accident_all_list);
    waitFor("list", () -> rows(list) == 1);
    row(list, 0).findViewById(R.id.accident_query_item_detail_btn).performClick();
    Intent detail = shadowOf(a).getNextStartedActivity();
    assertEquals(AccidentDetailActivity.class.getName(), detail.getComponent().getClassName());

    // The detail intent is built into a real activity so that its views can be read after setup.
    AccidentDetailActivity d = Robolectric.buildActivity(AccidentDetailActivity.class, detail).setup().get();
    assertEquals("长春市西安大路8号", text(d, R.id.accident_detail_address));
    assertEquals("个人事故", text(d, R.id.accident_detail_type));
    assertEquals("已报案", text(d, R.id.accident_detail_status));
    ListView parties = (ListView) d.findViewById(R.id.accident_detail_listview);
    // The adapter is asked directly for position 1, which holds the single party that settle gave.
    View party = parties.getAdapter().getView(1, null, parties);
    assertEquals("本方", text(party, R.id.accident_detail_item_type));
    assertEquals("张三", text(party, R.id.accident_detail_item_name));
    assertEquals("全责", text(party, R.id.accident_detail_item_responsibility));

    d.findViewById(R.id.accident_detail_image_rl).performClick();
    Intent photos = shadowOf(d).getNextStartedActivity();
    ArrayList<Proof> proofs = photos.getParcelableArrayListExtra("accident_info_proofs");
    assertEquals(2, proofs.size()); // a picture and the audio record
    DetailPhotosActivity p = Robolectric.buildActivity(DetailPhotosActivity.class, photos).setup().get();
    ListView photoList = (ListView) p.findViewById(R.id.detail_photos_list);
    // The accident has two proofs but only the picture is listed, so one row is expected.
    assertEquals(1, photoList.getAdapter().getCount());
    View photo = photoList.getChildAt(0);
    assertEquals("AnteroLateral", text(photo, R.id.detail_photo_name));
    ImageView img = (ImageView) photo.findViewById(R.id.detail_photo_img);
    // The picture is fetched from the server asynchronously, so the test waits until a drawable is
    // set.
    waitFor("photo loaded", () -> img.getDrawable() != null);
  }

  /** 看保险: a reported accident opens a claim for the insured party; the list shows it and a tap shows its detail. */
  @Test
  public void insuranceClaimListAndDetail() {
    settle(newAccident("长春市亚泰大街5号"));
    newAccident("长春市亚泰大街6号"); // not reported: no claim
    QuickSettlementActivity q = (QuickSettlementActivity) fromHome(4, QuickSettlementActivity.class);
    PullToRefreshListView list = (PullToRefreshListView) q.findViewById(R.id.quick_settlement_activity_query_list);
    // The adapter may still be null when the wait starts; the condition waits until the list shows
    // exactly one claim, the one for the reported accident.
    waitFor("claims", () -> list.getRefreshableView().getAdapter() != null && rows(list) == 1);
    View row = row(list, 0);
    assertEquals("中国人民财产保险", text(row, R.id.settlement_item_insurance));
    assertEquals("长春市亚泰大街5号", text(row, R.id.settlement_item_address));

    ListView lv = list.getRefreshableView();
    // performItemClick takes an adapter position, which counts header rows, so data row 0 is at
    // position headers(list).
    lv.performItemClick(row, headers(list), 0);
    Intent next = shadowOf(q).getNextStartedActivity();
    assertEquals(SettlementDetailActivity.class.getName(), next.getComponent().getClassName());
    SettlementDetailActivity s = Robolectric.buildActivity(SettlementDetailActivity.class, next).setup().get();
    assertTrue(text(s, R.id.settlement_detail_claim_no).startsWith("BA"));
    assertEquals("中国人民财产保险", text(s, R.id.settlement_detail_insurance));
    assertEquals("本方 张三", text(s, R.id.settlement_detail_litigant));
    assertEquals("吉A12345", text(s, R.id.settlement_detail_plate_no));
    assertEquals("全责", text(s, R.id.settlement_detail_responsibility));
    assertEquals("已报案", text(s, R.id.settlement_detail_status));
  }

  /**
   * 看保险 when loads fail: a first load with no reply, an error reply to a pull down and to a pull up each say so and
   * end the refresh; the next pulls load page 1, then page 2 (not page 3).
   */
  @Test
  public void insuranceClaimListRecoversFromFailedLoads() {
    // Eleven reported accidents give eleven claims: one page of ten plus one more.
    for (int i = 1; i <= 11; i++) settle(newAccident("长春市亚泰大街" + i + "号"));
    // mode=drop makes the stub give no reply to the claim list request, so the first load fails
    // without an answer.
    TestSupport.get("/stub/fail?path=/m/insuranceClaim&mode=drop");
    QuickSettlementActivity q = (QuickSettlementActivity) fromHome(4, QuickSettlementActivity.class);
    PullToRefreshListView list = (PullToRefreshListView) q.findViewById(R.id.quick_settlement_activity_query_list);
    // Toasts from login and startup are cleared so that only the failure toast can satisfy the
    // wait.
    ShadowToast.reset();
    // String.valueOf turns a missing toast into "null", so the check does not throw while it
    // waits.
    waitFor("first load fails", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("获取理赔信息失败"));

    TestSupport.get("/stub/fail?path=/m/insuranceClaim"); // error replies from here on
    pull(list, true);
    // The expected text is the error message the stub sends, joined to the screen's own suffix.
    waitFor("error reply", () -> "获取理赔信息失败，服务器繁忙，请稍后重试,请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
    // Even a failed reload has to end the refresh indicator.
    TestSupport.poll("refresh ends", () -> !list.isRefreshing());

    // Failures are cleared, so this pull down loads page 1.
    TestSupport.get("/stub/fail");
    pull(list, true);
    waitFor("page 1", () -> rows(list) == 10);
    // Error replies return for the pull up; the rows must stay at ten and the page number must not
    // advance.
    TestSupport.get("/stub/fail?path=/m/insuranceClaim");
    ShadowToast.reset();
    pull(list, false);
    waitFor("error reply to page 2", () -> ShadowToast.getTextOfLatestToast() != null);
    TestSupport.poll("refresh ends", () -> !list.isRefreshing());
    assertEquals(10, rows(list));
    // Once failures are cleared, the pull up must load page 2 and add only the oldest claim; page
    // 3 would add nothing.
    TestSupport.get("/stub/fail");
    pull(list, false);
    waitFor("page 2", () -> rows(list) == 11);
    assertEquals("长春市亚泰大街1号", text(item(list, 10), R.id.settlement_item_address));
  }

  /** My reports: an unanswered one says "暂未回复"; the back office's reply shows in the list and on the reply screen. */
  @Test
  public void violationReportsAndReply() {
    // The report with a photo gets a reply later; the other has neither a photo nor a reply.
    String answered = newViolation("路口车辆违停", true);
    newViolation("占用应急车道", false);
    // A stub endpoint writes the back office reply onto the report.
    call("POST", "/stub/violation/" + answered + "/reply", "application/x-www-form-urlencoded",
        form("reply", "已核实，已对违停车辆处罚"), null);

    // The screen is built directly with the User from a UI login, not opened through the home
    // grid.
    ViolationQueryActivity v = Robolectric.buildActivity(ViolationQueryActivity.class,
        new Intent().putExtra("user", login())).setup().get();
    PullToRefreshListView list = (PullToRefreshListView) v.findViewById(R.id.violation_query_list);
    waitFor("reports", () -> rows(list) == 2);
    // Newest first: the unanswered report, created second, is row 0.
    View unanswered = row(list, 0);
    assertEquals("占用应急车道", text(unanswered, R.id.violation_item_description));
    assertEquals("暂未回复", text(unanswered, R.id.violation_item_reply));
    View replied = row(list, 1);
    assertEquals("已核实，已对违停车辆处罚", text(replied, R.id.violation_item_reply));

    // The show-reply toggle hides the reply text of that row.
    replied.findViewById(R.id.violation_item_show_reply_lin).performClick();
    assertEquals(View.GONE, replied.findViewById(R.id.violation_item_reply).getVisibility());

    // The detail button starts an implicit intent whose action is the reply screen's class name;
    // resolving it shows the manifest maps that action to the screen.
    replied.findViewById(R.id.violation_detail_btn).performClick();
    Intent open = shadowOf(v).getNextStartedActivity();
    assertEquals("cn.com.pelrara.securities.ui.activities.ViolationReplyActivity", open.getAction());
    ResolveInfo target = v.getPackageManager().resolveActivity(open, 0);
    assertEquals(ViolationReplyActivity.class.getName(), target.activityInfo.name);
    assertEquals(answered, ((Violation) open.getParcelableExtra("violation_reply")).id);

    ViolationReplyActivity r = Robolectric.buildActivity(ViolationReplyActivity.class, open).setup().get();
    assertEquals("已核实，已对违停车辆处罚", text(r, R.id.violation_reply_text));
    assertEquals("路口车辆违停", text(r, R.id.violation_reply_description));
    ImageView img1 = (ImageView) r.findViewById(R.id.violation_reply_img1);
    // Only one photo was uploaded, so the second image slot is hidden, and the first one loads
    // from the server.
    assertEquals(View.GONE, r.findViewById(R.id.violation_reply_img2).getVisibility());
    waitFor("report photo", () -> img1.getDrawable() != null);
  }

  /**
   * My reports when a pull fails: an error reply to a pull down keeps the rows, a pull up with no reply ends its
   * refresh; the next pull up loads page 2 (not page 3).
   */
  @Test
  public void violationListKeepsRowsAndPageWhenAPullFails() {
    // Twelve reports: page 1 holds ten and page 2 holds the last two, with the oldest, 占用应急车道1, at
    // the end.
    for (int i = 1; i <= 12; i++) newViolation("占用应急车道" + i, false);
    ViolationQueryActivity v = Robolectric.buildActivity(ViolationQueryActivity.class,
        new Intent().putExtra("user", login())).setup().get();
    PullToRefreshListView list = (PullToRefreshListView) v.findViewById(R.id.violation_query_list);
    waitFor("page 1", () -> rows(list) == 10);

    TestSupport.get("/stub/fail?path=/m/violation/page");
    pull(list, true);
    waitFor("error reply", () -> "获取事故信息失败，服务器繁忙，请稍后重试,请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
    TestSupport.poll("refresh ends", () -> !list.isRefreshing());
    // The failed reload leaves the ten rows in place instead of clearing them.
    assertEquals(10, rows(list));

    // This time the stub gives no reply at all for the pull up; the test waits for the failure
    // toast and for the refresh to end.
    TestSupport.get("/stub/fail?path=/m/violation/page&mode=drop");
    ShadowToast.reset();
    pull(list, false);
    waitFor("no reply", () -> ShadowToast.getTextOfLatestToast() != null);
    TestSupport.poll("refresh ends", () -> !list.isRefreshing());
    // With failures cleared, the pull up must fetch page 2, not page 3, which brings the list to
    // 12 rows.
    TestSupport.get("/stub/fail");
    pull(list, false);
    waitFor("page 2", () -> rows(list) == 12);
    assertEquals("占用应急车道1", text(item(list, 11), R.id.violation_item_description));
  }

  // ---- rules and error paths ----

  /** A session the server no longer accepts: the list says it failed and the loading dialog goes away. */
  @Test
  public void expiredSessionShowsTheFailure() {
    newAccident("长春市人民大街1号");
    User user = login();
    // Replacing the token that login returned makes the server reject the session.
    user.setmAccessToken("expired");
    AccidentQueryActivity a = Robolectric.buildActivity(AccidentQueryActivity.class,
        new Intent().putExtra("user", user)).setup().get();
    waitFor("failure toast", () -> ShadowToast.getTextOfLatestToast() != null);
    assertTrue(ShadowToast.getTextOfLatestToast().startsWith("获取事故信息失败，"));
    // The loading dialog, a field of the activity, is dismissed on failure as well.
    assertTrue(!a.progressDialog.isShowing());
    assertEquals(0, rows((PullToRefreshListView) a.findViewById(R.id.accident_all_list)));
  }

  /** A pull down that gets no reply, then one that gets an error reply: the spinner stops and the list says it failed. */
  @Test
  public void failedPullDownStopsTheSpinner() {
    newAccident("长春市人民大街1号");
    AccidentQueryActivity a = (AccidentQueryActivity) fromHome(1, AccidentQueryActivity.class);
    PullToRefreshListView list = (PullToRefreshListView) a.findViewById(R.id.accident_all_list);
    waitFor("list", () -> rows(list) == 1);
    // Moving the main looper clock on by one second lets the first load's delayed refresh end run
    // before the next pull.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the first load's spinner stop has run
    // First a dropped request, then an error reply; each must show a toast, stop the spinner and
    // leave zero rows.
    for (String mode : new String[] {"&mode=drop", ""}) {
      TestSupport.get("/stub/fail?path=/m/accident/client_page" + mode);
      // Counting toasts catches a new failure toast even when its text matches the previous one.
      int toasts = ShadowToast.shownToastCount();
      pull(list, true);
      waitFor("failure toast", () -> ShadowToast.shownToastCount() > toasts);
      assertTrue(ShadowToast.getTextOfLatestToast().startsWith("获取事故信息失败，"));
      // Lets the delayed end of the refresh run before the test checks that it stopped.
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
      assertTrue(!list.isRefreshing());
      assertEquals(0, rows(list));
    }
    TestSupport.get("/stub/fail");
    pull(list, true);
    waitFor("reload", () -> rows(list) == 1);
  }

  /** The "与我相关" tab swaps the chosen segment and shows its own page; a rotation keeps one page of each tab. */
  @Test
  public void aboutMeTabSwapsTheSegments() {
    ActivityController<AccidentQueryActivity> c = Robolectric.buildActivity(AccidentQueryActivity.class,
        new Intent().putExtra("user", login())).setup();
    AccidentQueryActivity a = c.get();
    TextView all = (TextView) a.findViewById(R.id.accident_query_activity_all_accident_btn);
    TextView mine = (TextView) a.findViewById(R.id.accident_query_activity_self_accident_btn);
    // Tapping the self tab swaps the two tabs' text colours and hides the parent of the
    // all-accidents list.
    mine.performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(a.getResources().getColor(R.color.white), mine.getCurrentTextColor());
    assertEquals(a.getResources().getColor(R.color.standard_blue2), all.getCurrentTextColor());
    assertEquals(View.GONE, ((View) a.findViewById(R.id.accident_all_list).getParent()).getVisibility());

    // recreate() acts like a configuration change; afterwards the container must hold one page per
    // tab, two children, and the all-accidents list shows again.
    AccidentQueryActivity rotated = c.recreate().get();
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(2, ((ViewGroup) rotated.findViewById(R.id.accident_query_activity_fragment_container)).getChildCount());
    assertEquals(View.VISIBLE, ((View) rotated.findViewById(R.id.accident_all_list).getParent()).getVisibility());
  }

  // ---- app entry ----

  /** Logs in through LoginActivity and returns the User it hands to MainActivity. */
  private User login() {
    // typeLogin fills in and submits the login form; the intent for the next screen carries the
    // User.
    LoginActivity l = TestSupport.typeLogin(PHONE, "123456");
    Intent[] main = new Intent[1];
    // The one-element array lets the lambda store the intent, since a lambda cannot assign to a
    // local variable.
    waitFor("login", () -> (main[0] = shadowOf(l).getNextStartedActivity()) != null);
    return main[0].getParcelableExtra("user");
  }

  /** Logs in, taps the home grid item at position (1 查事故, 4 看保险) and opens the screen it starts. */
  private Activity fromHome(int position, Class<? extends Activity> screen) {
    MainActivity main = TestSupport.logIn(PHONE, "123456");
    GridView grid = (GridView) main.findViewById(R.id.home_grid_view);
    // The position is passed as both the position and the id, and the grid child at that position
    // is the clicked view.
    grid.performItemClick(grid.getChildAt(position), position, position);
    Intent next = shadowOf(main).getNextStartedActivity();
    assertEquals(screen.getName(), next.getComponent().getClassName());
    return Robolectric.buildActivity(screen, next).setup().get();
  }

  // ---- the pull-to-refresh list ----

  private static int headers(PullToRefreshListView list) {
    return list.getRefreshableView().getHeaderViewsCount();
  }

  private static int rows(PullToRefreshListView list) {
    ListView lv = list.getRefreshableView();
    // Header and footer rows are subtracted so that only data rows are counted; a list with no
    // adapter yet counts as zero.
    return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
  }

  private static View row(PullToRefreshListView list, int i) {
    ListView lv = list.getRefreshableView();
    // getChildAt indexes only the visible children, so the adapter position is shifted by the
    // first visible position; a row off screen gives null.
    return lv.getChildAt(lv.getHeaderViewsCount() + i - lv.getFirstVisiblePosition());
  }

  /** Row i as the list's adapter draws it (also rows scrolled out of sight). */
  private static View item(PullToRefreshListView list, int i) {
    ListView lv = list.getRefreshableView();
    // Starts past the header rows, and asks the adapter for a new view rather than reusing one.
    return lv.getAdapter().getView(lv.getHeaderViewsCount() + i, null, lv);
  }

  /**
   * A finger drag on the list: down from the top (reload) or up from the bottom (next page), then release. The last
   * load's refresh ends first (the screens end it 500 ms after the reply).
   */
  private static void pull(PullToRefreshListView list, boolean down) {
    ListView lv = list.getRefreshableView();
    // Scrolls to the first row, or to the last row before the footers, so the drag starts at the
    // edge the widget pulls from.
    lv.setSelection(down ? 0 : lv.getAdapter().getCount() - lv.getFooterViewsCount() - 1);
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    // The drag starts 50 px inside the top or bottom edge.
    float x = list.getWidth() / 2f, y = down ? 50 : list.getHeight() - 50;
    long t = SystemClock.uptimeMillis();
    list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
    // Thirty moves of 20 px, 10 ms apart, drag 600 px toward the other edge over 300 ms.
    for (int i = 1; i <= 30; i++) {
      y += down ? 20 : -20;
      list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y, 0));
    }
    // Released at 400 ms, where the last move ended.
    list.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, x, y, 0));
    // Idling runs the refresh the release started, which sends the request.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
  }

  private static String text(Activity a, int id) {
    return ((TextView) a.findViewById(id)).getText().toString();
  }

  private static String text(View v, int id) {
    return ((TextView) v.findViewById(id)).getText().toString();
  }

  // ---- data, made as the app makes it on the server ----

  /** 随手拍 upload with one photo; returns the report id. */
  private String newViolation(String description, boolean photo) {
    // LinkedHashMap keeps the fields in insertion order in the request body.
    Map<String, String> f = new java.util.LinkedHashMap<>();
    f.put("description", description);
    f.put("position", "长春市人民大街与解放大路交汇");
    f.put("replied", "false");
    // A report without a photo has no file part; the server's "tag" holds the new id.
    return multipart("/m/violation/upload", f, "files", photo ? "proofA.bmp" : null).get("tag").getAsString();
  }

  /** A single-vehicle accident with one photo and an audio record, as the proof upload sends it; returns its id. */
  private String newAccident(String position) {
    Map<String, String> f = new java.util.LinkedHashMap<>();
    f.put("accidentType", "Personal");
    f.put("vehicleCount", "1");
    f.put("position", position);
    f.put("accidentSource", "Android");
    // Each accident gets a photo part named AnteroLateral.jpg, and multipart adds an audio part on
    // accident paths, which gives the two proofs the detail test expects.
    return multipart("/m/accident/upload", f, "file", "AnteroLateral.jpg").get("tag").getAsString();
  }

  /** The parties settle it themselves (assume, confirm) and it is reported, which opens the insurance claim. */
  private void settle(String id) {
    // Assume names one party with full responsibility, the test phone and insurance id 1, and
    // marks the accident as consulted.
    String assume = "{\"accident\":{\"id\":\"" + id + "\",\"consulted\":true},"
        + "\"litigants\":[{\"litigantType\":\"Onself\",\"name\":\"张三\",\"phone\":\"" + PHONE + "\","
        + "\"plateNo\":\"吉A12345\",\"plateType\":\"Car\",\"insuranceId\":\"1\",\"responsibleType\":\"Full\"}]}";
    assertEquals(false, call("POST", "/m/accident/assume", "application/json", assume, token)
        .get("hasError").getAsBoolean());
    // Confirm sends back the accident and parties as client_get returns them after assume.
    JsonObject got = call("GET", "/m/accident/client_get/" + id, null, null, token).getAsJsonObject("result");
    JsonObject confirm = new JsonObject();
    confirm.add("accident", got.get("accident"));
    confirm.add("litigants", got.get("litigants"));
    assertEquals(false, call("POST", "/m/accident/confirm", "application/json", confirm.toString(), token)
        .get("hasError").getAsBoolean());
    // Reporting is a GET; in these tests it moves the case to 已报案 and opens the insurance claim.
    assertEquals(false, call("GET", "/m/accident/report/" + id, null, null, token).get("hasError").getAsBoolean());
  }

  private JsonObject multipart(String path, Map<String, String> fields, String part, String fileName) {
    // The nanoTime suffix gives each call its own boundary.
    String b = "----queries" + System.nanoTime();
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    StringBuilder s = new StringBuilder();
    for (Map.Entry<String, String> e : fields.entrySet()) {
      s.append("--").append(b).append("\r\nContent-Disposition: form-data; name=\"").append(e.getKey())
          .append("\"\r\n\r\n").append(e.getValue()).append("\r\n");
    }
    // The text fields come first, each as its own part ended by CRLF.
    byte[] head = s.toString().getBytes(StandardCharsets.UTF_8);
    out.write(head, 0, head.length);
    if (fileName != null) {
      // The photo part is labelled image/jpeg whatever its bytes are.
      byte[] h = ("--" + b + "\r\nContent-Disposition: form-data; name=\"" + part + "\"; filename=\"" + fileName
          + "\"\r\nContent-Type: image/jpeg\r\n\r\n").getBytes(StandardCharsets.UTF_8);
      out.write(h, 0, h.length);
      out.write(PNG, 0, PNG.length);
      byte[] crlf = "\r\n".getBytes(StandardCharsets.UTF_8);
      out.write(crlf, 0, 2);
      // Accident uploads also carry an audio part, likewise named file, with a short AMR header as
      // its content; its closing CRLF is already in the string.
      if (path.startsWith("/m/accident")) {
        byte[] a = ("--" + b + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"Audio.amr\""
            + "\r\nContent-Type: application/octet-stream\r\n\r\n#!AMR\n\r\n").getBytes(StandardCharsets.UTF_8);
        out.write(a, 0, a.length);
      }
    }
    byte[] end = ("--" + b + "--\r\n").getBytes(StandardCharsets.UTF_8);
    out.write(end, 0, end.length);
    return call("POST", path, "multipart/form-data; boundary=" + b, out.toByteArray(), token);
  }

  private static String form(String... kv) {
    StringBuilder s = new StringBuilder();
    try {
      for (int i = 0; i < kv.length; i += 2) {
        // Arguments come in key, value pairs, joined with "&"; only values are URL-encoded, and an
        // odd count throws ArrayIndexOutOfBoundsException.
        s.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
      }
    } catch (java.io.UnsupportedEncodingException e) {
      // Every JVM supports UTF-8, so this only satisfies the checked exception.
      throw new AssertionError(e);
    }
    return s.toString();
  }

  private static JsonObject call(String method, String path, String type, Object body, String token) {
    try {
      HttpURLConnection c = (HttpURLConnection) new URL(HOST + path).openConnection();
      c.setRequestMethod(method);
      // The Authorization header is set only when a token is given; setUp calls the token endpoint
      // with null.
      if (token != null) c.setRequestProperty("Authorization", "Bearer " + token);
      if (body != null) {
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", type);
        // byte[] bodies, such as multipart, are sent as they are; anything else is sent as UTF-8
        // text.
        c.getOutputStream().write(body instanceof byte[] ? (byte[]) body
            : body.toString().getBytes(StandardCharsets.UTF_8));
      }
      // Any status other than 200 fails the test with the path as the message, before the body is
      // read.
      assertEquals(path, 200, c.getResponseCode());
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      byte[] buf = new byte[4096];
      // Copies the body until the stream is exhausted.
      for (int n; (n = c.getInputStream().read(buf)) > 0; ) out.write(buf, 0, n);
      // Callers read hasError, result, tag or access_token from the parsed object.
      return new Gson().fromJson(out.toString("UTF-8"), JsonObject.class);
    } catch (java.io.IOException e) {
      // I/O errors become assertion failures that name the path.
      throw new AssertionError(path, e);
    }
  }
}
