/*
 * Robolectric tests for the services opened from the home tab: the violation report with photo and
 * location, notices, fines, add-on web pages and the location tab. @Config swaps in PhoneGeocoder
 * for Geocoder, so reverse geocoding returns whatever givePosition stored in its static list.
 * setUp resets that list and the IllegalType singleton, so no test inherits them from another. The
 * helpers act as the system: openFromGrid launches the intent a grid tap produced, and takePhoto
 * answers a capture intent as a camera app would. Effects on the server are read back through
 * /stub endpoints.
 */
package cn.com.pelrara.securities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import cn.com.pelrara.securities.model.entity.HomeAddons;
import cn.com.pelrara.securities.model.illegalUpload.IllegalType;
import cn.com.pelrara.securities.ui.activities.AccidentUploadActivity;
import cn.com.pelrara.securities.ui.activities.AddOnActivity;
import cn.com.pelrara.securities.ui.activities.IllegalPayActivity;
import cn.com.pelrara.securities.ui.activities.MainActivity;
import cn.com.pelrara.securities.ui.activities.TrafficNoticeActivity;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Issue 8: 随手拍, notices, fines, add-ons and the location tab, from the home tab. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HomeServicesTest.PhoneGeocoder.class)
public class HomeServicesTest {

  /**
   * This is the one address line the geocoder shadow returns; the position texts and the stored
   * report are compared against it.
   */
  private static final String ADDRESS = "吉林省长春市朝阳区人民大街1号";

  @Before
  public void setUp() throws Exception {
    TestSupport.startBackend();
    // IllegalType is a process-wide singleton, so clearing it stops one test's violation kinds
    // from carrying over and making the spinner count meaningless.
    IllegalType.getInstance().clear();
    // The field is static and survives between tests, so without a position the geocoder finds no
    // address.
    PhoneGeocoder.found = Collections.emptyList();
  }

  @Test
  public void violationReportIsUploadedWithPhotoKindAndPlace() throws Exception {
    // A position is needed so the report screen can fill in its place.
    givePosition(true);
    // The camera permission is granted up front, so tapping a photo slot starts the capture intent
    // straight away.
    shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    MainActivity main = TestSupport.logIn(TestSupport.SEED_USER, TestSupport.SEED_PASSWORD);
    // Grid position 2 opens the report screen.
    AccidentUploadActivity upload = openFromGrid(main, 2, AccidentUploadActivity.class);
    Spinner kinds = (Spinner) upload.findViewById(R.id.accident_upload_activity_illegal_spinner);
    // The kinds load asynchronously; six entries means the whole list from the backend has
    // arrived.
    TestSupport.waitFor("violation kinds", () -> kinds.getAdapter() != null && kinds.getAdapter().getCount() == 6);
    TestSupport.waitFor("place", () -> ADDRESS.equals(text(upload, R.id.accident_upload_activity_position_text)));

    // Only slot b gets a photo, yet the stored record holds it in imageUrl1 with imageUrl2 null,
    // so photos fill the URL fields in order rather than by slot.
    takePhoto(upload, R.id.accident_upload_activity_photo_b_img);
    // The kind at index 1 becomes the prefix of the stored description, joined to the typed text
    // with a full-width colon, as the check on the stored description shows.
    kinds.setSelection(1);
    ((EditText) upload.findViewById(R.id.accident_upload_activity_description_edit)).setText("路口闯红灯");
    upload.findViewById(R.id.accident_upload_activity_upload_btn).performClick();
    // The screen finishes only after a successful upload, so finishing is what the test waits for.
    TestSupport.waitFor("upload", () -> upload.isFinishing());
    assertEquals("上报成功", ShadowToast.getTextOfLatestToast());

    // The backend's record of received violations is fetched as JSON; exactly one entry proves the
    // upload ran once.
    JsonArray stored = new JsonParser().parse(TestSupport.get("/stub/violations")).getAsJsonArray();
    assertEquals(1, stored.size());
    JsonObject v = stored.get(0).getAsJsonObject();
    assertEquals("闯红灯：路口闯红灯", v.get("description").getAsString());
    assertEquals(TestSupport.SEED_USER, v.get("reportUser").getAsString());
    assertEquals(ADDRESS, v.get("position").getAsString());
    // roadName comes from the thoroughfare that givePosition set on the Address, and longitude
    // comes from the Location fix, sent as a string.
    assertEquals("人民大街", v.get("roadName").getAsString());
    assertEquals("125.3245", v.get("longitude").getAsString());
    assertTrue(v.get("imageUrl2").isJsonNull());
    String photo = v.get("imageUrl1").getAsString();
    // imageUrl1 is an absolute URL beginning with HOST; cutting that prefix off gives the path
    // TestSupport.get takes, and a non-empty body means the photo file was stored.
    assertFalse(TestSupport.get(photo.substring(TestSupport.HOST.length())).isEmpty());
  }

