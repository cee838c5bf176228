/*
 * Checks MainService's Bluetooth link life cycle. Created with the adapter enabled, it sits in
 * state 1 with a server socket. A bracelet connection stores the bracelet's address and a "true"
 * connected value in the "devices" preferences. A dropped link brings it back to state 1 with a
 * new server socket that accepts the bracelet again.
 */
package com.jalrarel.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;

import com.pelrinor.funrun.util.SharedPreUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainServiceTest {
	private ServiceController<MainService> controller;

	@After
	public void tearDown() {
		controller.destroy();
	}

	@Test
	public void listensConnectsSavesTheDeviceAndListensAgainWhenTheLinkDrops() throws Exception {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		controller = Robolectric.buildService(MainService.class).create();
		MainService service = controller.get();
		assertEquals(1, service.getState());
		// Kept so the later assertNotSame can show that the server socket was replaced rather than
		// reused.
		Object server = ReflectionHelpers.getField(service, "mServerSocket");

		BluetoothSocket link = Bracelet.connect(service);
		assertEquals(Bracelet.ADDRESS, SharedPreUtil.readPre(service, "devices", "address"));
		assertEquals("true", SharedPreUtil.readPre(service, "devices", "isConok"));

		Bracelet.drop(link);
		Bracelet.awaitState(service, 1);
		assertNotSame(server, ReflectionHelpers.getField(service, "mServerSocket"));
		// The new server socket takes the bracelet again.
		Bracelet.connect(service);
	}
}
