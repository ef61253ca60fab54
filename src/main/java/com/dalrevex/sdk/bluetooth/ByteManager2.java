package com.dalrevex.sdk.bluetooth;

import com.dalrevex.sdk.service.replys.blue.BlueReplyBase;
import com.dalrevex.sdk.service.replys.blue.FailReply;
import com.dalrevex.sdk.service.replys.otdr.GetOtdrResultRawDataReply;

import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;

/**
 * Buffers the bytes of a chunked transfer and cuts them into frames. Frame (big-endian):
 * <pre>
 *   0xA5 0x5A | index u16 | total u16 | length u16 | payload (length bytes) | CRC32 u32
 * </pre>
 * The CRC32 covers index, total, length and payload. total 0 marks an error frame whose payload
 * is the instrument's message. Bytes before a magic are skipped (stray text lines).
 */
public class ByteManager2 {

    private static final int MAX_PAYLOAD = 4096;
    private static final int HEAD = 8;
    private static final int TAIL = 4;

    private static ByteManager2 byteManager;
    private byte[] buf = new byte[0];

    public static synchronized ByteManager2 getByteManager() {
        if (byteManager == null) {
            byteManager = new ByteManager2();
        }
        return byteManager;
    }

    public synchronized void clear() {
        buf = new byte[0];
    }

    public synchronized void putData(byte[] data) {
        if (data == null || data.length == 0) {
            return;
        }
        byte[] b = new byte[buf.length + data.length];
        System.arraycopy(buf, 0, b, 0, buf.length);
        System.arraycopy(data, 0, b, buf.length, data.length);
        buf = b;
    }

    /**
     * The next frame in the buffer: a chunk, a FailReply (bad check, bad length or error frame),
     * or null when no whole frame is buffered yet.
     */
    public synchronized BlueReplyBase paseData() {
        int start = 0;
        while (start + 1 < buf.length && !((buf[start] & 0xff) == 0xA5 && (buf[start + 1] & 0xff) == 0x5A)) {
            start++;
        }
        drop(start);
        if (buf.length < HEAD) {
            return null;
        }
        int index = u16(buf, 2), total = u16(buf, 4), length = u16(buf, 6);
        if (length > MAX_PAYLOAD) {
            drop(2);
            return new FailReply("bad frame length " + length);
        }
        if (buf.length < HEAD + length + TAIL) {
            return null;
        }
        CRC32 crc = new CRC32();
        crc.update(buf, 2, HEAD - 2 + length);
        long check = ((long) u16(buf, HEAD + length) << 16) | u16(buf, HEAD + length + 2);
        byte[] payload = new byte[length];
        System.arraycopy(buf, HEAD, payload, 0, length);
        if (check != crc.getValue()) {
            drop(2);
            return new FailReply("CRC check failed at chunk " + index);
        }
        drop(HEAD + length + TAIL);
        if (total == 0) {
            return new FailReply(new String(payload, StandardCharsets.UTF_8));
        }
        return new GetOtdrResultRawDataReply(index, total, payload);
    }

    private void drop(int n) {
        byte[] b = new byte[buf.length - n];
        System.arraycopy(buf, n, b, 0, b.length);
        buf = b;
    }

    private static int u16(byte[] b, int p) {
        return ((b[p] & 0xff) << 8) | (b[p + 1] & 0xff);
    }
}
