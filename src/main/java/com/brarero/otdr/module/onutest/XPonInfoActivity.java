/*
 * Shows the PON link settings, traffic counters and optical readings of the unit under test,
 * refreshed every 3 seconds. onCreate shows the progress bar and starts a thread that requests the
 * PON status through a CatOperation, but only while startGetData and OnuStatusActivity.mIsScreenOn
 * both hold. Each XPonInfo delivered to the getData callback is posted to showHandler. On the
 * handler's thread, the progress bar is hidden and each field is written into its TextView.
 * onDestroy sets forceStop to end the loop and closes the CatOperation.
 */
package com.brarero.otdr.module.onutest;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.brarero.otdr.BaseActivity;
import com.brarero.otdr.R;
import com.brarero.otdr.module.onutest.outstatus.OnuStatusActivity;
import com.dalrevex.sdk.CatOperation;
import com.dalrevex.sdk.pojo.onutest.XPonInfo;
import com.dalrevex.sdk.service.ServiceEngine;

public class XPonInfoActivity extends BaseActivity {

	private volatile boolean forceStop = false;
	public volatile boolean startGetData = true;

	/**
	 * Message code that showHandler treats as a request to show the progress bar.
	 */
	public final int SHOW_DIALOG = 12;

	/**
	 * This method can only turn polling on; passing false is ignored. It touches progressBar, so
	 * it must not run before onCreate has assigned it.
	 */
	public void setStartGetData(boolean startGetData) {
		if (startGetData) {
			progressBar.setVisibility(View.VISIBLE);
			this.startGetData = true;
		}
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.onu_xponinfo);
		progressBar = findViewById(R.id.progressBar);
		progressBar.setVisibility(View.VISIBLE);
		// No reference to this thread is kept; its loop ends only when forceStop is set.
		new Thread(new Runnable() {

			@Override
			public void run() {
				while (!forceStop) {
					if (startGetData && OnuStatusActivity.mIsScreenOn) {
						getData();
					}
					// The sleep follows every pass, whether or not a request was made, so requests
					// are at least 3 seconds apart.
					SystemClock.sleep(3000);
				}

			}
		}).start();
	}

	private ProgressBar progressBar;

	/**
	 * One instance serves every poll and is closed once, in onDestroy.
	 */
	private final CatOperation catOperation = new CatOperation();

	private void getData() {
		// Only the data callback does anything. A status reply, a failure or a disconnect leaves
		// the progress bar and the last shown values unchanged.
		catOperation.getPONStatus(new CatOperation.GetStatusListener() {
			@Override
			public void getStatus(String status, String power) {
			}

			@Override
			public void onFaile() {
			}

			@Override
			public void getData(XPonInfo xPonInfo) {
				// Hands the result to showHandler. It was created with the no-argument constructor
				// while the activity was constructed, so show runs on that thread's looper and not
				// on the callback's thread.
				showHandler.obtainMessage(0, xPonInfo).sendToTarget();
			}

			@Override
			public void bluetoothDisconnect() {
			}
		});
	}

	private Handler showHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (!Thread.currentThread().isInterrupted()) {
				if (msg.what == ServiceEngine.WHAT_TOAST) {
					Toast.makeText(XPonInfoActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
				} else if (msg.what == SHOW_DIALOG) {
					progressBar.setVisibility(View.VISIBLE);
				} else {
					// Messages from getData carry what 0 and land here; any code other than the
					// two above is also cast to XPonInfo.
					XPonInfo xponInfo = (XPonInfo) msg.obj;
					progressBar.setVisibility(View.INVISIBLE);
					show(xponInfo);
				}

			}
			super.handleMessage(msg);
		}
	};

	private void show(XPonInfo xponInfo) {
		// A null result keeps the previously shown values, and the progress bar has already been
		// hidden.
		if (xponInfo == null) {
			return;
		}

		display(R.id.connectType, xponInfo.getConnectType());
		display(R.id.macAddress, xponInfo.getMacAddress());
		display(R.id.loidStatus, xponInfo.getLoidStatus());
		display(R.id.upFecEnable, xponInfo.getUpFecEnable());
		display(R.id.downFECEnable, xponInfo.getDownFecEnable());
		display(R.id.encryptEnable, xponInfo.getEncryptEnable());
		display(R.id.alarmInfo, xponInfo.getAlarmInfo());
		display(R.id.byteReceived, xponInfo.getByteReceived());
		display(R.id.packetsReceived, xponInfo.getPacketsReceived());
		display(R.id.byteDropped, xponInfo.getByteDropped());
		display(R.id.packetsDropped, xponInfo.getPacketsDropped());
		display(R.id.byteSend, xponInfo.getByteSend());
		display(R.id.packetsSend, xponInfo.getPacketSend());
		display(R.id.byteSendDropped, xponInfo.getByteSendDropped());
		display(R.id.packetSendDropped, xponInfo.getPacketSendDropped());
		display(R.id.temperature, xponInfo.getTemperature());
		display(R.id.eleV, xponInfo.getEleV());
		display(R.id.eleA, xponInfo.getEleA());
		display(R.id.senddBm, xponInfo.getSenddBm());
		display(R.id.receiveDbm, xponInfo.getReceiveDbm());

	}

	private void display(int id, String msg) {
		// Looks each view up by id on every call, so an id that is not a TextView in onu_xponinfo
		// fails here at runtime.
		TextView tv = (TextView) findViewById(id);
		tv.setText(msg);
	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		forceStop = true;
		catOperation.normalClose();
	}
}
