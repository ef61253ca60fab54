/*
 * Sends text commands to a Bluetooth-connected optical test device and turns its replies into
 * callbacks for the app. It covers model lookup, serial and system info, periodic CWDM power
 * reads, OTDR test runs with trace download, directory listing and SOR file download. Each request
 * goes through the BluetoothEngine singleton, which hands replies to a per-request
 * BluetoothResultCallBack. Text replies are matched by substring, while binary transfers are cut
 * into numbered chunks by ByteManager2 and gathered in tempData. One Handler, one timeout Runnable
 * and interfaceIndex are shared, so a timeout always reaches the callback of whichever request
 * last set interfaceIndex. An OTDR test runs in order: register setup, then start, then the chart
 * download on a "finish" reply.
 */
package com.dalrevex.sdk;

import android.bluetooth.BluetoothDevice;
import android.os.Handler;

import com.dalrevex.sdk.bluetooth.BluetoothEngine;
import com.dalrevex.sdk.bluetooth.ByteManager2;
import com.dalrevex.sdk.command.CWDMCommands;
import com.dalrevex.sdk.command.OTDRCommands;
import com.dalrevex.sdk.operation.cwdm.CWDMOperation;
import com.dalrevex.sdk.service.replys.blue.BlueReplyBase;
import com.dalrevex.sdk.service.replys.blue.FailReply;
import com.dalrevex.sdk.service.replys.otdr.GetOtdrResultRawDataReply;
import com.dalrevex.sdk.util.LogcatUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Callbacks are held in fields and replaced by each new request of the same kind, so at most one
 * listener per request kind is kept at a time.
 */
public class ControllerEngine {


    /**
     * Lazily created by getInstance() and kept for the life of the process.
     */
    private static ControllerEngine controllerEngine;

    /**
     * Eighteen CWDM channel labels from 1270 to 1610 nm in steps of 20. getPower() labels power
     * value i with entry i, so the third value (index 2) becomes "1310".
     */
    private static final String[] waveLengthArray = new String[]{
            "1270",
            "1290",
            "1310",
            "1330",
            "1350",
            "1370",
            "1390",
            "1410",
            "1430",
            "1450",
            "1470",
            "1490",
            "1510",
            "1530",
            "1550",
            "1570",
            "1590",
            "1610"
    };

    /**
     * Selects which callback timeoutRunable notifies: 1 device info, 2 power, 3 OTDR test, 4 file
     * list, 5 SOR file, 6 serial number, 7 system info. Each request sets it before sending.
     */
    private int interfaceIndex = 0;

    private int testSecond;


    // -1: not queried yet, 0: unknown, 1: CWDM, 2: FHO3000, 3: 8000, 4: 1000
    private int deviceFlag = -1;

    /**
     * The no-argument Handler binds to the Looper of the thread that first calls getInstance(), so
     * that thread must have a Looper. All timeouts and delayed result runnables run on it.
     */
    private Handler handler = new Handler();

    private GetPowerCallBack getPowerCallBack;
    /**
     * Drives the periodic power reads; startGetPower() replaces it and stopGetPower() cancels it.
     */
    private Timer timer;

    private GetFileCallBack getFileCallBack;
    private GetFileSorCallBack getFileSorCallBack;
    private GetDeviceSNCallBack getDeviceSNCallBack;
    private GetDeviceInfoCallBack getDeviceInfoCallBack;

    private OTDRTestCallBack otdrTestCallBack;


    /**
     * A single instance is posted by every request and removed by its replies. Since
     * Handler.removeCallbacks removes every pending posting of this object, a reply to one request
     * also cancels any timeout still pending from another. OTDR failures use code 1 here.
     */
    Runnable timeoutRunable = new Runnable() {
        @Override
        public void run() {
            if (interfaceIndex == 1) {
                if (getDeviceInfoCallBack != null) {
                    getDeviceInfoCallBack.onFail();
                }
            } else if (interfaceIndex == 2) {
                if (getPowerCallBack != null) {
                    getPowerCallBack.onFail();
                }
            } else if (interfaceIndex == 3) {
                if (otdrTestCallBack != null) {
                    otdrTestCallBack.onFail(1, "设备响应超时");
                }
            } else if (interfaceIndex == 4) {
                if (getFileCallBack != null) {
                    getFileCallBack.onFail();
                }
            } else if (interfaceIndex == 5) {
                if (getFileSorCallBack != null) {
                    getFileSorCallBack.onFail("设备响应超时");
                }
            } else if (interfaceIndex == 6) {
                if (getDeviceSNCallBack != null) {
                    getDeviceSNCallBack.onFail();
                }
            } else if (interfaceIndex == 7) {
                // Index 7 (system info) shares the serial-number callback, matching where
                // getDeviceInfo() without arguments delivers its result.
                if (getDeviceSNCallBack != null) {
                    getDeviceSNCallBack.onFail();
                }
            }
        }
    };



