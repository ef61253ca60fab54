/*
 * Tests the OTDR screens against a connected instrument. It covers tests started from the settings
 * screen, the auto test, a real-time run stopped by hand, SOR files read from the instrument's
 * card, and the failure tips. runTest drives a start through OTDRSettingActivity and hands its
 * result back to OTDRDetailsActivity, after which most tests wait for the end-event row in the
 * event table. shownTexts and dialogButton read the dialogs. tearDown dismisses the tip dialog,
 * clears the engine's model and stops StandIns.
 */
package com.brarero.otdr;

import static com.brarero.otdr.StandIns.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import com.brarero.otdr.module.otdr.OTDRDetailsActivity;
import com.brarero.otdr.module.otdr.OTDRSaveSettingActivity;
import com.brarero.otdr.module.otdr.OTDRSettingActivity;
import com.brarero.otdr.module.otdr.SorFileActivity;
import com.brarero.otdr.util.TipDialogUtil;
import com.dalrevex.sdk.ControllerEngine;
import com.dalrevex.sdk.util.PreferenceManager;
import java.io.File;
import java.util.ArrayList;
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

/** The OTDR screens: a test from its settings (countdown or real time), the auto test, auto-save, the instrument's SOR files. */
@RunWith(RobolectricTestRunner.class)
public class OtdrTest {

  /** 5 km of fibre with a 0.5 dB splice at 1.2 km. */
  private static final String[] FIBRE = {"otdr.fiber.length.km", "5", "otdr.fiber.events", "1.2:0.5:0"};

  @After
  public void tearDown() {
    // Dismisses the shared TipDialogUtil dialog, so a tip left open does not stay across tests.
    TipDialogUtil.getInstance().dismiss();
    ControllerEngine.getInstance().clearModel();
    StandIns.stopAll();
  }

  @Test
  public void testFromItsSettingsShowsTraceEventsCursorsAndSavesTheSorFile() {
    StandIns.connectInstrument(FIBRE);
    OTDRDetailsActivity screen = Robolectric.buildActivity(OTDRDetailsActivity.class).setup().get();
    // The eight values fill otdr_param_0 to otdr_param_7 in order. The fifth value varies across
    // tests: with 0 the run goes on until stopped, with 10 and 30 the countdown tip shows, and
    // with 1 a result appears.
    runTest(screen, "0 1650 100000 10000 1 14685 3 4444");
    // The row with type E is the end event, and its appearance means the result is shown.
    StandIns.waitFor(() -> StandIns.texts(screen).contains("| E |"), 20000);

    String texts = StandIns.texts(screen);
    assertTrue(texts, texts.contains("1650 nm\n量程:\n10 km\n脉宽:\n100 ns"));
    // The rows are the start S at 0, the splice F at 1200.01 m with the 0.5 dB set in FIBRE, and
    // the end E at 4999.99 m, near the 5 km end of the fibre.
    assertTrue(texts, texts.contains("[row 1] 1 | S | 0.0 | 0.0 | 0.0 | 45.0 | 0.0\n"
        + "[row 2] 2 | F | 1200.01 | 0.5 | 0.23 | 0.0 | 0.78\n[row 3] 3 | E | 4999.99 | 0.0 | 0.23 | 14.0 | 1.65"));

    // Placing cursor A and then cursor B fills in the distance (m or Km) and the loss between
    // them; only their format is checked.
    screen.findViewById(R.id.bt_A).performClick();
    screen.findViewById(R.id.bt_B).performClick();
    assertTrue(text(screen, R.id.tv_ab_distance).matches("-?[0-9.]+(Km|m)"));
    assertTrue(text(screen, R.id.tv_ab_loss).matches("-?[0-9.]+dB"));

    ListView events = screen.findViewById(R.id.lv_list);
    // Tapping row 2, the splice, shows its distance.
    events.performItemClick(events.getAdapter().getView(2, null, events), 2, 2);
    assertEquals("1200.01m", text(screen, R.id.tv_distance));
    // The result view shows the end distance, the total loss and an event count of 2, while the
    // table has three rows.
    screen.findViewById(R.id.otdr_result).performClick();
    assertEquals("4999.99m", text(screen, R.id.tv_end_distance));
    assertEquals("1.65dB", text(screen, R.id.tv_end_tloss));
    assertEquals("2", text(screen, R.id.tv_end_events));

    // The file is saved under dalrevex/sor/<today>/, with wavelength, pulse and range in its name,
    // and the last toast ends with its path.
    File saved = new File(Environment.getExternalStorageDirectory(),
        "dalrevex/sor/" + OTDRDetailsActivity.getNowDateShort() + "/sor_1650_100ns_10km_0000.sor");
    assertTrue(saved.getPath(), saved.isFile());
    assertTrue(ShadowToast.getTextOfLatestToast().endsWith(saved.getAbsolutePath()));
  }

