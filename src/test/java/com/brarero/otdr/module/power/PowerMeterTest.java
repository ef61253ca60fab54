package com.brarero.otdr.module.power;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import com.brarero.otdr.R;
import com.brarero.otdr.StandIns;
import com.dalrevex.sdk.bluetooth.BluetoothEngine;
import java.io.File;
import jxl.Sheet;
import jxl.Workbook;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import standin.Instrument;

/** The power meter screens through GetPowerInfoOperation / SetPowerParameterOperation and the stand-in instrument. */
@RunWith(RobolectricTestRunner.class)
public class PowerMeterTest {

  private static final String[] METER = {"pm.wavelength", "1490", "pm.power.1490", "-17.45", "pm.unit", "2",
      "pm.history.1", "850,-21.58,-20.00,1", "pm.history.2", "1490,-17.40,-3.00,2", "pm.history.3", "1625,0.0123,-3.00,0"};

  @After
  public void tearDown() {
    StandIns.stopAll();
  }

  @Test
  public void lookPollsCalibratesAndOpensHistory() {
    Instrument dev = StandIns.connectInstrument(METER);
    ActivityController<PowerLookActivity> controller = Robolectric.buildActivity(PowerLookActivity.class).setup();
    PowerLookActivity look = controller.get();
    TextView power = look.findViewById(R.id.tv_power);
    // The history button's count of 3 shows a poll round has read the records.
    StandIns.waitFor(() -> text(look, R.id.btn_history).equals("历史记录(3)"), 5000);
    assertEquals("1490nm", text(look, R.id.tv_length));
    assertEquals("-17.45", text(look, R.id.tv_power));

    // onPause ends the loop, onResume starts it again
    controller.pause();
    // The idle after pause lets any round in flight end; the power changed while paused must not
    // show after another 2.5 s, and appears only once resume restarts the loop.
    StandIns.idle(1500);
    dev.props().setProperty("pm.power.1490", "-18.00");
    StandIns.idle(2500);
    assertEquals("-17.45", power.getText().toString().trim());
    controller.resume();
    StandIns.waitFor(() -> power.getText().toString().trim().equals("-18.00"), 5000);

    look.findViewById(R.id.btn_start).performClick();
    // Start shows the calibration panel with the starting message.
    StandIns.waitFor(() -> look.findViewById(R.id.ll_cal).getVisibility() == View.VISIBLE, 5000);
    assertEquals(look.getString(R.string.power_starting), text(look, R.id.tv_msg));
    ((Spinner) look.findViewById(R.id.spinner)).setSelection(3);
    afterPoll(look);
    look.findViewById(R.id.btn_level_set).performClick();
    StandIns.waitFor(() -> look.getString(R.string.onu_setting_success).equals(ShadowToast.getTextOfLatestToast()), 3000);
    afterPoll(look);
    look.findViewById(R.id.btn_save).performClick();
    StandIns.idle(1000);
    assertEquals(look.getString(R.string.onu_setting_success), ShadowToast.getTextOfLatestToast()); // no failure toast
    afterPoll(look);
    // Stop is confirmed by the message being cleared.
    look.findViewById(R.id.btn_stop).performClick();
    StandIns.waitFor(() -> text(look, R.id.tv_msg).isEmpty(), 3000);

    look.findViewById(R.id.btn_history).performClick();
    Intent started = shadowOf(look).getNextStartedActivity();
    assertEquals(PowerHistoryActivity.class.getName(), started.getComponent().getClassName());
    // The history intent carries the record count as index, 3 here.
    assertEquals(3, started.getIntExtra("index", 0));
  }

  @Test
  public void historyListsTheRecordsAndExportsThem() throws Exception {
    StandIns.connectInstrument(METER);
    // Export needs mounted storage; the unmounted case is covered by
    // exportWithoutMountedStorageSaysItFailed.
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    Activity history = history(3);
    StandIns.waitFor(() -> StandIns.texts(history).contains("[row 2]"), 8000);
    // Each record becomes one row; the unit codes 1, 2 and 0 show as db, dbm and mw.
    assertEquals("[row 0] 1 | 850 | -21.58 | -20.00 | db\n[row 1] 2 | 1490 | -17.40 | -3.00 | dbm\n"
        + "[row 2] 3 | 1625 | 0.0123 | -3.00 | mw", rows(history));

    // The menu item exports; its toast is the file_save text followed by the file path, which is
    // cut out to open the workbook.
    shadowOf(history).clickMenuItem(R.id.action_settings);
    String toast = ShadowToast.getTextOfLatestToast();
    String prefix = history.getString(R.string.file_save);
    assertTrue(toast, toast.startsWith(prefix + Environment.getExternalStorageDirectory() + "/dalrevex/excle/"));
    Workbook book = Workbook.getWorkbook(new File(toast.substring(prefix.length())));
    Sheet sheet = book.getSheet(0);
    // Four rows: the header plus the three records.
    assertEquals(4, sheet.getRows());
    assertEquals("NO.,Wavelength,Power,Reference,Unit", row(sheet, 0));
    assertEquals("3,1625,0.0123,-3.00,mw", row(sheet, 3));
    book.close();
  }

