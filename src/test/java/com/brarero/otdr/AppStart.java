/*
 * Drives the app under Robolectric from system properties. start runs the StandIns setup, builds
 * the requested activity with its extras, runs the action script and prints the screen, and
 * StandIns.stopAll runs after every outcome. act applies one action to current, then unwinds
 * finished activities from back, delivering their results, and moves onto any newly started
 * activity. The fields are one session's state: current is the front activity, back holds those
 * under it, controllers holds each built activity's controller, and shown and pages remember what
 * print and page have already seen.
 */
package com.brarero.otdr;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import com.brarero.otdr.module.main.MainActivity;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start (README): Robolectric is the app's host. Starts the stand-ins, points the settings at them, wires the
 * instrument stand-in to Bluetooth, launches MainActivity and prints what the screen shows. Options:
 * -Dscreen=&lt;activity class&gt; opens that screen instead (-Dextras=key=value,... as its caller passes them;
 * -Dconnect=true connects the instrument first),
 * -Dseconds=N lets it run, -Dactions=a;b;... acts as a user would: click:&lt;view id name&gt;, item:&lt;row&gt;,
 * menu:&lt;item id name&gt;, text:&lt;view id name&gt;=&lt;text&gt;, select:&lt;view id name&gt;=&lt;position&gt;,
 * open:&lt;activity class&gt;, tab:&lt;pager page&gt;, key:&lt;key code&gt;, js:&lt;interface&gt;.&lt;method&gt;=&lt;text&gt; (the page's script), ok (dialog OK), back,
 * wait:&lt;s&gt;, print.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

  /**
   * The activity that actions and print work on; act replaces it when it finishes or when a new
   * one starts.
   */
  private Activity current;
  /**
   * Activities below current, top first. act pushes onto it when an activity starts and pops from
   * it when current finishes.
   */
  private final java.util.Deque<Activity> back = new java.util.ArrayDeque<>();
  /**
   * Last printed line per dialog, so print lists a dialog again only when its text or open state
   * changes.
   */
  private final java.util.Map<Dialog, String> shown = new java.util.HashMap<>();
  /**
   * Last non-javascript URL that each WebView loaded, kept by page because script calls replace
   * the shadow's last loaded URL.
   */
  private final java.util.Map<android.webkit.WebView, String> pages = new java.util.HashMap<>();
  /**
   * Each built activity's controller, needed to pause, stop, destroy, restart and resume it later.
   */
  private final java.util.Map<Activity, ActivityController<? extends Activity>> controllers = new java.util.HashMap<>();

  @Test
  public void start() throws Exception {
    StandIns.startModule();
    // Boolean.getBoolean is true only when the property "connect" reads "true" in any case;
    // anything else takes the wireInstrument branch.
    if (Boolean.getBoolean("connect")) {
      StandIns.connectInstrument(); // as ConnectBluetoothActivity would, before the screen opens
    } else {
      StandIns.wireInstrument();
    }
    // Marks external storage as mounted for the code under test.
    org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
    try {
      String screen = System.getProperty("screen", "");
      Intent intent = new Intent(RuntimeEnvironment.getApplication(),
          screen.isEmpty() ? MainActivity.class : Class.forName(screen));
      // Empty extras give one empty piece with no "=", which is skipped. A value containing more
      // "=" keeps them, since the split stops at the first one.
      for (String kv : System.getProperty("extras", "").split(",")) {
        if (kv.contains("=")) {
          String[] p = kv.split("=", 2);
          // Whole numbers become int extras, so "port=8080" arrives as int 8080 and "mode=-1" as
          // int -1, while "1.5" stays a String. A digit string beyond int range throws
          // NumberFormatException here.
          if (p[1].matches("-?\\d+")) {
            intent.putExtra(p[0], Integer.parseInt(p[1]));
          } else {
            intent.putExtra(p[0], p[1]);
          }
        }
      }
      // The class comes back from the intent's component, so the default screen and a named screen
      // take the same path.
      ActivityController<? extends Activity> controller =
          Robolectric.buildActivity((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent);
      // setup runs create, start, postCreate, resume and visible in turn.
      current = controller.setup().get();
      controllers.put(current, controller);
      // seconds defaults to 1, and run passes it on as milliseconds (N x 1000).
      run(Integer.parseInt(System.getProperty("seconds", "1")));
      // Actions run in order, split on ";", so no action's text can hold a semicolon. Blank pieces
      // from doubled or trailing separators are skipped.
      for (String action : System.getProperty("actions", "").split(";")) {
        if (!action.trim().isEmpty()) {
          act(action.trim());
        }
      }
      print();
    } finally {
      StandIns.stopAll();
    }
  }

  private void act(String action) throws Exception {
    // Only the first colon splits, so "text:name=a:b" gives verb "text" and argument "name=a:b". A
    // verb without a colon, such as "ok", gets an empty argument.
    String[] a = action.split(":", 2);
    String arg = a.length > 1 ? a[1] : "";
    System.out.println("> " + action);
    // Records the page URL before the action runs, since a js action can leave a javascript: URL
    // as the last one loaded.
    page(find(current.getWindow().getDecorView(), android.webkit.WebView.class)); // before a script replaces its URL
    switch (a[0]) {
      case "click":
        // id gives 0 for an unknown name, findViewById then returns null and the click throws
        // NullPointerException, which ends the run.
        current.findViewById(id(arg)).performClick();
        break;
      case "text":
        String[] t = arg.split("=", 2);
        View field = current.findViewById(id(t[0]));
        // Falls back to the latest dialog only when the activity itself has no view with that id.
        if (field == null && ShadowDialog.getLatestDialog() != null) {
          field = ShadowDialog.getLatestDialog().findViewById(id(t[0])); // a dialog's input
        }
        if (field instanceof com.brarero.otdr.widget.AddressInputBoxView) {
          ((com.brarero.otdr.widget.AddressInputBoxView) field).setText(t[1]); // its four boxes
        } else {
          ((TextView) field).setText(t[1]);
        }
        break;
      case "item":
        // find passes over adapter views without an adapter, so this is the first list or spinner
        // in the tree that has one.
        AdapterView<?> list = find(current.getWindow().getDecorView(), AdapterView.class);
        int pos = Integer.parseInt(arg);
        // Spinners are set by selection. Other lists get an item click with the row view their
        // adapter builds and the position as both position and id.
        if (list instanceof android.widget.Spinner) {
          list.setSelection(pos);
        } else {
          list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
        }
        break;
      case "menu":
        shadowOf(current).clickMenuItem(id(arg));
        break;
      case "ok":
        Dialog d = ShadowDialog.getLatestDialog();
        // Takes the positive button of a framework or AndroidX AlertDialog; any other dialog gives
        // null.
        View positive = d instanceof android.app.AlertDialog
            ? ((android.app.AlertDialog) d).getButton(android.app.AlertDialog.BUTTON_POSITIVE)
            : d instanceof androidx.appcompat.app.AlertDialog
            ? ((androidx.appcompat.app.AlertDialog) d).getButton(android.app.AlertDialog.BUTTON_POSITIVE) : null;
        // A disabled button is reported rather than clicked, which shows that the dialog's own
        // checks held it back.
        if (positive != null && !positive.isEnabled()) {
          System.out.println("< " + ((TextView) positive).getText() + " is disabled");
        } else if (positive != null) {
          positive.performClick();
        } else if (d != null) {
          // With no button reference, StandIns.clickText is asked to press the text of the app's
          // R.string.ok in the dialog. With no dialog at all, nothing happens.
          StandIns.clickText(d.getWindow().getDecorView(), current.getString(R.string.ok)); // QMUI dialogs
        }
        break;
      case "select":
        String[] s = arg.split("=", 2);
        ((AdapterView<?>) current.findViewById(id(s[0]))).setSelection(Integer.parseInt(s[1]));
        break;
      case "open":
        // Starting through current lets startedActivity below build the new screen and push
        // current onto back.
        current.startActivity(new Intent(current, Class.forName(arg)));
        break;
      case "js": // the page's script calling a bridge method with one text: js:<interface>.<method>=<text>
        String[] j = arg.split("=", 2);
        // The text before the first dot names an interface registered on the first WebView, and
        // the rest names a public method on it taking one String. Its return value is printed.
        Object bridge = shadowOf(find(current.getWindow().getDecorView(), android.webkit.WebView.class))
            .getJavascriptInterface(j[0].substring(0, j[0].indexOf('.')));
        System.out.println("< " + bridge.getClass().getMethod(j[0].substring(j[0].indexOf('.') + 1), String.class)
            .invoke(bridge, j[1]));
        break;
      case "key":
        // Sends a key-down and then a key-up with the given code, for example 4 for the back key.
        current.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, Integer.parseInt(arg)));
        current.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, Integer.parseInt(arg)));
        break;
      case "tab":
        find(current.getWindow().getDecorView(), androidx.viewpager.widget.ViewPager.class).setCurrentItem(Integer.parseInt(arg));
        break;
      case "wait":
        // Lets the given seconds pass, and the common run(1) below adds one more.
        run(Integer.parseInt(arg));
        break;
      case "back":
        current.onBackPressed();
        break;
      case "print":
        print();
        break;
      default:
        throw new IllegalArgumentException("unknown action " + action);
    }
    // One second after every action lets posted work and replies settle before activity changes
    // are checked.
    run(1);
    // Loops because the activity revealed may itself finish when its result arrives. With back
    // empty the bottom activity stays current even if finishing.
    while (current.isFinishing() && !back.isEmpty()) {
      Activity done = current;
      // Tearing it down through its controller runs its pause, stop and destroy callbacks before
      // the one below resumes.
      controllers.get(done).pause().stop().destroy();
      current = back.pop();
      try {
        // Hands the finished activity's result code and data to the one below, matched by the
        // finished activity's intent, as onActivityResult would receive them.
        shadowOf(current).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
      } catch (RuntimeException notForResult) {
        // started with startActivity: no result to deliver
      }
      // restart and then resume run the callbacks of an activity coming back to the front.
      controllers.get(current).restart().resume();
    }
    // One started activity is taken per action; any others stay queued for the next call.
    Activity next = startedActivity();
    if (next != null) {
      back.push(current);
      current = next;
      run(1);
    }
  }

  private Activity startedActivity() {
    // getNextStartedActivity removes the intent from the shadow's queue, so each start is handled
    // once.
    Intent started = shadowOf(current).getNextStartedActivity();
    // Intents with no component are skipped, since no activity class can be loaded for them.
    while (started != null && started.getComponent() == null) {
      started = shadowOf(current).getNextStartedActivity(); // the permission requests
    }
    if (started == null) {
      return null;
    }
    try {
      // Pauses the old activity, sets up the new one, then stops the old one, the order in which
      // Android hands over the front.
      controllers.get(current).pause();
      ActivityController<? extends Activity> next = Robolectric.buildActivity(
          (Class<? extends Activity>) Class.forName(started.getComponent().getClassName()), started).setup();
      controllers.put(next.get(), next);
      controllers.get(current).stop();
      return next.get();
    } catch (ClassNotFoundException e) {
      throw new IllegalStateException(e);
    }
  }

  private int id(String name) {
    // Looks up the id by name in the app's package; an unknown name yields 0.
    return current.getResources().getIdentifier(name, "id", current.getPackageName());
  }

  private static void run(int seconds) {
    // StandIns.idle takes milliseconds.
    StandIns.idle(seconds * 1000L);
  }

  private void print() {
    System.out.println("=== " + current.getClass().getSimpleName() + " (" + current.getTitle() + ")");
    List<String> out = new ArrayList<>();
    StandIns.texts(current.getWindow().getDecorView(), out);
    for (Dialog dialog : ShadowDialog.getShownDialogs()) {
      List<String> dialogTexts = new ArrayList<>();
      StandIns.texts(dialog.getWindow().getDecorView(), dialogTexts);
      String line = (dialog.isShowing() ? "[dialog] " : "[dialog closed] ") + String.join(" | ", dialogTexts);
      // put returns the previous line, so a dialog is printed when first seen or changed. A dialog
      // with no text is never printed.
      if (!dialogTexts.isEmpty() && !line.equals(shown.put(dialog, line))) { // new, or its text or state changed
        out.add(line);
      }
    }
    android.webkit.WebView web = find(current.getWindow().getDecorView(), android.webkit.WebView.class);
    if (web != null) {
      out.add("[web] " + shadowOf(web).getLastLoadedUrl());
      String url = page(web);
      // For a packaged page, the asset is read to report its length and title. With no title
      // element, replaceAll matches nothing and the whole page text is printed as the title.
      if (url != null && url.startsWith("file:///android_asset/")) { // the page as packaged
        try (java.io.InputStream in = current.getAssets().open(url.substring("file:///android_asset/".length()))) {
          String page = new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
          out.add("[web] page in the package: " + page.length() + " chars, title "
              + page.replaceAll("(?s).*<title>(.*?)</title>.*", "$1"));
        } catch (java.io.IOException e) {
          out.add("[web] " + e);
        }
      }
    }
    for (String line : out) {
      System.out.println(line);
    }
    // Prints each bar's Y in the first data set and every left-axis limit line; a chart without
    // data is skipped.
    com.brarero.otdr.widget.MyBarChart chart = find(current.getWindow().getDecorView(), com.brarero.otdr.widget.MyBarChart.class);
    if (chart != null && chart.getData() != null) {
      StringBuilder bars = new StringBuilder("[bars]");
      for (com.github.mikephil.charting.data.BarEntry e : chart.getData().getDataSetByIndex(0).getValues()) {
        bars.append(' ').append(e.getY());
      }
      bars.append("\n[limit lines]");
      for (com.github.mikephil.charting.components.LimitLine l : chart.getAxisLeft().getLimitLines()) {
        bars.append(' ').append(l.getLimit());
      }
      System.out.println(bars);
    }
    // A fresh PopupMenu supplies an empty Menu for onCreateOptionsMenu, so the items listed are
    // what the activity builds now.
    Menu menu = new android.widget.PopupMenu(current, current.getWindow().getDecorView()).getMenu();
    if (current.onCreateOptionsMenu(menu)) {
      for (int i = 0; i < menu.size(); i++) {
        MenuItem item = menu.getItem(i);
        System.out.println("[menu] " + item.getTitle());
      }
    }
    // The latest toast may come from any earlier step, so several print calls can show the same
    // toast.
    if (ShadowToast.getLatestToast() != null) {
      System.out.println("[toast] " + ShadowToast.getTextOfLatestToast());
      String t = ShadowToast.getTextOfLatestToast();
      if (t.endsWith(".xls")) { // an export: its rows
        try {
          // The path runs from the first "/" to the end of the toast text, so the toast must end
          // with the file's absolute path. Any read error is printed rather than thrown.
          jxl.Sheet sheet = jxl.Workbook.getWorkbook(new java.io.File(t.substring(t.indexOf('/')))).getSheet(0);
          for (int r = 0; r < sheet.getRows(); r++) {
            StringBuilder row = new StringBuilder("[xls]");
            for (jxl.Cell cell : sheet.getRow(r)) {
              row.append(' ').append(cell.getContents());
            }
            System.out.println(row);
          }
        } catch (Exception e) {
          System.out.println(e);
        }
      }
    }
  }

  /** The last page (not javascript:) the view loaded. */
  private String page(android.webkit.WebView web) {
    // javascript: URLs are not stored, so the last real page remains the answer. A null view
    // stores nothing and gets null back.
    String url = web == null ? null : shadowOf(web).getLastLoadedUrl();
    if (url != null && !url.startsWith("javascript:")) {
      pages.put(web, url);
    }
    return pages.get(web);
  }

  private static <T> T find(View view, Class<T> type) {
    // Searches depth first and the first match wins. An AdapterView without an adapter is passed
    // over, but its children are still searched.
    if (type.isInstance(view) && !(view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() == null)) {
      return type.cast(view);
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        T found = find(((ViewGroup) view).getChildAt(i), type);
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }
}
