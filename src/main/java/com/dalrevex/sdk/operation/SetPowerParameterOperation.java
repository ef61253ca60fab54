/*
 * Writes power meter settings over the shared BluetoothEngine: the wavelength, the power unit, and
 * reset commands for history, linear calibration and attenuation coefficients. Each method checks
 * the connection, sends one FHP2 text command and passes the reply text to a listener.
 * setWaveLength uses a listener stored through its setter, the others take one per call. A
 * disconnect during an exchange is reported through the same bluetoothDisconnect as a link that
 * was already down, so each listener sees exactly one of result, write failure or disconnect for a
 * sent command.
 */
package com.dalrevex.sdk.operation;

import android.bluetooth.BluetoothDevice;

import com.dalrevex.sdk.bluetooth.BluetoothEngine;
import com.dalrevex.sdk.command.FHP2Commands;

public class SetPowerParameterOperation extends BaseOperation {

    /**
     * Must be set through setWaveLengthListener before setWaveLength is called while connected,
     * since every callback there uses it without a null check.
     */
    private SetWaveLengthListener setWaveLengthListener;

    /**
     * 设置波长
     */
    public void setWaveLength(String waveLength) {

        if (BluetoothEngine.getBluetoothEngine().getConnectStatus()) {

            // The wavelength string is sent unchanged as the parameter, so the caller formats it
            // the way the device expects.
            BluetoothEngine.getBluetoothEngine().sendData(new FHP2Commands("set wavelength", waveLength), new BluetoothEngine.BluetoothResultCallBack() {

                @Override
                public void onResult(BluetoothDevice device, byte[] data) {

                    setWaveLengthListener.setResult(new String(data));

                }

                @Override
                public void onWriteFailed() {

                    setWaveLengthListener.onFail();
                }


                // Loss of connection during the exchange is reported like a link that was already
                // down, so the caller can close its wait dialog.
                @Override
                public void disConnect() {
                    setWaveLengthListener.bluetoothDisconnect();
                }

            });

        } else {

            if (setWaveLengthListener != null) {

                setWaveLengthListener.bluetoothDisconnect();

            }

        }
    }

    /**
     *清除历史记录
     */
    public void clearHistory(SetClearHistoryListener setClearHistoryListener){

        if(BluetoothEngine.getBluetoothEngine().getConnectStatus()){

            // The whole command is one fixed string with no parameter; the listener passed in must
            // be non-null when connected.
            BluetoothEngine.getBluetoothEngine().sendData(new FHP2Commands("set history reset"), new BluetoothEngine.BluetoothResultCallBack() {
                @Override
                public void onResult(BluetoothDevice device, byte[] data) {

                    setClearHistoryListener.onResult(new String(data));

                }

                @Override
                public void onWriteFailed() {
                    setClearHistoryListener.onFail();
                }

                @Override
                public void disConnect() {
                    setClearHistoryListener.bluetoothDisconnect();
                }
            });

        }else {

            if(setClearHistoryListener != null){

                setClearHistoryListener.bluetoothDisconnect();

            }

        }


    }

    /**
     * 当前波长线性校准复位
     */
    public void clearLinear(SetClearLinearListener setClearLinearListener){

        if(BluetoothEngine.getBluetoothEngine().getConnectStatus()){

            // Resets linear calibration for the wavelength currently set on the device, so
            // setWaveLength should come first when another wavelength is meant.
            BluetoothEngine.getBluetoothEngine().sendData(new FHP2Commands("set linear reset"), new BluetoothEngine.BluetoothResultCallBack() {
                @Override
                public void onResult(BluetoothDevice device, byte[] data) {

                    setClearLinearListener.onResult(new String(data));

                }

                @Override
                public void onWriteFailed() {
                    setClearLinearListener.onFail();
                }


                @Override
                public void disConnect() {
                    setClearLinearListener.bluetoothDisconnect();
                }
            });

        }else {

            if(setClearLinearListener != null){

                setClearLinearListener.bluetoothDisconnect();

            }

        }

    }

    /**
     *设置功率单位
     */
    public void setPower(String type,SetPowerListener setPowerListener){

        if(BluetoothEngine.getBluetoothEngine().getConnectStatus()){

            // type is sent unchanged as the parameter; the reply text is not checked, so the
            // receiver decides whether the unit was accepted.
            BluetoothEngine.getBluetoothEngine().sendData(new FHP2Commands("set power", type), new BluetoothEngine.BluetoothResultCallBack() {
                @Override
                public void onResult(BluetoothDevice device, byte[] data) {

                    setPowerListener.onResult(new String(data));

                }

                @Override
                public void onWriteFailed() {
                    setPowerListener.onFail();
                }


                @Override
                public void disConnect() {
                    setPowerListener.bluetoothDisconnect();
                }
            });

        }else {

            if(setPowerListener != null){

                setPowerListener.bluetoothDisconnect();

            }

        }

    }

    /**
     *衰减系数复位
     */
    public void clearCoeff(SetClearCoeffListener setClearCoeffListener){

        if(BluetoothEngine.getBluetoothEngine().getConnectStatus()){

            // Like the other resets, this sends a fixed command and relays the reply as text.
            BluetoothEngine.getBluetoothEngine().sendData(new FHP2Commands("set coeff reset"), new BluetoothEngine.BluetoothResultCallBack() {
                @Override
                public void onResult(BluetoothDevice device, byte[] data) {

                    setClearCoeffListener.onResult(new String(data));

                }

                @Override
                public void onWriteFailed() {
                   setClearCoeffListener.onFail();
                }


                @Override
                public void disConnect() {
                    setClearCoeffListener.bluetoothDisconnect();
                }
            });

        }else {

            if(setClearCoeffListener != null){

                setClearCoeffListener.bluetoothDisconnect();

            }

        }

    }

    /**
     * Uses setResult where the other listeners in this class use onResult.
     */
    public interface SetWaveLengthListener {

        void setResult(String value);

        void onFail();

        void bluetoothDisconnect();


    }

    public interface SetClearHistoryListener{

        void onResult(String value);

        void onFail();

        void bluetoothDisconnect();


    }

    public interface SetClearLinearListener{

        void onResult(String value);

        void onFail();

        void bluetoothDisconnect();

    }

    public interface SetPowerListener{

        void onResult(String value);

        void onFail();

        void bluetoothDisconnect();

    }

    public interface SetClearCoeffListener{

        void onResult(String value);

        void onFail();

        void bluetoothDisconnect();

    }

    /**
     * Replaces any listener set before, and only setWaveLength reads it.
     */
    public void setWaveLengthListener(SetWaveLengthListener setWaveLengthListener){

        this.setWaveLengthListener = setWaveLengthListener;

    }

}
