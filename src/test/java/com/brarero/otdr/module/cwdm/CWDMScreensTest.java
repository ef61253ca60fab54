/*
 * Drives the CWDM table, chart, power and history screens through Robolectric against an
 * instrument connected by StandIns, whose properties set the 18 channel powers, directions,
 * thresholds, wavelength and stored records. Each test opens one screen with open, which keeps its
 * controller so tearDown can destroy it before StandIns.stopAll ends the links and the module. A
 * property changed mid-test reaches the screen only at its next poll, so checks after such a
 * change wait with StandIns.waitFor instead of reading at once. List rows are read through
 * StandIns.texts, which renders each one as "[row i] a | b".
 */
package com.brarero.otdr.module.cwdm;

import static com.brarero.otdr.StandIns.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;
import com.brarero.otdr.R;
import com.brarero.otdr.StandIns;
import com.brarero.otdr.widget.MyBarChart;
import com.dalrevex.sdk.bluetooth.BluetoothEngine;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.data.BarEntry;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import jxl.Sheet;
import jxl.Workbook;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import standin.Instrument;

/** The four CWDM screens against the stand-in instrument, values set in the test. */
@RunWith(RobolectricTestRunner.class)
public class CWDMScreensTest {

  // Ch1 at the upper limit, Ch2 just above it, Ch3 at the lower limit, Ch4 just below it, Ch5 -40 (LOW), Ch6 -12.5, the rest -70
  private static final String POWERS = "-8.00,-7.99,-30.00,-30.01,-40.00,-12.50,-70,-70,-70,-70,-70,-70,-70,-70,-70,-70,-70,-70";
  /**
   * Controller of the one screen the test opened; it stays null when a test fails before calling
   * open, which tearDown checks.
   */
  private ActivityController<? extends Activity> screen;

  @After
  public void tearDown() {
    if (screen != null) {
      // The screen is paused, stopped and destroyed before stopAll, so it is torn down before the
      // links it reads from are stopped.
      screen.pause().stop().destroy();
    }
    StandIns.stopAll();
  }

  private <T extends Activity> T open(Class<T> type) {
    // setup() runs the screen through create, start, resume and visible, so it is laid out and
    // running as on a device.
    screen = Robolectric.buildActivity(type).setup();
    return type.cast(screen.get());
  }

  private static List<String> rows(Activity a, int listId) {
    List<String> out = new ArrayList<>();
    // One entry per adapter row of that list, each formatted by StandIns.texts as "[row i] cell |
    // cell".
    StandIns.texts(a.findViewById(listId), out);
    return out;
  }

