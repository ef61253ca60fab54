/*
 * Shows an ONU's device details on one tab of OnuStatusActivity, fetched through a
 * GetDeviceInfoOperation. initView and onPageStart both open the activity's wait dialog and call
 * doGetData, and a swipe refresh calls doGetData without the dialog. doGetData posts the getData
 * runnable to run 500 ms later. getData closes any earlier operation before it starts a new one,
 * so the field holds at most one operation. Its listener fills the text views through show and
 * display, and onDestroy closes the operation and removes any runnable still waiting.
 */
package com.brarero.otdr.module.onutest.outstatus;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.brarero.otdr.BaseFragment;
import com.brarero.otdr.R;
import com.dalrevex.sdk.OnuEverionment;
import com.dalrevex.sdk.operation.GetDeviceInfoOperation;
import com.dalrevex.sdk.pojo.onutest.DeviceInfo;
import com.dalrevex.sdk.util.LogcatUtil;
import com.dalrevex.sdk.util.ToastUtil;

public class DeviceInfoFragment extends BaseFragment {
    private View mContentView;
    private GetDeviceInfoOperation getDeviceInfoOperation;
    private SwipeRefreshLayout swipeRefreshLayout;

    @Override
    public int bindLayout() {
        return R.layout.onu_deviceinfo;
    }

    @Override
    public void initView(View view) {
        mContentView = view;
        swipeRefreshLayout = view.findViewById(R.id.swipRefreshLayout);
        // Pulling down asks for the data again; the spinner keeps turning until onSuccess or
        // onFail turns it off.
        swipeRefreshLayout.setOnRefreshListener(this::doGetData);
        ((OnuStatusActivity) getActivity()).showDialog();
        // If onPageStart also runs for this page, the later getData closes the operation started
        // here and replaces it.
        doGetData();
    }

    @Override
    public void onPageStart() {
        super.onPageStart();
        LogcatUtil.d("DeviceInfoFragmentonPageStart");
        ((OnuStatusActivity) getActivity()).showDialog();
        doGetData();
    }

    @Override
    public void widgetClick(View view) {

    }

    @Override
    public void doBusiness(Context mContext) {
    }

    public void setContext(Context act) {

    }

    public void doGetData() {
        // Each call posts the runnable once more, so two calls close together run getData twice,
        // and the second run replaces the first operation.
        ToastUtil.getInstance().postDelayed(getData, 500);
    }

    private Runnable getData = new Runnable() {
        @Override
        public void run() {
            // The earlier operation is closed before the field is overwritten, so it is never left
            // open with no reference to it.
            if (getDeviceInfoOperation != null) {
                getDeviceInfoOperation.close();
                getDeviceInfoOperation = null;
            }
            getDeviceInfoOperation = new GetDeviceInfoOperation();
            getDeviceInfoOperation.setGetDeviceInfoListener(getDeviceInfoListener);
            getDeviceInfoOperation.start();
        }
    };

    private GetDeviceInfoOperation.GetDeviceInfoListener getDeviceInfoListener = new GetDeviceInfoOperation.GetDeviceInfoListener() {
        @Override
        public void onSuccess(DeviceInfo deviceInfo) {
            // A reply, or its failure, stops the swipe spinner and dismisses the wait dialog.
            swipeRefreshLayout.setRefreshing(false);
            // show returns early on a null deviceInfo, but the dialog below is still dismissed.
            show(deviceInfo);
            ((OnuStatusActivity) getActivity()).dissmissDialog();
        }

        @Override
        public void onFail() {
            swipeRefreshLayout.setRefreshing(false);
            ((OnuStatusActivity) getActivity()).dissmissDialog();
            ToastUtil.getInstance().toastShowS(getString(R.string.onu_get_failed));
        }
    };

    private void show(DeviceInfo deviceInfo) {
        if (deviceInfo == null) {
            return;
        }
        display(R.id.productClass, deviceInfo.getProductClass());
        display(R.id.deviceSerialNum, deviceInfo.getManufacturerOUI());
        display(R.id.hardwareVersion, deviceInfo.getHardwareVersion());
        display(R.id.softwareVersion, deviceInfo.getSoftwareVersion());
        display(R.id.additionalsoftwareVersion, deviceInfo.getAdditionalsoftwareVersion());
        String onuType;

        // Product class suffix "-E" marks EPON; without a suffix fall back to the configured PON type
        if (deviceInfo.getProductClass().contains("-")) {
            // Only the last piece counts. For example, "ABC-E" splits to ["ABC", "E"] and gives
            // EPON, while "ABC-E-X" ends in "X" and gives GPON.
            String[] deviceTypeProperties = deviceInfo.getProductClass().split("-");
            if (deviceTypeProperties[deviceTypeProperties.length - 1].equals("E")) {
                onuType = "EPON";
            } else {
                onuType = "GPON";
            }
        } else {
            if (OnuEverionment.ponType == OnuEverionment.EPON) {
                onuType = "EPON";
            } else {
                onuType = "GPON";
            }
        }

        // Worked case: "ABC-ME" splits to a last piece "ME", not "E", so it is GPON, and because
        // it contains "-ME" it takes the first suffix; every other product class takes the second.
        if (deviceInfo.getProductClass().contains("-ME")) {
            onuType += "（天翼网关）";
        } else {
            onuType += "（E8-C）";
        }

        display(R.id.tvPonType, onuType);
    }

    private void display(int id, String sValue) {
        // The view is looked up in the fragment's root on every call, so mContentView must already
        // be set by initView.
        TextView tv = (TextView) mContentView.findViewById(id);
        tv.setText(sValue);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (getDeviceInfoOperation != null) {
            getDeviceInfoOperation.close();
            getDeviceInfoOperation = null;
        }
        // Removing the waiting runnable keeps a delayed getData from starting a new operation
        // after teardown.
        ToastUtil.getInstance().removeCallbacks(getData);
    }
}
