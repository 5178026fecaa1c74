/*
 * Robolectric tests for the screens behind the main screen's "me" tab: user info, avatar, QR code,
 * vehicles, driving licence, user-name change, data clearing, about and version check. setUp logs
 * in and switches to that tab, so every test starts from the same MainActivity held in main. A
 * test opens a sub-screen, types or picks values, saves through the action bar button, and checks
 * the toast and the finish. It then checks that the home and "me" tabs of main show the change.
 * Results of screens started for a result are handed back by hand with receiveResult, because
 * Robolectric does not return them on its own.
 */
package cn.com.pelrara.securities;

import static cn.com.pelrara.securities.TestSupport.open;
import static cn.com.pelrara.securities.TestSupport.pick;
import static cn.com.pelrara.securities.TestSupport.text;
import static cn.com.pelrara.securities.TestSupport.type;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import cn.com.pelrara.securities.downloadService.DownLoadService;
import cn.com.pelrara.securities.model.entity.InsuranceCompany;
import cn.com.pelrara.securities.model.entity.UserVehicle;
import cn.com.pelrara.securities.model.util.SharedPreferenceUtil;
import cn.com.pelrara.securities.ui.activities.AboutActivity;
import cn.com.pelrara.securities.ui.activities.ChangeUserNameActivity;
import cn.com.pelrara.securities.ui.activities.LicenseInfoEditActivity;
import cn.com.pelrara.securities.ui.activities.LoginActivity;
import cn.com.pelrara.securities.ui.activities.MainActivity;
import cn.com.pelrara.securities.ui.activities.SettingActivity;
import cn.com.pelrara.securities.ui.activities.UserInfoEditActivity;
import cn.com.pelrara.securities.ui.activities.VehicleEditActivity;
import cn.com.pelrara.securities.ui.activities.VehicleInfoAddActivity;
import cn.com.pelrara.securities.ui.activities.VehicleInfoEditActivity;
import cn.com.pelrara.securities.ui.fragment.UserFragment;
import cn.com.pelrara.securities.ui.widget.CustomImageEditText;
import cn.com.pelrara.securities.zhsSmackIm.im.ImFileUtil;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Issue 4: the "me" tab's screens (user info, avatar, QR code, vehicles, licence, settings). */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
  /**
   * A new test instance is made for each test, so each test gets its own freshly logged-in main
   * screen.
   */
  private MainActivity main;

  @Before
  public void setUp() {
    TestSupport.startBackend();
    main = TestSupport.logIn(TestSupport.SEED_USER, TestSupport.SEED_PASSWORD);
    main.findViewById(R.id.main_activity_user_lin).performClick();
    // The tab switch is posted; idling runs it before the test body looks up "me" tab views.
    idle();
  }

  @Test
  public void editUserInfoShowsOnBothTabs() {
    UserInfoEditActivity edit = open(main, R.id.user_fragment_user_info_rlt, UserInfoEditActivity.class);
    // CustomImageEditText wraps an inner EditText, so the field is read through the edit helper.
    assertEquals("张三", edit(edit, R.id.user_info_edit_activity_name_edit));
    type(edit, R.id.user_info_edit_activity_name_edit, "");
    edit.findViewById(R.id.tv_action_bar_operation).performClick();
    // The empty name is refused at once, so the toast is asserted without waiting.
    assertEquals("姓名未输入", ShadowToast.getTextOfLatestToast());

    type(edit, R.id.user_info_edit_activity_name_edit, "李四");
    // Spinner index 1 is the sex that then reads as "女" on the "me" tab.
    pick(edit, R.id.user_info_edit_activity_sex_type_spinner, 1);
    edit.findViewById(R.id.tv_action_bar_operation).performClick();
    TestSupport.waitFor("saved", edit::isFinishing);
    assertEquals("更新个人信息成功", ShadowToast.getTextOfLatestToast());
    // The "me" tab updates asynchronously after the save; checking the home tab's name too shows
    // that both fragments got the new user.
    TestSupport.waitFor("me tab", () -> "李四".equals(text(main, R.id.me_name)));
    assertEquals("女", text(main, R.id.me_gender));
    assertEquals("李四", text(main, R.id.home_fragment_user_name_text));
  }

  @Test
  public void editingOnlyTheNameKeepsTheSex() {
    UserInfoEditActivity edit = open(main, R.id.user_fragment_user_info_rlt, UserInfoEditActivity.class);
    type(edit, R.id.user_info_edit_activity_name_edit, "王五");
    edit.findViewById(R.id.tv_action_bar_operation).performClick();
    TestSupport.waitFor("me tab", () -> "王五".equals(text(main, R.id.me_name)));
    // Only the name was typed, so the sex must still read "男": saving keeps the user's current sex
    // rather than some spinner default.
    assertEquals("男", text(main, R.id.me_gender));
  }

  @Test
  public void changeAvatarFromGalleryUploadsAndShowsIt() throws Exception {
    // The current photo URL is kept so the wait below can tell when the upload has replaced it.
    String oldPhoto = main.mUser.getUser().photo;
    main.findViewById(R.id.me_avatar).performClick();
    // latestPopup fails unless the avatar picker window is showing.
    PopupWindow picker = latestPopup();
    picker.getContentView().findViewById(R.id.avatar_picker_window_gallery_btn).performClick();
    // Choosing the gallery closes the picker before the pick intent starts.
    assertFalse(picker.isShowing());
    Intent gallery = shadowOf(main).getNextStartedActivity();
    assertEquals(Intent.ACTION_PICK, gallery.getAction());

    // The system hands back a picked image, then the crop screen writes its square result.
    File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
    // A 400 by 300 image is not square, so it has to go through the crop screen.
    writePng(picked, 400, 300);
    shadowOf(main).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
    Intent crop = shadowOf(main).getNextStartedActivity();
    // The crop screen is identified by class name only, because it comes from the crop library.
    assertEquals("com.soundcloud.android.crop.CropImageActivity", crop.getComponent().getClassName());
    Uri out = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
    // The crop result is written to UserFragment.DEFAULT_AVATAR_PATH, so that file is what gets
    // uploaded.
    assertEquals(UserFragment.DEFAULT_AVATAR_PATH, out.getPath());
    writePng(new File(out.getPath()), 300, 300);
    // The crop result hands back the same output Uri in EXTRA_OUTPUT.
    shadowOf(main).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, out));

    TestSupport.waitFor("new photo", () -> !oldPhoto.equals(main.mUser.getUser().photo));
    // The bytes downloaded from the new photo URL must equal the cropped file, so the server
    // stores exactly what was uploaded.
    assertArrayEquals(Files.readAllBytes(new File(out.getPath()).toPath()), fetch(main.mUser.getUser().photo));
    TestSupport.waitFor("avatar shown", () -> ((ImageView) main.findViewById(R.id.me_avatar)).getDrawable() != null);
  }

  @Test
  public void qrCodeHoldsThePreferredVehicleId() throws Exception {
    main.findViewById(R.id.user_fragment_qr_code).performClick();
    PopupWindow window = latestPopup();
    ImageView img = (ImageView) window.getContentView().findViewById(R.id.qrcode_window_img);
    Bitmap bmp = ((BitmapDrawable) img.getDrawable()).getBitmap();
    // The bitmap's pixels are copied into one int array of width times height, as
    // RGBLuminanceSource expects.
    int w = bmp.getWidth(), h = bmp.getHeight();
    int[] px = new int[w * h];
    bmp.getPixels(px, 0, w, 0, 0, w, h);
    // ZXing's QRCodeReader decodes the window's image after HybridBinarizer turns the pixels black
    // and white; decode throws if no code is found.
    String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, px))))
        .getText();
    UserVehicle preferred = main.mUser.getVehicles().get(0);
    // The QR code holds the id of the vehicle at index 0, which the fines screen treats as the
    // preferred one.
    assertEquals(preferred.id, text);
    assertEquals(preferred.plateNo, text(window.getContentView(), R.id.qrcode_window_plate_no_text));
  }

  @Test
  public void myVehiclesAddPreferAndDelete() {
    VehicleEditActivity list = open(main, R.id.user_my_vehicle, VehicleEditActivity.class);
    ListView rows = (ListView) list.findViewById(R.id.vehicle_edit_list);
    // getChildCount counts the rows that have been laid out, so one row means the seed vehicle has
    // loaded and is shown.
    TestSupport.waitFor("list", () -> rows.getChildCount() == 1);
    assertEquals("吉A12345", text(rows.getChildAt(0), R.id.vehicle_edit_item_plate_no_text));

    list.findViewById(R.id.vehicle_edit_activity_add_btn).performClick();
    Intent addIntent = shadowOf(list).getNextStartedActivity();
    VehicleInfoAddActivity add = Robolectric.buildActivity(VehicleInfoAddActivity.class, addIntent).setup().get();
    // Saving an empty form is refused first with the missing-plate toast.
    add.findViewById(R.id.tv_action_bar_operation).performClick();
    assertEquals("车牌号未输入", ShadowToast.getTextOfLatestToast());
    type(add, R.id.vehicle_info_add_activity_plate_number_edit, "吉B54321");
    pick(add, R.id.vehicle_info_add_activity_vehicle_type_spinner, 1);
    type(add, R.id.vehicle_info_add_activity_vehicle_notification_code_edit, "LSVAA4182E2654321");
    // The insurer spinner's choices come from the InsuranceCompany list, which loads
    // asynchronously, so index 0 is picked only once that list is non-empty.
    TestSupport.waitFor("insurers", () -> InsuranceCompany.getInstanceList().size() > 0);
    pick(add, R.id.vehicle_info_add_activity_insurer_spinner, 0);
    add.findViewById(R.id.tv_action_bar_operation).performClick();
    TestSupport.waitFor("added", add::isFinishing);
    // The add screen finishes with RESULT_OK; forwarding that to the list screen is what makes it
    // reload and show two rows.
    assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
    shadowOf(list).receiveResult(addIntent, Activity.RESULT_OK, null);
    TestSupport.waitFor("two rows", () -> rows.getChildCount() == 2);
    // Plate-type index 1 picked on the add screen shows as "小型汽车" in the new row.
    assertEquals("小型汽车", text(rows.getChildAt(1), R.id.vehicle_edit_item_plate_type_text));

    // Marking the second row preferred moves the plate shown on the home and "me" tabs, and after
    // reloading the list the preferred flags have swapped.
    rows.getChildAt(1).findViewById(R.id.vehicle_edit_item_preferred_radio).performClick();
    TestSupport.waitFor("home tab", () -> "吉B54321".equals(text(main, R.id.home_fragment_user_plate_no_text)));
    assertEquals("吉B54321", text(main, R.id.me_car_plateno));
    TestSupport.waitFor("list reloaded", () -> !((UserVehicle) rows.getAdapter().getItem(0)).preferenced);
    assertTrue(((UserVehicle) rows.getAdapter().getItem(1)).preferenced);

    // Deleting the first row, the old preferred vehicle, leaves only the new one in the list and
    // in main's user.
    rows.getChildAt(0).findViewById(R.id.vehicle_edit_item_delete_btn).performClick();
    TestSupport.waitFor("one row", () -> rows.getAdapter().getCount() == 1);
    assertEquals("吉B54321", ((UserVehicle) rows.getAdapter().getItem(0)).plateNo);
    TestSupport.waitFor("main user", () -> main.mUser.getVehicles().size() == 1);
  }

  @Test
  public void editVehicleSavesThenDeletes() {
    VehicleEditActivity list = open(main, R.id.user_my_vehicle, VehicleEditActivity.class);
    ListView rows = (ListView) list.findViewById(R.id.vehicle_edit_list);
    TestSupport.waitFor("list", () -> rows.getChildCount() == 1);
    rows.getChildAt(0).findViewById(R.id.vehicle_edit_item_edit_btn).performClick();
    Intent editIntent = shadowOf(list).getNextStartedActivity();
    VehicleInfoEditActivity edit = Robolectric.buildActivity(VehicleInfoEditActivity.class, editIntent).setup().get();
    assertEquals("吉A12345", edit(edit, R.id.vehicle_info_edit_activity_plate_number_edit));
    type(edit, R.id.vehicle_info_edit_activity_plate_number_edit, "");
    edit.findViewById(R.id.tv_action_bar_operation).performClick();
    assertEquals("车牌号未输入", ShadowToast.getTextOfLatestToast());

    type(edit, R.id.vehicle_info_edit_activity_plate_number_edit, "吉A99999");
    edit.findViewById(R.id.tv_action_bar_operation).performClick();
    TestSupport.waitFor("saved", edit::isFinishing);
    assertEquals("修改车辆信息成功", ShadowToast.getTextOfLatestToast());
    // The edit screen's own result code is forwarded, so the list reloads the same way the app's
    // result would make it.
    shadowOf(list).receiveResult(editIntent, shadowOf(edit).getResultCode(), null);
    TestSupport.waitFor("row", () -> "吉A99999".equals(((UserVehicle) rows.getAdapter().getItem(0)).plateNo));
    // The renamed plate must also reach the home tab, because the edited vehicle is the preferred
    // one.
    TestSupport.waitFor("home tab", () -> "吉A99999".equals(text(main, R.id.home_fragment_user_plate_no_text)));

    rows.getChildAt(0).findViewById(R.id.vehicle_edit_item_edit_btn).performClick();
    editIntent = shadowOf(list).getNextStartedActivity();
    VehicleInfoEditActivity again = Robolectric.buildActivity(VehicleInfoEditActivity.class, editIntent).setup().get();
    // Deleting from the edit screen finishes it, and after its result is forwarded the list
    // becomes empty and main's user has no vehicles.
    again.findViewById(R.id.vehicle_info_edit_activity_delete_btn).performClick();
    TestSupport.waitFor("deleted", again::isFinishing);
    assertEquals("删除车辆信息成功", ShadowToast.getTextOfLatestToast());
    shadowOf(list).receiveResult(editIntent, shadowOf(again).getResultCode(), null);
    TestSupport.waitFor("empty list", () -> rows.getAdapter().getCount() == 0);
    TestSupport.waitFor("me tab", () -> main.mUser.getVehicles().isEmpty());
  }

  @Test
  public void drivingLicenceIsSavedAndShown() {
    LicenseInfoEditActivity edit = open(main, R.id.user_fragment_license_info_rlt, LicenseInfoEditActivity.class);
    assertEquals("张三", edit(edit, R.id.license_info_edit_activity_name_edit));
    // Clearing the licence number and saving must be refused with the missing-number toast.
    type(edit, R.id.license_info_edit_activity_license_id_edit, "");
    edit.findViewById(R.id.tv_action_bar_operation).performClick();
    assertEquals("驾驶证号未输入", ShadowToast.getTextOfLatestToast());

    type(edit, R.id.license_info_edit_activity_license_id_edit, "220102199001019999");
    edit.findViewById(R.id.tv_action_bar_operation).performClick();
    TestSupport.waitFor("saved", edit::isFinishing);
    assertEquals("更新驾驶证信息成功", ShadowToast.getTextOfLatestToast());
    // The new licence number appears on the "me" tab once the save reply has been handled.
    TestSupport.waitFor("me tab", () -> "220102199001019999".equals(text(main, R.id.me_licence_no)));
  }

  @Test
  public void changeUserNameWithSmsCodeThenLogInWithIt() {
    SettingActivity settings = open(main, R.id.user_fragment_setting_rlt, SettingActivity.class);
    ChangeUserNameActivity change = open(settings, R.id.setting_activity_change_user_name_rlt,
        ChangeUserNameActivity.class);
    // The phone number becomes the new user name once it is confirmed.
    String phone = "13900000001";
    type(change, R.id.change_user_name_activity_phone_number_edit, phone);
    change.findViewById(R.id.change_user_name_activity_get_btn).performClick();
    TestSupport.waitFor("sms", () -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
    // The /stub/sms endpoint returns the code the backend sent to that phone.
    String code = TestSupport.get("/stub/sms/" + phone);
    // A wrong code is guaranteed: if the sent code is 000000 the test types 111111, otherwise it
    // types 000000.
    type(change, R.id.change_user_name_activity_verification_code_edit, code.equals("000000") ? "111111" : "000000");
    change.findViewById(R.id.tv_action_bar_operation).performClick();
    TestSupport.waitFor("refused", () -> "修改用户名失败，验证码错误,请稍后重试".equals(ShadowToast.getTextOfLatestToast()));

    type(change, R.id.change_user_name_activity_verification_code_edit, code);
    change.findViewById(R.id.tv_action_bar_operation).performClick();
    // A one-element array lets the lambda store the intent it found for the assertions after the
    // wait.
    Intent[] next = new Intent[1];
    TestSupport.waitFor("login screen", () -> (next[0] = shadowOf(change).getNextStartedActivity()) != null);
    assertEquals(LoginActivity.class.getName(), next[0].getComponent().getClassName());
    assertEquals("修改用户名成功，请重新登陆", ShadowToast.getTextOfLatestToast());

    // The password is unchanged, so the new name logs in with the seed password.
    MainActivity renamed = TestSupport.logIn(phone, TestSupport.SEED_PASSWORD);
    assertEquals(phone, renamed.mUser.getUser().userName);
    // The old name must now be refused with the bad-credentials toast.
    TestSupport.typeLogin(TestSupport.SEED_USER, TestSupport.SEED_PASSWORD);
    TestSupport.waitFor("old name refused", () -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
  }

  @Test
  public void clearDataRemovesPreferencesAndChatFiles() throws Exception {
    // A chat directory containing a file is created, so the clearing is seen to delete a directory
    // that is not empty.
    ImFileUtil.createImFileDir();
    new File(ImFileUtil.getImPhotoPath()).createNewFile();
    // The logged-in user name is in the preferences before clearing, so an empty value afterwards
    // shows the clearing removed it.
    assertEquals(TestSupport.SEED_USER, SharedPreferenceUtil.getUserName(main));

    SettingActivity settings = open(main, R.id.user_fragment_setting_rlt, SettingActivity.class);
    settings.findViewById(R.id.setting_activity_clear_rlt).performClick();
    idle();

    // The clearing toast appears only after a delayed step, which is covered by advancing the main
    // looper's clock by 2000 ms.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
    assertEquals("数据清理完毕", ShadowToast.getTextOfLatestToast());
    assertEquals("", SharedPreferenceUtil.getUserName(main));
    // The whole chat directory is gone, not just the file inside it.
    assertFalse(new File(ImFileUtil.imDir).exists());
  }

  @Test
  public void aboutShowsTheAppVersion() {
    SettingActivity settings = open(main, R.id.user_fragment_setting_rlt, SettingActivity.class);
    AboutActivity about = open(settings, R.id.setting_activity_about_rlt, AboutActivity.class);
    // The text shows the app's version as "1.0".
    assertEquals("版本 1.0", text(about, R.id.about_activity_version_text));
  }

  @Test
  public void versionCheckSaysUpToDateOrDownloadsTheNewOne() throws Exception {
    // A check asked for on a screen that is rotated (destroyed) before the reply: the reply shows nothing there.
    main.findViewById(R.id.user_fragment_setting_rlt).performClick();
    // The settings screen is opened from the tab click's intent and then rotated right after the
    // check is requested.
    ActivityController<SettingActivity> rotated =
        Robolectric.buildActivity(SettingActivity.class, shadowOf(main).getNextStartedActivity()).setup();
    rotated.get().findViewById(R.id.setting_activity_version_rlt).performClick();
    rotated.recreate();
    // waitFor is used here as a two-second pause: the condition stays false until the deadline
    // passes, which gives the reply time to reach the destroyed screen.
    long end = System.currentTimeMillis() + 2000;
    TestSupport.waitFor("reply", () -> System.currentTimeMillis() > end);
    // Passing requires that no popup exists or that the last one is not showing.
    assertTrue(latestPopupOrNull() == null || !latestPopupOrNull().isShowing());

    SettingActivity settings = open(main, R.id.user_fragment_setting_rlt, SettingActivity.class);
    settings.findViewById(R.id.setting_activity_version_rlt).performClick();
    // At the current version the check shows the "already up to date" window, and the new-version
    // mark stays GONE.
    TestSupport.waitFor("up to date", () -> latestPopupOrNull() != null && latestPopupOrNull().isShowing());
    assertEquals("当前已是最新版本", text(latestPopup().getContentView(), R.id.remote_deal_ensure_window_tip_text));
    assertEquals(View.GONE, settings.findViewById(R.id.version_update_tag).getVisibility());

    // Raising the server version to 1.1 makes a freshly opened settings screen show the
    // new-version mark without a tap.
    TestSupport.get("/stub/version?version=1.1");
    SettingActivity again = open(main, R.id.user_fragment_setting_rlt, SettingActivity.class);
    TestSupport.waitFor("new version mark", () -> again.findViewById(R.id.version_update_tag).isShown());
    again.findViewById(R.id.setting_activity_version_rlt).performClick();
    PopupWindow update = latestPopup();
    assertEquals("检测到有新的版本，是否下载更新？", text(update.getContentView(), R.id.sign_window_tip_text));
    // Services started earlier are drained from the shadow's queue, so the next service read is
    // the one this click starts.
    while (shadowOf(again).getNextStartedService() != null) {
      // services started before (the chat service)
    }
    update.getContentView().findViewById(R.id.left_window_ensure_btn).performClick();
    // Confirming the download finishes the settings screen and shows the "download started" toast.
    assertTrue(again.isFinishing());
    assertEquals("最新安装包已经开始下载。", ShadowToast.getTextOfLatestToast());

    Intent download = shadowOf(again).getNextStartedService();
    assertEquals(DownLoadService.class.getName(), download.getComponent().getClassName());
    // The service is created by hand and its onStartCommand run with flags 0 and start id 1, since
    // Robolectric does not start services itself.
    DownLoadService service = Robolectric.buildService(DownLoadService.class, download).create().startCommand(0, 1).get();
    Intent[] install = new Intent[1];
    // The download ends by starting the package installer, recognised by the APK MIME type.
    TestSupport.waitFor("installer", () -> (install[0] = shadowOf(service).getNextStartedActivity()) != null);
    assertEquals("application/vnd.android.package-archive", install[0].getType());
    // The saved file sits in the app's external Downloads directory under the last path segment of
    // the download_uri extra.
    File apk = new File(service.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),
        Uri.parse(download.getStringExtra("download_uri")).getLastPathSegment());
    // The saved APK must match, byte for byte, what the same URL returns when fetched directly.
    assertArrayEquals(fetch(download.getStringExtra("download_uri")), Files.readAllBytes(apk.toPath()));
  }

  // ---- helpers ----

  private static PopupWindow latestPopupOrNull() {
    // Returns null when no popup window has been created yet.
    return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
  }

  private static PopupWindow latestPopup() {
    PopupWindow popup = latestPopupOrNull();
    // A popup that exists but has been dismissed also fails this check.
    assertTrue(popup != null && popup.isShowing());
    return popup;
  }

  private static String edit(Activity a, int id) {
    // String.valueOf turns the Editable inside the custom field into plain text.
    return String.valueOf(((CustomImageEditText) a.findViewById(id)).getEditText().getText());
  }

  private static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  private static void writePng(File f, int w, int h) throws Exception {
    try (FileOutputStream out = new FileOutputStream(f)) {
      Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
    }
  }

  private static byte[] fetch(String url) throws Exception {
    HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
    // Only status 200 passes, and the URL is the failure message.
    assertEquals(url, 200, c.getResponseCode());
    try (InputStream in = c.getInputStream()) {
      // The whole body is read into memory, which suits the small images and package served here.
      return in.readAllBytes();
    }
  }
}
