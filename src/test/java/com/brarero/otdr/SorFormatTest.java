package com.brarero.otdr;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dalrevex.sdk.bluetooth.ByteManager2;
import com.dalrevex.sdk.service.replys.blue.FailReply;
import com.dalrevex.sdk.service.replys.otdr.GetOtdrResultRawDataReply;
import com.dalrevex.sdk.util.SORFileUtils;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import org.junit.Test;
import standin.SorWriter;

/** The SR-4731 reader against the stand-in's writer, and the transfer frames. */
public class SorFormatTest {

  @Test
  public void sorRoundTripKeepsEveryFieldTheScreenReads() {
    SorWriter w = new SorWriter();
    w.wavelength = 15500;
    w.pulseWidth = 1000;
    w.dataSpacing = 100000;
    w.groupIndex = 146850;
    w.rangeDistance = 20;
    w.unit = "km";
    w.points = new int[]{36000, 36100, 36250, 60000};
    w.events.add(new SorWriter.Event(0, 0, 0, -45000, "1S9999"));
    w.events.add(new SorWriter.Event(58776, 190, 500, 0, "0F9999"));
    w.events.add(new SorWriter.Event(244900, 190, 0, -14000, "1E9999"));
    w.cableId = "C1";
    w.supplier = "S";

    SORFileUtils.CSorFileBase sor = SORFileUtils.getInstance().parseSorFile(w.toBytes());

    assertEquals(15500, sor.fixedParas.actualWavelength);
    assertEquals(1000, sor.fixedParas.vPulseWidth[0]);
    assertEquals(100000, sor.fixedParas.vDataSpacing[0]);
    assertEquals(146850, sor.fixedParas.groupIndex);
    assertEquals(20, sor.fixedParas.ARDistance);
    assertEquals("km", sor.fixedParas.distanceUnit);
    assertArrayEquals(w.points, sor.dataPoints.vAllData.get(0).vPoint);
    assertEquals(3, sor.keyEvent.keyEventNum);
    for (int i = 0; i < 3; i++) {
      SorWriter.Event in = w.events.get(i);
      SORFileUtils.Event out = sor.keyEvent.vEvent.get(i);
      assertEquals(Arrays.asList(in.time, in.atten, in.loss, in.reflectance, in.code),
          Arrays.asList(out.propagationTime, out.attenCoefficent, out.eventLoss, out.reflectance, out.code));
    }
    assertEquals("C1", sor.genParams.cableId);
    assertEquals("S", sor.supParams.supplierName);
    // total loss at the events: 1.2 km at 0.19 dB/km + 0.5 dB, then to 5 km
    float[] tLoss = com.brarero.otdr.util.OTDRUtil.getTLoss(sor);
    assertEquals(0.728, tLoss[1], 0.005);
    assertEquals(1.45, tLoss[2], 0.005);
  }

  @Test
  public void bytesThatAreNoSorFileGiveNull() {
    byte[] good = new SorWriter().toBytes();
    assertNull(SORFileUtils.getInstance().parseSorFile("not a sor file".getBytes(StandardCharsets.UTF_8)));
    assertNull(SORFileUtils.getInstance().parseSorFile(Arrays.copyOf(good, good.length / 2)));
    assertNull(SORFileUtils.getInstance().parseSorFile(new byte[0]));
  }

  @Test
  public void framesSplitAnyWayParseAndADamagedOrErrorFrameFails() {
    ByteManager2 bm = ByteManager2.getByteManager();
    bm.clear();
    byte[] first = ByteManager2.frame(0, 3, new byte[]{1, 2, 3});
    byte[] damaged = ByteManager2.frame(1, 3, new byte[]{4, 5});
    damaged[9] ^= 0x40;
    byte[] last = ByteManager2.frame(2, 3, new byte[]{6});
    byte[] all = new byte[first.length + damaged.length + last.length];
    System.arraycopy(first, 0, all, 0, first.length);
    System.arraycopy(damaged, 0, all, first.length, damaged.length);
    System.arraycopy(last, 0, all, first.length + damaged.length, last.length);
    for (int i = 0; i < all.length; i += 5) {
      bm.putData(Arrays.copyOfRange(all, i, Math.min(all.length, i + 5)));
    }

    GetOtdrResultRawDataReply chunk = (GetOtdrResultRawDataReply) bm.paseData();
    assertEquals(Arrays.asList(0, 3), Arrays.asList(chunk.index, chunk.total));
    assertArrayEquals(new byte[]{1, 2, 3}, chunk.data);
    assertTrue(bm.paseData() instanceof FailReply);
    assertEquals(2, ((GetOtdrResultRawDataReply) bm.paseData()).index);
    assertNull(bm.paseData());

    bm.putData(ByteManager2.frame(0, 0, "no such file".getBytes(StandardCharsets.UTF_8)));
    assertEquals("no such file", ((FailReply) bm.paseData()).msg);
    bm.clear();
  }
}
