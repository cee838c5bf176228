/*
 * Checks TimelineAdapter's rows. Each of the four full rows shows its label and time, with the
 * label and drain texts coloured by the label: light sleep, deep sleep, awake and any other text
 * each get their own colour. A row missing the "img" key is left unbound.
 */
package com.pelrinor.funrun.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pelrinor.funrun.main.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class TimelineAdapterTest {

	private static TextView tv(View row, int id) {
		return (TextView) row.findViewById(id);
	}

	@Test
	public void coloursRowsBySleepLabel_bindsFiveKeyRowsOnly() {
		Context c = RuntimeEnvironment.getApplication();
		// The three sleep labels come from the app's strings so they match the app's own text;
		// "Steps" stands for any other label.
		String[] labels = {c.getString(R.string.lightsleep), c.getString(R.string.deepsleep), c.getString(R.string.awake), "Steps"};
		String[] colours = {"#1cb0ee", "#7724f5", "#37eeea", "#f19715"};
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (String label : labels) {
			Map<String, Object> row = new HashMap<String, Object>();
			row.put("step_sleep", label);
			row.put("time", "8:00");
			row.put("status", "10 steps");
			row.put("drain", "1.0 kcal");
			row.put("img", R.drawable.health_step_dot);
			rows.add(row);
		}
		// A copy of the "Steps" row without "img", so it has four keys instead of five.
		Map<String, Object> four = new HashMap<String, Object>(rows.get(3));
		four.remove("img");
		four.put("step_sleep", "four keys");
		rows.add(four);
		TimelineAdapter adapter = new TimelineAdapter(c, rows);
		FrameLayout parent = new FrameLayout(c);
		View row = null;
		for (int i = 0; i < 4; i++) {
			row = adapter.getView(i, null, parent);
			assertEquals(labels[i], tv(row, R.id.data_step_sleep_tv).getText().toString());
			assertEquals("8:00", tv(row, R.id.data_time_tv).getText().toString());
			assertEquals(Color.parseColor(colours[i]), tv(row, R.id.data_step_sleep_tv).getCurrentTextColor());
			assertEquals(Color.parseColor(colours[i]), tv(row, R.id.data_drain_tv).getCurrentTextColor());
		}
		// The "Steps" row is passed back as convertView. Getting the same view with its old text
		// proves that the four-key row was not bound.
		assertSame(row, adapter.getView(4, row, parent));
		assertEquals("Steps", tv(row, R.id.data_step_sleep_tv).getText().toString());
	}
}
