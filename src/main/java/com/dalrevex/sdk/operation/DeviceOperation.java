/*
 * Sends FHP2 text commands through the shared BluetoothEngine singleton to read device and
 * software versions, reset the device, switch the buzzer, power it off or enter upgrade mode, and
 * reports each reply as text to a listener. Reading versions is a two-step chain: the "*idn" reply
 * is kept in deviceVersion, then "*ver" is sent, and both strings reach the listener together. A
 * Handler timeout of 3000 ms resends "*idn" up to three times before reporting onFail. Each other
 * request first checks the connection and, when it is down, calls the listener's
 * bluetoothDisconnect instead of sending.
 */
package com.dalrevex.sdk.operation;

import android.bluetooth.BluetoothDevice;
import android.os.Handler;

import com.dalrevex.sdk.bluetooth.BluetoothEngine;
import com.dalrevex.sdk.command.FHP2Commands;

/**
 * 获取设备信息
 */
public class DeviceOperation extends BaseOperation {

    /**
     * Number of "*idn" resends already made after timeouts; getDeviceVersion resets it to 0 and
     * timeOutRunnable compares it with 3.
     */
    private int count = 0;

    /**
     * The no-argument Handler binds to the Looper of the constructing thread, so this object must
     * be created on a thread that has one, and the timeouts run on that thread.
     */
    private Handler handler = new Handler();

    /**
     * Holds the "*idn" reply until the "*ver" reply arrives, so both can be passed in one listener
     * call.
     */
    private String deviceVersion = null;

    private boolean isSoftwareReset = false;

    GetDeviceVersionListener getDeviceVersionListener;

    SoftwareResetListener softwareResetListener;


