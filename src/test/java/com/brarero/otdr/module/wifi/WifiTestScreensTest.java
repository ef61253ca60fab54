/*
 * Drives the Wi-Fi test menu, the fixed-network test menu and the Wi-Fi list screen under
 * Robolectric against the StandIns module and Instrument, checking toasts, dialog texts, list rows
 * and the intents each menu entry starts. Every activity built through open() is recorded in
 * opened, and tearDown pauses, stops and destroys each one, then calls StandIns.stopAll and clears
 * the net.props system property, so no screen or network setting carries into the next test. The
 * helpers click, passwordDialog and assertOpens tap a row by building its view from the adapter
 * and then calling StandIns.idle(50). shownDialogs joins the texts of the dialogs still showing,
 * one per line, and gives an empty string when none is.
 */
package com.brarero.otdr.module.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import com.brarero.otdr.R;
import com.brarero.otdr.StandIns;
import com.brarero.otdr.module.capturepackage.BlueCapturePackageActivity;
import com.brarero.otdr.module.computer.ComputerTestActivity;
import com.brarero.otdr.module.computer.networkcardsettings.NetworkCardSettingsActivity;
import com.brarero.otdr.module.lantest.IfconfigTestActivity;
import com.brarero.otdr.module.lantest.PingTestActivity;
import com.brarero.otdr.module.lantest.RouteTestActivity;
import com.brarero.otdr.module.lantest.TracerouteTestActivity;
import com.brarero.otdr.module.speedtest.SpeedTestActivity;
import com.brarero.otdr.module.wifi.list.WifiActivity;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import standin.Instrument;

