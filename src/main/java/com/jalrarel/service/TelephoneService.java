/*
 * Broadcast receiver that reads the phone's call state on each broadcast. When the phone is idle
 * and MainService's flag is set, it has MainService run setAudiodial; other call states are
 * ignored.
 */
package com.jalrarel.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.lang.ref.WeakReference;

/**
 * 自定义广播接收器
 */
public class TelephoneService extends BroadcastReceiver {

	private TelephonyManager tm;
	private MainService service;
	private WeakReference<Context> mApp;

	@Override
	public void onReceive(Context context, Intent intent) {

		mApp = new WeakReference<Context>(context);
		tm = (TelephonyManager) mApp.get().getSystemService(
				Context.TELEPHONY_SERVICE);

		service = MainService.getInstance();

		switch (tm.getCallState()) {
			case TelephonyManager.CALL_STATE_IDLE:
				// Clearing the flag right after means setAudiodial runs once per flagged call. A
				// null service or an unset flag only logs an error.
				if (service != null && service.getFlag()) {
					service.setAudiodial();
					service.setFlag(false);
				} else {
					Log.e("TelephoneService", "开机异常");
				}
				break;
			default:
				break;
		}

	}

}
