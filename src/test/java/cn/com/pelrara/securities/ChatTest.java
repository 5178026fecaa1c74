/*
 * Tests the in-app police chat against a real XMPP server, where a second Smack connection logged
 * in as "imuser" acts as the police desk. Logging in through TestSupport makes MainActivity start
 * IMService; loggedIn binds to it and waits until it is connected. Tests then send from the chat
 * screen or the service and read what the desk's listener put in toPolice, or have the desk reply
 * and check the chat list, the message record or notifications. Which of these shows a reply
 * depends on the top activity the activity manager reports, which onTop fakes. tearDown
 * disconnects the bound service, if any, and the desk.
 */
package cn.com.pelrara.securities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.IBinder;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.pelrara.securities.ui.activities.CaseReportActivity;
import cn.com.pelrara.securities.ui.activities.MainActivity;
import cn.com.pelrara.securities.ui.activities.SettingActivity;
import cn.com.pelrara.securities.zhsSmackIm.im.IMService;
import cn.com.pelrara.securities.zhsSmackIm.im.XmppChatThread;
import cn.com.pelrara.securities.zhsSmackIm.im.XmppImClient;
import cn.com.pelrara.securities.zhsSmackIm.message.CustomImMessage;
import cn.com.pelrara.securities.zhsSmackIm.ui.ZhsChattingActivity;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAppTask;

