/*
 * Robolectric tests of the home screen. One test checks that the home list shows five entries in a
 * fixed order and that tapping each one starts the matching screen class, with the two CWDM
 * entries waiting for an OK in a dialog first. The other test builds every activity the manifest
 * declares, giving each the same extras, and checks that each one reaches a window. StandIns state
 * is stopped after every test.
 */
package com.brarero.otdr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import com.brarero.otdr.module.cwdm.CWDMChartActivity;
import com.brarero.otdr.module.cwdm.CWDMTableActivity;
import com.brarero.otdr.module.device.DeviceVersionActivity;
import com.brarero.otdr.module.main.MainActivity;
import com.brarero.otdr.module.otdr.OTDRDetailsActivity;
import com.brarero.otdr.module.otdr.SorFileActivity;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

  @After
  public void tearDown() {
    // Runs after each test, so state started through StandIns in one test does not carry into the
    // next.
    StandIns.stopAll();
  }

  @Test
  public void homeListsFiveEntriesAndEachOpensItsScreen() {
    // Indexed by list position: screens[i] is the class that row i of the home list must start.
    Class<?>[] screens = {DeviceVersionActivity.class, CWDMTableActivity.class, CWDMChartActivity.class,
        OTDRDetailsActivity.class, SorFileActivity.class};
    for (int position = 0; position < screens.length; position++) {
      // A fresh home screen is built for each position, so the started-activity queue and any
      // dialog from an earlier tap are not seen in this round.
      Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
      ListView list = findList(home.getWindow().getDecorView());
      // The title text is removed wherever it appears, before or after the rows, so only the five
      // rows are compared.
      assertEquals("[row 0] 系统信息\n[row 1] CWDM列表\n[row 2] CWDM柱状图\n[row 3] OTDR测试\n[row 4] 读取SOR文件",
          StandIns.texts(home).replace("\n光纤测试仪", "").replace("光纤测试仪\n", ""));
      // Drains every activity started during setup, so the next getNextStartedActivity returns
      // only what the tap starts.
      while (shadowOf(home).getNextStartedActivity() != null) {
        // the permission request of the start
      }
      // getView builds the row view that performItemClick passes on; position is used for both the
      // position and the id.
      list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
      StandIns.idle(100);
      if (position == 1 || position == 2) {
        // the CWDM entries ask first: nothing opens until OK
        assertNull(shadowOf(home).peekNextStartedActivity());
        // The latest dialog is the confirmation opened by this tap, and its button is found by the
        // localized ok string rather than by id.
        Dialog dialog = ShadowDialog.getLatestDialog();
        StandIns.clickText(dialog.getWindow().getDecorView(), home.getString(R.string.ok));
        StandIns.idle(100);
      }
      // For positions 0, 3 and 4 this is the activity the tap started directly; for positions 1
      // and 2 it is the one started after OK.
      Intent started = shadowOf(home).getNextStartedActivity();
      assertNotNull("entry " + position, started);
      assertEquals(screens[position].getName(), started.getComponent().getClassName());
    }
  }

  @Test
  public void everyActivityOfTheManifestOpens() throws Exception {
    // Reads the activities declared in the app's manifest through the package manager.
    ActivityInfo[] activities = RuntimeEnvironment.getApplication().getPackageManager()
        .getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_ACTIVITIES).activities;
    // Keeps the loop from passing with nothing to check when the list comes back short.
    assertTrue(activities.length > 40);
    for (ActivityInfo info : activities) {
      // Every screen gets the same extras, startFrom eth0 and index 2, so screens that read them
      // find a value.
      Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), info.name)
          .putExtra("startFrom", "eth0").putExtra("index", 2);
      ActivityController<? extends Activity> controller =
          Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class), intent).setup();
      StandIns.idle(100);
      assertNotNull(info.name, controller.get().getWindow().getDecorView());
      // Takes each screen through to destroy before the next one is built.
      controller.pause().stop().destroy();
    }
  }

  /**
   * Depth-first search that returns the first ListView under view in child order, or null when
   * there is none.
   */
  private static ListView findList(View view) {
    if (view instanceof ListView) {
      return (ListView) view;
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        ListView found = findList(((ViewGroup) view).getChildAt(i));
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }

}
