/*
 * Checks how the telephony receiver ends a call on the bracelet. When the phone goes idle after a
 * ringing call, it sends "CALL,0" once and clears MainService's flag. A second idle sends nothing,
 * and with no MainService instance it only writes one log line under its tag.
 */
package com.jalrarel.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class TelephoneServiceTest {
	private ServiceController<MainService> controller;

	@After
	public void tearDown() {
		controller.destroy();
	}

	/**
	 * Sets the shadow TelephonyManager's call state and also sends the matching broadcast, so a
	 * receiver reading either source sees idle. It then runs the main looper so the receiver has
	 * finished before the caller asserts.
	 */
	private static void phoneGoesIdle() {
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_IDLE);
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
				.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void idleAfterARingingCallEndsItOnTheBraceletOnce() throws Exception {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		controller = Robolectric.buildService(MainService.class).create();
		MainService service = controller.get();
		BluetoothSocket link = Bracelet.connect(service);
		service.setFlag(true); // as a ringing call leaves it

		phoneGoesIdle();
		assertEquals("CALL,0", Bracelet.sent(link));
		assertFalse(service.getFlag());
		// The flag is already false here, so an empty read shows that the idle path depends on
		// that flag.
		phoneGoesIdle();
		assertEquals("", Bracelet.sent(link));

		// No MainService: the receiver only logs.
		Bracelet.clearInstance();
		ShadowLog.clear();
		phoneGoesIdle();
		assertEquals(1, ShadowLog.getLogsForTag("TelephoneService").size());
	}
}
