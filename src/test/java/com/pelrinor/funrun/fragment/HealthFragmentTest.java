/*
 * Checks the health tab's timeline. Today's step records of type "0" become one row each, showing
 * time, steps, calories and the step label. Records from another day or of another type are left
 * out, and the list is reloaded when MainActivity resumes.
 */
package com.pelrinor.funrun.fragment;

import static com.pelrinor.funrun.main.Hosting.steps;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrarel.service.MainService;
import com.pelrinor.funrun.main.Hosting;
import com.pelrinor.funrun.main.MainActivity;
import com.pelrinor.funrun.main.R;
import com.pelrinor.funrun.util.SharedPreUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class HealthFragmentTest {

	@Before
	public void setUp() throws Exception {
		Hosting.reset();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void todaysStepRecordsAsTimelineRows_reloadedOnResume() {
		steps("0", 0, "8:05:00", 800);
		steps("0", 0, "9:30:00", 300);
		steps("0", 1, "8:05:00", 500);
		// The 500-step record is a day old and the 999-step record has type "1", so only the two
		// records from today with type "0" become rows.
		steps("1", 0, "8:05:00", 999);
		Robolectric.buildService(MainService.class).create();
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		View health = Hosting.tab(main.get(), R.id.iv_personal_health, "healthFragment");
		ListView list = (ListView) health.findViewById(R.id.health_list);
		ListAdapter adapter = list.getAdapter();
		assertEquals(2, adapter.getCount());
		View row = adapter.getView(0, null, list);
		assertEquals("8:05:00", text(row, R.id.data_time_tv));
		assertEquals("800 steps", text(row, R.id.data_status_tv));
		assertEquals("25.5 kcal", text(row, R.id.data_drain_tv));
		assertEquals(main.get().getString(R.string.health_step), text(row, R.id.data_step_sleep_tv));

		steps("0", 0, "10:00:00", 100);
		// A pause and resume are enough to reload, and the same adapter object shows the new
		// count.
		main.pause().resume();
		assertEquals(3, adapter.getCount());
		// with the bracelet's automatic mode the rows of type 10 count
		SharedPreUtil.savePre(main.get(), "device", "automatic", "true");
		steps("10", 0, "11:00:00", 100);
		main.pause().resume();
		assertEquals(1, adapter.getCount());
	}
}
