package com.brarero.otdr;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;
import com.dalrevex.sdk.bluetooth.BluetoothEngine;
import com.dalrevex.sdk.constant.SettingKeys;
import com.dalrevex.sdk.service.ServiceEngine;
import com.dalrevex.sdk.service.serviceread.DisConnectSocketReadMsg;
import com.dalrevex.sdk.util.PreferenceManager;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import org.robolectric.RuntimeEnvironment;
import standin.Instrument;
import standin.ModuleServer;

/** The host's part for tests and the launcher: stand-ins started, settings pointed at them, looper idling. */
public final class StandIns {

  private static ModuleServer server;

  private StandIns() {
  }

  /** Starts the module stand-in on a free port of 127.0.0.1 and points the settings at it. */
  public static ModuleServer startModule() throws Exception {
    stopModule();
    server = new ModuleServer();
    server.start(0);
    PreferenceManager.getInstance().setValue(SettingKeys.SERVICE_HOST, "127.0.0.1");
    PreferenceManager.getInstance().setValue(SettingKeys.SERVICE_PORT, String.valueOf(server.getPort()));
    PreferenceManager.getInstance().setValue(SettingKeys.FIRMWARE_URL, server.getHttpUrl() + "/firmware.xml");
    return server;
  }

  /** Wires a stand-in instrument (extra properties over its properties file) as a bonded Bluetooth device. */
  public static Instrument wireInstrument(String... keyValues) {
    Instrument dev = Instrument.load();
    dev.props().putAll(props(keyValues));
    return BluetoothHost.wire(RuntimeEnvironment.getApplication(), dev);
  }

  /** Wires the instrument and connects BluetoothEngine to it, as ConnectBluetoothActivity does. */
  public static Instrument connectInstrument(String... keyValues) {
    Instrument dev = wireInstrument(keyValues);
    BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(BluetoothHost.MAC);
    BluetoothEngine.getBluetoothEngine().connect(device, null);
    waitFor(() -> BluetoothEngine.getBluetoothEngine().getConnectStatus(), 5000);
    return dev;
  }

  /** Ends both links and stops the stand-ins (call in @After). */
  public static void stopAll() {
    BluetoothHost.unwire();
    ServiceEngine.getServiceEngine().sendDataToService(new DisConnectSocketReadMsg());
    stopModule();
    idle(200);
  }

  private static void stopModule() {
    if (server != null) {
      server.stop();
      server = null;
    }
  }

  /** Idles the main looper (clock and real time) for about ms milliseconds so threads and timers run. */
  public static void idle(long ms) {
    long end = System.currentTimeMillis() + ms;
    do {
      shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
      SystemClock.sleep(10);
    } while (System.currentTimeMillis() < end);
  }

  /** Idles until the condition holds; fails after timeoutMs. */
  public static void waitFor(BooleanSupplier condition, long timeoutMs) {
    long end = System.currentTimeMillis() + timeoutMs;
    while (!condition.getAsBoolean()) {
      assertTrue("timed out waiting", System.currentTimeMillis() < end);
      idle(50);
    }
  }

  /** Every visible text of the screen, list rows as "[row i] a | b". */
  public static String texts(Activity activity) {
    return texts(activity.getWindow().getDecorView());
  }

  /** Every visible text below this view, one a line. */
  public static String texts(View view) {
    List<String> out = new ArrayList<>();
    texts(view, out);
    return String.join("\n", out);
  }

  /** The text of the screen's TextView with this id. */
  public static String text(Activity activity, int id) {
    return ((TextView) activity.findViewById(id)).getText().toString();
  }

  public static void texts(View view, List<String> out) {
    if (view.getVisibility() != View.VISIBLE) {
      return;
    }
    if (view instanceof AdapterView) {
      Adapter adapter = ((AdapterView<?>) view).getAdapter();
      for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
        List<String> row = new ArrayList<>();
        texts(adapter.getView(i, null, (ViewGroup) view), row);
        out.add("[row " + i + "] " + String.join(" | ", row));
      }
    } else if (view instanceof com.brarero.otdr.widget.AddressInputBoxView) {
      String address = ((com.brarero.otdr.widget.AddressInputBoxView) view).getAddressText();
      if (!address.isEmpty()) {
        out.add(address);
      }
    } else if (view instanceof TextView) {
      CharSequence text = ((TextView) view).getText();
      if (text != null && text.length() > 0) {
        out.add(text.toString());
      }
    } else if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        texts(((ViewGroup) view).getChildAt(i), out);
      }
    }
  }

  /** Clicks the view (or its parent) that shows the text; true when found. */
  public static boolean clickText(View view, String text) {
    if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
      return view.performClick() || ((View) view.getParent()).performClick();
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        if (clickText(((ViewGroup) view).getChildAt(i), text)) {
          return true;
        }
      }
    }
    return false;
  }

  /** Points the module stand-in (started after this) at net.properties with these keys changed. */
  public static void netProps(String... keyValues) throws Exception {
    Properties p = new Properties();
    try (FileInputStream in = new FileInputStream("stubs/standin/net.properties")) {
      p.load(in);
    }
    p.putAll(props(keyValues));
    File file = File.createTempFile("net", ".properties");
    file.deleteOnExit();
    try (FileOutputStream out = new FileOutputStream(file)) {
      p.store(out, null);
    }
    System.setProperty("net.props", file.getPath());
  }

  /** Properties built from key/value pairs. */
  public static Properties props(String... keyValues) {
    Properties p = new Properties();
    for (int i = 0; i + 1 < keyValues.length; i += 2) {
      p.setProperty(keyValues[i], keyValues[i + 1]);
    }
    return p;
  }
}
