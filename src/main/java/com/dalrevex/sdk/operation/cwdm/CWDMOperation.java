/*
 * Reads power and wavelength values from the connected meter with "at" text commands through the
 * shared BluetoothEngine and delivers them to listeners. Reply chunks of the two reads collect in
 * one shared buffer and are parsed on the main thread 100 ms after a chunk arrives, so a reply
 * split over chunks is read whole. The power parse waits for enough lines, cuts the echoed command
 * and hands the rest to checkData, which turns it into 18 readings, 18 paired numbers and two
 * extra values. setWaveLength passes reply chunks through unparsed.
 */
package com.dalrevex.sdk.operation.cwdm;

import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Looper;

import com.dalrevex.sdk.bluetooth.BluetoothEngine;
import com.dalrevex.sdk.command.CWDMCommands;
import com.dalrevex.sdk.operation.BaseOperation;
import com.dalrevex.sdk.util.LogcatUtil;

import java.util.ArrayList;
import java.util.List;

public class CWDMOperation extends BaseOperation{
    private static CWDMOperation operation;
    private GetPowerWaveLengthListener getPowerWaveLengthListener;
    private GetPowerValueListener getPowerValueListener;
    /**
     * Bound to the main Looper, so the delayed parses and the listener calls made from them run on
     * the main thread whichever thread delivers the chunks.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Package-visible and shared by getPowerWaveLength and getPowerValue; a parse reads whatever
     * either has appended.
     */
    StringBuffer dataValue = new StringBuffer();

    private CWDMOperation() {
    }

    public static CWDMOperation getInstance() {
        if (operation == null) {
            operation = new CWDMOperation();
        }
        return operation;
    }

