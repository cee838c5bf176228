/*
 * Checks the analysis tab's seven-day step list. Records of the last seven days are summed per
 * day, oldest first, and the list is reloaded when the tab is shown again.
 */
package com.pelrinor.funrun.fragment;

import static com.pelrinor.funrun.main.Hosting.steps;
import static org.junit.Assert.assertEquals;

import android.widget.ListAdapter;
import android.widget.ListView;

import com.pelrinor.funrun.main.Hosting;
import com.pelrinor.funrun.main.MainActivity;
import com.pelrinor.funrun.main.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class AnalysisFragmentTest {

	@Before
	public void setUp() throws Exception {
		Hosting.reset();
	}

	private static String day(int daysAgo, int steps) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, -daysAgo);
		return "Day " + c.get(Calendar.DAY_OF_MONTH) + ": " + steps + " steps";
	}

	@Test
	public void lastSevenDaysTotals_reloadedWhenItsTabSendsWhat0() {
		// Today has 800 + 300 = 1100 steps and two days ago has 500 at item 4. The record seven
		// days ago falls outside items 0 (six days ago) to 6 (today).
		steps("0", 0, "8:00:00", 800);
		steps("0", 0, "9:00:00", 300);
		steps("0", 2, "9:00:00", 500);
		steps("0", 7, "9:00:00", 4000);
		MainActivity a = Hosting.startMain();
		ListView list = (ListView) Hosting.tab(a, R.id.iv_personal_analysis, "analysisFragment").findViewById(R.id.analysis_list);
		ListAdapter adapter = list.getAdapter();
		assertEquals(7, adapter.getCount());
		assertEquals(day(6, 0), adapter.getItem(0));
		assertEquals(day(2, 500), adapter.getItem(4));
		assertEquals(day(0, 1100), adapter.getItem(6));

		// Showing the tab again must pick up the new record: 1100 + 100 = 1200 on the same
		// adapter.
		steps("0", 0, "10:00:00", 100);
		Hosting.tab(a, R.id.iv_personal_analysis, "analysisFragment");
		assertEquals(day(0, 1200), adapter.getItem(6));
	}
}