    /**
     * Set by startOtdr() and cleared after the first "start" reply, so onTestStart fires once per
     * test even if several replies contain "start".
     */
    boolean isTest = false;
    /**
     * Shared by the OTDR chart download and the SOR file download. Each clears it before starting,
     * so running both at once would mix their chunks.
     */
    List<byte[]> tempData = new ArrayList<>();
    /**
     * Posted 100 ms after the last SOR chunk arrives. It joins the chunks in arrival order and
     * delivers them as one array.
     */
    Runnable sorRunnable = new Runnable() {
        @Override
        public void run() {
            if (getFileSorCallBack != null) {
                // An empty list delivers nothing: the caller gets neither a result nor a failure.
                if (tempData.size() == 0) {
                    return;
                }
                int length = 0;
                for (int i = 0; i < tempData.size(); i++) {
                    length += tempData.get(i).length;
                }

                // The joined array is sized to the sum of the chunk lengths. For chunks of 3 and 5
                // bytes it has 8 bytes, with the second chunk copied from offset 3.
                byte[] value = new byte[length];
                int index = 0;
                for (byte[] data : tempData) {
                    System.arraycopy(data, 0, value, index, data.length);
                    index += data.length;
                }

                getFileSorCallBack.onResult(value);
            }
        }
    };


    /**
     * Collects the text of every file-list reply. getDeviceFile() replaces it before each request,
     * so text from an earlier listing is not carried over.
     */
    StringBuffer stringBuffer = new StringBuffer();
    Runnable fileRunnable = new Runnable() {
        @Override
        public void run() {
            String resultStr = stringBuffer.toString();
            // Names are split on commas and are not trimmed. For "a.sor,b.sor,end\n" the pieces
            // are "a.sor", "b.sor" and "end\n"; only the last trims to "end", so the result is
            // [a.sor, b.sor].
            String[] strings = resultStr.split(",");
            List<String> files = new ArrayList<>();
            for (String name : strings) {
                // Only the closing "end" entry (with its line end) is dropped.
                if (!name.trim().equals("end")) {
                    files.add(name);
                }
            }
            if (getFileCallBack != null) {
                getFileCallBack.onResult(files);
            }
        }
    };


    /**
     * Posted 200 ms after the last chart chunk. Unlike sorRunnable it has no empty check, so an
     * empty tempData is delivered as a zero-length array.
     */
    Runnable otdrResultRunnable = new Runnable() {
        @Override
        public void run() {
            if (otdrTestCallBack != null) {
                int length = 0;
                for (int i = 0; i < tempData.size(); i++) {
                    length += tempData.get(i).length;
                }

                byte[] value = new byte[length];
                int index = 0;
                for (byte[] data : tempData) {
                    System.arraycopy(data, 0, value, index, data.length);
                    index += data.length;
                }

                otdrTestCallBack.onResult(value);
            }
        }
    };


    /**
     * Not synchronized. The first call creates the instance, and with it the Handler, on the
     * calling thread.
     */
    public static ControllerEngine getInstance() {
        if (controllerEngine == null) {
            controllerEngine = new ControllerEngine();
        }
        return controllerEngine;
    }


    /**
     * The reply to the model query only cancels the timeout and sets deviceFlag. This callback is
     * reached through write failure, disconnect or the 2000 ms timeout.
     */
    public void getDeviceInfo(GetDeviceInfoCallBack getDeviceInfoCallBack) {
        this.getDeviceInfoCallBack = getDeviceInfoCallBack;
        interfaceIndex = 1;
        doGetDeviceInfo();
        handler.postDelayed(timeoutRunable, 2000);
    }

    /**
     * Makes the next otdrAutoTest() query the model again instead of reusing the cached
     * deviceFlag.
     */
    public void clearModel() {
        this.deviceFlag = -1;
    }

