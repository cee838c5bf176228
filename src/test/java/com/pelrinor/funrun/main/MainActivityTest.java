package com.pelrinor.funrun.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;

import com.jalrarel.service.Bracelet;
import com.jalrarel.service.MainService;
import com.pelrinor.funrun.util.SharedPreUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private ServiceController<MainService> service;

	@After
	public void tearDown() {
		service.destroy();
	}

	private static void bluetooth(MainActivity activity, int state) {
		activity.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, state));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void startWithASavedDeviceTurnsBluetoothOffAndOnToReconnect() throws Exception {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		service = Robolectric.buildService(MainService.class).create();
		SharedPreUtil.savePre(service.get(), "devices", "address", Bracelet.ADDRESS);
		SharedPreUtil.savePre(service.get(), "devices", "isConok", "true");

		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = main.get();
		assertEquals(activity.getString(R.string.blue_connecting), ShadowToast.getTextOfLatestToast());
		assertFalse(adapter.isEnabled());
		bluetooth(activity, BluetoothAdapter.STATE_OFF);
		assertTrue(adapter.isEnabled());
		assertEquals(0, service.get().getState());
		bluetooth(activity, BluetoothAdapter.STATE_ON);
		assertEquals(1, service.get().getState());

		// Within ten seconds a new start leaves Bluetooth alone.
		main.pause().stop().restart().start().resume();
		assertEquals(1, ShadowToast.shownToastCount());
		assertTrue(adapter.isEnabled());

		// A removed bond clears the saved device.
		BluetoothDevice device = adapter.getRemoteDevice(Bracelet.ADDRESS);
		activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
				.putExtra(BluetoothDevice.EXTRA_DEVICE, device).putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_NONE));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("", SharedPreUtil.readPre(activity, "devices", "address"));
		assertEquals("", SharedPreUtil.readPre(activity, "devices", "isConok"));
	}
}
