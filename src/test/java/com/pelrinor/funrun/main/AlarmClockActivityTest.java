/*
 * Checks that saving the alarm sends a SET message over the Bluetooth link that Bracelet opens to
 * the running MainService. It also checks that without a link the save only shows a toast. The
 * adapter must be enabled and the service created and connected before the activity opens, and
 * tearDown destroys the service.
 */
package com.pelrinor.funrun.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.jalrarel.service.Bracelet;
import com.jalrarel.service.MainService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AlarmClockActivityTest {
	private ServiceController<MainService> service;

	@After
	public void tearDown() {
		service.destroy();
	}

	/**
	 * Opens the time picker, sets the hour and minute, then closes it with the ok or the cancel
	 * button given.
	 */
	private static void pick(AlarmClockActivity alarm, int hour, int min, int button) {
		alarm.findViewById(R.id.alarm_time_rl).performClick();
		((NumberPicker) alarm.findViewById(R.id.alarm_hour_numpicker)).setValue(hour);
		((NumberPicker) alarm.findViewById(R.id.alarm_min_numpicker)).setValue(min);
		alarm.findViewById(button).performClick();
	}

	@Test
	public void saveSendsTheAlarmToTheBracelet() throws Exception {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		service = Robolectric.buildService(MainService.class).create();
		BluetoothSocket link = Bracelet.connect(service.get());
		AlarmClockActivity alarm = Robolectric.setupActivity(AlarmClockActivity.class);

		pick(alarm, 6, 45, R.id.alarm_ok_btn);
		alarm.findViewById(R.id.alarm_mon_cb).performClick();
		alarm.findViewById(R.id.alarm_fri_cb).performClick();
		alarm.findViewById(R.id.alarm_switch_tb).performClick();
		alarm.findViewById(R.id.alarm_save_tv).performClick();
		// The message carries the time, the day flags from Sunday to Saturday and the switch: here
		// Monday and Friday are ticked and the alarm is on.
		assertEquals("SET,0,06:45|0100010|1", Bracelet.sent(link));

		// Unticking Friday takes its digit out; cancel keeps the stored time.
		alarm.findViewById(R.id.alarm_fri_cb).performClick();
		pick(alarm, 9, 0, R.id.alarm_cancel_btn);
		alarm.findViewById(R.id.alarm_save_tv).performClick();
		assertEquals("SET,0,06:45|0100000|1", Bracelet.sent(link));
		assertEquals("06:45", ((TextView) alarm.findViewById(R.id.alarm_time_tv)).getText().toString());

		Bracelet.drop(link);
		// After the link drops, awaitState waits for the service to reach state 1 before saving,
		// so the save finds no link.
		Bracelet.awaitState(service.get(), 1);
		alarm.findViewById(R.id.alarm_save_tv).performClick();
		assertEquals(alarm.getString(R.string.ble_not_connected), ShadowToast.getTextOfLatestToast());
	}
}
