/*
 * Feeds CWDMOperation and CWDMHistoryOperation hand-made replies through the connected Instrument
 * and records what their listeners receive. Each test connects with silent=true, issues the
 * request, then sets silent to false and sends the reply text with dev.send, so the parser sees
 * exactly the chosen bytes, including short, malformed or split replies.
 */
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

/** How CWDMOperation reads the "at get pow" reply (18 power/state pairs and the two thresholds, or nothing), and cut or shell replies to the wavelength and history requests. */
@RunWith(RobolectricTestRunner.class)
public class CWDMOperationTest {

  /**
   * One string per listener call, in arrival order, checked by index.
   */
  private final List<String> results = new ArrayList<>();

  @After
  public void tearDown() {
    StandIns.stopAll();
  }

  /** One "at get pow" reply: the echo, pairs power/state, then the extra lines. */
  private static String reply(int pairs, String badPower, String... extra) {
    StringBuilder b = new StringBuilder("at get pow\r\n");
    for (int i = 0; i < pairs; i++) {
      // Pair i has power -(i+1).50 and state 1, so pair 3 reads -4.50 unless badPower replaces it;
      // reply(2, null) gives "at get pow\r\n-1.50\r\n1\r\n-2.50\r\n1\r\n".
      b.append(i == 3 && badPower != null ? badPower : String.format("-%d.50", i + 1)).append("\r\n1\r\n");
    }
    for (String line : extra) {
      b.append(line).append("\r\n");
    }
    return b.toString();
  }

  @Test
  public void aShortOrMalformedReplyIsIgnoredOneInChunksIsReadWhole() {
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

    // 16 pairs plus two thresholds make 34 lines instead of 38, and a non-numeric power in pair 3
    // spoils a full reply; neither may reach the listener.
    dev.send(reply(16, null, "-5.00", "-25.00"));
    StandIns.idle(300);
    dev.send(reply(18, "-4.5x", "-5.00", "-25.00"));
    StandIns.idle(300);
    assertEquals("[]", results.toString());

    dev.send(reply(18, null, "-5.00", "-25.00"));
    StandIns.waitFor(() -> results.size() == 1, 2000);
    // 18 powers, pair 3's -4.5, pMax -5.0 and pMin -25.0 from the two extra lines, and 18 states.
    assertEquals("18 -4.5 -5.0 -25.0 18", results.get(0));
    // 36 lines: the 18 pairs without thresholds give 0, 0 and their states
    dev.send(reply(18, null));
    StandIns.waitFor(() -> results.size() == 2, 2000);
    assertEquals("18 -4.5 0.0 0.0 18", results.get(1));

    // the second part arrives after the first part's parse ran
    String whole = reply(18, null, "-5.00", "-25.00");
    // The full reply is cut after its first 100 characters; the two parts must still give exactly
    // one result with the full values.
    dev.send(whole.substring(0, 100));
    StandIns.idle(300);
    dev.send(whole.substring(100));
    StandIns.waitFor(() -> results.size() == 3, 2000);
    assertEquals("18 -4.5 -5.0 -25.0 18", results.get(2));
  }

  @Test
  public void aCutWavelengthEchoIsDroppedAndAShellHistoryReplyFails() {
    Instrument dev = StandIns.connectInstrument("silent", "true");
    CWDMOperation.getInstance().setPowerWareLengthListener(new CWDMOperation.GetPowerWaveLengthListener() {
      @Override
      public void onFail() {
      }

      @Override
      public void bluetoothDisconnect() {
      }

      @Override
      public void getWaveLength(String waveLength) {
        results.add(waveLength.trim());
      }
    });
    CWDMOperation.getInstance().getPowerWaveLength();
    StandIns.idle(300);
    dev.props().setProperty("silent", "false");
    // An echo without line end or value gives no result; the full echo with the value line gives
    // the trimmed wavelength.
    dev.send("at get wav");
    StandIns.idle(300);
    dev.send("at get wav\r\n1550.00\r\n");
    StandIns.waitFor(() -> results.size() == 1, 2000);
    assertEquals("1550.00", results.get(0));

    // off the OPM module the shell prompt follows the echo instead of the record count
    dev.props().setProperty("cwdm.shell", "true");
    CWDMHistoryOperation.getInstance().setHistoryLengthListener(new CWDMHistoryOperation.GetHistoryLengthListener() {
      @Override
      public void onFail() {
        results.add("fail");
      }

      @Override
      public void bluetoothDisconnect() {
      }

      @Override
      public void getHistoryLength(int result) {
        results.add("length " + result);
      }
    });
    // With cwdm.shell set, the history-length request must end in onFail, never in
    // getHistoryLength.
    CWDMHistoryOperation.getInstance().getHistoryValue();
    StandIns.waitFor(() -> results.size() == 2, 2000);
    assertEquals("fail", results.get(1));
  }
}