  @Test
  public void violationReportNeedsPhotoAndDescription() throws Exception {
    givePosition(true);
    shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    MainActivity main = TestSupport.logIn(TestSupport.SEED_USER, TestSupport.SEED_PASSWORD);
    // This test checks the order of validation: a missing photo is reported before a missing
    // description.
    AccidentUploadActivity upload = openFromGrid(main, 2, AccidentUploadActivity.class);
    ((EditText) upload.findViewById(R.id.accident_upload_activity_description_edit)).setText("违法停车");
    upload.findViewById(R.id.accident_upload_activity_upload_btn).performClick();
    // With no photo taken, the upload is refused even though a description is present.
    assertEquals("请至少拍摄一张违法行为的照片", ShadowToast.getTextOfLatestToast());

    takePhoto(upload, R.id.accident_upload_activity_photo_a_img);
    ((EditText) upload.findViewById(R.id.accident_upload_activity_description_edit)).setText("  ");
    upload.findViewById(R.id.accident_upload_activity_upload_btn).performClick();
    assertEquals("请填写违法行为描述", ShadowToast.getTextOfLatestToast());
    // Pending main-looper work is run, so a finish or request posted by the click would have
    // happened before the checks.
    shadowOf(Looper.getMainLooper()).idle();
    assertFalse(upload.isFinishing());
    // "[]" shows that neither refused attempt reached the server.
    assertEquals("[]", TestSupport.get("/stub/violations"));
  }

