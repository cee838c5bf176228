/*
 * Drives MainActivity under Robolectric through its tab bar, its broadcasts, the back key, the
 * notification-access prompt and its Bluetooth handling of a saved bracelet. The assertions look
 * at checked radio buttons, fragments found by tag, toasts, dialogs and started intents. Each test
 * begins with Hosting.reset() in setUp. The Bluetooth tests share the service field, which
 * startWithSavedDevice fills and tearDown destroys. Broadcasts and handler messages are only
 * queued on the main looper, so each is followed by an idle before its effect is asserted.
 */
package com.pelrinor.funrun.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.widget.RadioButton;

import com.jalrarel.service.Bracelet;
import com.jalrarel.service.MainService;
import com.pelrinor.funrun.util.SharedPreUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * TABS and TAGS run in step: index i is the radio button and the fragment tag of one tab, from
	 * 0 health to 4 home. assertOnTab and the digit string below index both arrays alike.
	 */
	private static final int[] TABS = {R.id.iv_personal_health, R.id.iv_personal_analysis, R.id.iv_personal_bleservice,
			R.id.iv_personal_settinghelp, R.id.iv_personal_homepage};
	private static final String[] TAGS = {"healthFragment", "analysisFragment", "bluetoothServiceFragment", "myFragment", "homeFragment"};

	@Before
	public void setUp() throws Exception {
		Hosting.reset();
	}

	/**
	 * Passes only if, of the five tabs, exactly the one at index tab has its button checked and
	 * its fragment visible. A fragment never created counts as not visible, so tabs not yet opened
	 * satisfy the other four checks.
	 */
	private static void assertOnTab(MainActivity a, int tab) {
		for (int j = 0; j < TABS.length; j++) {
			// The tag is the failure message, so a failure names the tab that is wrong.
			assertEquals(TAGS[j], tab == j, ((RadioButton) a.findViewById(TABS[j])).isChecked());
			Fragment f = a.getFragmentManager().findFragmentByTag(TAGS[j]);
			assertEquals(TAGS[j], tab == j, f != null && f.isVisible());
		}
	}

	@Test
	public void eachTabShowsItsFragmentAndChecksOnlyItself_handlerWhat2GoesToAnalysis() {
		MainActivity a = Hosting.startMain();
		// every tab follows every other one once, so a tab that leaves another checked is seen
		for (char c : "010203041213142324340".toCharArray()) {
			// A digit character minus '0' is its index: '3' gives 3, the settinghelp tab with tag
			// myFragment. The 21 digits make 20 moves.
			int i = c - '0';
			Hosting.tab(a, TABS[i], TAGS[i]);
			assertOnTab(a, i);
		}
		// A message with what 2 on the activity's handler must switch to the analysis tab, index
		// 1. The idle is needed because sendEmptyMessage only queues the message.
		a.myHandler.sendEmptyMessage(2);
		Hosting.idle();
		assertOnTab(a, 1);
	}

	@Test
	public void styleSwitchDropsTheOldPagesButTheHomePage() {
		MainActivity a = Hosting.startMain();
		// Opens tabs 0 to 3 so each has a fragment in the manager before the switch. The home
		// fragment must already exist from the start, or home.isAdded() below would throw.
		for (int i = 0; i < 4; i++) {
			Hosting.tab(a, TABS[i], TAGS[i]);
		}
		// Held across the broadcast because the test needs that same object afterwards, not
		// whatever the tag finds then.
		Fragment home = a.getFragmentManager().findFragmentByTag("homeFragment");
		a.sendBroadcast(new Intent("KCT_STYLE_SWITCH_ACTION"));
		Hosting.idle();
		// After the style-switch broadcast and idle, none of the four other tags is found any
		// more.
		for (int i = 0; i < 4; i++) {
			assertNull(TAGS[i], a.getFragmentManager().findFragmentByTag(TAGS[i]));
		}
		assertTrue("a run on the old home page goes on", home.isAdded());
		// A tab opened after the switch gets a fragment under its tag again and is the only one
		// shown.
		Hosting.tab(a, TABS[3], TAGS[3]);
		assertOnTab(a, 3);
	}

	@Test
	public void backOnceToastsQuitAndTwiceWithinTwoSecondsFinishes() {
		MainActivity a = Hosting.startMain();
		// Each round is one full press, a DOWN then an UP event. No time is advanced between
		// rounds, so the second press falls inside the two seconds.
		for (int i = 0; i < 2; i++) {
			assertFalse(a.isFinishing());
			a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			assertEquals(a.getString(R.string.quit_app), ShadowToast.getTextOfLatestToast());
			// The count stays 1 in the second round: the second press shows no further toast, and
			// the latest text is still that of the first.
			assertEquals(1, ShadowToast.shownToastCount());
		}
		// The activity finishes only on the second press; isFinishing was false just before it.
		assertTrue(a.isFinishing());
	}

	@Test
	public void notificationAccessPromptShowsWithoutAccessAndItsOkOpensListenerSettings() {
		String key = "enabled_notification_listeners";
		// The setting holds a colon-separated list of package/class listener components. Naming
		// only another app's listener leaves this app without access, so the start shows the
		// prompt.
		Settings.Secure.putString(Hosting.app().getContentResolver(), key, "other.app/other.app.Listener");
		MainActivity a = Hosting.startMain();
		AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(prompt.isShowing());
		// The positive button must dismiss the prompt and start the listener-settings screen. The
		// idle lets the dialog's posted click run first.
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Hosting.idle();
		assertFalse(prompt.isShowing());
		assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", shadowOf(a).getNextStartedActivity().getAction());

		// Adding this package's MainService component to the list gives the app access.
		Settings.Secure.putString(Hosting.app().getContentResolver(), key, "other.app/other.app.Listener:"
				+ a.getPackageName() + "/com.jalrarel.service.MainService");
		Hosting.startMain();
		// The second start creates no dialog: the latest dialog is still the first start's prompt.
		assertSame(prompt, ShadowDialog.getLatestDialog());
	}

	/**
	 * Set only by startWithSavedDevice. Tests that don't call it leave it null, hence the check in
	 * tearDown.
	 */
	private ServiceController<MainService> service;

	@After
	public void tearDown() {
		if (service != null) {
			service.destroy();
		}
	}

	/**
	 * Sends the adapter-state broadcast the system would send, then runs the main looper so
	 * MainActivity's receiver has reacted before the caller asserts.
	 */
	private static void bluetooth(MainActivity activity, int state) {
		activity.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, state));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Bluetooth on or off, MainService with a saved bracelet, then MainActivity started. */
	private ActivityController<MainActivity> startWithSavedDevice(boolean bluetoothOn) {
		// The adapter state is set first, because what the activity does at start depends on it.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(bluetoothOn);
		service = Robolectric.buildService(MainService.class).create();
		// The address and isConok "true" go into the "devices" preferences through the service's
		// context before the activity exists, so its start sees a saved device.
		SharedPreUtil.savePre(service.get(), "devices", "address", Bracelet.ADDRESS);
		SharedPreUtil.savePre(service.get(), "devices", "isConok", "true");
		// setup() runs create, start, postCreate, resume and visible, so the start-up reaction to
		// the saved device has already happened when this returns.
		return Robolectric.buildActivity(MainActivity.class).setup();
	}

	@Test
	public void startWithASavedDeviceTurnsBluetoothOffAndOnToReconnect() throws Exception {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		ActivityController<MainActivity> main = startWithSavedDevice(true);
		MainActivity activity = main.get();
		// With Bluetooth on, the start shows the connecting toast and switches the adapter off.
		// The STATE_OFF broadcast that follows makes the activity switch it on again.
		assertEquals(activity.getString(R.string.blue_connecting), ShadowToast.getTextOfLatestToast());
		assertFalse(adapter.isEnabled());
		bluetooth(activity, BluetoothAdapter.STATE_OFF);
		assertTrue(adapter.isEnabled());
		// The service's state reads 0 while the adapter is reported off and moves to 1 only with
		// the STATE_ON broadcast.
		assertEquals(0, service.get().getState());
		bluetooth(activity, BluetoothAdapter.STATE_ON);
		assertEquals(1, service.get().getState());

		// Within ten seconds a new start leaves Bluetooth alone.
		main.pause().stop().restart().start().resume();
		// Still one toast and the adapter still enabled: the restart neither toasts nor switches
		// Bluetooth off.
		assertEquals(1, ShadowToast.shownToastCount());
		assertTrue(adapter.isEnabled());

		// A removed bond clears the saved device.
		BluetoothDevice device = adapter.getRemoteDevice(Bracelet.ADDRESS);
		// Bond state NONE for the saved address must clear both saved values, which then read back
		// as empty strings.
		activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
				.putExtra(BluetoothDevice.EXTRA_DEVICE, device).putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_NONE));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("", SharedPreUtil.readPre(activity, "devices", "address"));
		assertEquals("", SharedPreUtil.readPre(activity, "devices", "isConok"));
	}

	@Test
	public void startWithASavedDeviceAndBluetoothOffTurnsItOn_aLaterSwitchOffStaysOff() throws Exception {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		MainActivity activity = startWithSavedDevice(false).get();
		// With Bluetooth off at start, setup switches it on. The user's own switch-off then stays
		// off, unlike the activity's own switch-off in the test above, which STATE_OFF reverses.
		assertTrue(adapter.isEnabled());
		// the user switches Bluetooth off
		adapter.disable();
		bluetooth(activity, BluetoothAdapter.STATE_OFF);
		assertFalse(adapter.isEnabled());
	}
}