    /**
     * Sends the version query and classifies the model from the reply text. otdrAutoTest() depends
     * on the resulting deviceFlag to decide whether it may run.
     */
    private void doGetDeviceInfo() {
        if (BluetoothEngine.getBluetoothEngine().getConnectStatus()) {
            BluetoothEngine.getBluetoothEngine().sendData(new CWDMCommands("otdr version"), new BluetoothEngine.BluetoothResultCallBack() {
                @Override
                public void onResult(BluetoothDevice bluetoothDevice, byte[] data) {
                    // Any reply, whatever its content, ends the 2000 ms wait.
                    handler.removeCallbacks(timeoutRunable);
                    // The reply is decoded with the platform default charset. Line breaks are
                    // removed before matching.
                    String response = new String(data);
                    if (response.contains("\n")) {
                        response = response.replace("\n", "");
                    }
                    if (response != null) {
                        // Checks run in this order and the first match wins. A reply containing
                        // "CWDM" is flag 1 even if it also contains "8000", and "1000" is tested
                        // before "8000". Anything unmatched becomes 0.
                        if (response.contains("CWDM")) {
                            deviceFlag = 1;
                        } else if (response.contains("FHO3000")) {
                            deviceFlag = 2;
                        } else if (response.contains("1000")) {
                            deviceFlag = 4;
                        } else if (response.contains("8000")) {
                            deviceFlag = 3;
                        } else {
                            deviceFlag = 0;
                        }
                    } else {
                        deviceFlag = 0;
                    }

                }

                @Override
                public void onWriteFailed() {
                    if (getDeviceInfoCallBack != null) {
                        getDeviceInfoCallBack.onFail();
                    }
                }

                @Override
                public void disConnect() {
                    if (getDeviceInfoCallBack != null) {
                        getDeviceInfoCallBack.bluetoothDisconnect();
                    }
                }
            });
        } else {
            if (getDeviceInfoCallBack != null) {
                getDeviceInfoCallBack.bluetoothDisconnect();
            }
        }
    }


    /**
     * Result, failure and disconnect all go to the callback given to setDeivceSNCall(). The 3000
     * ms timeout is posted only while the link is up.
     */
    public void getDeviceSN() {
        interfaceIndex = 6;
        if (BluetoothEngine.getBluetoothEngine().getConnectStatus()) {
            BluetoothEngine.getBluetoothEngine().sendData(new OTDRCommands(OTDRCommands.OTDR_SN), new BluetoothEngine.BluetoothResultCallBack() {
                @Override
                public void onResult(BluetoothDevice bluetoothDevice, byte[] data) {
                    handler.removeCallbacks(timeoutRunable);
                    // The whole reply, decoded with the default charset, is passed on as the
                    // serial number without trimming.
                    String sn = new String(data);
                    System.out.println(">>>>>>" + sn);
                    if (getDeviceSNCallBack != null) {
                        getDeviceSNCallBack.onResult(sn);
                    }
                }

                @Override
                public void onWriteFailed() {
                    getDeviceSNCallBack.onFail();
                }

                @Override
                public void disConnect() {
                    if (getDeviceSNCallBack != null) {
                        getDeviceSNCallBack.bluetoothDisconnect();
                    }
                }
            });
        } else {
            if (getDeviceSNCallBack != null) {
                getDeviceSNCallBack.bluetoothDisconnect();
            }
            return;
        }
        // Posted only after a send, because the disconnected branch returns first.
        handler.postDelayed(timeoutRunable, 3000);
    }


    /**
     * Same flow as getDeviceSN() but asks for system info. The text goes to the callback set with
     * setDeivceSNCall(), and a timeout is reported as index 7 to that same callback.
     */
    public void getDeviceInfo() {
        interfaceIndex = 7;
        if (BluetoothEngine.getBluetoothEngine().getConnectStatus()) {
            BluetoothEngine.getBluetoothEngine().sendData(new OTDRCommands(OTDRCommands.OTDR_SYS_INFO), new BluetoothEngine.BluetoothResultCallBack() {
                @Override
                public void onResult(BluetoothDevice bluetoothDevice, byte[] data) {
                    handler.removeCallbacks(timeoutRunable);
                    String sn = new String(data);
                    if (getDeviceSNCallBack != null) {
                        getDeviceSNCallBack.onResult(sn);
                    }
                }

                @Override
                public void onWriteFailed() {
                    getDeviceSNCallBack.onFail();
                }

                @Override
                public void disConnect() {
                    if (getDeviceSNCallBack != null) {
                        getDeviceSNCallBack.bluetoothDisconnect();
                    }
                }
            });
        } else {
            if (getDeviceSNCallBack != null) {
                getDeviceSNCallBack.bluetoothDisconnect();
            }
            return;
        }
        handler.postDelayed(timeoutRunable, 3000);
    }


