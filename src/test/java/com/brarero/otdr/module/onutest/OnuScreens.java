package com.brarero.otdr.module.onutest;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;
import com.brarero.otdr.R;
import com.brarero.otdr.StandIns;
import com.brarero.otdr.module.onu.OnuConfigTestActivity;
import com.dalrevex.sdk.OnuEverionment;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import standin.OnuState;

/** ONU screen tests' part: a fresh stand-in ONU, screens opened as their callers open them, all closed after. */
public final class OnuScreens {

  private static final List<ActivityController<? extends Activity>> OPEN = new ArrayList<>();

  private OnuScreens() {
  }

  /** A fresh ONU from onu.properties with these keys changed, shared by the CAT console and the module. */
  public static void onu(String... keyValues) {
    OnuState.reset(StandIns.props(keyValues));
  }

  public static <T extends Activity> T open(Class<T> type) {
    ActivityController<T> controller = Robolectric.buildActivity(type).setup();
    OPEN.add(controller);
    StandIns.idle(100);
    return controller.get();
  }

  /** Shows a screen that was created (and used) before it was shown; closeAll closes it. */
  public static <T extends Activity> T show(ActivityController<T> created) {
    OPEN.add(created.start().resume().visible());
    return created.get();
  }

  /** Destroys the screen as the system does (no finish), e.g. to reclaim it. */
  public static void destroy(Activity screen) {
    for (ActivityController<? extends Activity> controller : OPEN) {
      if (controller.get() == screen) {
        controller.pause().stop().destroy();
        OPEN.remove(controller);
        return;
      }
    }
  }

  /** How many threads run a loop of this screen or tab (a frame of one of its inner classes). */
  public static int polls(Class<?> owner) {
    int n = 0;
    for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
      for (StackTraceElement frame : stack) {
        if (frame.getClassName().startsWith(owner.getName() + "$")) {
          n++;
          break;
        }
      }
    }
    return n;
  }

  public static Activity open(Intent intent) throws ClassNotFoundException {
    return open(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class));
  }

  /** The module and the instrument started, the ONU menu opened and switched to CAT mode. */
  public static OnuConfigTestActivity menu() throws Exception {
    StandIns.startModule();
    StandIns.connectInstrument();
    OnuConfigTestActivity menu = open(OnuConfigTestActivity.class);
    StandIns.waitFor(() -> "ONU模式已打开".equals(ShadowToast.getTextOfLatestToast()), 5000);
    return menu;
  }

  /** Taps a row of the screen's list and returns what it starts. */
  public static Intent tapRow(Activity from, int listId, int row) {
    ListView list = from.findViewById(listId);
    list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
    Intent started = shadowOf(from).getNextStartedActivity();
    while (started.getComponent() == null) {
      started = shadowOf(from).getNextStartedActivity();
    }
    return started;
  }

  public static Activity openFromMenu(int row) throws Exception {
    return open(tapRow(menu(), R.id.listView, row));
  }

  public static void waitText(Activity screen, String text) {
    StandIns.waitFor(() -> StandIns.texts(screen).contains(text), 15000);
  }

  public static void type(Activity screen, int id, String text) {
    ((TextView) screen.findViewById(id)).setText(text);
  }

  public static String toast() {
    return ShadowToast.getTextOfLatestToast();
  }

  public static String dialogText() {
    Dialog dialog = ShadowDialog.getLatestDialog();
    List<String> out = new ArrayList<>();
    if (dialog != null && dialog.isShowing()) {
      StandIns.texts(dialog.getWindow().getDecorView(), out);
    }
    return String.join("\n", out);
  }

  /** Every opened screen finished and destroyed (their polls end), links and stand-ins stopped, a fresh ONU. */
  public static void closeAll() {
    for (ActivityController<? extends Activity> controller : OPEN) {
      controller.get().finish();
      controller.pause().stop().destroy();
    }
    OPEN.clear();
    StandIns.stopAll();
    OnuState.reset(new Properties());
    OnuEverionment.ponType = 0;
  }
}
