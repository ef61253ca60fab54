package com.dalrevex.sdk;

import static org.junit.Assert.assertEquals;

import com.brarero.otdr.StandIns;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ControllerEnginePowerTest {

  private final List<List<ControllerEngine.OpticalPower>> results = new ArrayList<>();

  @After
  public void tearDown() {
    ControllerEngine.getInstance().stopGetPower();
    ControllerEngine.getInstance().setGetPowerCallBack(null);
    StandIns.stopAll();
  }

  @Test
  public void startGetPowerDeliversEighteenChannelsUntilStopped() {
    StandIns.connectInstrument("cwdm.power", "-1.5,-2,-3,-4,-5,-6,-7,-8,-9,-10,-11,-12,-13,-14,-15,-16,-17,-18.25");
    ControllerEngine.getInstance().setGetPowerCallBack(new ControllerEngine.GetPowerCallBack() {
      @Override
      public void onResult(List<ControllerEngine.OpticalPower> opticalPowers) {
        results.add(opticalPowers);
      }

      @Override
      public void onFail() {
        throw new AssertionError("timed out");
      }

      @Override
      public void bluetoothDisconnect() {
        throw new AssertionError("disconnected");
      }
    });
    ControllerEngine.getInstance().startGetPower();
    StandIns.waitFor(() -> results.size() >= 2, 5000);
    ControllerEngine.getInstance().stopGetPower();

    List<ControllerEngine.OpticalPower> powers = results.get(0);
    assertEquals(18, powers.size());
    assertEquals("1270 -1.5", powers.get(0).waveLength + " " + powers.get(0).opticalPower);
    assertEquals("1610 -18.25", powers.get(17).waveLength + " " + powers.get(17).opticalPower);
    StandIns.idle(500);
    int delivered = results.size();
    StandIns.idle(2000);
    assertEquals(delivered, results.size());
  }
}