    /**
     * Asks for the current wavelength and reports the text after the echo to
     * getPowerWaveLengthListener. Each chunk containing "at" schedules a parse 100 ms later; the
     * first to run with text clears the buffer, so the rest return at the empty check.
     */
    public void getPowerWaveLength() {
        if (BluetoothEngine.getBluetoothEngine().getConnectStatus()) {
            BluetoothEngine.getBluetoothEngine().sendData(new CWDMCommands("at get wav"), new BluetoothEngine.BluetoothResultCallBack() {
                @Override
                public void onResult(BluetoothDevice device, byte[] data) {
                    if (new String(data).contains("at")){
                        // 100毫秒后解析已收到的数据
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (dataValue.toString().length() == 0) {
                                    return;
                                }
                                String value = dataValue.toString();
                                int a = value.indexOf("at get wav");
                                // Text ahead of the echo is cut; at index 0 or not found, the text
                                // is kept whole.
                                if (a > 0) {
                                    value = value.substring(a);
                                }
                                // Skips the 10-character echo "at get wav" and the two characters
                                // after it. Shorter text, as in the power path, is dropped.
                                if (value.length() < 12) {
                                    dataValue.delete(0, dataValue.length());
                                    return;
                                }
                                // Example: "at get wav\r\n1550\r\n" gives "1550\r\n", passed on
                                // with its line break.
                                value = value.substring(12);
                                getPowerWaveLengthListener.getWaveLength(value);
                                dataValue.delete(0, dataValue.length());
                            }
                        }, 100);
                    }
                    dataValue.append(new String(data));
                }

                @Override
                public void onWriteFailed() {
                    getPowerWaveLengthListener.onFail();
                }
                @Override
                public void disConnect() {

                }
            });
        } else {
            if (getPowerWaveLengthListener != null) {
                getPowerWaveLengthListener.bluetoothDisconnect();
            }
        }
    }

    /**
     *  获取功率值
     */
    public void getPowerValue() {
        // A part of an earlier reply that never completed is not joined to this one.
        dataValue.delete(0, dataValue.length());
        if (BluetoothEngine.getBluetoothEngine().getConnectStatus()) {
            BluetoothEngine.getBluetoothEngine().sendData(new CWDMCommands("at get pow"), new BluetoothEngine.BluetoothResultCallBack() {
                @Override
                public void onResult(BluetoothDevice device, byte[] data) {

                    // Every chunk is buffered and posts its own parse 100 ms later. A reply still
                    // arriving is left for the parse of its next chunk; a complete one is taken and
                    // the buffer cleared, so a later parse finds nothing.
                    LogcatUtil.e(">>>>>>" +new String(data));
                    dataValue.append(new String(data));
                    // 100毫秒后解析已收到的数据
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (dataValue.toString().length() == 0) {
                                return;
                            }
                            String value = dataValue.toString();
                            // Fewer lines than the echo and 36 values: the rest is still to come.
                            if (value.split("\r\n").length < 37) {
                                return;
                            }
                            // Emptied before the echo checks, so a reply rejected below is dropped
                            // without a callback and a later parse finds nothing.
                            dataValue.delete(0, dataValue.length());
                            int a = value.indexOf("at get pow");
                            if (a > 0) {
                                value = value.substring(a);
                            }
                            if (value.length() <= 12) {
                                return;
                            }
                            // Example: the echo, 36 paired lines, pMax and pMin split into 39
                            // lines above; cutting the 12 characters of "at get pow\r\n" leaves 38
                            // for checkData.
                            value = value.substring(12);
                            checkData(value);
                        }
                    }, 100);
                }
                @Override
                public void onWriteFailed() {
                    getPowerValueListener.onFail();
                }

                @Override
                public void disConnect() {
                }
            });
        } else {
            if (getPowerValueListener != null) {
                getPowerValueListener.bluetoothDisconnect();
            }
        }
    }
    /**
     * Turns the lines after the echo into 18 pairs: each even-index line is a power reading and
     * the line after it a number truncated to int. It calls getPowerValueListener only with 36 to
     * 38 lines and all 36 paired lines parsed; otherwise it returns with no callback.
     */
    private void checkData(String value) {
        List<Float> powerValue = new ArrayList<Float>();
        List<Integer> numberValue = new ArrayList<>();
        // Strips echoed command text left among the value lines: the spaced "at get " first, then
        // "pow", then any "at get" without a space.
        if (value.contains("at get ")) {
            value = value.replaceAll("at get ", "");
        }
        if (value.contains("pow")) {
            value = value.replaceAll("pow", "");
        }
        if (value.contains("at get")) {
            value = value.replaceAll("at get", "");
        }
        String[] arrStr = value.split("\r\n");
        // 36 lines are the pairs alone; pMax and pMin are read from indexes 36 and 37, so only 38
        // lines report both, and any count outside 36 to 38 is dropped silently.
        if (arrStr.length < 36 || arrStr.length > 38) {
            return;
        }
        for (int i = 0; i < 18 * 2; i+=2) {
            try {
                try {
                    powerValue.add(Float.valueOf(arrStr[i]));
                    // Float.valueOf ignores surrounding whitespace, and the cast truncates toward
                    // zero, so "3.7" gives 3 and "-2.9" gives -2.
                    numberValue.add((int) Float.valueOf(arrStr[i + 1]).floatValue());
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
            } catch (NumberFormatException e) {
                // A line that is not a number ends the parse with no callback, so no partial lists
                // are reported.
                e.printStackTrace();
                return;
            }
        }
        if (arrStr.length >= 20) {
            try {
                // With only 36 or 37 lines, index 36 or 37 is out of range, and the catch below
                // reports pMax and pMin as 0 with the parsed numbers.
                getPowerValueListener.getPowerValue(powerValue, Float.valueOf(arrStr[36]), Float.valueOf(arrStr[37]), numberValue);
                dataValue.delete(0, dataValue.length());
            } catch (Exception e) {
                e.printStackTrace();
                getPowerValueListener.getPowerValue(powerValue, 0, 0, numberValue);
                dataValue.delete(0, dataValue.length());
            }
        }
    }

    // 设置当前波长
    public void setWaveLength(String waveLength, final GetPowerWaveLengthListener waveLengthListener) {
        // Neither reads nor clears the shared buffer. The listener may be null only while
        // disconnected, since the callbacks call it without a check.
        if (BluetoothEngine.getBluetoothEngine().getConnectStatus()) {
            // Each reply chunk is passed on as raw text through the parameter, not through the
            // field getPowerWaveLengthListener.
            BluetoothEngine.getBluetoothEngine().sendData(new CWDMCommands("at set wav", waveLength), new BluetoothEngine.BluetoothResultCallBack() {
                @Override
                public void onResult(BluetoothDevice device, byte[] data) {
                     waveLengthListener.getWaveLength(new String(data));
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

    @Override
    public void close() {
    }

    /**
     * Must be set before getPowerWaveLength, because its callbacks use this listener without a null check.
     */
    public void setPowerWareLengthListener(GetPowerWaveLengthListener waveLengthListener){
        this.getPowerWaveLengthListener = waveLengthListener;
    }

    /**
     * Must be set before getPowerValue while connected: its write-failure callback and checkData
     * call this listener without a null check.
     */
    public void setPowerValueListener(GetPowerValueListener powerValueListener) {
        this.getPowerValueListener = powerValueListener;
    }

    /**
     * getWaveLength gets the text after the echo from getPowerWaveLength, or each raw reply chunk
     * from setWaveLength.
     */
    public interface GetPowerWaveLengthListener {
        void onFail();
        void bluetoothDisconnect();
        void getWaveLength(String waveLength);
    }
    /**
     * power and numberValue hold 18 entries each in pair order; pMax and pMin are 0 when those
     * lines are missing or unreadable.
     */
    public interface GetPowerValueListener {
        void onFail();
        void bluetoothDisconnect();
        void getPowerValue(List<Float> power, float pMax, float pMin, List<Integer> numberValue);
    }

}
