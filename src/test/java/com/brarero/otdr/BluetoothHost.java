package com.brarero.otdr;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothSocket;
import android.content.Context;

import com.dalrevex.sdk.bluetooth.BluetoothEngine;

import java.io.InputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.util.ReflectionHelpers;

import standin.Instrument;

/**
 * Host's part (under Robolectric) of the Bluetooth link to the stand-in instrument: turns the shadow
 * adapter on, bonds a device "OTDR stand-in" at a fixed MAC and serves the RFCOMM socket that
 * device.createRfcommSocketToServiceRecord hands the app: what the app writes goes to
 * Instrument.onBytes, the instrument answers into the socket's input. When the app closes the
 * socket (its shadow's state CLOSED) a fresh one is wired for its next connect (same instrument, same state).
 */
public final class BluetoothHost {

  public static final String NAME = "OTDR stand-in";
  public static final String MAC = "00:11:22:33:AA:BB";

  private static Thread host;
  private static volatile boolean running;
  private static Instrument current;

  private BluetoothHost() {
  }

  public static synchronized Instrument wire(Context context, Instrument dev) {
    unwire();
    try {
      BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
      shadowOf(adapter).setEnabled(true);
      BluetoothDevice device = adapter.getRemoteDevice(MAC);
      shadowOf(device).setName(NAME);
      shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
      Set<BluetoothDevice> bonded = new HashSet<>();
      if (adapter.getBondedDevices() != null) {
        bonded.addAll(adapter.getBondedDevices());
      }
      bonded.add(device);
      shadowOf(adapter).setBondedDevices(bonded);
      // the first socket exists before the app can ask for one
      BluetoothSocket first = freshSocket(device);
      running = true;
      current = dev;
      host = new Thread(() -> serve(device, first, dev), "bt-host");
      host.setDaemon(true);
      host.start();
      return dev;
    } catch (Exception e) {
      throw new IllegalStateException("wiring the stand-in instrument failed", e);
    }
  }

  public static synchronized void unwire() {
    running = false;
    BluetoothEngine.getBluetoothEngine().disConnectBluetooth();
    if (host != null) {
      host.interrupt();
      try {
        host.join(2000);
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
      }
      host = null;
    }
    if (current != null) {
      current.hangUp();
      current = null;
    }
    ShadowBluetoothDevice.reset();
  }

  private static void serve(BluetoothDevice device, BluetoothSocket socket, Instrument dev) {
    byte[] buf = new byte[1024];
    try {
      while (running) {
        ShadowBluetoothSocket shadow = shadowOf(socket);
        InputStream fromApp = shadow.getOutputStreamSink();
        dev.setOutput(shadow.getInputStreamFeeder());
        while (running && !"CLOSED".equals(ReflectionHelpers.getField(shadow, "state").toString())) {
          int n = fromApp.available();
          if (n > 0) {
            n = fromApp.read(buf, 0, Math.min(n, buf.length));
            dev.onBytes(Arrays.copyOf(buf, n));
          } else {
            Thread.sleep(5);
          }
        }
        if (running) {
          socket = freshSocket(device);
        }
      }
    } catch (InterruptedException e) {
      // unwired
    } catch (Exception e) {
      if (running) {
        e.printStackTrace();
      }
    }
  }

  private static BluetoothSocket freshSocket(BluetoothDevice device) throws Exception {
    ShadowBluetoothDevice.reset();
    return device.createRfcommSocketToServiceRecord(BluetoothEngine.SPP_UUID);
  }
}