  @Test
  public void settingsChangeWhatTheLookScreenShows() {
    StandIns.connectInstrument(METER);
    Activity setting = Robolectric.buildActivity(PowerSettingActivity.class).setup().get();
    Spinner spinner = setting.findViewById(R.id.spinner);
    // The spinner moves to the instrument's wavelength, 1490, once it is read.
    StandIns.waitFor(() -> "1490".equals(String.valueOf(spinner.getSelectedItem())), 3000);
    spinner.setSelection(4);
    StandIns.idle(300);
    // Wavelength, a correction of 1.5 and clear are set in turn; a fresh look screen then shows
    // 1550nm, -4.53 and a history count of 0.
    assertTrue(click(setting, R.id.btn_setting, R.string.onu_setting_success));
    ((EditText) setting.findViewById(R.id.et_power)).setText("1.5");
    assertTrue(click(setting, R.id.btn_setting_correction, R.string.onu_setting_success));
    assertTrue(click(setting, R.id.btn_clear, R.string.onu_setting_success));

    Activity look = Robolectric.buildActivity(PowerLookActivity.class).setup().get();
    StandIns.waitFor(() -> text(look, R.id.btn_history).equals("历史记录(0)"), 5000);
    assertEquals("1550nm", text(look, R.id.tv_length));
    assertEquals("-4.53", text(look, R.id.tv_power));
    look.findViewById(R.id.btn_history).performClick();
    Activity history = Robolectric.buildActivity(PowerHistoryActivity.class, shadowOf(look).getNextStartedActivity())
        .setup().get();
    // With no records, both opening history and exporting give the no-history toast.
    assertEquals(history.getString(R.string.power_no_history), ShadowToast.getTextOfLatestToast());
    shadowOf(history).clickMenuItem(R.id.action_settings);
    assertEquals(history.getString(R.string.power_no_history), ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void settingsJudgeEachReply() {
    StandIns.connectInstrument(METER);
    Activity setting = Robolectric.buildActivity(PowerSettingActivity.class).setup().get();
    StandIns.idle(500);
    // With et_power empty the correction is refused with the please-correct toast; with 25 the
    // toast is the failure one.
    assertTrue(click(setting, R.id.btn_setting_correction, R.string.power_please_correction));
    ((EditText) setting.findViewById(R.id.et_power)).setText("25");
    assertTrue(click(setting, R.id.btn_setting_correction, R.string.onu_setting_failed));
    assertTrue(click(setting, R.id.btn_clear_linear, R.string.onu_setting_success));
    assertTrue(click(setting, R.id.btn_coeff, R.string.onu_setting_success));
  }

  @Test
  public void aRecordSplitOverTwoRepliesAndPrefixedReferenceAndUnit() {
    // Two records, the first with REF: and U prefixes, and silent holding replies back while the
    // screen sends its request.
    Instrument dev = StandIns.connectInstrument(METER[0], METER[1], "pm.history.1", "1310,-3.25,REF:-3.00,U2",
        "pm.history.2", "1550,-6.10,-3.00,2", "silent", "true");
    Activity history = history(2);
    StandIns.idle(1500);
    dev.props().setProperty("silent", "false");
    // Once replies are let through, the first record is fed in two pieces split inside its power,
    // -3.2 then 5, giving -3.25; no row may show until the record ends.
    dev.send("1310\n-3.2");
    StandIns.idle(300);
    assertFalse(StandIns.texts(history).contains("[row 0]"));
    dev.send("5\nREF:-3.00\nU2\n");
    StandIns.waitFor(() -> StandIns.texts(history).contains("[row 1]"), 5000);
    // The prefixes are dropped: REF:-3.00 shows as -3.00 and U2 as dbm.
    assertEquals("[row 0] 1 | 1310 | -3.25 | -3.00 | dbm\n[row 1] 2 | 1550 | -6.10 | -3.00 | dbm", rows(history));
  }

  @Test
  public void errorRepliesToastFailure() {
    // Only a wavelength list is set, with none of METER's values; setting a wavelength then toasts
    // failure.
    StandIns.connectInstrument("pm.wavelengths", "850,1310,1490,1550,1625");
    Activity setting = Robolectric.buildActivity(PowerSettingActivity.class).setup().get();
    StandIns.idle(500);
    ((Spinner) setting.findViewById(R.id.spinner)).setSelection(1);
    StandIns.idle(300);
    assertTrue(click(setting, R.id.btn_setting, R.string.onu_setting_failed));

    PowerLookActivity look = Robolectric.buildActivity(PowerLookActivity.class).setup().get();
    afterPoll(look);
    // Reset so only the stop click's reply toast counts.
    ShadowToast.reset();
    look.findViewById(R.id.btn_stop).performClick();
    StandIns.waitFor(() -> look.getString(R.string.onu_setting_failed).equals(ShadowToast.getTextOfLatestToast()), 3000);
  }

  /** Waits for the end of a poll round, so a click's exchange falls in the loop's 1 s pause (a reply goes to the latest request). */
  private static void afterPoll(Activity look) {
    ((TextView) look.findViewById(R.id.btn_history)).setText("");
    // Clearing the text first means only a later round's rewrite of the count can end the wait.
    StandIns.waitFor(() -> !text(look, R.id.btn_history).isEmpty(), 5000);
  }

  private static Activity history(int count) {
    // index is the record count, as the look screen passes it.
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), PowerHistoryActivity.class).putExtra("index", count);
    return Robolectric.buildActivity(PowerHistoryActivity.class, intent).setup().get();
  }

