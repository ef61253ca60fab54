// Stand-in part: a writer of Telcordia SR-4731 version 2 (SOR) files, used by the instrument stand-in
// (OtdrCommands) to turn a computed trace into the file the app's SORFileUtils reads.
package standin;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Fill the public fields, then toBytes(). Blocks: Map, GenParams, SupParams, FxdParams,
 * KeyEvents, DataPts, Cksum (CRC-16/CCITT over every byte before the checksum). Little-endian,
 * strings null-terminated. Units as SR-4731: wavelength 0.1 nm, times 100 ps one way, data
 * spacing = 10000 points in 100 ps, group index x 100000, losses 0.001 dB.
 */
public class SorWriter {

    public static class Event {
        public int time, atten, loss, reflectance;
        public String code;

        public Event(int time, int atten, int loss, int reflectance, String code) {
            this.time = time;
            this.atten = atten;
            this.loss = loss;
            this.reflectance = reflectance;
            this.code = code;
        }
    }

    public String cableId = "", fiberId = "", origin = "", terminus = "", operator = "", comment = "";
    public String supplier = "", model = "", serial = "", module = "", software = "";
    public String unit = "km";
    public long dateTime;
    public int wavelength, pulseWidth, dataSpacing, groupIndex, averages, averagingTime, range, rangeDistance;
    public int noiseFloor, lossThreshold, reflectanceThreshold, endThreshold;
    public int endToEndLoss, orl;
    public int[] points = new int[0];
    public List<Event> events = new ArrayList<>();

    private static class Out extends ByteArrayOutputStream {
        Out u16(int v) { write(v); write(v >> 8); return this; }
        Out u32(long v) { for (int i = 0; i < 4; i++) write((int) (v >> (8 * i))); return this; }
        Out fixed(String s, int n) { byte[] b = s.getBytes(StandardCharsets.ISO_8859_1); for (int i = 0; i < n; i++) write(i < b.length ? b[i] : ' '); return this; }
        Out str(String s) { byte[] b = s.getBytes(StandardCharsets.ISO_8859_1); write(b, 0, b.length); write(0); return this; }
    }

    public byte[] toBytes() {
        List<String> names = new ArrayList<>();
        List<byte[]> blocks = new ArrayList<>();

        Out g = new Out().str("GenParams").fixed("EN", 2).str(cableId).str(fiberId).u16(652).u16(wavelength / 10)
                .str(origin).str(terminus).str("").fixed("BC", 2).u32(0).u32(0).str(operator).str(comment);
        names.add("GenParams");
        blocks.add(g.toByteArray());

        Out s = new Out().str("SupParams").str(supplier).str(model).str(serial).str(module).str(serial).str(software).str("");
        names.add("SupParams");
        blocks.add(s.toByteArray());

        Out f = new Out().str("FxdParams").u32(dateTime).fixed(unit, 2).u16(wavelength).u32(0).u32(0)
                .u16(1).u16(pulseWidth).u32(dataSpacing).u32(points.length).u32(groupIndex).u16(800)
                .u32(averages).u16(averagingTime).u32(range).u32(rangeDistance).u32(0)
                .u16(noiseFloor).u16(1000).u16(0).u16(lossThreshold).u16(reflectanceThreshold).u16(endThreshold)
                .fixed("ST", 2).u32(0).u32(0).u32(0).u32(0);
        names.add("FxdParams");
        blocks.add(f.toByteArray());

        Out k = new Out().str("KeyEvents");
        k.u16(events.size());
        int end = 0;
        for (int i = 0; i < events.size(); i++) {
            Event e = events.get(i);
            k.u16(i + 1).u32(e.time).u16(e.atten).u16(e.loss).u32(e.reflectance).fixed(e.code, 6).fixed("2P", 2);
            for (int m = 0; m < 5; m++) k.u32(0);
            k.str("");
            end = Math.max(end, e.time);
        }
        k.u32(endToEndLoss).u32(0).u32(end).u16(orl).u32(0).u32(end);
        names.add("KeyEvents");
        blocks.add(k.toByteArray());

        Out d = new Out().str("DataPts").u32(points.length).u16(1).u32(points.length).u16(1000);
        for (int p : points) d.u16(p);
        names.add("DataPts");
        blocks.add(d.toByteArray());

        names.add("Cksum");
        blocks.add(new Out().str("Cksum").u16(0).toByteArray());

        int mapSize = 4 + 2 + 4 + 2;
        for (String n : names) mapSize += n.length() + 1 + 2 + 4;
        Out file = new Out().str("Map").u16(200).u32(mapSize).u16(names.size() + 1);
        for (int i = 0; i < names.size(); i++) file.str(names.get(i)).u16(200).u32(blocks.get(i).length);
        for (byte[] b : blocks) file.write(b, 0, b.length);
        byte[] out = file.toByteArray();
        int crc = crc16(out, out.length - 2);
        out[out.length - 2] = (byte) crc;
        out[out.length - 1] = (byte) (crc >> 8);
        return out;
    }

    /** CRC-16/CCITT (polynomial 0x1021, start 0xFFFF) of the first len bytes. */
    public static int crc16(byte[] b, int len) {
        int crc = 0xFFFF;
        for (int i = 0; i < len; i++) {
            crc ^= (b[i] & 0xff) << 8;
            for (int j = 0; j < 8; j++) crc = (crc & 0x8000) != 0 ? ((crc << 1) ^ 0x1021) & 0xFFFF : (crc << 1) & 0xFFFF;
        }
        return crc;
    }
}
