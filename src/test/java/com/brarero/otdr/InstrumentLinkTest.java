/*
 * Drives the screens that talk to the instrument over Bluetooth: the connect list, the home menu's
 * disconnect item, and the three buttons of the device-version screen. Each test first wires or
 * connects the instrument through StandIns, passing name/value pairs that shape its replies. It
 * then clicks a button and waits for the text or dialog that results. After each test,
 * ControllerEngine's model is cleared and StandIns is stopped.
 */
package com.brarero.otdr;

import static com.brarero.otdr.StandIns.text;
import static com.brarero.otdr.StandIns.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ListView;
import com.brarero.otdr.module.bluetooth.ConnectBluetoothActivity;
import com.brarero.otdr.module.device.DeviceVersionActivity;
import com.brarero.otdr.module.main.MainActivity;
import com.dalrevex.sdk.ControllerEngine;
import com.dalrevex.sdk.bluetooth.BluetoothEngine;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import standin.Instrument;

/** The instrument link from the home menu: connect, disconnect, system info and its buzzer. */
@RunWith(RobolectricTestRunner.class)
public class InstrumentLinkTest {

  @After
  public void tearDown() {
    ControllerEngine.getInstance().clearModel();
    StandIns.stopAll();
  }

  @Test
  public void connectScreenLinksTheTappedDeviceAndHomeMenuDisconnects() {
    // Makes the device available without connecting it, so the list shows it as paired and the tap
    // does the connecting.
    StandIns.wireInstrument();
    Activity connect = Robolectric.buildActivity(ConnectBluetoothActivity.class).setup().get();
    ListView list = connect.findViewById(R.id.lv_bt_devices);
    assertEquals("[row 0] OTDR stand-in | 00:11:22:33:AA:BB  已配对", texts(list));
    list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
    // The connection completes after the tap, so the test waits up to 5 s for the engine to report
    // it, then idles so the state text and row can update.
    StandIns.waitFor(() -> BluetoothEngine.getBluetoothEngine().getConnectStatus(), 5000);
    StandIns.idle(200);
    assertEquals("已连接OTDR stand-in", text(connect, R.id.tv_bt_state));
    assertEquals("[row 0] OTDR stand-in | 00:11:22:33:AA:BB  已连接", texts(list));

    // The disconnect item is on the home screen, yet the connect screen's state text changes too,
    // so both screens follow the same engine connection.
    Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
    shadowOf(home).clickMenuItem(R.id.diss_connect_blue);
    StandIns.idle(300);
    assertFalse(BluetoothEngine.getBluetoothEngine().getConnectStatus());
    assertEquals("已断开OTDR stand-in", text(connect, R.id.tv_bt_state));
  }

  @Test
  public void systemInfoShowsTheSerialAndLabelledVersionLines() {
    // Each pair sets one reply: the serial is answered for bt_start, and the four version labels
    // for bt_reset.
    StandIns.connectInstrument("serial", "TS-77", "sysinfo.mcu", "m1", "sysinfo.drv", "d2", "sysinfo.ari", "a3",
        "sysinfo.fpga", "f4");
    Activity screen = Robolectric.buildActivity(DeviceVersionActivity.class).setup().get();
    screen.findViewById(R.id.bt_start).performClick();
    // Waits for the reply text itself rather than a fixed delay, for up to 5 s.
    StandIns.waitFor(() -> text(screen, R.id.tv_name).contains("TS-77"), 5000);
    assertEquals("序列号:TS-77\n", text(screen, R.id.tv_name));
    screen.findViewById(R.id.bt_reset).performClick();
    StandIns.waitFor(() -> text(screen, R.id.tv_name).contains("FPGA"), 5000);
    // There is one line per version, in the order MCU, DRV, ARI, FPGA, and each line ends with a
    // newline.
    assertEquals("MCU版本：m1\nDRV版本：d2\nARI版本：a3\nFPGA版本：f4\n", text(screen, R.id.tv_name));
  }

  @Test
  public void buzzerButtonShowsTheInstrumentsReplyAndToggles() {
    StandIns.connectInstrument();
    Activity screen = Robolectric.buildActivity(DeviceVersionActivity.class).setup().get();
    // The first press turns the buzzer on and the second turns it off; the exact asserts show that
    // each reply replaces the text rather than being appended.
    screen.findViewById(R.id.bt_buzzer).performClick();
    StandIns.waitFor(() -> text(screen, R.id.tv_name).contains("buzzer"), 5000);
    assertEquals("buzzer on\n", text(screen, R.id.tv_name));
    screen.findViewById(R.id.bt_buzzer).performClick();
    StandIns.waitFor(() -> text(screen, R.id.tv_name).contains("off"), 5000);
    assertEquals("buzzer off\n", text(screen, R.id.tv_name));
  }

  @Test
  public void withoutLinkEachButtonTipsNotConnected() {
    // Wired but not connected, so every button fails before a request is sent.
    StandIns.wireInstrument();
    Activity screen = Robolectric.buildActivity(DeviceVersionActivity.class).setup().get();
    // All three buttons must show the same not-connected tip dialog.
    for (int button : new int[] {R.id.bt_start, R.id.bt_reset, R.id.bt_buzzer}) {
      screen.findViewById(button).performClick();
      Dialog tip = ShadowDialog.getLatestDialog();
      assertTrue(tip.isShowing());
      assertEquals("蓝牙未连接", texts(tip.getWindow().getDecorView()));
      // Waits 1500 ms between buttons, so the dialog checked next belongs to the next click.
      StandIns.idle(1500);
    }
  }

  @Test
  public void silentInstrumentGivesVersionFailAfterTheTimeout() {
    // With silent set to true the instrument sends no answer, so each request can end only through
    // the screen's timeout.
    StandIns.connectInstrument("silent", "true");
    Activity screen = Robolectric.buildActivity(DeviceVersionActivity.class).setup().get();
    for (int button : new int[] {R.id.bt_start, R.id.bt_reset}) {
      ShadowToast.reset();
      screen.findViewById(button).performClick();
      StandIns.idle(100);
      // There is no toast after 100 ms, so the read failure is reported only after the timeout,
      // not at once.
      assertNull(ShadowToast.getLatestToast());
      StandIns.waitFor(() -> ShadowToast.getLatestToast() != null, 5000);
      assertEquals("读取失败", ShadowToast.getTextOfLatestToast());
      // A failed read leaves the text empty.
      assertEquals("", text(screen, R.id.tv_name));
    }
  }

  @Test
  public void linkDroppedByTheInstrumentDuringARequestTipsNotConnected() {
    Instrument dev = StandIns.connectInstrument("silent", "true");
    Activity screen = Robolectric.buildActivity(DeviceVersionActivity.class).setup().get();
    screen.findViewById(R.id.bt_start).performClick();
    // The link drops while the request is still waiting for a reply; the screen must then show the
    // not-connected tip.
    dev.hangUp();
    StandIns.waitFor(() -> !BluetoothEngine.getBluetoothEngine().getConnectStatus(), 5000);
    StandIns.idle(100);
    Dialog tip = ShadowDialog.getLatestDialog();
    assertTrue(tip.isShowing());
    assertEquals("蓝牙未连接", texts(tip.getWindow().getDecorView()));
  }
}