  @Test
  public void autoButtonRunsTheAutoTestWithItsFixedSet() {
    StandIns.connectInstrument(FIBRE);
    OTDRDetailsActivity screen = Robolectric.buildActivity(OTDRDetailsActivity.class).setup().get();
    screen.findViewById(R.id.otdr_auto).performClick();
    // The wait is up to 50 s, since the auto test runs with its own 50 km range.
    StandIns.waitFor(() -> StandIns.texts(screen).contains("| E |"), 50000);
    String texts = StandIns.texts(screen);
    assertTrue(texts, texts.contains("1650 nm\n量程:\n50 km"));
    assertTrue(texts, texts.contains("[row 2] 2 | F | 1200.01 | 0.5 |"));
  }

  @Test
  public void realTimeTestRunsUntilStoppedAndSavesNothingWhenAutoSaveIsClosed() {
    StandIns.connectInstrument(FIBRE);
    OTDRDetailsActivity screen = Robolectric.buildActivity(OTDRDetailsActivity.class).setup().get();
    screen.findViewById(R.id.btn_save).performClick();
    // The save-settings screen is built from the intent that the details screen started.
    Activity save = Robolectric.buildActivity(OTDRSaveSettingActivity.class,
        shadowOf(screen).getNextStartedActivity()).setup().get();
    ((CheckBox) save.findViewById(R.id.cb_otdr_auto_save)).setChecked(false);
    save.findViewById(R.id.btn_otdr_save_ok).performClick();
    // Unchecking auto-save stores close under AutoSave.
    assertEquals("close", PreferenceManager.getInstance().getValue("AutoSave"));

    runTest(screen, "0 1310 100000 10000 0 14685 3 6666");
    // The real-time run shows a dialog with a stop button, and after 1.5 s there is still no end
    // row, so the result comes only after stop.
    StandIns.waitFor(() -> dialogButton(screen.getString(R.string.base_otdr_stop)) != null, 5000);
    StandIns.idle(1500);
    assertFalse(StandIns.texts(screen).contains("| E |"));
    dialogButton(screen.getString(R.string.base_otdr_stop)).performClick();
    StandIns.waitFor(() -> StandIns.texts(screen).contains("| E |"), 10000);

    assertTrue(StandIns.texts(screen).contains("1310 nm"));
    // With auto-save closed nothing is written, not even the sor folder.
    assertFalse(new File(Environment.getExternalStorageDirectory(), "dalrevex/sor").exists());
  }

  @Test
  public void sorFileScreenListsTheCardAndShowsThePickedFile() {
    StandIns.connectInstrument(FIBRE);
    SorFileActivity screen = Robolectric.buildActivity(SorFileActivity.class).setup().get();
    // Waits for the second file row, so the list has arrived before row 0 is checked.
    StandIns.waitFor(() -> StandIns.texts(screen).contains("[row 1] sor_1550_1us_50km_0002.sor"), 5000);
    assertTrue(StandIns.texts(screen).contains("[row 0] sor_1310_100ns_50km_0001.sor"));

    ListView files = screen.findViewById(R.id.lv_sor_files);
    // Picking row 1, the 1550 nm, 1 us, 50 km file, reads it and shows its trace and events.
    files.performItemClick(files.getAdapter().getView(1, null, files), 1, 1);
    StandIns.waitFor(() -> StandIns.texts(screen).contains("| E |"), 10000);

    String texts = StandIns.texts(screen);
    assertTrue(texts, texts.contains("1550 nm\n量程:\n50 km\n脉宽:\n1 us"));
    // The splice is at the same 1200.01 m, but its loss figures differ from those of the 1650 nm
    // test.
    assertTrue(texts, texts.contains("[row 2] 2 | F | 1200.01 | 0.5 | 0.19 | 0.0 | 0.73"));
  }

  @Test
  public void aDamagedFrameShowsTheCheckTipAndTheUnreadableResultTheParseErrorToast() {
    // With this property set, the test must end with the CRC check tip shown, the parse-error
    // toast, and no end row.
    StandIns.connectInstrument("otdr.frame.corrupt", "3");
    OTDRDetailsActivity screen = Robolectric.buildActivity(OTDRDetailsActivity.class).setup().get();
    runTest(screen, "0 1650 100000 10000 1 14685 3 4444");
    String parseError = screen.getString(R.string.tip_parse_error);
    StandIns.waitFor(() -> parseError.equals(ShadowToast.getTextOfLatestToast()), 20000);

    assertTrue(shownTexts().contains(screen.getString(R.string.tip_crc_check)));
    assertFalse(StandIns.texts(screen).contains("| E |"));
  }

