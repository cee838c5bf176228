/*
 * Acts as the bracelet side of Robolectric tests, driving MainService through Bluetooth shadows.
 * connect reads the service's private listening socket by reflection, has the shadow accept a
 * remote device at ADDRESS, and waits for the service to report state 3. The returned socket then
 * goes to sent, which reads what the app wrote, and drop, which ends the link. clearInstance
 * resets the static sInstance between tests.
 */
package com.jalrarel.service;

import static org.junit.Assert.assertEquals;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothServerSocket;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/** Test side of the bracelet, over Robolectric's Bluetooth shadows. */
public final class Bracelet {
	public static final String ADDRESS = "00:11:22:33:44:55";

	private Bracelet() {
	}

	/** The bracelet connects to the service's listening socket; returns the accepted socket. */
	public static BluetoothSocket connect(MainService service) {
		// Fields are looked up by name, so renaming mServerSocket or sInstance in MainService
		// breaks these helpers only at run time.
		BluetoothServerSocket server = ReflectionHelpers.getField(service, "mServerSocket");
		ShadowBluetoothServerSocket shadow = Shadow.extract(server);
		BluetoothSocket socket = shadow.deviceConnected(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS));
		awaitState(service, 3);
		return socket;
	}

	/** The bracelet drops the link. */
	public static void drop(BluetoothSocket socket) throws Exception {
		((ShadowBluetoothSocket) Shadow.extract(socket)).getInputStreamFeeder().close();
	}

	/** What the app has written to the bracelet since the last call. */
	public static String sent(BluetoothSocket socket) throws Exception {
		InputStream in = ((ShadowBluetoothSocket) Shadow.extract(socket)).getOutputStreamSink();
		// available() counts the bytes already written, so this takes what is buffered now without
		// blocking; when there is nothing, read is skipped and the result is "".
		byte[] bytes = new byte[in.available()];
		// read may return fewer bytes than asked for, so n limits the string to those actually
		// read.
		int n = bytes.length == 0 ? 0 : in.read(bytes);
		return new String(bytes, 0, n, StandardCharsets.UTF_8);
	}

	/** Waits (bounded) for the link's background threads to bring the service to that state. */
	public static void awaitState(MainService service, int state) {
		// Polls every 20 ms for at most 250 rounds, about 5 s in total.
		for (int i = 0; i < 250 && service.getState() != state; i++) {
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// An interruption fails the test instead of being swallowed.
				throw new AssertionError(e);
			}
		}
		// If the wait runs out, this fails with the last state the service reported.
		assertEquals(state, service.getState());
	}

	/** "No MainService": the static instance cleared. */
	public static void clearInstance() {
		ReflectionHelpers.setStaticField(MainService.class, "sInstance", null);
	}
}