/** The Wi-Fi and fixed-network test menus (h5 mode switch) and the Wi-Fi list, through the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class WifiTestScreensTest {
  /**
   * Controllers of the activities built by open(), in build order; tearDown finishes whatever is
   * still here, so a test that leaves a screen early removes its controller first.
   */
  private final List<ActivityController<? extends Activity>> opened = new ArrayList<>();

  @After
  public void tearDown() {
    for (ActivityController<? extends Activity> c : opened) {
      // Going through pause, stop and destroy runs each screen's leave handling before the next
      // test starts.
      c.pause().stop().destroy();
    }
    StandIns.stopAll();
    // Cleared so a net.props value set during one test does not reach the next.
    System.clearProperty("net.props");
  }

  @Test
  public void wifiTestEntersWifiModeOpensItsEntriesWithWlan0AndSwitchesBackOnLeaving() throws Exception {
    StandIns.startModule();
    Instrument dev = StandIns.connectInstrument();
    Activity a = open(WifiSpeedTestActivity.class);
    // The success toast ("entering the Wi-Fi test succeeded") ends the mode switch; the test waits
    // up to 5000 ms for it.
    StandIns.waitFor(() -> "进入Wi-Fi测试成功".equals(ShadowToast.getTextOfLatestToast()), 5000);
    Dialog entering = ShadowDialog.getLatestDialog(); // shown until init succeeded
    assertFalse(entering.isShowing());
    // The dismissed dialog's text can still be read, so the test checks both that it closed and
    // what it said.
    assertEquals("正在进入Wi-Fi测试模式", StandIns.texts(entering.getWindow().getDecorView()));
    // Seven entries, each of which must start its screen with startFrom set to wlan0.
    assertOpens(a, "wlan0", WifiActivity.class, SpeedTestActivity.class, BlueCapturePackageActivity.class,
        PingTestActivity.class, RouteTestActivity.class, TracerouteTestActivity.class, IfconfigTestActivity.class);
    // Taking the menu's controller out of opened and destroying it leaves the Wi-Fi test; the
    // instrument's h5 state must turn false within 3000 ms, and tearDown does not destroy it a
    // second time.
    opened.remove(0).pause().stop().destroy();
    StandIns.waitFor(() -> Boolean.FALSE.equals(dev.state().get("h5")), 3000);
  }

  @Test
  public void fixedNetworkTestEntersAndOpensItsEntriesWithEth0() {
    StandIns.connectInstrument();
    Activity a = open(ComputerTestActivity.class);
    StandIns.waitFor(() -> "进入固网测试成功".equals(ShadowToast.getTextOfLatestToast()), 5000);
    // After a successful fixed-network switch no dialog may remain showing.
    assertEquals("", shownDialogs());
    // open() puts startFrom=wlan0 into this menu's intent too, so the eth0 expected here must come
    // from the menu itself, not from the intent it was started with.
    assertOpens(a, "eth0", SpeedTestActivity.class, BlueCapturePackageActivity.class, PingTestActivity.class,
        RouteTestActivity.class, TracerouteTestActivity.class, IfconfigTestActivity.class,
        NetworkCardSettingsActivity.class);
  }

  @Test
  public void modeSwitchFailsWithoutBluetoothOrWhenTheInstrumentRefuses() {
    // With StandIns.wireInstrument but no connectInstrument, each menu shows the "Bluetooth not
    // connected" dialog at once.
    StandIns.wireInstrument();
    open(WifiSpeedTestActivity.class);
    assertEquals("没有连接蓝牙", shownDialogs());
    open(ComputerTestActivity.class);
    // The Wi-Fi menu's dialog is still showing, so the joined text holds two such lines and only
    // the newest is checked.
    assertTrue(shownDialogs().endsWith("没有连接蓝牙"));

    // With the instrument's mode.high property false, the Wi-Fi menu fails with the "high-speed
    // module start failed" toast and the fixed-network menu with "entering the fixed-network test
    // failed".
    Instrument dev = StandIns.connectInstrument("mode.high", "false");
    open(WifiSpeedTestActivity.class);
    StandIns.waitFor(() -> "高速模块启动失败".equals(ShadowToast.getTextOfLatestToast()), 5000);
    open(ComputerTestActivity.class);
    StandIns.waitFor(() -> "进入固网测试失败".equals(ShadowToast.getTextOfLatestToast()), 5000);
    // Setting mode.h5 false as well changes the Wi-Fi menu's failure to a "mode switch failed"
    // dialog.
    dev.props().setProperty("mode.h5", "false");
    open(WifiSpeedTestActivity.class);
    StandIns.waitFor(() -> shownDialogs().endsWith("切换模式失败"), 5000);
  }

  @Test
  public void wifiListScansStrongestFirstConnectsWithItsPasswordAndDisconnects() throws Exception {
    StandIns.startModule();
    Activity a = open(WifiActivity.class);
    ListView list = a.findViewById(R.id.listView);
    shadowOf(a).clickMenuItem(R.id.refresh);
    // The refresh menu item starts a scan and the "scanning Wi-Fi, please wait" dialog shows at
    // once.
    assertEquals("正在扫描Wi-Fi，请等待......", shownDialogs());
    StandIns.waitFor(() -> list.getAdapter().getCount() == 4 && shownDialogs().isEmpty(), 5000);
    // The regex removes each " |" and the rest of its line from the row texts, leaving the SSIDs,
    // which must come strongest first.
    assertTrue(StandIns.texts(a).replaceAll(" \\|[^\n]*", "")
        .contains("[row 0] Lab-AP-5G\n[row 1] Lab-AP-2G\n[row 2] Guest\n[row 3] Corp-Secure"));

    // Row 0 is Lab-AP-5G; a wrong password ends in the "connection failed" dialog, after which a
    // new scan runs and closes it.
    passwordDialog(a, list, 0, "wrong-pass").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    StandIns.waitFor(() -> shownDialogs().equals("连接失败"), 5000);
    StandIns.waitFor(() -> shownDialogs().isEmpty(), 5000); // scanning again

    // Passing null keeps the field as the dialog filled it, so the password of the failed attempt
    // must be shown.
    AlertDialog dialog = passwordDialog(a, list, 0, null);
    EditText pass = dialog.findViewById(R.id.pass);
    assertEquals("wrong-pass", pass.getText().toString()); // saved and prefilled
    pass.setText("fibre2024");
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    TextView info = a.findViewById(R.id.showMsg);
    // The showMsg text turns visible once connected, and its text must hold the ESSID, a signal
    // level from -40 to -49 dBm and an address in 192.168.31.x.
    StandIns.waitFor(() -> info.getVisibility() == View.VISIBLE, 5000);
    assertEquals("Wi-Fi连接成功", ShadowToast.getTextOfLatestToast());
    assertTrue(info.getText().toString(), info.getText().toString().matches(
        "(?s)wlan0 +IEEE 802.11 +ESSID:\"Lab-AP-5G\".*Signal level=-4\\d dBm\nIP地址：192\\.168\\.31\\.\\d+"));

    // Tapping the connection info asks for confirmation; confirming hides the info, and every
    // dialog must close within 5000 ms.
    info.performClick();
    AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
    ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // "确定"
    StandIns.idle(50);
    assertEquals(View.GONE, info.getVisibility());
    StandIns.waitFor(() -> shownDialogs().isEmpty(), 5000);
  }

  @Test
  public void passwordNeedsEightCharactersAndAnOpenNetworkOnlyAConfirmation() throws Exception {
    StandIns.startModule();
    Activity a = open(WifiActivity.class);
    ListView list = a.findViewById(R.id.listView);
    shadowOf(a).clickMenuItem(R.id.refresh);
    StandIns.waitFor(() -> list.getAdapter().getCount() == 4, 5000);
    // Row 1 is Lab-AP-2G; " abc1234 " is nine characters with its spaces, yet the positive button
    // stays disabled while "abc12345" enables it, so surrounding spaces do not count toward the
    // eight.
    AlertDialog dialog = passwordDialog(a, list, 1, " abc1234 ");
    assertFalse(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
    // show_pass switches the field to visible password input.
    dialog.findViewById(R.id.show_pass).performClick();
    assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD,
        ((EditText) dialog.findViewById(R.id.pass)).getInputType());
    ((EditText) dialog.findViewById(R.id.pass)).setText("abc12345");
    assertTrue(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
    dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

    click(list, 2); // Guest: no password, its DHCP fails on the stand-in
    AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
    // An open network ("Guest needs no password") gets only a confirmation; accepting it goes on
    // to DHCP, which must end in the "DHCP failed" dialog.
    assertTrue(shownDialogs().contains("Guest不需要密码"));
    confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    StandIns.waitFor(() -> shownDialogs().equals("DHCP失败"), 5000);
  }

  @Test
  public void aNetworkWithoutSignalLevelIsListedLastAndItsReusedRowShowsNoBarOrIcon() throws Exception {
    // An empty wifi.2.dbm leaves one network without a signal level; here that moves Lab-AP-2G
    // from row 1 to the last row.
    StandIns.netProps("wifi.2.dbm", "");
    StandIns.startModule();
    Activity a = open(WifiActivity.class);
    ListView list = a.findViewById(R.id.listView);
    shadowOf(a).clickMenuItem(R.id.refresh);
    StandIns.waitFor(() -> list.getAdapter().getCount() == 4, 5000);
    // Row 0 is built fresh with its Wi-Fi icon; passing it back as the recycled view for row 3
    // must clear the icon and hide the progress bar rather than keep row 0's.
    View row = list.getAdapter().getView(0, null, list); // Lab-AP-5G's row, reused as the list scrolls
    assertTrue(((ImageView) row.findViewById(R.id.icon_wifi)).getDrawable() != null);
    list.getAdapter().getView(3, row, list);
    assertEquals("Lab-AP-2G", ((TextView) row.findViewById(R.id.ssid)).getText().toString());
    assertNull(((ImageView) row.findViewById(R.id.icon_wifi)).getDrawable());
    assertEquals(View.INVISIBLE, row.findViewById(R.id.progressBar).getVisibility());
  }

  private Activity open(Class<? extends Activity> screen) {
    // setup() takes the activity through create, start and resume; every screen, menus included,
    // gets startFrom=wlan0.
    opened.add(Robolectric.buildActivity(screen, new Intent().putExtra("startFrom", "wlan0")).setup());
    return opened.get(opened.size() - 1).get();
  }

  private static AlertDialog passwordDialog(Activity a, ListView list, int row, String password) {
    click(list, row);
    AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
    if (password != null) {
      ((EditText) dialog.findViewById(R.id.pass)).setText(password);
    }
    return dialog;
  }

  private static void click(ListView list, int row) {
    // performItemClick needs a row view, so one is built from the adapter, with position and id
    // both the row index.
    list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
    StandIns.idle(50);
  }

  private static void assertOpens(Activity menu, String startFrom, Class<?>... screens) {
    ListView list = menu.findViewById(R.id.listView);
    assertEquals(screens.length, list.getAdapter().getCount());
    for (int i = 0; i < screens.length; i++) {
      click(list, i);
      // getNextStartedActivity takes the started intents in order, so each click's intent is
      // checked before the next click.
      Intent started = shadowOf(menu).getNextStartedActivity();
      assertEquals(screens[i].getName(), started.getComponent().getClassName());
      assertEquals(startFrom, started.getStringExtra("startFrom"));
    }
  }

  /** The texts of the dialogs still showing. */
  static String shownDialogs() {
    List<String> out = new ArrayList<>();
    // The LinkedHashSet drops a dialog listed more than once while keeping show order, so each
    // showing dialog's text appears once.
    for (Dialog d : new LinkedHashSet<>(ShadowDialog.getShownDialogs())) {
      if (d.isShowing()) {
        out.add(StandIns.texts(d.getWindow().getDecorView()));
      }
    }
    return String.join("\n", out);
  }
}