  @Test
  public void busyNoCardAndUnsupportedModelFailWithTheirTips() {
    Instrument dev = StandIns.connectInstrument(FIBRE);
    OTDRDetailsActivity screen = Robolectric.buildActivity(OTDRDetailsActivity.class).setup().get();
    // A first test with 30 in the fifth field shows the countdown tip; starting again while it
    // runs gives the wait tip.
    runTest(screen, "0 1650 100000 10000 30 14685 3 4444");
    StandIns.waitFor(() -> shownTexts().contains(screen.getString(R.string.tip_countdown)), 8000);
    runTest(screen, "0 1650 100000 10000 30 14685 3 4444");
    StandIns.waitFor(() -> shownTexts().contains(screen.getString(R.string.tip_testing_wait)), 5000);
    // Stops the running test directly through the engine, so the next start is not refused as
    // busy.
    ControllerEngine.getInstance().otdrTestStop();
    StandIns.idle(500);

    // Changes the already connected instrument through its properties: first no card, then a CWDM
    // model.
    dev.props().setProperty("otdr.sd", "false");
    runTest(screen, "0 1650 100000 10000 1 14685 3 4444");
    StandIns.waitFor(() -> shownTexts().contains(screen.getString(R.string.tip_error_no_sd)), 5000);

    dev.props().setProperty("model", "CWDM");
    ControllerEngine.getInstance().clearModel(); // the auto test asks the model again
    screen.findViewById(R.id.otdr_auto).performClick();
    StandIns.waitFor(() -> shownTexts().contains(screen.getString(R.string.tip_not_support)), 8000);
  }

  /** Start → the settings screen with these eight values → OK → its result back to the screen. */
  private static void runTest(OTDRDetailsActivity screen, String values) {
    // Start opens the settings screen for a result; the request intent is used both to build that
    // screen and to deliver its result.
    screen.findViewById(R.id.otdr_start).performClick();
    Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
    Activity settings = Robolectric.buildActivity(OTDRSettingActivity.class, request).setup().get();
    String[] v = values.split(" ");
    // The ids otdr_param_<i> are looked up by name, so each value goes into the field with the
    // same index.
    for (int i = 0; i < v.length; i++) {
      ((EditText) settings.findViewById(
          settings.getResources().getIdentifier("otdr_param_" + i, "id", settings.getPackageName()))).setText(v[i]);
    }
    settings.findViewById(R.id.btn_otdr_set_ok).performClick();
    // OK must finish the settings screen; its result code and data are then handed to the details
    // screen through the shadow's receiveResult.
    assertTrue(settings.isFinishing());
    shadowOf(screen).receiveResult(request, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
  }

  /** The texts of every dialog shown so far. */
  private static String shownTexts() {
    List<String> out = new ArrayList<>();
    // Covers every dialog shown during the test, closed ones included, so a tip that was already
    // dismissed still counts.
    for (Dialog d : ShadowDialog.getShownDialogs()) {
      StandIns.texts(d.getWindow().getDecorView(), out);
    }
    return String.join("\n", out);
  }

  private static Button dialogButton(String label) {
    Dialog d = ShadowDialog.getLatestDialog();
    // Returns null when there is no dialog or the latest one is closed, so waitFor can keep
    // polling until the stop dialog shows.
    return d == null || !d.isShowing() ? null : find(d.getWindow().getDecorView(), label);
  }

  private static Button find(View view, String label) {
    if (view instanceof Button && label.contentEquals(((Button) view).getText())) {
      return (Button) view;
    }
    // Depth-first through the child views; the loop ends at once when view is not a ViewGroup.
    for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
      Button b = find(((ViewGroup) view).getChildAt(i), label);
      if (b != null) {
        return b;
      }
    }
    return null;
  }

  @Test
  public void autoTestOnABusyInstrumentOrWithoutCardFailsWithItsTip() {
    Instrument dev = StandIns.connectInstrument(FIBRE);
    OTDRDetailsActivity screen = Robolectric.buildActivity(OTDRDetailsActivity.class).setup().get();
    screen.findViewById(R.id.otdr_auto).performClick();
    StandIns.waitFor(() -> shownTexts().contains(screen.getString(R.string.tip_countdown)), 12000);
    // A second auto press during the countdown gives the wait tip, as a second start does in
    // runTest.
    screen.findViewById(R.id.otdr_auto).performClick();
    StandIns.waitFor(() -> shownTexts().contains(screen.getString(R.string.tip_testing_wait)), 5000);
    ControllerEngine.getInstance().otdrTestStop();
    StandIns.idle(500);

    dev.props().setProperty("otdr.sd", "false");
    screen.findViewById(R.id.otdr_auto).performClick();
    StandIns.waitFor(() -> shownTexts().contains(screen.getString(R.string.tip_error_no_sd)), 5000);
  }

  @Test
  public void leavingDuringTheCountdownStopsIt() {
    StandIns.connectInstrument(FIBRE);
    ActivityController<OTDRDetailsActivity> controller = Robolectric.buildActivity(OTDRDetailsActivity.class).setup();
    OTDRDetailsActivity screen = controller.get();
    runTest(screen, "0 1650 100000 10000 10 14685 3 4444");
    StandIns.waitFor(() -> shownTexts().contains(screen.getString(R.string.tip_countdown)), 8000);
    // The screen is destroyed during the countdown. Over the next 2.5 s the shown dialog texts
    // must not change, so no later tip or test step appears.
    controller.pause().stop().destroy();
    StandIns.idle(300);
    String shown = shownTexts();
    StandIns.idle(2500);
    assertEquals(shown, shownTexts());
  }
}
