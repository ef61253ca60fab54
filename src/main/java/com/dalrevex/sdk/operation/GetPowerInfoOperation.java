/*
 * Queries an optical power meter over the shared BluetoothEngine: the selected wavelength, the
 * current power value, the history count and single history records, plus the calibration steps
 * start, target level, point write and stop. Each method sends one FHP2 text command and hands the
 * reply text to a listener; the first three use listeners stored through the setters, the rest
 * take their listener per call. Every method checks the connection first and reports
 * bluetoothDisconnect when it is down. No timeout is posted, disconnects during an exchange are
 * ignored, and close has nothing to release.
 */
package com.dalrevex.sdk.operation;

import android.bluetooth.BluetoothDevice;

import com.dalrevex.sdk.bluetooth.BluetoothEngine;
import com.dalrevex.sdk.command.FHP2Commands;

public class GetPowerInfoOperation extends BaseOperation {

    /**
     * Stored listener for getPowerWaveLength; it must be set before that call while connected,
     * because the reply and write-failure callbacks use it without a null check.
     */
    private GetPowerWaveLengthListener getPowerWaveLengthListener;

    /**
     * Stored listener for getPowerValue, with the same non-null requirement while connected; the
     * calibration methods use their own argument instead.
     */
    private GetPowerValueListener getPowerValueListener;

    /**
     * Stored listener for getHistoryValue, which must be set before a query while connected.
     */
    private GetHistoryLengthListener getHistoryLengthListener;

    /**
     * 获取当前已选波长
     */
    public void getPowerWaveLength() {

        if (BluetoothEngine.getBluetoothEngine().getConnectStatus()) {

            BluetoothEngine.getBluetoothEngine().sendData(new FHP2Commands("get wavelength"), new BluetoothEngine.BluetoothResultCallBack() {
                @Override
                public void onResult(BluetoothDevice device, byte[] data) {

                   // The reply is passed as raw text, including any line ending the device sends.
                   getPowerWaveLengthListener.getWaveLength(new String(data));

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
     * 获取当前波长留下衰减功率值
     */
    public void getPowerValue() {

        if (BluetoothEngine.getBluetoothEngine().getConnectStatus()) {

            BluetoothEngine.getBluetoothEngine().sendData(new FHP2Commands("get power"), new BluetoothEngine.BluetoothResultCallBack() {
                @Override
                public void onResult(BluetoothDevice device, byte[] data) {

                    // The reply text goes through unparsed, so the receiver must read the value
                    // and its unit itself.
                    getPowerValueListener.getPowerValue(new String(data));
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
     * 获取历史记录数量
     */
    public void getHistoryValue() {

        if (BluetoothEngine.getBluetoothEngine().getConnectStatus()) {

            BluetoothEngine.getBluetoothEngine().sendData(new FHP2Commands("get history"), new BluetoothEngine.BluetoothResultCallBack() {
                @Override
                public void onResult(BluetoothDevice device, byte[] data) {
                    // Strips every "\n" and parses the rest as an int, so "12\n" gives 12; a reply
                    // with "\r", spaces or non-digits makes Integer.valueOf throw
                    // NumberFormatException inside this callback.
                    getHistoryLengthListener.getHistoryLength(Integer.valueOf(new String(data).replace("\n","")));
                }

                @Override
                public void onWriteFailed() {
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
     * 获取历史纪录所有测量值
     */
    public void getHistory(int id, GetPowerWaveLengthListener getPowerWaveLengthListener) {

        if (BluetoothEngine.getBluetoothEngine().getConnectStatus()) {

            // Same command word as getHistoryValue, but the record id is added as a parameter, and
            // the reply goes as raw text to getWaveLength of the listener passed here, not the
            // stored one.
            BluetoothEngine.getBluetoothEngine().sendData(new FHP2Commands("get history", String.valueOf(id)), new BluetoothEngine.BluetoothResultCallBack() {


                @Override
                public void onResult(BluetoothDevice device, byte[] data) {

                    getPowerWaveLengthListener.getWaveLength(new String(data));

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
     * 开始校准
     */
    public void startCalibration(GetPowerValueListener getPowerValueListener) {

        if (BluetoothEngine.getBluetoothEngine().getConnectStatus()) {

            // Sends "cal start"; the reply text comes back through getPowerValue of the listener
            // given to this call.
            BluetoothEngine.getBluetoothEngine().sendData(new FHP2Commands("cal start"), new BluetoothEngine.BluetoothResultCallBack() {
                @Override
                public void onResult(BluetoothDevice device, byte[] data) {
                    getPowerValueListener.getPowerValue(new String(data));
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
     * 结束校准
     */
    public void endCalibration(GetPowerValueListener getPowerValueListener) {

        if (BluetoothEngine.getBluetoothEngine().getConnectStatus()) {

            BluetoothEngine.getBluetoothEngine().sendData(new FHP2Commands("cal stop"), new BluetoothEngine.BluetoothResultCallBack() {

                @Override
                public void onResult(BluetoothDevice device, byte[] data) {

                    getPowerValueListener.getPowerValue(new String(data));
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
     * 点校准前设置目标值
     */
    public void setLevel(int level, GetPowerValueListener getPowerValueListener) {

        if (BluetoothEngine.getBluetoothEngine().getConnectStatus()) {

            // The target level is sent as its decimal int text, so -10 becomes "-10".
            BluetoothEngine.getBluetoothEngine().sendData(new FHP2Commands("cal level", String.valueOf(level)), new BluetoothEngine.BluetoothResultCallBack() {


                @Override
                public void onResult(BluetoothDevice device, byte[] data) {

                    getPowerValueListener.getPowerValue(new String(data));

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
     * 校准值写入到标准表
     */
    public void writeValue(int id, float value, GetPowerValueListener getPowerValueListener) {

        if (BluetoothEngine.getBluetoothEngine().getConnectStatus()) {

            // The id and value are passed as two parameters in that order; String.valueOf on the
            // float gives texts such as "1.5" or "-3.0", never an integer form.
            BluetoothEngine.getBluetoothEngine().sendData(new FHP2Commands("cal point", String.valueOf(id),String.valueOf(value)), new BluetoothEngine.BluetoothResultCallBack() {


                @Override
                public void onResult(BluetoothDevice device, byte[] data) {
                    getPowerValueListener.getPowerValue(new String(data));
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
     * Nothing is posted or held between calls, so there is nothing to cancel.
     */
    @Override
    public void close() {

    }


    /**
     * Reused by getHistory, whose record text also arrives through getWaveLength.
     */
    public interface GetPowerWaveLengthListener {

        void getWaveLength(String value);

        void onFail();

        void bluetoothDisconnect();

    }

    /**
     * Receives the reply to the power query and to each calibration command, always as unparsed
     * text.
     */
    public interface GetPowerValueListener {

        void getPowerValue(String value);

        void onFail();

        void bluetoothDisconnect();

    }

    public interface GetHistoryLengthListener {

        void getHistoryLength(int value);

        void onFail();

        void bluetoothDisconnect();

    }

    public void setHistoryLengthListener(GetHistoryLengthListener getHistoryLengthListener){

        this.getHistoryLengthListener = getHistoryLengthListener;

    }

    /**
     * Sets only the listener that getPowerWaveLength uses; getHistory ignores it and uses its
     * argument.
     */
    public void setPowerWareLengthListener(GetPowerWaveLengthListener getPowerWaveLengthListener){

        this.getPowerWaveLengthListener = getPowerWaveLengthListener;

    }

    public void setPowerValueListener(GetPowerValueListener getPowerValueListener){

        this.getPowerValueListener = getPowerValueListener;

    }

}
