package com.dalrevex.sdk.operation;

import static org.junit.Assert.assertEquals;

import com.brarero.otdr.StandIns;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import standin.Instrument;

@RunWith(RobolectricTestRunner.class)
public class DeviceOperationTest {

  private final List<String> heard = new ArrayList<>();
  private final DeviceOperation operation = new DeviceOperation();

  @After
  public void tearDown() {
    operation.close();
    StandIns.stopAll();
  }

  @Test
  public void deviceCommandsAnswerThroughTheInstrumentAndVersionRetriesOnTimeout() {
    Instrument dev = StandIns.connectInstrument("vendor", "ACME", "model", "FHO8000", "serial", "X1",
        "version.software", "V9.1");
    operation.setDeviceVersionListener(new DeviceOperation.GetDeviceVersionListener() {
      @Override
      public void bluetoothDisconnect() {
        heard.add("disconnect");
      }

      @Override
      public void getDeviceVersion(String deviceVersion, String softwareVersion) {
        heard.add(deviceVersion.trim() + " / " + softwareVersion.trim());
      }

      @Override
      public void onFail() {
        heard.add("version fail");
      }
    });
    operation.setSoftwareResetListener(new DeviceOperation.SoftwareResetListener() {
      @Override
      public void bluetoothDisconnect() {
      }

      @Override
      public void onReslut(boolean isSuccess) {
        heard.add("reset " + isSuccess);
      }
    });
    DeviceOperation.SetDeviceListener set = new DeviceOperation.SetDeviceListener() {
      @Override
      public void onResult(String value) {
        heard.add(value.trim());
      }

      @Override
      public void onFail() {
      }

      @Override
      public void bluetoothDisconnect() {
      }
    };
    DeviceOperation.OpenBuzzerListener buzzer = new DeviceOperation.OpenBuzzerListener() {
      @Override
      public void onResult(String value) {
        heard.add(value.trim());
      }

      @Override
      public void onFail() {
      }

      @Override
      public void bluetoothDisconnect() {
      }
    };
    operation.getDeviceVersion();
    await(1);
    operation.softwareReset();
    await(2);
    operation.setBuzzer(true, buzzer);
    await(3);
    operation.setBuzzer(false, buzzer);
    await(4);
    operation.closeDevice(set);
    await(5);
    operation.rebootDevice(set);
    await(6);
    assertEquals("[ACME,FHO8000,X1 / V9.1, reset true, buzzer on, buzzer off, ok, ok upgrade mode]", heard.toString());

    // the first *idn goes unanswered; the retry 3 s later is answered
    heard.clear();
    dev.props().setProperty("silent", "true");
    operation.getDeviceVersion();
    StandIns.idle(200);
    dev.props().setProperty("silent", "false");
    await(1);
    assertEquals("[ACME,FHO8000,X1 / V9.1]", heard.toString());

    // four unanswered sends, then onFail
    heard.clear();
    dev.props().setProperty("silent", "true");
    operation.getDeviceVersion();
    await(1);
    assertEquals("[version fail]", heard.toString());
  }

  private void await(int count) {
    StandIns.waitFor(() -> heard.size() >= count, 10000);
  }
}