    /**
     * Polls CWDM power once per second until stopGetPower(). Results go to the callback set with
     * setGetPowerCallBack().
     */
    public void startGetPower() {
        interfaceIndex = 2;
        // Cancelling the old timer first keeps repeated calls from stacking several pollers.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        // A delay of 0 and a period of 1000 ms call getPower() at once and then every second on
        // the Timer's own background thread, not on the Handler's thread.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                getPower();
            }
        }, 0, 1000);
        // Posted once. The first power result removes it and nothing re-posts it, so a failure is
        // reported only if no result arrives within the first 2 s.
        handler.postDelayed(timeoutRunable, 2000);
    }

    /**
     * Stops the polling and drops any pending power timeout. A reply already in flight can still
     * reach the listener.
     */
    public void stopGetPower() {
        if (timer != null) {
            timer.cancel();
        }
        handler.removeCallbacks(timeoutRunable);
    }

    /**
     * Configures the device with the given parameters, then starts a test if the device accepts
     * them. OTDRTestCallBack failure codes here are 1 timeout, 2 write failure, 3 unsupported
     * model, 4 busy, 5 device error during download and 6 no SD card.
     */
    public void otdrTest(int pulseWidth, int wavelength, int range, int sample, int testTime, int groupIndex, int end, int mode, OTDRTestCallBack otdrTestCallBack) {
        this.otdrTestCallBack = otdrTestCallBack;
        interfaceIndex = 3;
        if (!BluetoothEngine.getBluetoothEngine().getConnectStatus()) {
            otdrTestCallBack.bluetoothDisconnect();
            return;
        }
        if (BluetoothEngine.getBluetoothEngine().getConnectStatus()) {
            // The parameters are joined with single spaces in argument order. For example
            // pulseWidth 0, wavelength 1650, range 500000, sample 50000, testTime 30, groupIndex
            // 14685, end 3 and mode 4444 give "0 1650 500000 50000 30 14685 3 4444".
            BluetoothEngine.getBluetoothEngine().sendData(new OTDRCommands(OTDRCommands.OTDR_SET_REG, pulseWidth + " " + wavelength + " " + range + " " + sample + " " + testTime + " " + groupIndex + " " + end + " " + mode), new BluetoothEngine.BluetoothResultCallBack() {
                @Override
                public void onResult(BluetoothDevice bluetoothDevice, byte[] data) {
                    String response = new String(data);
                    LogcatUtil.e(">>>>>>" + new String(data));
                    // A reply containing none of "wrong", "error no sd" or "ok" leaves the 10000
                    // ms timeout pending, so it ends as failure code 1.
                    if (response.contains("wrong")) {
                        handler.removeCallbacks(timeoutRunable);
                        otdrTestCallBack.onFail(4, "设备正处于测试中，请测试完成后再试");
                        return;
                    } else if (response.contains("error no sd")) {
                        handler.removeCallbacks(timeoutRunable);
                        if (otdrTestCallBack != null) {
                            otdrTestCallBack.onFail(6, "没有SD卡");
                        }
                        return;
                    } else if (response.contains("ok")) {
                        handler.removeCallbacks(timeoutRunable);
                        startOtdr();
                    }
                }

                @Override
                public void onWriteFailed() {
                    otdrTestCallBack.onFail(2, "蓝牙写入指令失败");
                }

                @Override
                public void disConnect() {
                    if (otdrTestCallBack != null) {
                        otdrTestCallBack.bluetoothDisconnect();
                    }
                }
            }, true);
        } else {
            if (otdrTestCallBack != null) {
                otdrTestCallBack.bluetoothDisconnect();
            }
        }

        // Gives the register setup 10 s to answer.
        handler.postDelayed(timeoutRunable, 10000);
    }

    /**
     * Runs a test with a fixed parameter set, but only on models that support it. Flags 2, 3 and 4
     * may run; 0 and 1 are refused with code 3.
     */
    public void otdrAutoTest(OTDRTestCallBack otdrTestCallBack) {
        this.otdrTestCallBack = otdrTestCallBack;
        interfaceIndex = 3;
        if (!BluetoothEngine.getBluetoothEngine().getConnectStatus()) {
            otdrTestCallBack.bluetoothDisconnect();
            return;
        }
        // When the model is not yet known, it is queried and the whole call is retried 3000 ms
        // later on the Handler.
        if (deviceFlag == -1) {
            doGetDeviceInfo();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Forcing -1 to 0 when no reply came in time makes the retry fail with code 3
                    // instead of querying again without end.
                    if (deviceFlag == -1) {
                        deviceFlag = 0;
                    }
                    otdrAutoTest(otdrTestCallBack);
                }
            }, 3000);
            return;
        }
        if (deviceFlag == 0 || deviceFlag == 1) {
            otdrTestCallBack.onFail(3, "该设备不支持此功能");
            return;
        }

        if (BluetoothEngine.getBluetoothEngine().getConnectStatus()) {

            // Same field order as otdrTest(): these values fill pulseWidth through mode, with 30
            // in the testTime position.
            BluetoothEngine.getBluetoothEngine().sendData(new OTDRCommands(OTDRCommands.OTDR_SET_REG, "0 1650 500000 50000 30 14685 3 4444"), new BluetoothEngine.BluetoothResultCallBack() {
                @Override
                public void onResult(BluetoothDevice bluetoothDevice, byte[] data) {
                    // Unlike otdrTest(), the timeout is removed on every reply. A reply matching
                    // none of the three words therefore ends the wait without any callback.
                    handler.removeCallbacks(timeoutRunable);
                    String response = new String(data);
                    // A busy device or a missing SD card is reported as in otdrTest().
                    if (response.contains("wrong")) {
                        otdrTestCallBack.onFail(4, "设备正处于测试中，请测试完成后再试");
                    } else if (response.contains("error no sd")) {
                        otdrTestCallBack.onFail(6, "没有SD卡");
                    } else if (response.contains("ok")) {
                        startOtdr();
                    }
                }

                @Override
                public void onWriteFailed() {
                    otdrTestCallBack.onFail(2, "蓝牙写入指令失败");
                }

                @Override
                public void disConnect() {
                    if (otdrTestCallBack != null) {
                        otdrTestCallBack.bluetoothDisconnect();
                    }
                }
            }, true);
        } else {
            if (otdrTestCallBack != null) {
                otdrTestCallBack.bluetoothDisconnect();
            }
        }

        handler.postDelayed(timeoutRunable, 10000);
    }

    /**
     * Same as otdrAutoTest(OTDRTestCallBack) except that second replaces the fixed test-time
     * field. The retry after a model query passes the same second and callback again.
     */
    public void otdrAutoTest(int second, OTDRTestCallBack otdrTestCallBack) {
        this.otdrTestCallBack = otdrTestCallBack;
        this.testSecond = second;
        interfaceIndex = 3;
        if (!BluetoothEngine.getBluetoothEngine().getConnectStatus()) {
            otdrTestCallBack.bluetoothDisconnect();
            return;
        }
        if (deviceFlag == -1) {
            doGetDeviceInfo();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (deviceFlag == -1) {
                        deviceFlag = 0;
                    }
                    otdrAutoTest(second, otdrTestCallBack);
                }
            }, 3000);
            return;
        }
        if (deviceFlag == 0 || deviceFlag == 1) {
            otdrTestCallBack.onFail(3, "该设备不支持此功能");
            return;
        }

        if (BluetoothEngine.getBluetoothEngine().getConnectStatus()) {

            // second fills the fifth (testTime) field; with second = 20 the arguments read "0 1650
            // 500000 50000 20 14685 3 4444".
            BluetoothEngine.getBluetoothEngine().sendData(new OTDRCommands(OTDRCommands.OTDR_SET_REG, "0 1650 500000 50000 " + second + " 14685 3 4444"), new BluetoothEngine.BluetoothResultCallBack() {
                @Override
                public void onResult(BluetoothDevice bluetoothDevice, byte[] data) {
                    handler.removeCallbacks(timeoutRunable);
                    String response = new String(data);
                    // A busy device or a missing SD card is reported as in otdrTest().
                    if (response.contains("wrong")) {
                        otdrTestCallBack.onFail(4, "设备正处于测试中，请测试完成后再试");
                    } else if (response.contains("error no sd")) {
                        otdrTestCallBack.onFail(6, "没有SD卡");
                    } else if (response.contains("ok")) {
                        startOtdr();
                    }
                }

                @Override
                public void onWriteFailed() {
                    otdrTestCallBack.onFail(2, "蓝牙写入指令失败");
                }

                @Override
                public void disConnect() {
                    if (otdrTestCallBack != null) {
                        otdrTestCallBack.bluetoothDisconnect();
                    }
                }
            }, true);
        } else {
            if (otdrTestCallBack != null) {
                otdrTestCallBack.bluetoothDisconnect();
            }
        }

        handler.postDelayed(timeoutRunable, 10000);
    }

    /**
     * Sends the start command. Its reply listener stays attached for later replies: "start" leads
     * to onTestStart, "finish" to the chart download.
     */
    private void startOtdr() {
        isTest = true;
        // Drops chunks from any earlier download before a new test's data arrives.
        tempData.clear();
        if (BluetoothEngine.getBluetoothEngine().getConnectStatus()) {
            BluetoothEngine.getBluetoothEngine().sendData(new OTDRCommands(OTDRCommands.OTDR_TEST), new BluetoothEngine.BluetoothResultCallBack() {
                @Override
                public void onResult(BluetoothDevice bluetoothDevice, byte[] data) {
                    handler.removeCallbacks(timeoutRunable);
                    String response = new String(data);
                    // These checks are not exclusive. One reply can trigger several of them (the busy
                    // reply "start wrong" is not a start), and a reply containing "finish" triggers
                    // the data fetch.
                    if (response.contains("start") && !response.contains("start wrong") && isTest && otdrTestCallBack != null) {
                        otdrTestCallBack.onTestStart();
                        isTest = false;
                    }
                    if (response.contains("start wrong")) {
                        if (otdrTestCallBack != null) {
                            otdrTestCallBack.onFail(4, "设备正处于测试中，请测试完成后再试");
                        }
                    }
                    if (response.contains("error no sd")) {
                        if (otdrTestCallBack != null) {
                            otdrTestCallBack.onFail(6, "没有SD卡");
                        }
                    }
                    if (response.contains("finish")) {
                        getOtdrResult();
                    }
                }

                @Override
                public void onWriteFailed() {
                    otdrTestCallBack.onFail(2, "蓝牙写入指令失败");
                }

                @Override
                public void disConnect() {
                    if (otdrTestCallBack != null) {
                        otdrTestCallBack.bluetoothDisconnect();
                    }
                }
            }, true);
        } else {
            if (otdrTestCallBack != null) {
                otdrTestCallBack.bluetoothDisconnect();
            }
        }
        // The test itself gets 60 s. Every reply removes this timeout and none re-posts it, so
        // after the first reply only getOtdrResult's own timeout guards the run.
        handler.postDelayed(timeoutRunable, 60000);
    }

    /**
     * Sends the stop command with no result listener, so the device's answer is not examined here.
     */
    public void otdrTestStop() {
        if (BluetoothEngine.getBluetoothEngine().getConnectStatus()) {
            BluetoothEngine.getBluetoothEngine().sendData(new OTDRCommands(OTDRCommands.OTDR_TEST_STOP), true);
        } else {
            if (otdrTestCallBack != null) {
                otdrTestCallBack.bluetoothDisconnect();
            }
        }
    }

    /**
     * Requests the trace recorded by the last test and feeds its chunks through ByteManager2 into
     * tempData. otdrResultRunnable delivers them once the last chunk is in.
     */
    private void getOtdrResult() {
        interfaceIndex = 3;
        // Clearing the parser first keeps bytes left over from an earlier transfer from being read
        // as part of this one.
        ByteManager2.getByteManager().clear();
        tempData.clear();
        if (BluetoothEngine.getBluetoothEngine().getConnectStatus()) {
            BluetoothEngine.getBluetoothEngine().sendData(new OTDRCommands(OTDRCommands.OTDR_CHART), new BluetoothEngine.BluetoothResultCallBack() {
                @Override
                public void onResult(BluetoothDevice bluetoothDevice, byte[] data) {
                    ByteManager2.getByteManager().putData(data);
                    BlueReplyBase replyBase = null;
                    // One Bluetooth packet may finish zero, one or several replies. The loop
                    // drains every complete reply before waiting for the next packet.
                    while ((replyBase = ByteManager2.getByteManager().paseData()) != null) {
                        if (replyBase instanceof GetOtdrResultRawDataReply) {
                            GetOtdrResultRawDataReply reply = (GetOtdrResultRawDataReply) replyBase;
                            System.out.println(">>>>>>" + reply.index);
                            if (otdrTestCallBack != null) {
                                handler.removeCallbacks(timeoutRunable);
                                // Progress is (index + 1) * 100 / total in integer arithmetic.
                                // With total 4, chunk index 0 gives 25 and index 3 gives 100; with
                                // total 3, index 0 gives 33.
                                otdrTestCallBack.onFileProgress((reply.index + 1) * 100 / reply.total);
                            }
                            tempData.add(reply.data);
                            // The last chunk has index total - 1, and only then is delivery
                            // scheduled. Chunks are appended in arrival order, not sorted by
                            // index.
                            if (reply.index + 1 == reply.total) {
                                handler.postDelayed(otdrResultRunnable, 200);
                            }
                        } else if (replyBase instanceof FailReply) {
                            FailReply reply = (FailReply) replyBase;
                            // A device error during download is reported as code 5 with the
                            // device's own message.
                            otdrTestCallBack.onFail(5, reply.msg);
                        }
                    }
                }

                @Override
                public void disConnect() {
                    if (otdrTestCallBack != null) {
                        otdrTestCallBack.bluetoothDisconnect();
                    }
                }

                @Override
                public void onWriteFailed() {
                    otdrTestCallBack.onFail(2, "蓝牙写入指令失败");
                }
            }, true);
        } else {
            if (otdrTestCallBack != null) {
                otdrTestCallBack.bluetoothDisconnect();
            }
        }
        // The download gets 30 s. The first chunk removes this timeout and nothing re-posts it.
        handler.postDelayed(timeoutRunable, 30000);
    }


    /**
     * Downloads the named file from the device as raw bytes, reporting progress per chunk.
     * Message-only failures go to onFail(String).
     */
    public void getDeviceFileSor(String fileName, GetFileSorCallBack getFileSorCallBack) {
        interfaceIndex = 5;
        ByteManager2.getByteManager().clear();
        tempData.clear();
        this.getFileSorCallBack = getFileSorCallBack;
        // The parser and tempData are already cleared and the callback stored when a null name is
        // rejected. No command is sent in that case.
        if (fileName == null) {
            getFileSorCallBack.onFail("文件不能为空");
            return;
        }
        if (BluetoothEngine.getBluetoothEngine().getConnectStatus()) {
            BluetoothEngine.getBluetoothEngine().sendData(new OTDRCommands(OTDRCommands.OTDR_SOR, fileName), new BluetoothEngine.BluetoothResultCallBack() {
                @Override
                public void onResult(BluetoothDevice bluetoothDevice, byte[] data) {
                    handler.removeCallbacks(timeoutRunable);
                    ByteManager2.getByteManager().putData(data);
                    BlueReplyBase replyBase = null;
                    while ((replyBase = ByteManager2.getByteManager().paseData()) != null) {
                        if (replyBase instanceof GetOtdrResultRawDataReply) {
                            GetOtdrResultRawDataReply reply = (GetOtdrResultRawDataReply) replyBase;
                            if (getFileSorCallBack != null) {
                                getFileSorCallBack.onFileProgress((reply.index + 1) * 100 / reply.total);
                            }
                            tempData.add(reply.data);
                            // Delivery is scheduled on the last chunk. Progress uses the same
                            // integer formula as the chart download.
                            if (reply.index == reply.total - 1) {
                                handler.postDelayed(sorRunnable, 100);
                            }
                        } else if (replyBase instanceof FailReply) {
                            FailReply reply = (FailReply) replyBase;
                            getFileSorCallBack.onFail(reply.msg);
                        }
                    }
                }

                @Override
                public void disConnect() {
                    if (getFileSorCallBack != null) {
                        getFileSorCallBack.bluetoothDisconnect();
                    }
                }

                @Override
                public void onWriteFailed() {
                    getFileSorCallBack.onFail("指令发送失败");
                }
            }, true);
            // Posted only when connected. Every reply removes it without re-posting, so it guards
            // only the wait for the first packet.
            handler.postDelayed(timeoutRunable, 2000);
        } else {
            if (getFileSorCallBack != null) {
                getFileSorCallBack.bluetoothDisconnect();
            }
        }
    }


    /**
     * Lists the files under path. The reply may come in several pieces, which are gathered as text
     * and split into names by fileRunnable.
     */
    public void getDeviceFile(String path, GetFileCallBack getFileCallBack) {
        interfaceIndex = 4;
        this.getFileCallBack = getFileCallBack;
        if (path == null) {
            // A null path is sent as an empty argument rather than rejected.
            path = "";
        }
        if (BluetoothEngine.getBluetoothEngine().getConnectStatus()) {
            // Replaced only when connected, so a disconnected call leaves the previous text in
            // place.
            stringBuffer = new StringBuffer();
            BluetoothEngine.getBluetoothEngine().sendData(new OTDRCommands(OTDRCommands.OTDR_FILE, path), new BluetoothEngine.BluetoothResultCallBack() {
                @Override
                public void onResult(BluetoothDevice bluetoothDevice, byte[] data) {
                    handler.removeCallbacks(timeoutRunable);
                    // Every reply pushes delivery back by 500 ms. The list is handed over only
                    // after 500 ms with no further text, so a multi-packet listing arrives as one
                    // result.
                    handler.removeCallbacks(fileRunnable);
                    stringBuffer.append(new String(data));
                    handler.postDelayed(fileRunnable, 500);
                }

                @Override
                public void disConnect() {
                    if (getFileCallBack != null) {
                        getFileCallBack.bluetoothDisconnect();
                    }
                }

                @Override
                public void onWriteFailed() {
                    getFileCallBack.onFail();
                }
            }, true);
            handler.postDelayed(timeoutRunable, 2000);
        } else {
            if (getFileCallBack != null) {
                getFileCallBack.bluetoothDisconnect();
            }
        }
    }


    /**
     * Runs on the Timer thread once per tick and asks CWDMOperation for the current power values.
     * Results and failures are forwarded to getPowerCallBack.
     */
    private void getPower() {
        // The listener is set again on every tick. Each call replaces the previous one with an
        // equivalent instance.
        CWDMOperation.getInstance().setPowerValueListener(new CWDMOperation.GetPowerValueListener() {
            @Override
            public void getPowerValue(List<Float> powers, float rateValue, float rateTime, List<Integer> recDbs) {
                handler.removeCallbacks(timeoutRunable);
                List<OpticalPower> opticalPowers = new ArrayList<>();
                try {
                    for (int i = 0; i < powers.size(); i++) {
                        OpticalPower opticalPower = new OpticalPower();
                        // Value i is labelled with waveLengthArray[i]. More than 18 values would
                        // throw on index 18; the catch then prints the trace and no result is
                        // delivered for that read.
                        opticalPower.waveLength = waveLengthArray[i];
                        opticalPower.opticalPower = String.valueOf(powers.get(i));
                        opticalPowers.add(opticalPower);
                    }
                    if (getPowerCallBack != null) {
                        getPowerCallBack.onResult(opticalPowers);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail() {
                if (getPowerCallBack != null) {
                    getPowerCallBack.onFail();
                }
            }

            @Override
            public void bluetoothDisconnect() {
                if (getPowerCallBack != null) {
                    getPowerCallBack.bluetoothDisconnect();
                }
            }
        });
        // Starts the read; the listener above receives its outcome.
        CWDMOperation.getInstance().getPowerValue();
    }


    /**
     * Receives the outcome of getDeviceInfo(GetDeviceInfoCallBack); this class only ever calls its
     * onFail and bluetoothDisconnect.
     */
    public interface GetDeviceInfoCallBack {

        void onResult(DeviceInfo deviceInfo);

        void onFail();

        void bluetoothDisconnect();
    }

    /**
     * A non-static inner class, so instances need an enclosing ControllerEngine.
     */
    public class DeviceInfo {
        public String deviceType;

        public String softwareVersion;
    }

    /**
     * Must be set before or during startGetPower(); power results arriving while it is null are
     * dropped.
     */
    public void setGetPowerCallBack(GetPowerCallBack getPowerCallBack) {
        this.getPowerCallBack = getPowerCallBack;
    }

    /**
     * Each onResult carries one list per poll, one entry per channel in waveLengthArray order.
     */
    public interface GetPowerCallBack {

        void onResult(List<OpticalPower> opticalPowers);

        void onFail();

        void bluetoothDisconnect();
    }

    /**
     * onResult gets the names split by fileRunnable, with the closing "end" entry removed.
     */
    public interface GetFileCallBack {

        void onResult(List<String> files);

        void onFail();

        void bluetoothDisconnect();
    }

    /**
     * onResult gets all downloaded chunks joined in arrival order; progress runs from (1 * 100 /
     * total) up to 100.
     */
    public interface GetFileSorCallBack {

        void onResult(byte[] data);

        void onFail(String msg);

        void onFileProgress(int progress);

        void bluetoothDisconnect();
    }


    /**
     * Shared by getDeviceSN() and getDeviceInfo() without arguments, so a caller running both
     * cannot tell the replies apart by callback.
     */
    public interface GetDeviceSNCallBack {

        void onResult(String sn);

        void onFail();

        void bluetoothDisconnect();
    }


    /**
     * Sets the listener used by getDeviceSN() and getDeviceInfo() without arguments. Neither of
     * them takes a callback argument.
     */
    public void setDeivceSNCall(GetDeviceSNCallBack getDeviceSNCallBack) {
        this.getDeviceSNCallBack = getDeviceSNCallBack;
    }

    /**
     * onFail codes come from this class: 1 timeout, 2 write failure, 3 unsupported model, 4 busy,
     * 5 device error during download, 6 no SD card.
     */
    public interface OTDRTestCallBack {

        void onTestStart();

        void onResult(byte[] data);

        void onFail(int code, String msg);

        void onFileProgress(int progress);

        void bluetoothDisconnect();
    }


    /**
     * A non-static inner class; getPower() fills one per channel, with the label and the power
     * both as strings.
     */
    public class OpticalPower {
        public String waveLength;

        public String opticalPower;
    }

}
