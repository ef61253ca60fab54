/*
 * Tests the screens that reach the network module: the web page bridge, system information, the
 * firmware list and the ONU speed-test grid. setUp starts the module server through StandIns
 * before each test, and tearDown clears the firmware.xml property and stops StandIns. Several
 * checks wait on the web view's last loaded URL or on toasts, because replies arrive after the
 * call that causes them.
 */
package com.brarero.otdr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TextView;
import com.brarero.otdr.module.getversion.SystemInformationActivity;
import com.brarero.otdr.module.upgrade.UpgradeActivity;
import com.brarero.otdr.module.web.WebActivity;
import com.dalrevex.sdk.constant.SettingKeys;
import com.dalrevex.sdk.util.PreferenceManager;
import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** Web bridge, system information, firmware list and the ONU speed-test grid, against the module stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NetworkModuleScreensTest {

  @Before
  public void setUp() throws Exception {
    StandIns.startModule();
  }

  @After
  public void tearDown() {
    // Clears the path that the firmware tests set, so a later UpgradeActivity does not see it.
    System.clearProperty("firmware.xml");
    StandIns.stopAll();
  }

  @Test
  public void webPageTextGoesToTheModuleAndTheReplyToShowUntilTheScreenCloses() {
    ActivityController<WebActivity> controller = Robolectric.buildActivity(WebActivity.class).setup();
    WebActivity web = controller.get();
    ShadowWebView page = shadowOf((WebView) web.findViewById(R.id.webView));
    // The page loaded on create is the bundled test.html asset.
    assertEquals("file:///android_asset/test.html", page.getLastLoadedUrl());
    // The object registered under the name android is the one that page scripts call.
    WebActivity.JsInteration android = (WebActivity.JsInteration) page.getJavascriptInterface("android");
    // back returns right away with world appended, while the module's reply arrives later as a
    // javascript:show call.
    assertEquals("hello world", android.back("hello"));
    // The reply quotes the UTF-8 byte count: hello is 5 bytes, and 再见 is 6 because each of its two
    // characters takes 3 bytes.
    StandIns.waitFor(() -> "javascript:show(\"OK 5 bytes: hello*#.\")".equals(page.getLastLoadedUrl()), 5000);
    android.back("再见");
    StandIns.waitFor(() -> "javascript:show(\"OK 6 bytes: 再见*#.\")".equals(page.getLastLoadedUrl()), 5000);
    web.findViewById(com.brarero.fho3000.R.id.test).performClick();
    // The test button shows every reply received so far, joined together inside single quotes.
    assertEquals("javascript:show('OK 5 bytes: hello*#.OK 6 bytes: 再见*#.')", page.getLastLoadedUrl());

    controller.pause().stop().destroy(); // a reply after the screen closed is handled by the open one only
    ActivityController<WebActivity> next = Robolectric.buildActivity(WebActivity.class).setup();
    ShadowWebView nextPage = shadowOf((WebView) next.get().findViewById(R.id.webView));
    // The bridge object of the destroyed screen is used here; its reply reaches the new screen's
    // page.
    android.back("bye");
    StandIns.waitFor(() -> "javascript:show(\"OK 3 bytes: bye*#.\")".equals(nextPage.getLastLoadedUrl()), 5000);
    StandIns.idle(100);
    // A count of 1 shows that the reply was logged under otdr only once, not by the closed screen
    // as well.
    assertEquals(1, ShadowLog.getLogsForTag("otdr").stream().filter(l -> l.msg.equals("OK 3 bytes: bye*#.")).count());
    next.pause().stop().destroy();
  }

  @Test
  public void systemInformationConnectsTheModuleAndShowsTheVersion() throws Exception {
    // A server socket on a free loopback port with a 5 s accept timeout; its port is stored as the
    // service port, so the screen connects here.
    try (ServerSocket module = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
      module.setSoTimeout(5000);
      PreferenceManager.getInstance().setValue(SettingKeys.SERVICE_PORT, String.valueOf(module.getLocalPort()));
      Activity info = Robolectric.buildActivity(SystemInformationActivity.class).setup().get();
      // accept returns once the screen has connected, or throws after 5 s; the connection is
      // closed right away.
      module.accept().close();
      String version = info.getPackageManager().getPackageInfo(info.getPackageName(), 0).versionName;
      // The shown text is the APK version prefix followed by the app's versionName.
      assertEquals("APK版本：" + version, ((TextView) info.findViewById(R.id.information)).getText().toString());
    }
  }

  @Test
  public void firmwareListShowsOnlyFoh8ProEntries() throws Exception {
    File xml = File.createTempFile("firmware", ".xml");
    xml.deleteOnExit();
    // Of the four entries, only the two whose type is exactly FOH-8Pro are expected, so both FOH-8
    // and the lower-case foh-8pro are left out.
    Files.write(xml.toPath(), ("<firmwares>"
        + "<firmware><type>FOH-8Pro</type><name>board</name><version>5.0.2</version></firmware>"
        + "<firmware><type>FOH-8</type><name>other</name><version>9.9</version></firmware>"
        + "<firmware><type>foh-8pro</type><name>lower</name><version>1.1</version></firmware>"
        + "<firmware><type>FOH-8Pro</type><name>laser</name><version>0.7</version></firmware>"
        + "</firmwares>").getBytes(StandardCharsets.UTF_8));
    // UpgradeActivity gets this path through the firmware.xml system property.
    System.setProperty("firmware.xml", xml.getPath());
    Activity upgrade = Robolectric.buildActivity(UpgradeActivity.class).setup().get();
    AdapterView<?> list = upgrade.findViewById(R.id.lv_list);
    StandIns.waitFor(() -> list.getAdapter().getCount() > 0, 5000);
    String shown = StandIns.texts(upgrade);
    // The rows keep the order of the file, board before laser.
    assertTrue(shown, shown.contains("[row 0] board | 版本：5.0.2 | 下载 | 升级\n[row 1] laser | 版本：0.7 | 下载 | 升级"));
    assertEquals(2, list.getAdapter().getCount());
  }

  @Test
  public void failedFirmwareListDownloadShowsLoadFailed() {
    // A path to a file that does not exist makes the list load fail.
    System.setProperty("firmware.xml", new File("no-such-firmware.xml").getAbsolutePath());
    Activity upgrade = Robolectric.buildActivity(UpgradeActivity.class).setup().get();
    StandIns.waitFor(() -> "固件更新列表加载失败".equals(ShadowToast.getTextOfLatestToast()), 5000);
    assertEquals(0, ((AdapterView<?>) upgrade.findViewById(R.id.lv_list)).getAdapter().getCount());
  }

  @Test
  public void onuSpeedTestGridOpensTheSpeedTest() {
    Activity grid = Robolectric.buildActivity(com.brarero.otdr.module.onutest.speedtest.SpeedTestActivity.class)
        .setup().get();
    AdapterView<?> cells = grid.findViewById(R.id.gridview);
    // The first grid cell is the speed-test entry.
    assertEquals("[row 0] " + grid.getString(R.string.speed_test), StandIns.texts(grid).split("\n")[0]);
    // Clicks cell 0, the speed-test entry, with a null view.
    cells.performItemClick(null, 0, 0);
    // Two classes share the name SpeedTestActivity; the grid must start the one in
    // module.speedtest.
    assertEquals(com.brarero.otdr.module.speedtest.SpeedTestActivity.class.getName(),
        shadowOf(grid).getNextStartedActivity().getComponent().getClassName());
  }
}
