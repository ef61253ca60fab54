/*
 * Sends history and calibration commands to the connected meter through the shared BluetoothEngine
 * and hands the replies to listener callbacks. The two history reads gather reply chunks into one
 * shared buffer and parse it on a Handler 100 ms after a trigger chunk, so a reply split over
 * several chunks is read whole. Each of them clears that buffer before sending, so a second read
 * started before the first is parsed discards the first one's chunks. The calibration commands
 * pass each reply chunk through unparsed. Each request first checks the connection and, when it is
 * down, reports bluetoothDisconnect to a non-null listener instead of sending.
 */
package com.dalrevex.sdk.operation.cwdm;

import android.bluetooth.BluetoothDevice;
import android.os.Handler;

import com.dalrevex.sdk.bluetooth.BluetoothEngine;
import com.dalrevex.sdk.command.CWDMHistoryCommands;
import com.dalrevex.sdk.command.FHP2Commands;
import com.dalrevex.sdk.operation.BaseOperation;

import java.util.ArrayList;
import java.util.List;

public class CWDMHistoryOperation extends BaseOperation{
    /**
     * Created on the first getInstance call and kept in this static field, so every caller shares
     * one buffer, handler and listener.
     */
    private static CWDMHistoryOperation operation;
    /**
     * getHistoryValue and getHistory share this buffer, and both clear it before they send.
     */
    private StringBuffer dataValue = new StringBuffer();
    /**
     * Set through setHistoryLengthListener and used by getHistoryValue only; its callbacks call it
     * without a null check, so it must be set before that method runs while connected.
     */
    private GetHistoryLengthListener getHistoryLengthListener;
    /**
     * The no-argument Handler binds to the Looper of the thread that first calls getInstance, so
     * that thread needs a Looper, and the delayed parses of both history reads run there.
     */
    private Handler handler = new Handler();

    private CWDMHistoryOperation() {
    }

    public static CWDMHistoryOperation getInstance() {
        if (operation == null) {
            operation = new CWDMHistoryOperation();
        }
        return operation;
    }