    @Override
    public void close() {
        // Removing all callbacks cancels a pending timeout, so no further resend or onFail follows
        // after close.
        if(handler != null){
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * 发送获取设备信息指令
     */
    public void getDeviceVersion(){

        // Clearing the previous reply and the resend counter makes each public call start a fresh
        // cycle of at most four "*idn" sends.
        deviceVersion = null;

        count = 0;

        doDeviceVersion();

    }

    /**
     * 发送获取设备版本
     */
    private void doDeviceVersion() {//发送获取设备信息指令

        if (BluetoothEngine.getBluetoothEngine().getConnectStatus()) {

            BluetoothEngine.getBluetoothEngine().sendData(new FHP2Commands("*idn"), new BluetoothEngine.BluetoothResultCallBack() {

                @Override
                public void onWriteFailed() {

                }

                @Override
                public void onResult(BluetoothDevice device, byte[] data) {//收到设备版本

                    // Cancelling the timeout first stops a resend from firing while the second
                    // request is in flight.
                    handler.removeCallbacks(timeOutRunnable);//移除超时线程

                    // new String(data) decodes the reply bytes with the platform default charset.
                    deviceVersion = new String(data);

                    getSoftwareVersion();


                }

                @Override
                public void disConnect() {

                }
            });

            // The timeout is posted after each send, including every resend from timeOutRunnable,
            // so each attempt gets its own 3000 ms window.
            handler.postDelayed(timeOutRunnable, 3000);


        }else {

            // When the link is down no timeout is posted, so only bluetoothDisconnect is reported;
            // with no listener set the call does nothing.
            if(getDeviceVersionListener != null){

                getDeviceVersionListener.bluetoothDisconnect();

            }

        }

    }

    /**
     * 获取软件版本
     */
    private void getSoftwareVersion(){

        // Called only from the "*idn" reply, so deviceVersion is already filled; no timeout is
        // posted for this request, and write failures and disconnects are ignored here.
        BluetoothEngine.getBluetoothEngine().sendData(new FHP2Commands("*ver"), new BluetoothEngine.BluetoothResultCallBack() {
            @Override
            public void onWriteFailed() {

            }

            @Override
            public void onResult(BluetoothDevice device, byte[] data) {

                // Cancels any timeout still pending so that no resend or onFail follows a
                // delivered result.
                handler.removeCallbacks(timeOutRunnable);

                if(getDeviceVersionListener != null){

                    getDeviceVersionListener.getDeviceVersion(deviceVersion, new String(data));

                }

            }

            @Override
            public void disConnect() {

            }
        });

    }



    /**
     * 设备软件重启
     */
    public void softwareReset(){

        if (BluetoothEngine.getBluetoothEngine().getConnectStatus()){

            isSoftwareReset = true;

            BluetoothEngine.getBluetoothEngine().sendData(new FHP2Commands("*rst"), new BluetoothEngine.BluetoothResultCallBack() {
                @Override
                public void onWriteFailed() {

                }

                @Override
                public void onResult(BluetoothDevice device, byte[] data) {
                    if(softwareResetListener != null){

                        // A reply containing "error" anywhere counts as failure; any other reply,
                        // including an empty one, counts as success.
                        if(new String(data).contains("error")){

                            softwareResetListener.onReslut(false);

                        }else {

                            softwareResetListener.onReslut(true);

                        }

                    }
                }

                @Override
                public void disConnect() {

                }
            });

        }else {

            if(softwareResetListener != null){

                softwareResetListener.bluetoothDisconnect();

            }
        }

    }



    /**
     * 超时执行线程
     */
    private Runnable timeOutRunnable = new Runnable() {
        @Override
        public void run() {

            // Trace: the first send posts this; timeouts at count 0, 1 and 2 raise it to 1, 2 and
            // 3 and resend, so after four unanswered sends, about 12 s, count is 3 and onFail is
            // reported.
            if (count == 3) {

                if(getDeviceVersionListener != null){

                    getDeviceVersionListener.onFail();

                }

                close();

            } else {
                count++;

                doDeviceVersion();
            }
        }
    };

    /**
     * Callbacks for getDeviceVersion; the second method receives the "*idn" reply and then the
     * "*ver" reply.
     */
    public interface GetDeviceVersionListener{

        void bluetoothDisconnect();

        void getDeviceVersion(String deviceVersion, String softwareVersion);

        void onFail();



    }

    /**
     * Callbacks for softwareReset; onReslut gets false only when the reply text contains "error".
     */
    public interface SoftwareResetListener{

        void bluetoothDisconnect();

        void onReslut(boolean isSuccess);

    }

    public void setDeviceVersionListener(GetDeviceVersionListener getDeviceVersionListener){

        this.getDeviceVersionListener = getDeviceVersionListener;

    }

    public void setSoftwareResetListener(SoftwareResetListener softwareResetListener){

        this.softwareResetListener = softwareResetListener;

    }

    /**
     *蜂鸣器
     */
    public void setBuzzer(boolean isOpen,  OpenBuzzerListener openBuzzerListener){

        if(BluetoothEngine.getBluetoothEngine().getConnectStatus()){

            // isOpen true maps to the parameter "0" and false to "1".
            String command = (isOpen) ? "0":"1";

            BluetoothEngine.getBluetoothEngine().sendData(new FHP2Commands("sys buzzer", command), new BluetoothEngine.BluetoothResultCallBack() {
                @Override
                public void onResult(BluetoothDevice device, byte[] data) {

                    // When connected, the listener passed in must be non-null, because the reply
                    // and write-failure callbacks call it directly.
                    openBuzzerListener.onResult(new String(data));

                }

                @Override
                public void onWriteFailed() {
                 openBuzzerListener.onFail();
                }

                @Override
                public void disConnect() {

                }
            });

        }else {

            if(openBuzzerListener != null){

                openBuzzerListener.bluetoothDisconnect();

            }

        }

    }

    public interface OpenBuzzerListener{

        void onResult(String value);

        void onFail();

        void bluetoothDisconnect();

    }

    /**
     * 自动关机
     */
    public void closeDevice(SetDeviceListener setDeviceListener){

        if (BluetoothEngine.getBluetoothEngine().getConnectStatus()){

            // Sends "sys off" with the parameter "1"; the reply text goes to onResult unchanged,
            // and the listener must be non-null when connected.
            BluetoothEngine.getBluetoothEngine().sendData(new FHP2Commands("sys off", "1"), new BluetoothEngine.BluetoothResultCallBack() {
                @Override
                public void onResult(BluetoothDevice device, byte[] data) {
                    setDeviceListener.onResult(new String(data));
                }

                @Override
                public void onWriteFailed() {

                    setDeviceListener.onFail();
                }

                @Override
                public void disConnect() {

                }
            });

        }else {

            if(setDeviceListener != null){

                setDeviceListener.bluetoothDisconnect();

            }

        }
    }

    /**
     * 是否进入升级模式
     */
    public void rebootDevice(SetDeviceListener setDeviceListener){

        if (BluetoothEngine.getBluetoothEngine().getConnectStatus()){

            // Sends "sys upgrade" with no parameter; the reply text is handed to onResult without
            // checking it.
            BluetoothEngine.getBluetoothEngine().sendData(new FHP2Commands("sys upgrade"), new BluetoothEngine.BluetoothResultCallBack() {
                @Override
                public void onResult(BluetoothDevice device, byte[] data) {

                    setDeviceListener.onResult(new String(data));
                }

                @Override
                public void onWriteFailed() {

                    setDeviceListener.onFail();
                }

                @Override
                public void disConnect() {

                }
            });

        }else {

            if(setDeviceListener != null){

                setDeviceListener.bluetoothDisconnect();

            }

        }

    }

    /**
     * Shared by closeDevice and rebootDevice, so the receiver cannot tell the two replies apart by
     * callback.
     */
    public interface SetDeviceListener{

        void onResult(String value);

        void onFail();

        void bluetoothDisconnect();

    }



}