  private static List<String> tip() {
    List<String> out = new ArrayList<>();
    // Texts of the most recently created dialog, where the screens put their tips; callers test
    // them with contains.
    StandIns.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView(), out);
    return out;
  }

  @Test
  public void tableShowsEachChannelAgainstTheThresholdsAndRefreshes() {
    // Directions 1, 2 and 0 show as "<--", "-->" and no arrow, as rows 0 to 3 confirm; thresholds
    // -8.00 and -30.00 bound the pass range.
    Instrument dev = StandIns.connectInstrument("cwdm.power", POWERS, "cwdm.direction", "1,2,0,1,0,2,1,1,0,2,2,1,1,0,2,1,2,0",
        "cwdm.threshold.max", "-8.00", "cwdm.threshold.min", "-30.00");
    CWDMTableActivity table = open(CWDMTableActivity.class);
    // Row 0 reading PASS marks that the first poll has filled the list.
    StandIns.waitFor(() -> rows(table, R.id.lv_list).get(0).contains("PASS"), 5000);

    List<String> rows = rows(table, R.id.lv_list);
    assertEquals(18, rows.size());
    // Ch1 at exactly -8.00 passes and Ch2 at -7.99 fails, Ch3 at -30.00 passes and Ch4 at -30.01
    // fails, so both limits are inclusive; wavelengths step by 20 nm from 1270, reaching 1610 at
    // Ch18.
    assertEquals("[row 0] Ch1 | 1270 | -8.0 | <-- | PASS", rows.get(0));
    assertEquals("[row 1] Ch2 | 1290 | -7.99 | --> | FAIL", rows.get(1));
    assertEquals("[row 2] Ch3 | 1310 | -30.0 | PASS", rows.get(2));
    assertEquals("[row 3] Ch4 | 1330 | -30.01 | <-- | FAIL", rows.get(3));
    // Ch5 at -40.00 reads LOW instead of a number, as does Ch18 at -70, and both fail.
    assertEquals("[row 4] Ch5 | 1350 | LOW | FAIL", rows.get(4));
    assertEquals("[row 17] Ch18 | 1610 | LOW | FAIL", rows.get(17));
    // The threshold labels show the instrument's max and min with one decimal.
    assertEquals("-8.0", text(table, R.id.tv_begin));
    assertEquals("-30.0", text(table, R.id.tv_end));

    // the next poll shows what the instrument measures now
    dev.props().setProperty("cwdm.power", POWERS.replace("-12.50", "-20.25"));
    // Row 5 is Ch6, the only value changed, so its new reading shows the list was refreshed by a
    // later poll.
    StandIns.waitFor(() -> rows(table, R.id.lv_list).get(5).contains("-20.25"), 3000);

    // a lost link stops the polling with a tip
    BluetoothEngine.getBluetoothEngine().disConnectBluetooth();
    StandIns.waitFor(() -> tip().contains(table.getString(R.string.bluetooth_not_connect)), 3000);
  }

  @Test
  public void chartDrawsBarsAndLimitLinesAndTheReadoutFollowsTheTappedBar() {
    Instrument dev = StandIns.connectInstrument("cwdm.power", POWERS, "cwdm.threshold.max", "-8.00", "cwdm.threshold.min", "-30.00");
    CWDMChartActivity chart = open(CWDMChartActivity.class);
    MyBarChart bars = chart.findViewById(R.id.bc_barchart);
    // 18 entries in the first data set mean the chart has been given one bar per channel.
    StandIns.waitFor(() -> bars.getData().getDataSetByIndex(0).getEntryCount() == 18, 5000);

    List<BarEntry> entries = bars.getData().getDataSetByIndex(0).getValues();
    // Bar heights are power plus 40: Ch1 at -8.00 gives 32, Ch6 at -12.50 gives 27.5 and Ch18 at
    // -70 gives -30.
    assertEquals(32f, entries.get(0).getY(), 0.001f);
    assertEquals(27.5f, entries.get(5).getY(), 0.001f);
    assertEquals(-30f, entries.get(17).getY(), 0.001f);
    // The limit lines use the same shift, min -30 becoming 10 and max -8 becoming 32, while the
    // labels below keep the dBm values.
    List<Float> limits = new ArrayList<>();
    for (LimitLine l : bars.getAxisLeft().getLimitLines()) {
      limits.add(l.getLimit());
    }
    assertEquals("[10.0, 32.0]", limits.toString());
    assertEquals("-8.0", text(chart, R.id.tv_high));
    assertEquals("-30.0", text(chart, R.id.tv_low));

    // Bar 6 is Ch6, at 1270 plus 5 steps of 20, so 1370 nm.
    tap(bars, 6);
    assertEquals("1370 nm", text(chart, R.id.tv_wavelength));
    assertEquals("-12.5 dbm", text(chart, R.id.tv_power));
    dev.props().setProperty("cwdm.power", POWERS.replace("-12.50", "-70"));
    // With Ch6 at -70 the readout turns LOW on a later poll and keeps the tapped wavelength, so
    // the selection survives the refresh.
    StandIns.waitFor(() -> text(chart, R.id.tv_power).equals("LOW"), 5000);
    assertEquals("1370 nm", text(chart, R.id.tv_wavelength));
  }

  /** A frame drawn, then a tap on the middle of bar x (1..18) of the 0..19 axis. */
  private static void tap(MyBarChart bars, int x) {
    // Bitmap.createBitmap rejects a zero width or height, and an unsized chart has no content area
    // to place the tap in.
    assertTrue("the chart is laid out", bars.getWidth() > 0 && bars.getHeight() > 0);
    // Drawing one frame into an off-screen bitmap lets the chart compute its content rectangle
    // from the laid-out size before it is read below.
    bars.draw(new Canvas(Bitmap.createBitmap(bars.getWidth(), bars.getHeight(), Bitmap.Config.ARGB_8888)));
    RectF c = bars.getContentRect();
    // The x axis spans 0 to 19 across the content width, so bar x sits at x/19 of it: for x = 6 on
    // a content area 950 px wide that is left + 300.
    float px = c.left + x * c.width() / 19f;
    // Two pixels above the bottom edge keeps the point inside the content area.
    float py = c.bottom - 2;
    long t = SystemClock.uptimeMillis();
    // A down and an up at one point 50 ms apart form a tap rather than a drag.
    bars.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, px, py, 0));
    bars.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, px, py, 0));
  }

  @Test
  public void powerScreenFollowsTheInstrumentsWavelengthAndSteps() {
    // Wavelength 1370 selects Ch6, whose -12.50 is shown as "-12.5dbm".
    Instrument dev = StandIns.connectInstrument("cwdm.power", POWERS, "cwdm.wavelength", "1370");
    CWDMPowerActivity power = open(CWDMPowerActivity.class);
    StandIns.waitFor(() -> text(power, R.id.tv_power).equals("-12.5dbm"), 5000);
    assertEquals("1370.00", text(power, R.id.tv_wavelength).replace(" nm", "").trim());

    // Next steps 20 nm to 1390, where Ch7 reads -70 and shows LOW; the previous button then steps
    // back to 1370.
    power.findViewById(R.id.btn_next).performClick();
    StandIns.waitFor(() -> text(power, R.id.tv_power).equals("LOW"), 5000);
    assertEquals("1390.00", text(power, R.id.tv_wavelength).replace(" nm", "").trim());
    power.findViewById(R.id.btn_per).performClick();
    StandIns.waitFor(() -> text(power, R.id.tv_power).equals("-12.5dbm"), 5000);

    // off the OPM module the instrument's shell answers with its prompt
    dev.props().setProperty("cwdm.shell", "true");
    // A cleared wavelength marks that the screen gave up reading; the tip asks to switch the
    // device to the OPM module.
    StandIns.waitFor(() -> text(power, R.id.tv_wavelength).isEmpty(), 5000);
    assertTrue(tip().contains("请将设备切换到OPM模块"));
  }

  @Test
  public void historyListsRecordsLoadsTheTappedOneAndExportsIt() throws Exception {
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    // Each record is the 18 powers followed by its begin and end thresholds; record 2 changes only
    // Ch1, to -9.75, and uses -6.00 and -28.00.
    StandIns.connectInstrument("cwdm.history.1", POWERS + ",-8.00,-30.00",
        "cwdm.history.2", POWERS.replace("-8.00", "-9.75") + ",-6.00,-28.00");
    CWDMHistoryActivity history = open(CWDMHistoryActivity.class);
    // 18 channel rows mean the first record is loaded; the record list has one row per stored
    // record, numbered from 1.
    StandIns.waitFor(() -> rows(history, R.id.lv_list).size() == 18, 5000);
    assertEquals("[[row 0] 1, [row 1] 2]", rows(history, R.id.lv_itemList).toString());
    assertEquals("-8.0", text(history, R.id.tv_begin));

    ListView items = history.findViewById(R.id.lv_itemList);
    // Clicking row 1 loads record 2: -9.75 lies inside -28..-6 and passes, while -30.0 lies below
    // -28 and fails, though it passed against record 1's thresholds.
    items.performItemClick(items.getAdapter().getView(1, null, items), 1, 1);
    StandIns.waitFor(() -> text(history, R.id.tv_begin).equals("-6.0"), 5000);
    assertEquals("-28.0", text(history, R.id.tv_end));
    assertEquals("[row 0] 1 | 1270 | -9.75 | PASS", rows(history, R.id.lv_list).get(0));
    assertEquals("[row 2] 3 | 1310 | -30.0 | FAIL", rows(history, R.id.lv_list).get(2));

    File dir = new File(Environment.getExternalStorageDirectory(), "dalrevex/excle");
    // Earlier exports are removed so that exactly one file is present after this export.
    File[] old = dir.listFiles();
    for (int i = 0; old != null && i < old.length; i++) {
      old[i].delete();
    }
    // The settings menu item exports the loaded record.
    shadowOf(history).clickMenuItem(R.id.action_settings);
    StandIns.idle(200);
    File[] files = dir.listFiles();
    assertEquals(1, files.length);
    assertTrue(ShadowToast.getTextOfLatestToast().endsWith(files[0].getAbsolutePath()));
    Workbook book = Workbook.getWorkbook(files[0]);
    Sheet sheet = book.getSheet(0);
    // A header row plus 18 channel rows; the first data row also carries Begin and End, so it is
    // compared on 6 columns and the others on their first 4.
    assertEquals(19, sheet.getRows());
    assertEquals("NO.|Wave|Power|Pass/Fail|Begin|End", row(sheet, 0, 6));
    assertEquals("1|1270|-9.75|PASS|-6.0|-28.0", row(sheet, 1, 6));
    assertEquals("3|1310|-30.0|FAIL", row(sheet, 3, 4));
    assertEquals("5|1350|-40.0|FAIL", row(sheet, 5, 4));
    assertEquals("18|1610|LOW|FAIL", row(sheet, 18, 4));
    book.close();
  }

  /**
   * Joins the first cols cells of row r with "|"; jxl's getCell takes the column before the row.
   */
  private static String row(Sheet sheet, int r, int cols) {
    List<String> cells = new ArrayList<>();
    for (int c = 0; c < cols; c++) {
      cells.add(sheet.getCell(c, r).getContents());
    }
    return String.join("|", cells);
  }

  @Test
  public void historyWithNoRecordsHasNothingToExport() {
    Instrument dev = StandIns.connectInstrument();
    // Removing record 1 from the instrument's properties before the screen opens leaves the record
    // list empty.
    dev.props().remove("cwdm.history.1");
    CWDMHistoryActivity history = open(CWDMHistoryActivity.class);
    // A fixed idle, since an empty list gives no change to wait for.
    StandIns.idle(1000);
    assertEquals(0, rows(history, R.id.lv_itemList).size());
    shadowOf(history).clickMenuItem(R.id.action_settings);
    StandIns.idle(100);
    assertTrue(tip().contains(history.getString(R.string.power_no_history)));
  }

  @Test
  public void historyExportWithoutMountedStorageSaysItFailed() {
    // With storage unmounted the failure tip is checked right after the click, with no idling in
    // between.
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
    StandIns.connectInstrument("cwdm.history.1", POWERS + ",-8.00,-30.00");
    CWDMHistoryActivity history = open(CWDMHistoryActivity.class);
    StandIns.waitFor(() -> rows(history, R.id.lv_list).size() == 18, 5000);
    shadowOf(history).clickMenuItem(R.id.action_settings);
    assertTrue(tip().contains(history.getString(R.string.data_save_failed)));
  }
}
