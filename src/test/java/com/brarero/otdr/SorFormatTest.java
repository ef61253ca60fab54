/*
 * Checks that SORFileUtils.parseSorFile returns null for plain text, for a SorWriter file cut to
 * half its length and for an empty array, instead of parsing any of them.
 */
package com.brarero.otdr;

import static org.junit.Assert.assertNull;

import com.dalrevex.sdk.util.SORFileUtils;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import org.junit.Test;
import standin.SorWriter;

/** The SR-4731 reader's refusals. */
public class SorFormatTest {

  @Test
  public void bytesThatAreNoSorFileGiveNull() {
    byte[] good = new SorWriter().toBytes();
    assertNull(SORFileUtils.getInstance().parseSorFile("not a sor file".getBytes(StandardCharsets.UTF_8)));
    assertNull(SORFileUtils.getInstance().parseSorFile(Arrays.copyOf(good, good.length / 2)));
    assertNull(SORFileUtils.getInstance().parseSorFile(new byte[0]));
  }
}
