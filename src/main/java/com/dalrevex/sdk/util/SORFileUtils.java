package com.dalrevex.sdk.util;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Reader of Telcordia SR-4731 (version 2) SOR files: the Map block lists the blocks that follow
 * it in order; of FxdParams, KeyEvents and DataPts the fields the screens use are read, other blocks
 * (GenParams, SupParams, Cksum, vendor blocks) are skipped. Numbers are little-endian, strings
 * null-terminated.
 */
public class SORFileUtils {

    private static SORFileUtils instance;

    public static SORFileUtils getInstance() {
        if (instance == null) {
            instance = new SORFileUtils();
        }
        return instance;
    }

    /** The parsed file, or null when the bytes are not a readable version 2 SOR file. */
    public CSorFileBase parseSorFile(byte[] data) {
        if (data == null) {
            return null;
        }
        try {
            ByteBuffer b = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
            if (!"Map".equals(str(b))) {
                return null;
            }
            int version = u16(b);
            int mapSize = b.getInt();
            int count = u16(b);
            if (version < 200 || mapSize <= 0) {
                return null;
            }
            CSorFileBase sor = new CSorFileBase();
            int pos = mapSize;
            for (int i = 1; i < count; i++) {
                String name = str(b);
                u16(b);
                int size = b.getInt();
                ByteBuffer blk = ByteBuffer.wrap(data, pos, size).slice().order(ByteOrder.LITTLE_ENDIAN);
                pos += size;
                if (!name.equals(str(blk))) {
                    return null;
                }
                switch (name) {
                    case "FxdParams": sor.fixedParas = fxdParams(blk); break;
                    case "KeyEvents": sor.keyEvent = keyEvents(blk); break;
                    case "DataPts": sor.dataPoints = dataPts(blk); break;
                    default: break;
                }
            }
            if (sor.fixedParas == null || sor.dataPoints == null || sor.dataPoints.vAllData.isEmpty()) {
                return null;
            }
            if (sor.keyEvent == null) {
                sor.keyEvent = new KeyEvent();
            }
            return sor;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private FixedParas fxdParams(ByteBuffer b) {
        FixedParas f = new FixedParas();
        skip(b, 4); // date/time
        f.distanceUnit = fixed(b, 2);
        f.actualWavelength = u16(b);
        skip(b, 8); // acquisition offset and its distance
        int n = u16(b);
        f.vPulseWidth = new int[n];
        f.vDataSpacing = new int[n];
        for (int i = 0; i < n; i++) f.vPulseWidth[i] = u16(b);
        for (int i = 0; i < n; i++) f.vDataSpacing[i] = b.getInt();
        skip(b, 4 * n); // points per pulse width
        f.groupIndex = b.getInt();
        skip(b, 12); // backscatter coefficient, averages, averaging time, acquisition range
        f.ARDistance = b.getInt();
        return f;
    }

    private KeyEvent keyEvents(ByteBuffer b) {
        KeyEvent k = new KeyEvent();
        k.keyEventNum = u16(b);
        for (int i = 0; i < k.keyEventNum; i++) {
            Event e = new Event();
            skip(b, 2); // event number
            e.propagationTime = b.getInt();
            e.attenCoefficent = b.getShort();
            e.eventLoss = b.getShort();
            e.reflectance = b.getInt();
            e.code = fixed(b, 6);
            skip(b, 2 + 5 * 4); // loss measurement technique, marker locations
            str(b); // comment
            k.vEvent.add(e);
        }
        return k;
    }

    private DataPoints dataPts(ByteBuffer b) {
        DataPoints d = new DataPoints();
        skip(b, 4); // number of points
        int traces = u16(b);
        for (int t = 0; t < traces; t++) {
            TraceData td = new TraceData();
            int n = b.getInt();
            skip(b, 2); // scale factor
            td.vPoint = new int[n];
            for (int i = 0; i < n; i++) {
                td.vPoint[i] = u16(b);
            }
            d.vAllData.add(td);
        }
        return d;
    }

    private static int u16(ByteBuffer b) {
        return b.getShort() & 0xffff;
    }

    private static void skip(ByteBuffer b, int n) {
        b.position(b.position() + n);
    }

    private static String fixed(ByteBuffer b, int n) {
        byte[] s = new byte[n];
        b.get(s);
        return new String(s, StandardCharsets.ISO_8859_1);
    }

    private static String str(ByteBuffer b) {
        StringBuilder s = new StringBuilder();
        byte c;
        while ((c = b.get()) != 0) {
            s.append((char) (c & 0xff));
        }
        return s.toString();
    }

    /** A parsed SOR file. */
    public static class CSorFileBase {
        public FixedParas fixedParas;
        public KeyEvent keyEvent;
        public DataPoints dataPoints;
    }

    /**
     * FxdParams. actualWavelength in 0.1 nm, vPulseWidth in ns, vDataSpacing = time of 10000 points
     * in 100 ps, groupIndex x 100000, ARDistance in distanceUnit.
     */
    public static class FixedParas {
        public String distanceUnit;
        public int actualWavelength, groupIndex, ARDistance;
        public int[] vPulseWidth, vDataSpacing;
    }

    /** KeyEvents. Times in 100 ps (one way), losses and reflectances in 0.001 dB, attenuation in 0.001 dB/km. */
    public static class KeyEvent {
        public int keyEventNum;
        public List<Event> vEvent = new ArrayList<>();
    }

    public static class Event {
        public int propagationTime, attenCoefficent, eventLoss, reflectance;
        public String code;
    }

    public static class DataPoints {
        public List<TraceData> vAllData = new ArrayList<>();
    }

    /** One trace's points, each a level in 0.001 dB (scaled by the file's scale factor / 1000). */
    public static class TraceData {
        public int[] vPoint;
    }
}