/** Issue 9: the police chat on the chat server (Prosody, stubs/start-prosody.sh); the police desk is a plain client. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
  /**
   * The chat server's domain, taken from the app's client so addresses built here match the app's
   * own.
   */
  private static final String HOST = XmppImClient.HOST;
  /**
   * Filled on the desk connection's listener thread and polled by tests, hence a thread-safe
   * blocking queue.
   */
  private final BlockingQueue<Message> toPolice = new LinkedBlockingQueue<>();
  private XMPPTCPConnection police;
  /**
   * Set by loggedIn's binding callback and null until then; a test that destroys the service
   * itself sets it back to null so tearDown skips it.
   */
  private IMService service;

  @Before
  public void setUp() throws Exception {
    TestSupport.startBackend();
    // The desk logs in first so it is listening before any test sends.
    police = connect("imuser", "imuser");
    // Logging in and straight out as the seed user only proves the account exists; connect retries
    // until it does.
    connect(TestSupport.SEED_USER, TestSupport.SEED_PASSWORD).disconnect(); // the backend has made the account
    // Only messages with a body are queued, so polls see texts and pictures alone.
    police.addAsyncStanzaListener(s -> {
      if (((Message) s).getBody() != null) toPolice.add((Message) s);
    }, StanzaTypeFilter.MESSAGE);
  }

  @After
  public void tearDown() {
    if (service != null) service.disconnect();
    police.disconnect();
  }

  @Test
  public void chatWithPoliceFromCaseReport() throws Exception {
    // Follows a user's path: grid item 0 opens the case report, whose online-police row opens the
    // chat with the user as an extra.
    MainActivity main = TestSupport.logIn(TestSupport.SEED_USER, TestSupport.SEED_PASSWORD);
    loggedIn();
    GridView grid = main.findViewById(R.id.home_grid_view);
    // Clicks grid item 0 using a view built from the adapter.
    grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
    CaseReportActivity report = Robolectric.buildActivity(CaseReportActivity.class,
        shadowOf(main).getNextStartedActivity()).setup().get();
    report.findViewById(R.id.accident_report_activity_online_plice_rlt).performClick();
    Intent open = shadowOf(report).getNextStartedActivity();
    assertEquals(ZhsChattingActivity.class.getName(), open.getComponent().getClassName());
    assertNotNull(open.getExtras().getParcelable("user"));
    ZhsChattingActivity chat = Robolectric.buildActivity(ZhsChattingActivity.class, open).setup().get();
    // With the chat screen reported on top, the later reply must appear in the list instead of as
    // a notification.
    onTop(ZhsChattingActivity.class);
    // Row 1 holds the welcome text; rows 2, 3 and 4 then hold the sent text, the picture and the
    // reply.
    assertEquals("欢迎来到吉林交警", rowText(chat, 1));

    ((EditText) chat.findViewById(R.id.chatting_activity_input_edit)).setText("路口两车相撞");
    chat.findViewById(R.id.chatting_activity_send_btn).performClick();
    // Waits up to 10 seconds for the desk; a null result would fail on getBody.
    Message text = toPolice.poll(10, TimeUnit.SECONDS);
    assertEquals("路口两车相撞", text.getBody());
    assertEquals("路口两车相撞", rowText(chat, 2));

    // The picture button starts a pick-for-result; the test answers it like a gallery, with an 8x8
    // PNG registered under a media URI.
    chat.findViewById(R.id.chatting_activity_picture_btn).performClick();
    ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
    assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
    Uri picked = Uri.parse("content://media/external/images/media/7");
    shadowOf(chat.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png()));
    shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
    Message[] image = new Message[1];
    // The picture arrives with subject "Image" and a body that is a URL on the backend host;
    // fetching that path shows the upload stored the file.
    TestSupport.waitFor("picture at the police", () -> (image[0] = toPolice.poll()) != null);
    assertEquals("Image", image[0].getSubject());
    assertTrue(image[0].getBody().startsWith(TestSupport.HOST + "/"));
    assertTrue(TestSupport.get(image[0].getBody().substring(TestSupport.HOST.length())).length() > 0);
    assertEquals(View.VISIBLE, row(chat, 3).findViewById(R.id.chatting_item_right_img).getVisibility());

    // Replies to the exact sender address taken from the received message.
    reply(text.getFrom(), "请在原地等候，交警马上到");
    // A count of 5 means the reply became row 4; with the chat on top no notification is raised.
    TestSupport.waitFor("reply in the open chat", () -> count(chat) == 5);
    assertEquals("请在原地等候，交警马上到", rowText(chat, 4));
    assertTrue(notifications().isEmpty());
  }

  @Test
  public void replyWhileChatClosedRaisesNotificationThatOpensChat() throws Exception {
    MainActivity main = TestSupport.logIn(TestSupport.SEED_USER, TestSupport.SEED_PASSWORD);
    // Checks that MainActivity started IMService, then that a reply with MainActivity on top
    // raises one notification whose intent opens the chat with the reply as its last row.
    assertEquals(IMService.class.getName(), shadowOf(main).getNextStartedService().getComponent().getClassName());
    loggedIn();
    onTop(MainActivity.class);
    reply(TestSupport.SEED_USER + "@" + HOST, "您的报警已受理"); // reaches only a logged-in account
    TestSupport.waitFor("notification", () -> notifications().size() == 1);
    Notification n = notifications().get(0);
    assertEquals("您的报警已受理", shadowOf(n).getContentText().toString());

    // getSavedIntent reads the intent behind the PendingIntent without sending it.
    Intent open = shadowOf(n.contentIntent).getSavedIntent();
    assertEquals(ZhsChattingActivity.class.getName(), open.getComponent().getClassName());
    ZhsChattingActivity chat = Robolectric.buildActivity(ZhsChattingActivity.class, open).setup().get();
    assertEquals("您的报警已受理", rowText(chat, count(chat) - 1));
  }

  @Test
  public void clearRecordFromSettingsThenNextMessageStillArrives() throws Exception {
    MainActivity main = TestSupport.logIn(TestSupport.SEED_USER, TestSupport.SEED_PASSWORD);
    loggedIn();
    main.findViewById(R.id.user_fragment_setting_rlt).performClick();
    SettingActivity settings = Robolectric.buildActivity(SettingActivity.class,
        shadowOf(main).getNextStartedActivity()).setup().get();
    settings.findViewById(R.id.setting_activity_clear_rlt).performClick();
    // Clearing from the settings screen must empty the chat thread's message record.
    List<CustomImMessage> record = service.getImThread().getMsgList();
    TestSupport.waitFor("record cleared", record::isEmpty);

    reply(TestSupport.SEED_USER + "@" + HOST, "请到附近交警队处理");
    // After clearing, one message gives two entries: a time divider of type 2, then the message.
    TestSupport.waitFor("message after clearing", () -> record.size() == 2);
    assertEquals(2, record.get(0).type); // the time divider first
    assertEquals("请到附近交警队处理", record.get(1).content);
    // The message also raises a notification after the record is cleared.
    TestSupport.waitFor("notification", () -> notifications().size() == 1);
  }

  @Test
  public void pictureFromPoliceWhileClosedShowsAsPicture() throws Exception {
    // A message with subject "Image" counts as a picture: the notification shows the picture
    // wording instead of the URL, and the last row shows the left image with its text hidden.
    TestSupport.logIn(TestSupport.SEED_USER, TestSupport.SEED_PASSWORD);
    loggedIn();
    Message picture = new Message(TestSupport.SEED_USER + "@" + HOST, TestSupport.HOST + "/files/scene.jpg");
    picture.setType(Message.Type.chat);
    picture.setSubject("Image");
    police.sendStanza(picture);
    TestSupport.waitFor("notification", () -> notifications().size() == 1);
    assertEquals("一张图片", shadowOf(notifications().get(0)).getContentText().toString());
    ZhsChattingActivity chat = Robolectric.buildActivity(ZhsChattingActivity.class,
        shadowOf(notifications().get(0).contentIntent).getSavedIntent()).setup().get();
    View row = row(chat, count(chat) - 1);
    assertEquals(View.VISIBLE, row.findViewById(R.id.chatting_item_left_img).getVisibility());
    assertEquals(View.GONE, row.findViewById(R.id.chatting_item_left_text).getVisibility());
  }

  @Test
  public void emptyTextSendsNothing() throws Exception {
    TestSupport.logIn(TestSupport.SEED_USER, TestSupport.SEED_PASSWORD);
    loggedIn();
    // Opens the chat with a bare intent that carries no extras; a send with nothing typed must add
    // no row, and the desk must get nothing within one second.
    ZhsChattingActivity chat = Robolectric.buildActivity(ZhsChattingActivity.class,
        new Intent(RuntimeEnvironment.getApplication(), ZhsChattingActivity.class)).setup().get();
    int rows = count(chat);
    chat.findViewById(R.id.chatting_activity_send_btn).performClick();
    assertEquals(rows, count(chat));
    assertNull(toPolice.poll(1, TimeUnit.SECONDS));
  }

  @Test
  public void stoppedChatServiceClosesItsConnectionAndThread() {
    TestSupport.logIn(TestSupport.SEED_USER, TestSupport.SEED_PASSWORD);
    loggedIn();
    XmppChatThread thread = service.getImThread();
    // Calls onDestroy directly, then clears the field so tearDown does not disconnect it again;
    // the thread must end and its connection report DISCONNECTED.
    service.onDestroy();
    service = null;
    System.getProperties().remove("test.im.disconnect"); // TestSupport's closing of this session: done already
    TestSupport.waitFor("connection and thread ended", () -> !thread.isAlive()
        && thread.getConectionState() == XmppImClient.ConnectionState.DISCONNECTED);
  }

  @Test
  public void failedChatLoginReportsDisconnected() {
    // A fresh client, with no service, given a wrong password reports DISCONNECTED as soon as
    // login returns.
    XmppImClient client = new XmppImClient();
    client.login(TestSupport.SEED_USER, "wrong" + TestSupport.SEED_PASSWORD);
    assertEquals(XmppImClient.ConnectionState.DISCONNECTED, client.getCurrentConnectStatus());
  }

  @Test
  public void chatLoggedInAgainStillReachesPolice() throws Exception {
    TestSupport.logIn(TestSupport.SEED_USER, TestSupport.SEED_PASSWORD);
    loggedIn();
    // After disconnect and login on the same service, a second message must still reach the desk;
    // each poll waits up to 10 seconds.
    service.sendMessage("第一条");
    assertEquals("第一条", toPolice.poll(10, TimeUnit.SECONDS).getBody());
    service.disconnect();
    service.login(TestSupport.SEED_USER, TestSupport.SEED_PASSWORD);
    service.sendMessage("第二条");
    Message again = toPolice.poll(10, TimeUnit.SECONDS);
    assertNotNull(again);
    assertEquals("第二条", again.getBody());
  }

  // ---- helpers ----

  /** The chat service MainActivity started, bound as any screen binds it; waits until it is logged in. */
  private void loggedIn() {
    Application app = RuntimeEnvironment.getApplication();
    // BIND_AUTO_CREATE binds to the service MainActivity started; the callback stores it, and the
    // wait needs both the binding and the CONNECTED state.
    app.bindService(new Intent(app, IMService.class), new ServiceConnection() {
      @Override
      public void onServiceConnected(ComponentName name, IBinder binder) {
        service = ((IMService.MyBinder) binder).getService();
      }

      @Override
      public void onServiceDisconnected(ComponentName name) {
      }
    }, Context.BIND_AUTO_CREATE);
    TestSupport.waitFor("chat login", () -> service != null
        && service.getConectionState() == XmppImClient.ConnectionState.CONNECTED);
  }

  /** What the system reports as the app's top activity (XmppChatThread asks it). */
  private static void onTop(Class<? extends Activity> activity) {
    Application app = RuntimeEnvironment.getApplication();
    // Builds a shadow app task whose task info names the given activity and makes it the only app
    // task the activity manager reports.
    ActivityManager.AppTask task = ShadowAppTask.newInstance();
    ActivityManager.RecentTaskInfo info = new ActivityManager.RecentTaskInfo();
    info.topActivity = new ComponentName(app, activity);
    shadowOf(task).setTaskInfo(info);
    shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
        .setAppTasks(Collections.singletonList(task));
  }

  private static List<Notification> notifications() {
    // Every notification posted through the shadow notification manager, for counting and
    // inspecting.
    return shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
        .getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
  }

  private void reply(String to, String body) throws Exception {
    // Sends the body from the desk to the given address as a chat-type message.
    Message m = new Message(to, body);
    m.setType(Message.Type.chat);
    police.sendStanza(m);
  }

  /** The rows the list knows of (it learns of new ones only when told: the "receive_im_message" broadcast). */
  private static int count(ZhsChattingActivity chat) {
    return ((ListView) chat.findViewById(R.id.chatting_activity_msg_list)).getCount();
  }

  private static View row(ZhsChattingActivity chat, int position) {
    // Builds the row view from the adapter with no recycled view, so it reflects the current data.
    ListView list = chat.findViewById(R.id.chatting_activity_msg_list);
    return list.getAdapter().getView(position, null, list);
  }

  /** The text the row shows (the one visible text view of the row). */
  private static String rowText(ZhsChattingActivity chat, int position) {
    View row = row(chat, position);
    // Checks the time, left and right text views in that order and returns the first visible one's
    // text, or null when none is visible.
    for (int id : new int[] {R.id.chatting_item_time_text, R.id.chatting_item_left_text, R.id.chatting_item_right_text}) {
      TextView t = row.findViewById(id);
      if (t.getVisibility() == View.VISIBLE) return t.getText().toString();
    }
    return null;
  }

  private static byte[] png() throws Exception {
    // Encodes a blank 8x8 RGB image with ImageIO, giving real PNG bytes for the pick result.
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", out);
    return out.toByteArray();
  }

  /** A plain client on the chat server; retries while the backend is still creating the account. */
  private static XMPPTCPConnection connect(String user, String password) throws Exception {
    // Gives up after 20 seconds: each failed attempt disconnects the half-open connection and
    // waits 200 ms, and once the deadline has passed the last exception is rethrown.
    long end = System.currentTimeMillis() + 20000;
    while (true) {
      XMPPTCPConnection c = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
          .setServiceName(HOST).setHost("127.0.0.1").setPort(5222).setResource("desk")
          .setSecurityMode(ConnectionConfiguration.SecurityMode.required)
          .setUsernameAndPassword(user, password).build());
      try {
        c.connect();
        c.login();
        return c;
      } catch (Exception e) {
        c.disconnect();
        if (System.currentTimeMillis() > end) throw e;
        Thread.sleep(200);
      }
    }
  }
}
