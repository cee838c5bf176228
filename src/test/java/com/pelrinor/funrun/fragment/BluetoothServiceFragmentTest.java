/*
 * Drives MainActivity's Bluetooth service tab against a MainService whose link to a simulated
 * bracelet is opened before each test. The tab's rows open the alarm screen and make the bracelet
 * look for itself. Its three toggles store preferences that decide whether incoming SMS and
 * ringing calls are forwarded over the link, and their states must come back when the screen is
 * rebuilt. Incoming SMS and calls arrive as system broadcasts built by sms and ringing, each
 * followed by running the main looper.
 */
package com.pelrinor.funrun.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Telephony;
import android.telephony.TelephonyManager;
import android.widget.ToggleButton;

import com.jalrarel.service.Bracelet;
import com.jalrarel.service.MainService;
import com.pelrinor.funrun.main.AlarmClockActivity;
import com.pelrinor.funrun.main.MainActivity;
import com.pelrinor.funrun.main.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class BluetoothServiceFragmentTest {
	private ServiceController<MainService> service;
	private BluetoothSocket link;

	@Before
	public void connect() {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		service = Robolectric.buildService(MainService.class).create();
		link = Bracelet.connect(service.get());
	}

	@After
	public void tearDown() {
		service.destroy();
	}

	/** MainActivity on its Bluetooth service tab. */
	private static ActivityController<MainActivity> openScreen() {
		// setup() takes the activity through create, start and resume. The click switches tabs,
		// and idling the looper lets the tab's pending work run before views are looked up.
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		main.get().findViewById(R.id.iv_personal_bleservice).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	private static void send(Activity activity, Intent intent) {
		activity.sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** An SMS-DELIVER PDU (3GPP, UCS-2 text) from that number. */
	private static Intent sms(String from, String text) {
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		pdu.write(0); // no service centre
		pdu.write(0x04); // SMS-DELIVER
		// The address length counts digits, not bytes.
		pdu.write(from.length());
		pdu.write(0x81);
		// Digits are packed two per byte with the second digit in the high nibble, padded with F
		// when the count is odd: "1234" becomes 0x21, 0x43.
		String digits = from.length() % 2 == 0 ? from : from + "F";
		for (int i = 0; i < digits.length(); i += 2) {
			pdu.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
		}
		pdu.write(0); // protocol id
		pdu.write(0x08); // UCS-2
		pdu.writeBytes(new byte[] {0x52, 0x40, 0x11, 0x21, 0x43, 0x65, 0x00});
		// UCS-2 text is written as big-endian UTF-16, and the length byte counts bytes: "Run at
		// six" gives 20.
		byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
		pdu.write(body.length);
		pdu.writeBytes(body);
		return new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)
				.putExtra("pdus", new Object[] {pdu.toByteArray()}).putExtra("format", "3gpp");
	}

	private static Intent ringing(String number) {
		return new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
				.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING)
				.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
	}

	@Test
	public void alarmRowOpensTheAlarmScreen() {
		MainActivity activity = openScreen().get();
		activity.findViewById(R.id.alarmclock_tv).performClick();
		assertEquals(AlarmClockActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void findDeviceRowMakesTheBraceletLookOrSaysNotConnected() throws Exception {
		MainActivity activity = openScreen().get();
		String notConnected = activity.getString(R.string.ble_not_connected);

		activity.findViewById(R.id.lookfor_tv).performClick();
		assertEquals("0006look", Bracelet.sent(link));
		assertEquals(0, ShadowToast.shownToastCount());

		// Once the dropped link has brought the service back to state 1, the same click shows the
		// not-connected toast instead of sending.
		Bracelet.drop(link);
		Bracelet.awaitState(service.get(), 1);
		activity.findViewById(R.id.lookfor_tv).performClick();
		assertEquals(notConnected, ShadowToast.getTextOfLatestToast());

		// With no MainService instance at all, the row gives the same toast; the reset clears the
		// earlier toast so the check sees a fresh one.
		Bracelet.clearInstance();
		ShadowToast.reset();
		activity.findViewById(R.id.lookfor_tv).performClick();
		assertEquals(notConnected, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void smsAndCallTogglesForwardToTheBraceletAndComeBackOnReopen() throws Exception {
		ActivityController<MainActivity> screen = openScreen();
		MainActivity activity = screen.get();
		ToggleButton sms = activity.findViewById(R.id.enable_notifi_service_mms_preference);
		ToggleButton call = activity.findViewById(R.id.enable_notifi_service_call_preference);
		ToggleButton always = activity.findViewById(R.id.enable_notifi_service_notice_preference);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);

		sms.performClick();
		assertTrue(prefs.getBoolean("enable_sms_service_preference", false));
		send(activity, sms("1234", "Run at six"));
		assertEquals("SMS,1234,Run at six", Bracelet.sent(link));
		sms.performClick();
		assertFalse(prefs.getBoolean("enable_sms_service_preference", true));
		send(activity, sms("1234", "Run at six"));
		assertEquals("", Bracelet.sent(link));

		call.performClick();
		assertTrue(prefs.getBoolean("enable_call_service_preference", false));
		// A ringing call with forwarding on sends "CALL,1,<number>" and sets the service flag that
		// the idle broadcast uses to end the call.
		send(activity, ringing("5550100"));
		assertEquals("CALL,1,5550100", Bracelet.sent(link));
		assertTrue(service.get().getFlag());
		call.performClick();
		assertFalse(prefs.getBoolean("enable_call_service_preference", true));
		// The flag is cleared by hand so that a false after the next ringing shows the disabled
		// path left it alone.
		service.get().setFlag(false);
		send(activity, ringing("5550100"));
		assertEquals("", Bracelet.sent(link));
		assertFalse(service.get().getFlag());

		// Leaves SMS off, call on and always-forward on, then tears the screen down so the
		// reopened screen must read these states back.
		always.performClick();
		assertTrue(prefs.getBoolean("always_forward_preference", false));
		call.performClick();
		screen.pause().stop().destroy();

		activity = openScreen().get();
		assertFalse(((ToggleButton) activity.findViewById(R.id.enable_notifi_service_mms_preference)).isChecked());
		assertTrue(((ToggleButton) activity.findViewById(R.id.enable_notifi_service_call_preference)).isChecked());
		assertTrue(((ToggleButton) activity.findViewById(R.id.enable_notifi_service_notice_preference)).isChecked());
	}
}
