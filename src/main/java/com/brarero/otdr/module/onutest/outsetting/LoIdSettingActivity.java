/*
 * Lets the user read and change an ONU's LOID with its password, its SN with SN password, and its
 * MAC address, by sending ServiceEngine signals and handling the replies. onCreate binds the
 * fields and buttons, registers replyHandler with the ServiceEngine and starts a read. Each button
 * checks its input, builds a LoIdInfo holding only the fields it sets and passes it to doSet.
 * Signals go out on a new thread and the answers come back through replyHandler: a set reply
 * starts a fresh read, and a read reply refills every field and hides the progress bar. The
 * handler stays registered until onDestroy.
 */
package com.brarero.otdr.module.onutest.outsetting;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.brarero.otdr.BaseActivity;
import com.brarero.otdr.R;
import com.brarero.otdr.util.CommonUtil;
import com.dalrevex.sdk.pojo.onutest.LoIdInfo;
import com.dalrevex.sdk.service.ServiceEngine;
import com.dalrevex.sdk.service.replys.cmd.GetLoIdInfoReply;
import com.dalrevex.sdk.service.replys.cmd.SetLoIdInfoReply;
import com.dalrevex.sdk.service.signal.cmd.GetLoIdInfoSignal;
import com.dalrevex.sdk.service.signal.cmd.SetLoIdInfoSignal;

public class LoIdSettingActivity extends BaseActivity {

	private ProgressBar progressBar;
	private EditText etloId, etPassword, etSN, etSNpassword, etMacAddress;

	public boolean first = true;
	private final int SUCCESS = 1;
	private final int FAIL = 2;
	private final int SHOW = 3;

	/**
	 * LOID from the last read; it starts empty and is compared with the input so that pressing set
	 * with an unchanged LOID sends nothing.
	 */
	private String m_etloId_str = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.onu_loidsetting);

		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		etloId = (EditText) findViewById(R.id.etloId);
		etPassword = (EditText) findViewById(R.id.etPassword);
		etSN = (EditText) findViewById(R.id.etSN);
		etSNpassword = (EditText) findViewById(R.id.etSNpassword);
		etMacAddress = (EditText) findViewById(R.id.etMacAddress);

		Button btnSetLoid = (Button) findViewById(R.id.btnSetLoid);
		btnSetLoid.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (CommonUtil.isEmpty(etloId)) {
					Toast.makeText(LoIdSettingActivity.this, "LOID不能为空！", Toast.LENGTH_LONG).show();
					return;
				} else {
					// An unchanged LOID returns here without a toast and without a signal.
					if (m_etloId_str.equals(etloId.getText().toString())) {
						return;
					}
				}
				String sLoId = etloId.getText().toString();
				// Up to 24 characters pass; a 25-character LOID is rejected here.
				if (sLoId.length() > 24) {
					Toast.makeText(LoIdSettingActivity.this, "LOID长度必须小于24！", Toast.LENGTH_LONG).show();
					return;
				}
				String sPass = "";
				if (etPassword.getText() != null) {
					sPass = etPassword.getText().toString();
				}
				// The password may be empty; 13 or more characters are rejected.
				if (sPass.length() > 12) {
					Toast.makeText(LoIdSettingActivity.this, "LOID密码长度必须小于12！", Toast.LENGTH_LONG).show();
					return;
				}
				LoIdInfo loid = new LoIdInfo();
				loid.setLoId(sLoId);
				loid.setPassword(sPass);
				doSet(loid, "设置LOID");
			}
		});

		Button btnSetSn = (Button) findViewById(R.id.btnSetSn);
		btnSetSn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (CommonUtil.isEmpty(etSN)) {
					Toast.makeText(LoIdSettingActivity.this, "SN不能为空！", Toast.LENGTH_LONG).show();
					return;
				}
				String sSN = etSN.getText().toString();
				// A missing SN password is sent as an empty string.
				String sSNPass = etSNpassword.getText() != null ? etSNpassword.getText().toString() : "";
				LoIdInfo loid = new LoIdInfo();
				loid.setSnPwd(sSNPass);
				loid.setOnuSn(sSN);
				doSet(loid, "设置SN");
			}
		});

		Button btnSetMac = (Button) findViewById(R.id.btnSetMac);
		btnSetMac.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (CommonUtil.isEmpty(etMacAddress)) {
					Toast.makeText(LoIdSettingActivity.this, "MAC地址不能为空！", Toast.LENGTH_LONG).show();
					return;
				}
				String mac = etMacAddress.getText().toString();
				// Only the length is checked: exactly 12 characters with no separators, such as
				// 001A2B3C4D5E.
				if (mac.length() != 12) {
					Toast.makeText(LoIdSettingActivity.this, "MAC的长度必须等于12！", Toast.LENGTH_LONG).show();
					return;
				}
				LoIdInfo loid = new LoIdInfo();
				loid.setMac(mac);
				doSet(loid, "设置MAC");
			}
		});

		// The handler is registered before the first read goes out, so that read's reply has
		// somewhere to arrive.
		ServiceEngine.getServiceEngine().addHandler(replyHandler);
		doGetData();
	}

	public void doSet(final LoIdInfo loid, final String info) {
		// The bar shown here is hidden only when a read reply arrives, so after a set it stays
		// visible through the follow-up read.
		progressBar.setVisibility(View.VISIBLE);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Each call starts its own thread, so the send does not run on the main thread.
				ServiceEngine.getServiceEngine().sendDataToService(new SetLoIdInfoSignal(loid));
			}
		}).start();

	}

	public void doGetData() {
		progressBar.setVisibility(View.VISIBLE);
		new Thread(new Runnable() {
			@Override
			public void run() {
				ServiceEngine.getServiceEngine().sendDataToService(new GetLoIdInfoSignal());
			}
		}).start();

	}

	private void show(LoIdInfo loid) {
		if (loid == null) {
			return;
		}
		if (loid.getLoId() != null) {
			m_etloId_str = loid.getLoId();
		}
		// Every field is overwritten even when its value is null, which EditText shows as empty,
		// while m_etloId_str keeps its old value in that case.
		etloId.setText(loid.getLoId());
		etPassword.setText(loid.getPassword());
		etSN.setText(loid.getOnuSn());
		etSNpassword.setText(loid.getSnPwd());
		etMacAddress.setText(loid.getMac());
	}

	protected void doQuit() {
		finish();
	}

	/** The module's replies: the values read are shown; after a set they are read again. */
	private final Handler replyHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.obj instanceof GetLoIdInfoReply) {
				show(((GetLoIdInfoReply) msg.obj).getLoIdInfo());
				progressBar.setVisibility(View.INVISIBLE);
			} else if (msg.obj instanceof SetLoIdInfoReply) {
				doGetData();
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering stops replies from reaching this handler once the activity is gone.
		ServiceEngine.getServiceEngine().removeHandler(replyHandler);
	}

}
