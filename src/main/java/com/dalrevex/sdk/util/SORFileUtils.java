package com.dalrevex.sdk.util;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Reader of Telcordia SR-4731 (version 2) SOR files: the Map block lists the blocks that follow
 * it in order; GenParams, SupParams, FxdParams, KeyEvents and DataPts are read, other blocks
 * (Cksum, vendor blocks) are skipped. Numbers are little-endian, strings null-terminated.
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
                    case "GenParams": sor.genParams = genParams(blk); break;
                    case "SupParams": sor.supParams = supParams(blk); break;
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

    private GenParams genParams(ByteBuffer b) {
        GenParams g = new GenParams();
        g.language = fixed(b, 2);
        g.cableId = str(b);
        g.fiberId = str(b);
        g.fiberType = u16(b);
        g.nominalWavelength = u16(b);
        g.originatingLocation = str(b);
        g.terminatingLocation = str(b);
        g.cableCode = str(b);
        g.currentDataFlag = fixed(b, 2);
        g.userOffset = b.getInt();
        g.userOffsetDistance = b.getInt();
        g.operator = str(b);
        g.comment = str(b);
        return g;
    }

    private SupParams supParams(ByteBuffer b) {
        SupParams s = new SupParams();
        s.supplierName = str(b);
        s.otdrMainframeId = str(b);
        s.otdrMainframeSn = str(b);
        s.opticalModuleId = str(b);
        s.opticalModuleSn = str(b);
        s.softwareRevision = str(b);
        s.other = str(b);
        return s;
    }

    private FixedParas fxdParams(ByteBuffer b) {
        FixedParas f = new FixedParas();
        f.dateTime = b.getInt() & 0xffffffffL;
        f.distanceUnit = fixed(b, 2);
        f.actualWavelength = u16(b);
        f.acquisitionOffset = b.getInt();
        f.acquisitionOffsetDistance = b.getInt();
        int n = u16(b);
        f.vPulseWidth = new int[n];
        f.vDataSpacing = new int[n];
        f.vDataPointsNum = new int[n];
        for (int i = 0; i < n; i++) f.vPulseWidth[i] = u16(b);
        for (int i = 0; i < n; i++) f.vDataSpacing[i] = b.getInt();
        for (int i = 0; i < n; i++) f.vDataPointsNum[i] = b.getInt();
        f.groupIndex = b.getInt();
        f.backscatterCoefficient = u16(b);
        f.averagesNum = b.getInt();
        f.averagingTime = u16(b);
        f.acquisitionRange = b.getInt();
        f.ARDistance = b.getInt();
        f.frontPanelOffset = b.getInt();
        f.noiseFloorLevel = u16(b);
        f.noiseFloorScale = b.getShort();
        f.powerOffset = u16(b);
        f.lossThreshold = u16(b);
        f.reflectanceThreshold = u16(b);
        f.endOfFiberThreshold = u16(b);
        f.traceType = fixed(b, 2);
        return f;
    }

    private KeyEvent keyEvents(ByteBuffer b) {
        KeyEvent k = new KeyEvent();
        k.keyEventNum = u16(b);
        for (int i = 0; i < k.keyEventNum; i++) {
            Event e = new Event();
            e.number = u16(b);
            e.propagationTime = b.getInt();
            e.attenCoefficent = b.getShort();
            e.eventLoss = b.getShort();
            e.reflectance = b.getInt();
            e.code = fixed(b, 6);
            e.lossMeasurement = fixed(b, 2);
            b.position(b.position() + 5 * 4);
            e.comment = str(b);
            k.vEvent.add(e);
        }
        k.endToEndLoss = b.getInt();
        k.endToEndStart = b.getInt();
        k.endToEndEnd = b.getInt();
        k.opticalReturnLoss = u16(b);
        return k;
    }

    private DataPoints dataPts(ByteBuffer b) {
        DataPoints d = new DataPoints();
        d.pointsNum = b.getInt();
        int traces = u16(b);
        for (int t = 0; t < traces; t++) {
            TraceData td = new TraceData();
            int n = b.getInt();
            td.scaleFactor = u16(b);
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
        public GenParams genParams;
        public SupParams supParams;
        public FixedParas fixedParas;
        public KeyEvent keyEvent;
        public DataPoints dataPoints;
    }

    public static class GenParams {
        public String language, cableId, fiberId, originatingLocation, terminatingLocation, cableCode,
                currentDataFlag, operator, comment;
        public int fiberType, nominalWavelength, userOffset, userOffsetDistance;
    }

    public static class SupParams {
        public String supplierName, otdrMainframeId, otdrMainframeSn, opticalModuleId, opticalModuleSn,
                softwareRevision, other;
    }

    /**
     * FxdParams. actualWavelength in 0.1 nm, vPulseWidth in ns, vDataSpacing = time of 10000 points
     * in 100 ps, groupIndex x 100000, acquisitionRange in 100 ps, ARDistance in distanceUnit.
     */
    public static class FixedParas {
        public long dateTime;
        public String distanceUnit, traceType;
        public int actualWavelength, acquisitionOffset, acquisitionOffsetDistance, groupIndex,
                backscatterCoefficient, averagesNum, averagingTime, acquisitionRange, ARDistance,
                frontPanelOffset, noiseFloorLevel, noiseFloorScale, powerOffset, lossThreshold,
                reflectanceThreshold, endOfFiberThreshold;
        public int[] vPulseWidth, vDataSpacing, vDataPointsNum;
    }

    /** KeyEvents. Times in 100 ps (one way), losses and reflectances in 0.001 dB, attenuation in 0.001 dB/km. */
    public static class KeyEvent {
        public int keyEventNum;
        public List<Event> vEvent = new ArrayList<>();
        public int endToEndLoss, endToEndStart, endToEndEnd, opticalReturnLoss;
    }

    public static class Event {
        public int number, propagationTime, attenCoefficent, eventLoss, reflectance;
        public String code, lossMeasurement, comment;
    }

    public static class DataPoints {
        public int pointsNum;
        public List<TraceData> vAllData = new ArrayList<>();
    }

    /** One trace's points, each a level in 0.001 dB scaled by scaleFactor / 1000. */
    public static class TraceData {
        public int scaleFactor;
        public int[] vPoint;
    }
}