  @Test
  public void noticesAreListedNewestFirst() {
    // Grid position 3 opens the traffic notice list.
    TrafficNoticeActivity notices = openFromGrid(TestSupport.logIn(TestSupport.SEED_USER, TestSupport.SEED_PASSWORD), 3, TrafficNoticeActivity.class);
    ListView list = (ListView) notices.findViewById(R.id.traffic_notice_activity_list);
    TestSupport.waitFor("notices", () -> list.getAdapter().getCount() == 3);
    // getView with no recycled view builds the first row directly from the adapter, without
    // needing the list to be laid out.
    TextView title = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.traffic_notice_item_title_text);
    assertEquals("元旦假期交通管理措施", title.getText().toString());
    // With these three notices, the "more" link stays hidden.
    assertFalse(notices.findViewById(R.id.traffic_notice_activity_more_text).isShown());
  }

  @Test
  public void finesShowThePreferredVehiclesFigures() {
    // Grid position 5 opens the fines screen, which is filled for the preferred vehicle.
    IllegalPayActivity fines = openFromGrid(TestSupport.logIn(TestSupport.SEED_USER, TestSupport.SEED_PASSWORD), 5, IllegalPayActivity.class);
    assertEquals("吉A12345", text(fines, R.id.illegal_pay_activity_plate_no_text));
    // The plate is set at once, but the point and surveillance figures arrive from the backend
    // later, so the test waits for non-empty text.
    TestSupport.waitFor("figures", () -> text(fines, R.id.illegal_pay_activity_point_text).length() > 0);
    assertEquals("3", text(fines, R.id.illegal_pay_activity_point_text));
    assertEquals("2", text(fines, R.id.illegal_pay_activity_surveillances_text));
    // The check-date field must parse as a positive integer; a missing or non-numeric value would
    // throw here.
    assertTrue(Integer.parseInt(text(fines, R.id.illegal_pay_activity_check_date_text)) > 0);
  }

  @Test
  public void addOnOpensItsPage() {
    MainActivity main = TestSupport.logIn(TestSupport.SEED_USER, TestSupport.SEED_PASSWORD);
    ListView addons = (ListView) main.findViewById(R.id.home_extend_list);
    TestSupport.waitFor("add-ons", () -> addons.getAdapter().getCount() > 0);
    // The entry is read before the click, so the expected address and title come from the same
    // adapter item that is tapped.
    HomeAddons addon = (HomeAddons) addons.getAdapter().getItem(0);
    addons.performItemClick(addons.getAdapter().getView(0, null, addons), 0, 0);
    // The intent the main screen tried to start is launched manually, as the system would do.
    AddOnActivity page = Robolectric.buildActivity(AddOnActivity.class, shadowOf(main).getNextStartedActivity())
        .setup().get();
    WebView web = (WebView) page.findViewById(R.id.add_on_activity_web_view);
    // The add-on address points at the test host, so the web view is loading a page the backend
    // serves.
    assertTrue(addon.address.startsWith(TestSupport.HOST));
    assertEquals(addon.address, shadowOf(web).getLastLoadedUrl());
    assertEquals(addon.name, text(page, R.id.tv_action_bar_title));
  }

  @Test
  public void locationTabShowsWhereThePhoneIs() {
    givePosition(true);
    MainActivity main = TestSupport.logIn(TestSupport.SEED_USER, TestSupport.SEED_PASSWORD);
    main.findViewById(R.id.main_activity_location_lin).performClick();
    TestSupport.waitFor("address", () -> ADDRESS.equals(text(main, R.id.location_fragment_address_text)));
    // The coordinate text repeats the fix from givePosition: longitude 125.3245 first, then
    // latitude 43.8868.
    assertEquals("经度 125.3245，纬度 43.8868", text(main, R.id.location_fragment_coordinate_text));
  }

  @Test
  public void locationTabSaysSoWithoutPosition() {
    // Without a fix, the permission is granted but no location or address is set, so the tab must
    // fall back to its "cannot get position" message and an empty coordinate line.
    givePosition(false);
    MainActivity main = TestSupport.logIn(TestSupport.SEED_USER, TestSupport.SEED_PASSWORD);
    main.findViewById(R.id.main_activity_location_lin).performClick();
    TestSupport.waitFor("no position", () -> text(main, R.id.location_fragment_address_text).startsWith("无法获取当前位置"));
    assertEquals("", text(main, R.id.location_fragment_coordinate_text));
  }

  /** Grants location; with a fix, the phone is at ADDRESS (as Android's location service and geocoder report). */
  private static void givePosition(boolean fix) {
    Application app = RuntimeEnvironment.getApplication();
    // The permission is granted even when there is no fix, so the no-position test checks a
    // missing fix rather than a refused permission.
    shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    if (!fix) {
      return;
    }
    Location location = new Location(LocationManager.GPS_PROVIDER);
    location.setLatitude(43.8868);
    location.setLongitude(125.3245);
    location.setTime(System.currentTimeMillis());
    // The fix is registered as the GPS provider's last known location on the shadowed
    // LocationManager.
    shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
        .setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    Address address = new Address(Locale.CHINA);
    address.setAddressLine(0, ADDRESS);
    address.setThoroughfare("人民大街");
    address.setLocality("长春市");
    address.setSubAdminArea("朝阳区");
    address.setPostalCode("220104");
    // From here on, every reverse-geocoding call returns this single address, whatever point it is
    // given.
    PhoneGeocoder.found = Collections.singletonList(address);
  }

  /** Android's geocoder backend on the phone: the address it finds for any point (none by default). */
  @Implements(Geocoder.class)
  public static class PhoneGeocoder {
    /**
     * Shared by every Geocoder instance in the test run; setUp and givePosition are the only
     * writers.
     */
    static List<Address> found = Collections.emptyList();

    @Implementation
    protected static boolean isPresent() {
      // Reports a geocoder backend as present, which the emulated device would otherwise lack.
      return true;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
      // The coordinates and maxResults are ignored; the same list is returned for any point.
      return found;
    }
  }

  /** Taps a grid button of the home tab and starts the screen it asks for, as the system would. */
  private static <T extends Activity> T openFromGrid(MainActivity main, int position, Class<T> screen) {
    AdapterView<?> grid = (AdapterView<?>) main.findViewById(R.id.home_grid_view);
    // The row view is built by the adapter, and both position and id are passed as the grid
    // position.
    grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
    Intent next = shadowOf(main).getNextStartedActivity();
    // The target class is checked before building, so a wrong grid mapping fails with a clear
    // class-name mismatch instead of a wrong screen.
    assertEquals(screen.getName(), next.getComponent().getClassName());
    // The activity is created and resumed from the captured intent, so it receives the same extras
    // the app put in.
    return Robolectric.buildActivity(screen, next).setup().get();
  }

  /** Taps a photo slot and answers as the camera app: a picture written to the offered address. */
  private static void takePhoto(Activity upload, int slot) throws Exception {
    upload.findViewById(slot).performClick();
    // Only the capture intent started for a result is read; its EXTRA_OUTPUT holds the address the
    // app offered for the picture.
    ShadowActivity.IntentForResult camera = shadowOf(upload).getNextStartedActivityForResult();
    assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
    Uri out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
    // The camera app writes to the granted address; here straight to the file FileProvider maps it to.
    File photo = new File(upload.getExternalFilesDir(Environment.DIRECTORY_PICTURES), out.getLastPathSegment());
    try (OutputStream o = new FileOutputStream(photo)) {
      // An 800 by 600 JPEG at quality 90 gives the upload a real, non-empty image to send.
      Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, o);
    }
    // The result carries no data intent, as with EXTRA_OUTPUT, so the app has to read the picture
    // from the file it offered.
    shadowOf(upload).receiveResult(camera.intent, Activity.RESULT_OK, null);
    // A drawable in the tapped slot shows the app loaded the written file into it.
    assertNotNull(((android.widget.ImageView) upload.findViewById(slot)).getDrawable());
  }

  private static String text(Activity a, int id) {
    // The lookup goes through the decor view, so views in the action bar area, such as the add-on
    // page title, are found too.
    return text(a.getWindow().getDecorView(), id);
  }

  private static String text(View v, int id) {
    return ((TextView) v.findViewById(id)).getText().toString();
  }
}
