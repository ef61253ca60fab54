/*
 * Exercises the network tool screens against the module server from StandIns.startModule. These
 * are the HTTP speed test, packet capture with its USB check and ten-minute countdown, the capture
 * file-name dialog, ping, route, traceroute, ifconfig, and the network card's DHCP, PPPoE and
 * static address. Every screen is built through open, which records its controller. tearDown then
 * takes each recorded screen through pause, stop and destroy, stops StandIns, and clears the
 * net.props system property. Most checks wait on text that a screen prints as replies arrive.
 */
package com.brarero.otdr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import com.brarero.otdr.module.capturepackage.BlueCapturePackageActivity;
import com.brarero.otdr.module.computer.networkcardsettings.NetworkCardSettingsActivity;
import com.brarero.otdr.module.lantest.IfconfigTestActivity;
import com.brarero.otdr.module.lantest.PingTestActivity;
import com.brarero.otdr.module.lantest.RouteTestActivity;
import com.brarero.otdr.module.lantest.TracerouteTestActivity;
import com.brarero.otdr.module.speedtest.SpeedTestActivity;
import com.brarero.otdr.widget.AddressInputBoxView;
import java.net.NetworkInterface;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import standin.ModuleServer;

/** Speed test, capture, the LAN tools and the network card settings, through the module stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NetToolScreensTest {
  /**
   * Every controller built by open, in order; because tearDown runs even when a test fails, each
   * screen is destroyed either way.
   */
  private final List<ActivityController<? extends Activity>> opened = new ArrayList<>();

  @After
  public void tearDown() {
    for (ActivityController<? extends Activity> c : opened) {
      c.pause().stop().destroy();
    }
    StandIns.stopAll();
    // Clears net.props, so a value set during one test does not reach the next.
    System.clearProperty("net.props");
  }

  @Test
  public void speedTestPrintsSpeedsUntilAverageSpeedThenAllowsStartAgain() throws Exception {
    ModuleServer server = StandIns.startModule();
    Activity a = open(SpeedTestActivity.class, "wlan0");
    a.findViewById(R.id.speed_test_start).performClick();
    // With the address field empty, start only shows the empty-address toast.
    assertEquals("地址不能为空", ShadowToast.getTextOfLatestToast());

    ((EditText) a.findViewById(R.id.speed_test_ipaddress)).setText(server.getHttpUrl() + "/bytes/50000000");
    ((EditText) a.findViewById(R.id.speed_test_bufferSize)).setText("32768");
    // The path asks the server for 50000000 bytes, so the transfer is still running when stop is
    // pressed after the first one-second line.
    a.findViewById(R.id.speed_test_start).performClick();
    // Start stays unclickable while a test runs and becomes clickable again once the average is
    // printed.
    assertFalse(a.findViewById(R.id.speed_test_start).isClickable());
    EditText out = a.findViewById(R.id.speed_test_etData);
    StandIns.waitFor(() -> out.getText().toString().contains(" 1s "), 5000);
    a.findViewById(R.id.speed_test_stop).performClick();
    StandIns.waitFor(() -> out.getText().toString().contains("AVERAGESPEED"), 5000);
    // Expected order: a header with the URL and buffer size, a per-second line with bytes and
    // Mbit/s, the manual-stop line, then AVERAGESPEED. The (?s) flag lets .* cross line ends.
    assertTrue(out.getText().toString(), out.getText().toString().matches("(?s)SPEEDTEST http://127\\.0\\.0\\.1:\\d+"
        + "/bytes/50000000  buffer 32768 bytes\n +1s +\\d+ bytes +[\\d.]+ Mbit/s\n.*手动停止测速\n.*AVERAGESPEED: [\\d.]+ Mbit/s.*"));
    assertTrue(a.findViewById(R.id.speed_test_start).isClickable());
  }

  @Test
  public void captureChecksTheUsbDriveCountsDownTenMinutesAndStopsOnTheSecondPress() throws Exception {
    StandIns.startModule();
    Activity a = open(BlueCapturePackageActivity.class, "eth0");
    TextView state = a.findViewById(R.id.capturePackage_check_start);
    TextView time = a.findViewById(R.id.pbTime_capturePackage_tv);
    ProgressBar bar = a.findViewById(R.id.pb_capturePackage_progressbar);
    // The first press checks the USB drive and starts the countdown; the second press, further
    // down, stops it and resets the screen.
    a.findViewById(R.id.btn_capturePackage_start).performClick();
    // A clock reading of 9:5x means the countdown from ten minutes has started.
    StandIns.waitFor(() -> time.getText().toString().matches("9:5\\d"), 5000);
    assertEquals(a.getString(R.string.show_check_usb_success), state.getText().toString());
    // Progress counts elapsed seconds out of 600, and each tick adds one before showing the rest.
    // So 74 becomes 75 and 600 − 75 = 525 s, which shows as 8:45.
    bar.setProgress(74);
    StandIns.waitFor(() -> !time.getText().toString().startsWith("9:"), 3000);
    assertEquals("8:45", time.getText().toString());
    // 594 becomes 595 on the next tick, which leaves 5 s; seconds are not zero-padded, so the
    // clock shows 0:5.
    bar.setProgress(594);
    StandIns.waitFor(() -> time.getText().toString().startsWith("0:"), 3000);
    assertEquals("0:5", time.getText().toString());

    // Pressing again stops the capture, puts the state text back to the check prompt, sets
    // progress to 0 and clears the time.
    a.findViewById(R.id.btn_capturePackage_start).performClick();
    assertEquals(a.getString(R.string.show_check_usb), state.getText().toString());
    assertEquals(0, bar.getProgress());
    assertEquals("", time.getText().toString());
  }

  @Test
  public void captureFileNameMustBeGivenShortAndWithoutIllegalCharacters() {
    Activity a = open(BlueCapturePackageActivity.class, "wlan0");
    a.findViewById(R.id.btn_capturePackage_inputFileName).performClick();
    AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
    EditText name = dialog.findViewById(R.id.power_edit);
    // Each case is {input, expected toast, expected field text after the press}. Null means the
    // input is kept, so the empty and illegal-character cases leave an empty field while the
    // 157-character name stays.
    String[][] cases = {{"", "输入为空！", ""}, {String.join("", Collections.nCopies(157, "a")), "文件名不宜过长！", null},
        {"cap:1", "包含非法字符！", ""}};
    for (String[] c : cases) {
      name.setText(c[0]);
      dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
      StandIns.idle(50);
      assertEquals(c[1], ShadowToast.getTextOfLatestToast());
      // A rejected name keeps the dialog open.
      assertTrue(dialog.isShowing());
      assertEquals(c[2] == null ? c[0] : c[2], name.getText().toString());
    }
    name.setText("trace_1");
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    StandIns.idle(50);
    // A valid name closes the dialog.
    assertFalse(dialog.isShowing());
  }

  @Test
  public void lanToolsPrintThisMachinesPingRouteTracerouteAndIfconfig() throws Exception {
    StandIns.startModule();
    Activity ping = open(PingTestActivity.class, "eth0");
    ((EditText) ping.findViewById(R.id.ipaddress)).setText("127.0.0.1");
    ping.findViewById(R.id.start).performClick();
    // Only the prefix is compared, since reply times vary.
    assertOutput(ping, R.id.etData, "PING 127.0.0.1 (127.0.0.1)\nreply from 127.0.0.1: seq=1 time=");
    ping.findViewById(R.id.stop).performClick();

    Activity route = open(RouteTestActivity.class, "eth0");
    route.findViewById(R.id.start).performClick();
    // The first line of /proc/net/route is a header, so index 1 is the first route, and its first
    // column is the interface name the table must show.
    String iface = Files.readAllLines(Paths.get("/proc/net/route")).get(1).split("\\s+")[0];
    TextView table = route.findViewById(R.id.route_show_data);
    StandIns.waitFor(() -> table.getText().toString().contains(" " + iface + "\n"), 5000);
    assertTrue(table.getText().toString().startsWith("Kernel IP routing table\nDestination"));

    Activity trace = open(TracerouteTestActivity.class, "wlan0");
    ((EditText) trace.findViewById(R.id.traceroute_ipaddress)).setText("127.0.0.1");
    trace.findViewById(R.id.start).performClick();
    assertOutput(trace, R.id.etData, "traceroute to 127.0.0.1 (127.0.0.1), 30 hops max\n 1  127.0.0.1  ");

    Activity ifconfig = open(IfconfigTestActivity.class, "wlan0");
    ifconfig.findViewById(R.id.start).performClick();
    TextView text = ifconfig.findViewById(R.id.etData);
    // Every interface that is up must appear with its flags line; for an interface that is down,
    // the condition is true at once.
    for (NetworkInterface n : Collections.list(NetworkInterface.getNetworkInterfaces())) {
      boolean up = n.isUp();
      StandIns.waitFor(() -> !up || text.getText().toString().contains(n.getName() + ": flags="), 5000);
    }
    // The loopback line in ifconfig layout, with two spaces before netmask.
    assertTrue(text.getText().toString().contains("inet 127.0.0.1  netmask 255.0.0.0"));
  }

  @Test
  public void networkCardSettingsGetADhcpAddressDialPppoeAndSetAStaticAddress() throws Exception {
    StandIns.startModule();
    Activity a = open(NetworkCardSettingsActivity.class, "eth0");
    // The DHCP result is shown as an address in 192.168.1.x.
    a.findViewById(R.id.network_dhcp_btn).performClick();
    TextView dhcp = a.findViewById(R.id.network_dhcp_show_msg);
    StandIns.waitFor(() -> dhcp.getText().toString().matches("192\\.168\\.1\\.\\d+"), 5000);

    ((Spinner) a.findViewById(R.id.network_setting_spinner)).setSelection(1);
    // Position 1 brings up the PPPoE controls and position 2 the static ones, as the views used
    // after each selection show; the idle gives the selection time to take effect.
    StandIns.idle(100);
    TextView pppoe = a.findViewById(R.id.pppoe_pppoe_show_msg);
    // The wrong password is tried first, and the reply names the user whose authentication failed.
    dial(a, "testuser", "wrong");
    StandIns.waitFor(() -> pppoe.getText().toString().equals("authentication failed for testuser"), 5000);
    dial(a, "testuser", "testpass");
    StandIns.waitFor(() -> pppoe.getText().toString().matches("100\\.64\\.10\\.\\d+"), 5000);
    // Hanging up succeeds while a session is open.
    a.findViewById(R.id.network_pppoe_off_btn).performClick();
    StandIns.waitFor(() -> pppoe.getText().toString().equals("断开成功"), 5000);
    a.findViewById(R.id.network_pppoe_off_btn).performClick(); // no session left: refused
    StandIns.waitFor(() -> pppoe.getText().toString().equals("断开失败"), 5000);

    ((Spinner) a.findViewById(R.id.network_setting_spinner)).setSelection(2);
    StandIns.idle(100);
    // The first press uses the fields as they are and shows the success toast.
    a.findViewById(R.id.network_static_btn).performClick();
    StandIns.waitFor(() -> "设置静态地址成功".equals(ShadowToast.getTextOfLatestToast()), 5000);
    ((AddressInputBoxView) a.findViewById(R.id.network_static_netgate)).setText("10.0.0.1");
    // After the gateway changes, the press ends with the dialog closed, and the toast count stays
    // at 1, so this press showed no further toast.
    a.findViewById(R.id.network_static_btn).performClick();
    StandIns.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing(), 5000);
    assertEquals(1, ShadowToast.shownToastCount());
  }

  @Test
  public void missingUsbDriveAndFailedDhcpAreShown() throws Exception {
    // The pairs are set before the server starts, so it reports no USB drive and a failing DHCP.
    StandIns.netProps("usb.present", "false", "dhcp.fail", "true");
    StandIns.startModule();
    Activity capture = open(BlueCapturePackageActivity.class, "eth0");
    capture.findViewById(R.id.btn_capturePackage_start).performClick();
    TextView state = capture.findViewById(R.id.capturePackage_check_start);
    StandIns.waitFor(() -> state.getText().toString().equals(capture.getString(R.string.show_check_usb_fail)), 5000);

    Activity card = open(NetworkCardSettingsActivity.class, "eth0");
    card.findViewById(R.id.network_dhcp_btn).performClick();
    TextView dhcp = card.findViewById(R.id.network_dhcp_show_msg);
    StandIns.waitFor(() -> dhcp.getText().toString().equals(card.getString(R.string.dhcp_fail)), 5000);
  }

  /**
   * Fills in the user and password and presses dial; the caller checks the result text.
   */
  private static void dial(Activity a, String user, String password) {
    ((EditText) a.findViewById(R.id.pppoe_user)).setText(user);
    ((EditText) a.findViewById(R.id.pppoe_pass)).setText(password);
    a.findViewById(R.id.network_pppoe_on_btn).performClick();
  }

  /** Waits for output starting with the prefix (and more). */
  private static void assertOutput(Activity a, int id, String prefix) {
    TextView view = a.findViewById(id);
    // Waits, for up to 15 s, until the text is more than three characters longer than the prefix,
    // so the line has content past the prefix before it is compared.
    StandIns.waitFor(() -> view.getText().length() > prefix.length() + 3, 15000);
    assertTrue(view.getText().toString(), view.getText().toString().startsWith(prefix));
  }

  private Activity open(Class<? extends Activity> screen, String startFrom) {
    // Each screen gets only the startFrom extra, set to the interface name the test passes; the
    // activity of the controller just added is returned.
    opened.add(Robolectric.buildActivity(screen, new Intent().putExtra("startFrom", startFrom)).setup());
    return opened.get(opened.size() - 1).get();
  }
}
