/*
 * Checks what the alarm screen keeps in SharedPreferences through SharedPreferencesUtils: the
 * time, the switch, the seven day boxes and the alarm_repeat mask. It also checks that a reopened
 * screen shows them again. The mask holds one decimal digit per day, Sunday as 1000000 down to
 * Saturday as 1, so a Sunday 0 drops off as a leading zero. noService clears MainService.sInstance
 * before each test, so no service from an earlier test is reachable.
 */
package com.pelrinor.funrun.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.widget.CheckBox;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.jalrarel.service.MainService;
import com.pelrinor.funrun.util.SharedPreferencesUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

/** The alarm screen's own storage (sending to the bracelet is tested elsewhere). */
@RunWith(RobolectricTestRunner.class)
public class AlarmClockActivityStoreTest {
	/**
	 * Sunday comes first, matching the order of the digits in the mask and in assertShown's days
	 * string.
	 */
	private static final int[] DAYS = {R.id.alarm_sun_cb, R.id.alarm_mon_cb, R.id.alarm_tue_cb, R.id.alarm_wed_cb,
			R.id.alarm_thu_cb, R.id.alarm_fri_cb, R.id.alarm_sat_cb};
	private final Application app = Hosting.app();

	@Before
	public void noService() throws Exception {
		Field f = MainService.class.getDeclaredField("sInstance");
		f.setAccessible(true);
		// sInstance is static, so it is cleared with a null target object.
		f.set(null, null);
	}

	private static void assertShown(AlarmClockActivity a, String time, boolean on, String days) {
		assertEquals(time, ((TextView) a.findViewById(R.id.alarm_time_tv)).getText().toString());
		assertEquals(on, ((ToggleButton) a.findViewById(R.id.alarm_switch_tb)).isChecked());
		for (int i = 0; i < 7; i++) {
			// Character i of days is '1' when box DAYS[i] must be ticked.
			assertEquals(days.charAt(i) == '1', ((CheckBox) a.findViewById(DAYS[i])).isChecked());
		}
	}

	@Test
	public void timeSwitchAndDaysComeBackOnReopen_repeatMaskSavedOnSave() {
		AlarmClockActivity a = Robolectric.setupActivity(AlarmClockActivity.class);
		// With nothing stored, the screen opens at 07:30, switched off, with no day ticked.
		assertShown(a, "07:30", false, "0000000");
		a.findViewById(R.id.alarm_time_rl).performClick();
		((NumberPicker) a.findViewById(R.id.alarm_hour_numpicker)).setValue(6);
		((NumberPicker) a.findViewById(R.id.alarm_min_numpicker)).setValue(5);
		a.findViewById(R.id.alarm_ok_btn).performClick();
		a.findViewById(R.id.alarm_switch_tb).performClick();
		a.findViewById(R.id.alarm_mon_cb).performClick();
		a.findViewById(R.id.alarm_fri_cb).performClick();
		// the mask is stored with the day flags, saved or not
		assertEquals(100010, SharedPreferencesUtils.getParam(app, "alarm_repeat", 0));
		a.findViewById(R.id.alarm_save_tv).performClick();
		assertEquals(100010, SharedPreferencesUtils.getParam(app, "alarm_repeat", 0));

		a = Robolectric.setupActivity(AlarmClockActivity.class);
		assertShown(a, "06:05", true, "0100010");
		assertEquals(6, ((NumberPicker) a.findViewById(R.id.alarm_hour_numpicker)).getValue());
		// a restored day that is unticked takes its own digit off
		a.findViewById(R.id.alarm_mon_cb).performClick();
		a.findViewById(R.id.alarm_save_tv).performClick();
		// 100010 minus Monday's 100000 leaves 10, Friday alone.
		assertEquals(10, SharedPreferencesUtils.getParam(app, "alarm_repeat", 0));
		// Sunday ticked and left unsaved, then unticked after reopening
		a.findViewById(R.id.alarm_sun_cb).performClick();
		// Ticking Sunday already stored its digit as 1000010. Clicking it on the reopened screen
		// unticks it and takes the digit off again, so the saved mask is 10.
		a = Robolectric.setupActivity(AlarmClockActivity.class);
		a.findViewById(R.id.alarm_sun_cb).performClick();
		a.findViewById(R.id.alarm_save_tv).performClick();
		assertEquals(10, SharedPreferencesUtils.getParam(app, "alarm_repeat", 0));
	}

	@Test
	public void versionCode110ResetsTheStoredAlarmOnce() throws Exception {
		PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
		// Installing the package info again with versionCode 110 makes the screen reset the stored
		// alarm when it opens.
		info.versionCode = 110;
		shadowOf(app.getPackageManager()).installPackage(info);
		SharedPreferencesUtils.setParam(app, "alarm_hour", 9);
		SharedPreferencesUtils.setParam(app, "alarm_on_off", 1);
		SharedPreferencesUtils.setParam(app, "alarm_sun_cb", true);
		SharedPreferencesUtils.setParam(app, "alarm_repeat", 1000000);

		// The values stored above are ignored: the screen shows the defaults and alarm_repeat
		// reads 0.
		assertShown(Robolectric.setupActivity(AlarmClockActivity.class), "07:30", false, "0000000");
		assertEquals(0, SharedPreferencesUtils.getParam(app, "alarm_repeat", -1));

		SharedPreferencesUtils.setParam(app, "alarm_hour", 9);
		SharedPreferencesUtils.setParam(app, "alarm_sun_cb", true);
		// The same hour and Sunday, stored again, now show as 09:30 with Sunday ticked, so the
		// reset ran only on the first open. The switch stays off because alarm_on_off was not
		// stored again.
		assertShown(Robolectric.setupActivity(AlarmClockActivity.class), "09:30", false, "1000000");
	}
}