    /**
     * Asks the meter how many history records it holds and reports the count to
     * getHistoryLengthListener. Every chunk is appended to the buffer, and each chunk that
     * contains "at" schedules its own parse 100 ms later; the first parse to run consumes and
     * clears the buffer, so later ones return at the empty check without a callback.
     */
    public void getHistoryValue() {
        dataValue.delete(0, dataValue.length());
        if (BluetoothEngine.getBluetoothEngine().getConnectStatus()) {
            BluetoothEngine.getBluetoothEngine().sendData(new CWDMHistoryCommands(), new BluetoothEngine.BluetoothResultCallBack() {
                @Override
                public void onResult(BluetoothDevice device, byte[] data) {
                    // The parse is posted before this chunk is appended, but the 100 ms delay
                    // means the chunk is already in the buffer when it runs.
                    if (new String(data).contains("at")){
                        // 100毫秒后解析已收到的数据
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (dataValue.toString().length() == 0) {
                                    return;
                                }
                                String value = dataValue.toString();
                                int a = value.indexOf("at get wdm history");
                                // Text ahead of the echo is cut away; with the echo at index 0 or
                                // not found, the text is used as it is.
                                if (a > 0) {
                                    value = value.substring(a);
                                }
                                // Skips the 18-character echo "at get wdm history" plus the two
                                // characters that follow it. Shorter text, or a first line that is
                                // not a number, fails the request.
                                int result;
                                try {
                                    value = value.substring(20);
                                    String[] arrStr = value.split("\n");
                                    // Drops the last character of the first line, so "12\r" gives 12.
                                    result = Integer.valueOf(arrStr[0].substring(0, arrStr[0].length() - 1));
                                } catch (RuntimeException e) {
                                    e.printStackTrace();
                                    // Clearing on failure too makes any parse still queued for
                                    // this reply end at its empty check instead of reporting
                                    // again.
                                    dataValue.delete(0, dataValue.length());
                                    getHistoryLengthListener.onFail();
                                    return;
                                }
                                getHistoryLengthListener.getHistoryLength(result);
                                dataValue.delete(0, dataValue.length());
                            }
                        }, 100);
                    }
                    dataValue.append(new String(data));
                }

                @Override
                public void onWriteFailed() {
                    // Reports the failed write straight away; no chunk arrived, so no parse was
                    // scheduled.
                    getHistoryLengthListener.onFail();
                }

                @Override
                public void disConnect() {

                }
            });
        } else {
            if (getHistoryLengthListener != null) {
                getHistoryLengthListener.bluetoothDisconnect();
            }
        }
    }

    /**
     * Package-visible flag read by getHistory's callbacks; reset at each call so only the first
     * reply chunk of that request schedules a parse.
     */
    boolean isFirst = true;
    /**
     *  获取历史波长
     * @param number  表示几号历史
     * @param waveLengthListener 获取结果回调
     */
    public void getHistory(final int number, final GetPowerWaveLengthListener waveLengthListener) {
        // Reads history record number and reports 20 wavelength values to waveLengthListener.
        // Unlike getHistoryValue, one parse is scheduled, 100 ms after the first chunk; chunks
        // arriving after it has run stay in the buffer unread until the next history read clears
        // it.
        isFirst = true;
        dataValue.delete(0, dataValue.length());
        if (BluetoothEngine.getBluetoothEngine().getConnectStatus()) {
            BluetoothEngine.getBluetoothEngine().sendData(new CWDMHistoryCommands(number), new BluetoothEngine.BluetoothResultCallBack() {
                @Override
                public void onResult(BluetoothDevice device, byte[] data) {

                    if (isFirst) {
                        isFirst = false;
                        // 100毫秒后解析已收到的数据
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (dataValue.toString().length() == 0) {
                                    waveLengthListener.onFail();
                                    return;
                                }
                                String value = dataValue.toString();
                                if (value.contains("]")) {
                                    int a = value.indexOf("]");
                                    // Skips "]" and the two characters after it. The lines that
                                    // follow hold the values; a reply cut off there has none.
                                    value = value.substring(Math.min(a + 3, value.length()));
                                }
                                String[] arrStr = value.split("\n");
                                // Fewer than 20 lines fails the whole request without clearing the
                                // buffer; lines after the twentieth are ignored.
                                if (arrStr.length < 20) {
                                    waveLengthListener.onFail();
                                    return;
                                }
                                List<Float> waveLength = new ArrayList<>();
                                for (int i = 0; i < 20; i++) {
                                    // -9999 marks a line that is not a number, so the list always
                                    // holds 20 entries in line order. Float.valueOf ignores
                                    // surrounding whitespace, so "1550.5\r", left by splitting on
                                    // "\n", parses to 1550.5.
                                    float result = -9999;
                                    try {
                                        result = Float.valueOf(arrStr[i]);
                                    } catch (NumberFormatException e) {
                                        e.printStackTrace();
                                    }
                                    waveLength.add(result);
                                }
                                waveLengthListener.getWaveLength(waveLength);
                                dataValue.delete(0, dataValue.length());
                            }
                        }, 100);
                    }
                    dataValue.append(new String(data));
                }
                @Override
                public void onWriteFailed() {
                    waveLengthListener.onFail();
                }

                @Override
                public void disConnect() {

                }
            });
        } else {
            if (waveLengthListener != null) {
                waveLengthListener.bluetoothDisconnect();
            }
        }
    }

    // 开始校准
    public void startCalibration(final GetPowerValueListener powerValueListener) {
        // Sends "cal start" and passes every reply chunk to powerValueListener as text,
        // unbuffered, so one reply may come over several getPowerValue calls. The listener may be
        // null only while disconnected, since the callbacks call it without a check.
        if (BluetoothEngine.getBluetoothEngine().getConnectStatus()) {
            BluetoothEngine.getBluetoothEngine().sendData(new FHP2Commands("cal start"), new BluetoothEngine.BluetoothResultCallBack() {
                @Override
                public void onResult(BluetoothDevice device, byte[] data) {
                    powerValueListener.getPowerValue(new String(data));
                }

                @Override
                public void onWriteFailed() {
                    powerValueListener.onFail();
                }
                @Override
                public void disConnect() {

                }
            });
        } else {
            if (powerValueListener != null) {
                powerValueListener.bluetoothDisconnect();
            }
        }
    }

    // 校准结束
    public void endCalibration(final GetPowerValueListener powerValueListener) {
        // Same pattern as startCalibration, sending "cal stop".
        if (BluetoothEngine.getBluetoothEngine().getConnectStatus()) {
            BluetoothEngine.getBluetoothEngine().sendData(new FHP2Commands("cal stop"), new BluetoothEngine.BluetoothResultCallBack() {
                @Override
                public void onResult(BluetoothDevice device, byte[] data) {
                    powerValueListener.getPowerValue(new String(data));
                }

                @Override
                public void onWriteFailed() {
                    powerValueListener.onFail();
                }
                @Override
                public void disConnect() {

                }
            });
        } else {
            if (powerValueListener != null) {
                powerValueListener.bluetoothDisconnect();
            }
        }
    }

    /**
     * Empty: the buffer, handler and listeners stay with the singleton after close.
     */
    @Override
    public void close() {

    }

    /**
     *  写入档位
     *
     * @param level  档位
     */
    public void setLevel(int level, final GetPowerValueListener powerValueListener) {
        // Sends "cal level" with the level as decimal text, so 3 goes as "3"; reply chunks pass
        // through as in startCalibration.
        if (BluetoothEngine.getBluetoothEngine().getConnectStatus()) {
            BluetoothEngine.getBluetoothEngine().sendData(new FHP2Commands("cal level", String.valueOf(level)), new BluetoothEngine.BluetoothResultCallBack() {
                @Override
                public void onResult(BluetoothDevice device, byte[] data) {
                    powerValueListener.getPowerValue(new String(data));
                }
                @Override
                public void onWriteFailed() {
                    powerValueListener.onFail();
                }

                @Override
                public void disConnect() {

                }
            });
        } else {
            if (powerValueListener != null) {
                powerValueListener.bluetoothDisconnect();
            }
        }
    }

    /**
     * 统一写入校准值
     * @param waveLength  波长
     * @param value   校准值
     */
    public void writeValue(int waveLength, float value, final GetPowerValueListener powerValueListener) {
        // Sends "cal point" with both arguments as String.valueOf text: 1310 and 2.5f go as "1310"
        // and "2.5", and a whole float such as 3f as "3.0". Reply chunks pass through unparsed.
        if (BluetoothEngine.getBluetoothEngine().getConnectStatus()) {
            BluetoothEngine.getBluetoothEngine().sendData(new FHP2Commands("cal point", String.valueOf(waveLength), String.valueOf(value)), new BluetoothEngine.BluetoothResultCallBack() {
                @Override
                public void onResult(BluetoothDevice device, byte[] data) {
                    powerValueListener.getPowerValue(new String(data));
                }
                @Override
                public void onWriteFailed() {
                    powerValueListener.onFail();
                }

                @Override
                public void disConnect() {

                }
            });
        } else {
            if (powerValueListener != null) {
                powerValueListener.bluetoothDisconnect();
            }
        }
    }


    /**
     * Serves getHistoryValue only; getHistory takes its listener as a parameter on each call.
     */
    public void setHistoryLengthListener(GetHistoryLengthListener getHistoryLengthListener) {
        this.getHistoryLengthListener = getHistoryLengthListener;
    }

    /**
     * Gets the parsed record count, or onFail when the write fails or the count line cannot be
     * read.
     */
    public interface GetHistoryLengthListener {
        void onFail();
        void bluetoothDisconnect();
        void getHistoryLength(final int result);
    }
    /**
     * Gets each raw reply chunk of the calibration commands, one call per chunk.
     */
    public interface GetPowerValueListener {
        void onFail();
        void bluetoothDisconnect();
        void getPowerValue(String result);
    }

    /**
     * Gets the 20 values of one history record, with -9999 for an unreadable line.
     */
    public interface GetPowerWaveLengthListener {
        void onFail();
        void bluetoothDisconnect();
        void getWaveLength(List<Float> waveLength);
    }
}
