/*
 * Fragment form of the LOID, SN and MAC settings tab, hosted by OnuSettingActivity. Reads and the
 * LOID and SN writes go through a CatOperation whose listeners report the results. The MAC write
 * sends a SetLoIdInfoSignal to ServiceEngine and gets its SetLoIdInfoReply in showHandler, which
 * doBusiness registers. A read runs when the view is built and again on each onPageStart, under
 * the activity's shared wait dialog that the read listener closes. The LOID and MAC writes use
 * this fragment's own wait dialog, which a 5-second TIME_OUT relabels as failed. m_etloId_str
 * holds the LOID known on the device and blocks sending the same one again.
 */
package com.brarero.otdr.module.onutest.outsetting;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.brarero.otdr.BaseFragment;
import com.brarero.otdr.R;
import com.brarero.otdr.util.CommonUtil;
import com.dalrevex.sdk.CatOperation;
import com.dalrevex.sdk.pojo.onutest.LoIdInfo;
import com.dalrevex.sdk.pojo.socket.RetObject;
import com.dalrevex.sdk.service.ServiceEngine;
import com.dalrevex.sdk.service.replys.cmd.SetLoIdInfoReply;
import com.dalrevex.sdk.service.signal.cmd.SetLoIdInfoSignal;
import com.dalrevex.sdk.util.LogcatUtil;
import com.dalrevex.sdk.util.ToastUtil;

public class LoIdSettingFragment extends BaseFragment {

	private ProgressBar progressBar;
	private EditText etloId, etPassword, etSN, etSNpassword, etMacAddress;

	public boolean first = true;
	private final int SUCCESS = 1;
	private final int FAIL = 2;
	private final int SHOW = 3;
	private final int TIME_OUT = 123;

	/**
	 * LOID known on the device, taken from reads and from successful sets; a failed LOID set
	 * writes it back into the field.
	 */
	private String m_etloId_str = "";
	private String info;
	private LoIdInfo setInfo;
	private ProgressDialog progressDialog;
	/**
	 * Created in initView, then closed and cleared in onDestroy.
	 */
	private CatOperation cat;


