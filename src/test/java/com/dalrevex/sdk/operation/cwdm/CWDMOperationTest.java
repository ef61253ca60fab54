package com.dalrevex.sdk.operation.cwdm;

import static org.junit.Assert.assertEquals;

import com.brarero.otdr.StandIns;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import standin.Instrument;

/** How CWDMOperation reads the "at get pow" reply: 18 power/state pairs and the two thresholds, or nothing. */
@RunWith(RobolectricTestRunner.class)
public class CWDMOperationTest {

  private final List<String> results = new ArrayList<>();

  @After
  public void tearDown() {
    StandIns.stopAll();
  }

  /** One "at get pow" reply: the echo, pairs power/state, then the extra lines. */
  private static String reply(int pairs, String badPower, String... extra) {
    StringBuilder b = new StringBuilder("at get pow\r\n");
    for (int i = 0; i < pairs; i++) {
      b.append(i == 3 && badPower != null ? badPower : String.format("-%d.50", i + 1)).append("\r\n1\r\n");
    }
    for (String line : extra) {
      b.append(line).append("\r\n");
    }
    return b.toString();
  }

  @Test
  public void aShortOrMalformedReplyIsIgnored() {
    Instrument dev = StandIns.connectInstrument("silent", "true");
    CWDMOperation.getInstance().setPowerValueListener(new CWDMOperation.GetPowerValueListener() {
      @Override
      public void onFail() {
      }

      @Override
      public void bluetoothDisconnect() {
      }

      @Override
      public void getPowerValue(List<Float> power, float pMax, float pMin, List<Integer> numberValue) {
        results.add(power.size() + " " + power.get(3) + " " + pMax + " " + pMin + " " + numberValue.size());
      }
    });
    CWDMOperation.getInstance().getPowerValue();
    StandIns.idle(300);
    dev.props().setProperty("silent", "false");

    dev.send(reply(16, null, "-5.00", "-25.00"));
    StandIns.idle(300);
    dev.send(reply(18, "-4.5x", "-5.00", "-25.00"));
    StandIns.idle(300);
    assertEquals("[]", results.toString());

    dev.send(reply(18, null, "-5.00", "-25.00"));
    StandIns.waitFor(() -> results.size() == 1, 2000);
    assertEquals("18 -4.5 -5.0 -25.0 18", results.get(0));
    // 36 lines: the 18 pairs without thresholds give 0, 0 and no states
    dev.send(reply(18, null));
    StandIns.waitFor(() -> results.size() == 2, 2000);
    assertEquals("18 -4.5 0.0 0.0 0", results.get(1));
  }
}