  /** Clicks the button and waits for the toast the reply gives. */
  private static boolean click(Activity activity, int button, int toast) {
    ShadowToast.reset();
    activity.findViewById(button).performClick();
    // Reset first, so the toast checked is the one from this click; returns false when another
    // toast, or none, comes within 3 s.
    StandIns.waitFor(() -> ShadowToast.getLatestToast() != null, 3000);
    return activity.getString(toast).equals(ShadowToast.getTextOfLatestToast());
  }

  private static String text(Activity activity, int id) {
    // Trimmed, so padding around view text does not affect comparisons.
    return ((TextView) activity.findViewById(id)).getText().toString().trim();
  }

  private static String rows(Activity history) {
    StringBuilder b = new StringBuilder();
    for (String line : StandIns.texts(history).split("\n")) {
      // Keeps only lines starting with [row, joined by newlines with no trailing one.
      if (line.startsWith("[row")) {
        b.append(b.length() > 0 ? "\n" : "").append(line);
      }
    }
    return b.toString();
  }

  private static String row(Sheet sheet, int r) {
    StringBuilder b = new StringBuilder();
    for (int c = 0; c < sheet.getColumns(); c++) {
      // Cells joined by commas, e.g. 3,1625,0.0123,-3.00,mw for the third record.
      b.append(c > 0 ? "," : "").append(sheet.getCell(c, r).getContents());
    }
    return b.toString();
  }

  @Test
  public void exportWithoutMountedStorageSaysItFailed() {
    StandIns.connectInstrument(METER);
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
    Activity history = history(3);
    StandIns.waitFor(() -> StandIns.texts(history).contains("[row 2]"), 8000);
    shadowOf(history).clickMenuItem(R.id.action_settings);
    // Unmounted storage gives data_save_failed and leaves no dialog showing.
    assertEquals(history.getString(R.string.data_save_failed), ShadowToast.getTextOfLatestToast());
    assertFalse(ShadowDialog.getLatestDialog().isShowing());
  }

  @Test
  public void settingsCloseTheWaitDialogWhenTheLinkDropsOrIsDown() {
    Instrument dev = StandIns.connectInstrument(METER);
    Activity setting = Robolectric.buildActivity(PowerSettingActivity.class).setup().get();
    StandIns.idle(500);
    ((EditText) setting.findViewById(R.id.et_power)).setText("1.5");
    // silent keeps the set from being answered, so the wait dialog stays up until the link drops.
    dev.props().setProperty("silent", "true");
    setting.findViewById(R.id.btn_setting).performClick();
    StandIns.idle(300);
    assertTrue(ShadowDialog.getLatestDialog().isShowing());
    ShadowToast.reset();
    // Dropping the link must close that dialog and toast not connected.
    BluetoothEngine.getBluetoothEngine().disConnectBluetooth();
    StandIns.waitFor(() -> ShadowToast.getLatestToast() != null, 3000);
    assertEquals(setting.getString(R.string.bluetooth_not_connect), ShadowToast.getTextOfLatestToast());
    assertFalse(ShadowDialog.getLatestDialog().isShowing());
    // With the link down, each command button answers with the same toast and shows no dialog.
    for (int button : new int[] {R.id.btn_setting, R.id.btn_clear, R.id.btn_clear_linear, R.id.btn_setting_correction, R.id.btn_coeff}) {
      assertTrue(click(setting, button, R.string.bluetooth_not_connect));
      assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
  }
}