	private void showDialog(String msg) {
		// Each call builds a new dialog and replaces the reference, so modifyMessage and dismiss
		// reach only the most recent one.
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setTitle(getString(R.string.tip));
		progressDialog.setMessage(msg);
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		// The listener does nothing, so pressing the button only closes the dialog.
		progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.server_cancelbtn), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		progressDialog.show();
		// TIME_OUT does not close the dialog: after 5000 ms it only changes the message to the
		// failure text, and dismiss cancels it if a result comes first.
		showHandler.sendEmptyMessageDelayed(TIME_OUT, 5000);
	}

	private void modifyMessage(String msg) {
		if (progressDialog != null)
			progressDialog.setMessage(msg);
	}

	private void dismiss() {
		// TIME_OUT is removed before the dialog closes, so a leftover timeout does not relabel a
		// later dialog.
		showHandler.removeMessages(TIME_OUT);
		if (progressDialog != null)
			progressDialog.dismiss();
	}

	@Override
	public void initView(View view) {
		progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
		etloId = (EditText) view.findViewById(R.id.etloId);
		etPassword = (EditText) view.findViewById(R.id.etPassword);
		etSN = (EditText) view.findViewById(R.id.etSN);
		etSNpassword = (EditText) view.findViewById(R.id.etSNpassword);
		etMacAddress = (EditText) view.findViewById(R.id.etMacAddress);
		cat = new CatOperation();
		Button btnSetLoid = (Button) view.findViewById(R.id.btnSetLoid);
		btnSetLoid.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (CommonUtil.isEmpty(etloId)) {
					ToastUtil.getInstance().toastShowS("LOID不能为空！");
					return;
				} else {
					// Unlike the activity, repeating the known LOID gets a toast.
					if (m_etloId_str.equals(etloId.getText().toString())) {
						ToastUtil.getInstance().toastShowS("此LOID已经设置，不能设置相同的LOID");
						return;
					}
				}
				String sLoId = etloId.getText().toString();
				if (sLoId.length() > 24) {
					ToastUtil.getInstance().toastShowS("LOID长度必须小于24！");
					return;
				}
				String sPass = "";
				if (etPassword.getText() != null) {
					sPass = etPassword.getText().toString();
				}
				if (sPass.length() > 12) {
					ToastUtil.getInstance().toastShowS("LOID密码长度必须小于12！");
					return;
				}
				// The listener closes the wait dialog opened just below. On success the sent LOID
				// becomes the known one; on failure the field reverts to the known one.
				cat.setLoid(sLoId, sPass, new CatOperation.SetLoidListener() {
					@Override
					public void setLoidResult(boolean success) {
						dismiss();
						if (success) {
							ToastUtil.getInstance().toastShowL(getString(R.string.onu_setting_success));
							m_etloId_str = sLoId;
						}else {
							ToastUtil.getInstance().toastShowL(getString(R.string.onu_setting_failed));
							etloId.setText(m_etloId_str);
						}
					}

					@Override
					public void bluetoothDisconnect() {

					}
				});
				showDialog(getString(R.string.onu_setting_wait));
			}
		});

		Button btnSetSn = (Button) view.findViewById(R.id.btnSetSn);
		btnSetSn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (CommonUtil.isEmpty(etSN)) {
					ToastUtil.getInstance().toastShowS("SN不能为空！");
					return;
				}
				String sSN = etSN.getText().toString();
				String sSNPass = etSNpassword.getText() != null ? etSNpassword.getText().toString() : "";
				// No wait dialog is shown for SN, and the result only produces a toast.
				cat.setSN(sSN, sSNPass, new CatOperation.SetSNListener() {
					@Override
					public void setSNResult(boolean success) {
						if (success) {
							ToastUtil.getInstance().toastShowL(getString(R.string.onu_setting_success));
						}else {
							ToastUtil.getInstance().toastShowL(getString(R.string.onu_setting_failed));
						}
					}

					@Override
					public void bluetoothDisconnect() {

					}
				});
			}
		});

		Button btnSetMac = (Button) view.findViewById(R.id.btnSetMac);
		btnSetMac.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (CommonUtil.isEmpty(etMacAddress)) {
					ToastUtil.getInstance().toastShowS(getString(R.string.onu_mac_empty));
					return;
				}
				String mac = etMacAddress.getText().toString();
				if (mac.length() != 12) {
					ToastUtil.getInstance().toastShowS(getString(R.string.onu_mac_length));
					return;
				}

				// The 12 characters are split into six pairs joined by '-' only for the check:
				// 001A2B3C4D5E becomes 00-1A-2B-3C-4D-5E. The unformatted string is what gets
				// sent.
				String macFormat = mac.substring(0, 2) + "-";
				macFormat += mac.substring(2, 4) + "-";
				macFormat += mac.substring(4, 6) + "-";
				macFormat += mac.substring(6, 8) + "-";
				macFormat += mac.substring(8, 10) + "-";
				macFormat += mac.substring(10, 12);
				//首先判断是否是合法的mac地址
				boolean isLegl = isValidMac(macFormat);
				if (!isLegl) {
					ToastUtil.getInstance().toastShowS(getString(R.string.onu_mac_error));
					return;
				}

				LoIdInfo loid = new LoIdInfo();
				loid.setMac(mac);
				doSet(loid, getString(R.string.onu_set_mac));
			}
		});

		((OnuSettingActivity)getActivity()).showDialog();
		// The activity's wait dialog, opened just before, is closed by the read listener on a
		// result or on a Bluetooth disconnect, as long as the fragment is still attached.
		doGetData();
	}

	/**
	 * 检验是否为合法的Mac地址
	 * @param mac mac地址字符串
	 * @return true 是正确的mac地址字符串，false 不是正确的mac地址字符串
	 */
	private boolean isValidMac(String mac) {
		if(mac == null || mac.equals(""))
		{
			return false;
		}
		// Six pairs of hex digits in either case, separated by '-', ',' or ':'. 00-1A-2B-3C-4D-5E
		// passes; 00-1G-2B-3C-4D-5E does not.
		String regex="([A-Fa-f0-9]{2}[-,:]){5}[A-Fa-f0-9]{2}";
		if(mac.matches(regex)) {
			LogcatUtil.d("it is a valid MAC address");
			return true;
		}
		LogcatUtil.d("it is not a valid MAC address!!!");
		return false;
	}

	@Override
	public void doBusiness(Context mContext) {
		// Of the writes, only the MAC one is sent through ServiceEngine, so this handler receives
		// its SetLoIdInfoReply; it stays registered until onDestroy.
		ServiceEngine.getServiceEngine().addHandler(showHandler);
	}

	@Override
	public void onPageStart() {
		super.onPageStart();
		((OnuSettingActivity)getActivity()).showDialog();
		// Reads again each time the page starts, so the fields follow the device whenever the tab
		// is shown.
		doGetData();
	}

	public void doSet(final LoIdInfo loid, final String info) {
		showDialog(getString(R.string.onu_setting_wait));
		// Stored so the SUCCESS/FAIL message posted after the reply can carry it and SUCCESS
		// knows what was set.
		this.info = info;
		this.setInfo = loid;
		SetLoIdInfoSignal setLoIdInfoSignal = new SetLoIdInfoSignal(loid);
		ServiceEngine.getServiceEngine().sendDataToService(setLoIdInfoSignal);
	}

	public void doGetData() {
		cat.getLoidInfo(new CatOperation.GetLoidInfoListener() {
			@Override
			public void getResult(LoIdInfo loidInfo) {
				if (loidInfo != null){
					// first turns false only after a non-null read. A null result leaves the
					// fields unchanged and shows a failure toast.
					first = false;
					show(loidInfo);
				}else {
					ToastUtil.getInstance().toastShowL(getString(R.string.onu_failed));
				}
				// The callback may run after the fragment is detached, in which case there is no
				// activity whose dialog can be closed.
				if (getActivity() != null) {
					((OnuSettingActivity)getActivity()).dissmissDialog();
				}
			}

			@Override
			public void bluetoothDisconnect() {
				ToastUtil.getInstance().toastShowL(getString(R.string.bluetooth_not_connect));
				if (getActivity() != null) {
					((OnuSettingActivity)getActivity()).dissmissDialog();
				}
			}
		});
	}

	private void show(LoIdInfo loid) {
		if (loid == null) {
			return;
		}
		// Unlike the other fields, the LOID and password are overwritten only when the read
		// returns a value for them.
		if (loid.getLoId() != null) {
			m_etloId_str = loid.getLoId();
			etloId.setText(loid.getLoId());
		}
		if (loid.getPassword() != null){
			etPassword.setText(loid.getPassword());
		}
		etSN.setText(loid.getOnuSn());
		etSNpassword.setText(loid.getSnPwd());
		etMacAddress.setText(loid.getMac());
	}

	@SuppressLint("HandlerLeak")
	private Handler showHandler = new Handler() {

		@Override
		@SuppressLint("WrongConstant")
		public void handleMessage(Message msg) {
			if (!Thread.currentThread().isInterrupted()) {
				// A reply is turned into a SUCCESS or FAIL message carrying info, so its outcome
				// is handled on a later pass through this handler, after the wait dialog has
				// closed.
				if(msg.obj instanceof  SetLoIdInfoReply){
					SetLoIdInfoReply reply = (SetLoIdInfoReply)msg.obj;
					RetObject retObject = reply.getRetObject();
					dismiss();
					if (retObject.isSuccess()) {
						//设置成功
						showHandler.obtainMessage(SUCCESS, info).sendToTarget();
					} else {
						//设置失败
						showHandler.obtainMessage(FAIL, info).sendToTarget();
					}
				}
				switch (msg.what) {
					// A timeout only rewrites the dialog text; the dialog stays open.
					case TIME_OUT:
						modifyMessage(getString(R.string.onu_setting_failed));
						break;
					case SUCCESS:
						progressBar.setVisibility(View.INVISIBLE);
						// After success, a LOID that was sent becomes the known LOID used for the
						// duplicate check.
						if (setInfo != null && setInfo.getLoId() != null)
							m_etloId_str = setInfo.getLoId();
						break;
					case FAIL:
						progressBar.setVisibility(View.INVISIBLE);
						break;
					case SHOW:
						// SHOW expects msg.obj to be a LoIdInfo.
						LoIdInfo loid = (LoIdInfo) msg.obj;
						show(loid);
						progressBar.setVisibility(View.INVISIBLE);
						break;
					default:
						break;
				}
			}

			super.handleMessage(msg);
		}

	};

	@Override
	public int bindLayout() {
		return R.layout.onu_loidsetting;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (cat != null) {
			// The CatOperation is closed and dropped along with the fragment.
			cat.normalClose();
			cat = null;
		}
		// Pending messages are dropped before unregistering, so no TIME_OUT reaches a destroyed
		// view; a wait dialog still open is closed.
		dismiss();
		showHandler.removeCallbacksAndMessages(null);
		ServiceEngine.getServiceEngine().removeHandler(showHandler);
	}

	@Override
	public void widgetClick(View v) {

	}
}
